package au.com.nordario.digital.virginaust.persistence;

/**
 * Marker interface.
 */
public interface Persistable {
}
