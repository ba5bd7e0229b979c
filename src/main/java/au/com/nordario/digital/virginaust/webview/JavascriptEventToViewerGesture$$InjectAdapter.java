/*
 * Fills the _centralGestureDetector field of a JavascriptEventToViewerGesture from the Dagger
 * graph. attach must resolve the binding before injectMembers reads it.
 */
package au.com.nordario.digital.virginaust.webview;

import au.com.nordario.digital.virginaust.folioview.gesture.FolioViewGestureDetector;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class JavascriptEventToViewerGesture$$InjectAdapter extends Binding<JavascriptEventToViewerGesture> implements MembersInjector<JavascriptEventToViewerGesture>
{
  private Binding<FolioViewGestureDetector> _centralGestureDetector;
  
  public JavascriptEventToViewerGesture$$InjectAdapter()
  {
    // The null provide key registers members injection only, so Dagger cannot construct this type
    // itself. Callers create it with a web view, and its constructor then injects itself.
    super(null, "members/au.com.nordario.digital.virginaust.webview.JavascriptEventToViewerGesture", NOT_SINGLETON, JavascriptEventToViewerGesture.class);
  }
  
  @Override
  public void attach(Linker linker)
  {
    _centralGestureDetector = (Binding<FolioViewGestureDetector>)linker.requestBinding("au.com.nordario.digital.virginaust.folioview.gesture.FolioViewGestureDetector", JavascriptEventToViewerGesture.class);
  }
  
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    // Reported as a member-injection dependency so the graph links it before injectMembers runs.
    injectMembersBindings.add(_centralGestureDetector);
  }
  
  @Override
  public void injectMembers(JavascriptEventToViewerGesture object)
  {
    object._centralGestureDetector = _centralGestureDetector.get();
  }
}
