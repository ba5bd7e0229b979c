package au.com.nordario.digital.virginaust.model;

/**
 * A model object stored under a local storage id.
 */
public interface Content<T> {
	String getLocalStorageId();
}
