/*
 * Lets Dagger create and inject ModelObjectCache. attach resolves the ObjectGraph binding and the
 * members binding of the ReferenceObjectCache supertype. get calls the no-argument constructor;
 * injectMembers then sets applicationGraph and passes the object to the supertype binding. Both
 * bindings count as members-injection dependencies, since the constructor takes nothing.
 */
package au.com.nordario.digital.virginaust.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ModelObjectCache$$InjectAdapter extends Binding<ModelObjectCache> implements MembersInjector<ModelObjectCache>, Provider<ModelObjectCache> {
  private Binding<ObjectGraph> applicationGraph;
  private Binding<ReferenceObjectCache> supertype;

  public ModelObjectCache$$InjectAdapter() {
    // The singleton flag means one cache instance is handed to PersistenceManager and so to every
    // DAO it configures.
    super("au.com.nordario.digital.virginaust.persistence.ModelObjectCache", "members/au.com.nordario.digital.virginaust.persistence.ModelObjectCache", true, ModelObjectCache.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", ModelObjectCache.class);
    supertype = (Binding<ReferenceObjectCache>) linker.requestBinding("members/com.j256.ormlite.dao.ReferenceObjectCache", ModelObjectCache.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(applicationGraph);
    injectMembersBindings.add(supertype);
  }

  @Override public ModelObjectCache get() {
    ModelObjectCache result = new ModelObjectCache();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ModelObjectCache object) {
    // This must be set before the cache is used, because put injects PostConstruct objects through
    // applicationGraph.
    object.applicationGraph = applicationGraph.get();
    supertype.injectMembers(object);
  }
}
