/*
 * Dagger binding that fills the one injected field of EntitlementBannerView. attach gets the
 * helper's binding from the linker, getDependencies reports it as a member-injection dependency,
 * and injectMembers copies the resolved instance into the view, so attach must run before
 * injectMembers.
 */
package au.com.nordario.digital.virginaust.library;

import au.com.nordario.digital.virginaust.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Finds dependencies for injection.
 */
public final class EntitlementBannerView$$InjectAdapter extends Binding<EntitlementBannerView>
        implements
            MembersInjector<EntitlementBannerView> {
    private Binding<WebViewUtils> _webViewUtils;

    public EntitlementBannerView$$InjectAdapter() {
        // A null provide key and a false singleton flag mean this adapter only injects members and
        // cannot construct the view.
        super(null, "members/au.com.nordario.digital.virginaust.library.EntitlementBannerView", false, EntitlementBannerView.class);
    }

    @Override
    public void attach(Linker linker) {
        _webViewUtils = (Binding<WebViewUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.web.WebViewUtils", EntitlementBannerView.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_webViewUtils);
    }

    @Override
    public void injectMembers(EntitlementBannerView object) {
        // The view's constructor uses this field right after injection, so it must be set here
        // first.
        object._webViewUtils = _webViewUtils.get();
    }
}
