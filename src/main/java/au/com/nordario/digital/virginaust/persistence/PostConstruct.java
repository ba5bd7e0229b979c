package au.com.nordario.digital.virginaust.persistence;

/**
 * Flags that an object requires further injection and initialisation when it is put into the model object cache.
 */
public interface PostConstruct {
    /**
     * @return true if the object implementing the interface requires inflation via dependency injection and the postConstruct method called.
     */
    boolean shouldPostConstruct();

    /**
     * Called by ModelObjectCache.put after the application graph has injected the object.
     */
    void postConstruct();
}
