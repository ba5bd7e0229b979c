/*
 * Connects OpenLinkActionTask to Dagger's object graph. attach asks the linker for a binding for
 * each of six dependency keys, getDependencies reports all six as members-injection dependencies,
 * and injectMembers copies each binding's value into the task's matching field. attach must run
 * before the other two methods, because until then every binding field is null. The adapter is
 * registered under a "members/" key with a null provide key and is not a singleton, so it only
 * fills fields of tasks created elsewhere and never builds a task itself.
 */
package au.com.nordario.digital.virginaust.content.overlays.binding;

import au.com.nordario.digital.virginaust.analytics.TrackerService;
import au.com.nordario.digital.virginaust.folioview.controller.NavigationController;
import au.com.nordario.digital.virginaust.folioview.model.FolioViewModel;
import au.com.nordario.digital.virginaust.utils.ExternalIntentHandler;
import au.com.nordario.digital.virginaust.utils.FileUtils;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding from the members in {@link OverlayActionTasks.OpenLinkActionTask}
 * to a set of fields.
 */
public final class OverlayActionTasks$OpenLinkActionTask$$InjectAdapter
    extends Binding<OverlayActionTasks.OpenLinkActionTask>
    implements MembersInjector<OverlayActionTasks.OpenLinkActionTask> {
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<FileUtils> _fileUtils;
  private Binding<FolioViewModel> _folioViewModel;
  private Binding<NavigationController> _navigationController;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<TrackerService> _trackerService;

 /**
  * Passes a null provide key so only members injection is offered for this type; the final
  * argument names the class that needs the binding.
  */
 public OverlayActionTasks$OpenLinkActionTask$$InjectAdapter() {
    super(null, "members/au.com.nordario.digital.virginaust.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask", false, OverlayActionTasks.OpenLinkActionTask.class);
  }
  @Override
  public void attach(Linker linker) {
    // Each string key must equal the fully qualified name of the requested type, or the linker
    // cannot match it; the class argument records who asked.
    _navigationController = (Binding<NavigationController>) linker.requestBinding("au.com.nordario.digital.virginaust.folioview.controller.NavigationController", OverlayActionTasks.OpenLinkActionTask.class);
    _trackerService = (Binding<TrackerService>) linker.requestBinding("au.com.nordario.digital.virginaust.analytics.TrackerService", OverlayActionTasks.OpenLinkActionTask.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.ExternalIntentHandler", OverlayActionTasks.OpenLinkActionTask.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.FileUtils", OverlayActionTasks.OpenLinkActionTask.class);
    _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("au.com.nordario.digital.virginaust.folioview.model.FolioViewModel", OverlayActionTasks.OpenLinkActionTask.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils", OverlayActionTasks.OpenLinkActionTask.class);
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Nothing is added to getBindings because the adapter never constructs the task; all six
    // bindings are needed only to fill fields.
    injectMembersBindings.add(_navigationController);
    injectMembersBindings.add(_trackerService);
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_folioViewModel);
    injectMembersBindings.add(_threadUtils);
  }
  @Override
  public void injectMembers(OverlayActionTasks.OpenLinkActionTask object) {
    // Writes straight into the task's fields, which therefore cannot be private; each value comes
    // from the binding resolved in attach.
    object._navigationController = _navigationController.get();
    object._trackerService = _trackerService.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._fileUtils = _fileUtils.get();
    object._folioViewModel = _folioViewModel.get();
    object._threadUtils = _threadUtils.get();
  }
}
