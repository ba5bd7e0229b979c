/*
 * Dagger members injector for HtmlLibraryView with two injected fields. attach looks up bindings
 * for the web view helper and the external intent handler. getDependencies registers both for
 * member injection, and injectMembers assigns the resolved instances to the view. The null provide
 * key means it can only fill an existing view, never create one.
 */
package au.com.nordario.digital.virginaust.library;

import au.com.nordario.digital.virginaust.utils.ExternalIntentHandler;
import au.com.nordario.digital.virginaust.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Finds dependencies for injections.
 */
public final class HtmlLibraryView$$InjectAdapter extends Binding<HtmlLibraryView>
        implements
            MembersInjector<HtmlLibraryView> {
    private Binding<WebViewUtils> _webViewUtils;
    private Binding<ExternalIntentHandler> _externalIntentHandler;

    public HtmlLibraryView$$InjectAdapter() {
        super(null, "members/au.com.nordario.digital.virginaust.library.HtmlLibraryView", false, HtmlLibraryView.class);
    }

    @Override
    public void attach(Linker linker) {
        // Keys are fully qualified class names, and each request names HtmlLibraryView as the
        // class that needs the binding.
        _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.web.WebViewUtils", HtmlLibraryView.class);
        _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.ExternalIntentHandler", HtmlLibraryView.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_webViewUtils);
        injectMembersBindings.add(_externalIntentHandler);
    }

    @Override
    public void injectMembers(HtmlLibraryView object) {
        // The view's constructor uses the helper right after injection; the intent handler is used
        // only when a link is followed.
        object._webViewUtils = _webViewUtils.get();
        object._externalIntentHandler = _externalIntentHandler.get();
    }
}
