package au.com.nordario.digital.virginaust.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ModelObjectCache extends ReferenceObjectCache {

    @Inject ObjectGraph applicationGraph;

    @Inject
    public ModelObjectCache(){
        super(true);  // We want to use WEAK references with the model object cache.
    }

    @Override
    public <T, ID> void put(Class<T> clazz, ID id, T data) {
        // Skip if this exact instance is already cached under the id.
        T existing = get(clazz, id);
        if (existing == data) {
            return;
        }
        else {
            super.put(clazz, id, data);
            if ((data instanceof PostConstruct) && ((PostConstruct) data).shouldPostConstruct()) {
                // Injection comes first so the object's fields are set when postConstruct runs.
                applicationGraph.inject(data);
                ((PostConstruct) data).postConstruct();
            }
        }
    }

    /** Puts the object into the cache without the identity check and post-construct handling of put(). */
    public <T, ID> void silentPut(Class<T> clazz, ID id, T data) {
        super.put(clazz, id, data);
    }
}
