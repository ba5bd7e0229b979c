/*
 * Lets Dagger fill the single BackgroundExecutor field of ParallelActionTask. attach resolves that
 * binding from the type's fully qualified name, getDependencies lists it only as a
 * members-injection dependency, and injectMembers assigns its value. ParallelActionTask asks the
 * application graph for this injection in its constructor, so attach must already have run by
 * then.
 */
package au.com.nordario.digital.virginaust.content.overlays.binding;

import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding from the members in {@link OverlayActionTasks.ParallelActionTask}
 * to a set of fields.
 */
public final class OverlayActionTasks$ParallelActionTask$$InjectAdapter
    extends Binding<OverlayActionTasks.ParallelActionTask>
    implements MembersInjector<OverlayActionTasks.ParallelActionTask> {
  private Binding<BackgroundExecutor> _backgroundExecutor;

 public OverlayActionTasks$ParallelActionTask$$InjectAdapter() {
    super(null, "members/au.com.nordario.digital.virginaust.content.overlays.binding.OverlayActionTasks$ParallelActionTask", false, OverlayActionTasks.ParallelActionTask.class);
  }
  @Override
  public void attach(Linker linker) {
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor", OverlayActionTasks.ParallelActionTask.class);
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // getBindings stays empty because the adapter fills fields and never constructs the task.
    injectMembersBindings.add(_backgroundExecutor);
  }
  @Override
  public void injectMembers(OverlayActionTasks.ParallelActionTask object) {
    object._backgroundExecutor = _backgroundExecutor.get();
  }
}
