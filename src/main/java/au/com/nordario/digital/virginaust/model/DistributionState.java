package au.com.nordario.digital.virginaust.model;

/**
 * Whether the publisher offers a folio to every reader or only to some.
 */
public enum DistributionState {
	PUBLIC, PRIVATE
}
