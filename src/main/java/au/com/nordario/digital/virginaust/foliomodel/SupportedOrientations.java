package au.com.nordario.digital.virginaust.foliomodel;

/**
 * The orientations a folio or article can be shown in.
 */
public enum SupportedOrientations {
	NONE, BOTH, PORTRAIT_ONLY, LANDSCAPE_ONLY;

	/**
	 * The orientations both arguments support. A null argument supports nothing it does not name,
	 * so the other one is returned.
	 */
	public static SupportedOrientations lowestCommonSupportedOrientation(SupportedOrientations a, SupportedOrientations b) {
		if (a == null || a == b || a == BOTH) {
			return b == null ? a : b;
		}
		if (b == null || b == BOTH) {
			return a;
		}
		return NONE;
	}
}
