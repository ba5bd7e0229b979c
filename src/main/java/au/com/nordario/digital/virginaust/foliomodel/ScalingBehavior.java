package au.com.nordario.digital.virginaust.foliomodel;

/**
 * How content is scaled into the area it is shown in.
 */
public enum ScalingBehavior {
	NONE, SCALE_TO_FIT, SCALE_TO_FILL
}
