/*
 * Lets Dagger create and inject PersistenceManager. attach resolves bindings for its
 * ModelObjectCache and ApplicationOpenHelper fields. get runs the empty constructor, then
 * injectMembers assigns both fields from those bindings. No supertype binding is requested, so
 * these two fields are all that is injected.
 */
package au.com.nordario.digital.virginaust.persistence;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PersistenceManager$$InjectAdapter extends Binding<PersistenceManager> implements MembersInjector<PersistenceManager>, Provider<PersistenceManager> {
  private Binding<ModelObjectCache> _modelObjectCache;
  private Binding<ApplicationOpenHelper> _helper;

  public PersistenceManager$$InjectAdapter() {
    // Marked singleton, so the graph hands out one manager, holding one cache and one helper.
    super("au.com.nordario.digital.virginaust.persistence.PersistenceManager", "members/au.com.nordario.digital.virginaust.persistence.PersistenceManager", true, PersistenceManager.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _modelObjectCache = (Binding<ModelObjectCache>) linker.requestBinding("au.com.nordario.digital.virginaust.persistence.ModelObjectCache", PersistenceManager.class);
    _helper = (Binding<ApplicationOpenHelper>) linker.requestBinding("au.com.nordario.digital.virginaust.persistence.ApplicationOpenHelper", PersistenceManager.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are field dependencies, so the get set stays empty; the constructor takes no arguments.
    injectMembersBindings.add(_modelObjectCache);
    injectMembersBindings.add(_helper);
  }

  @Override public PersistenceManager get() {
    PersistenceManager result = new PersistenceManager();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(PersistenceManager object) {
    object._modelObjectCache = _modelObjectCache.get();
    // The first resolution constructs ApplicationOpenHelper, and that constructor throws if
    // another instance already exists in the process.
    object._helper = _helper.get();
  }
}
