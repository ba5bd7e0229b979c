package au.com.nordario.digital.virginaust.content.overlays;

/**
 * Store for the live data of the overlays of a folio. The overlay views hand it on to the overlays
 * they contain.
 */
public interface IOverlayDataStore {
}
