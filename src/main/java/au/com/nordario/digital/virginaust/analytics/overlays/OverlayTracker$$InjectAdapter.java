/*
 * Fills OverlayTracker's two injected fields from a Dagger object graph. attach asks the linker
 * for the FolioViewUtils and TrackerService bindings by key, getDependencies reports them as
 * members-injection dependencies, and injectMembers copies each binding's current value into the
 * tracker. attach must run before injectMembers, because the binding fields stay null until then.
 */
package au.com.nordario.digital.virginaust.analytics.overlays;

import au.com.nordario.digital.virginaust.analytics.TrackerService;
import au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of OverlayTracker. Note that this
 * implements {@link MembersInjector} directly and should only be used for
 * members injection (eg. instances supplied by another library).
 */
public final class OverlayTracker$$InjectAdapter extends Binding<OverlayTracker> implements MembersInjector<OverlayTracker> {
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<TrackerService> _trackerService;

  public OverlayTracker$$InjectAdapter() {
    // No provide key is given, so the graph can inject into an existing OverlayTracker but cannot
    // construct one.
    super(null, "members/au.com.nordario.digital.virginaust.analytics.overlays.OverlayTracker", false, OverlayTracker.class);
  }

  @Override
  public void attach(Linker linker) {
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils", OverlayTracker.class);
    _trackerService = (Binding<TrackerService>) linker.requestBinding("au.com.nordario.digital.virginaust.analytics.TrackerService", OverlayTracker.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_trackerService);
  }

  @Override
  public void injectMembers(OverlayTracker object) {
    // The fields are assigned directly, which works only because this class shares
    // OverlayTracker's package.
    object._folioViewUtils = _folioViewUtils.get();
    object._trackerService = _trackerService.get();
  }
}
