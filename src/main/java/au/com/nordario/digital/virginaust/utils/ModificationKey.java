package au.com.nordario.digital.virginaust.utils;

/**
 * An identity token: holders of the current key of a model object may change it. Keys compare by
 * identity only.
 */
public final class ModificationKey {
	public ModificationKey() {
	}
}
