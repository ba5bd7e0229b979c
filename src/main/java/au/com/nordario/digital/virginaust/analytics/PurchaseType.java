/*
 * Maps each purchase kind between its analytics name, returned by toString, and the notation a
 * folio's entitlement type uses. Looking up by notation falls back to UNKNOWN, while looking up by
 * analytics name returns null when nothing matches.
 */
package au.com.nordario.digital.virginaust.analytics;

import au.com.nordario.digital.virginaust.model.Folio;

public enum PurchaseType {
	SINGLE ("single"						, "receipt"),
	SUBSCRIPTION ("subscription"			, "subscription"),
	FREE ("free"							, "free"),
	EXTERNAL ("external"					, "integrator"),
	PROMOTION ("promotion"					, "promotion"),
	OTHER ("other"							, "other"),
	UNKNOWN (null, 						  	 null);

	String _purchaseType;
	String _viewerPurchaseTypeNotation;

	private PurchaseType(String purchaseType, String viewerNotation) {
		this._purchaseType = purchaseType;
		this._viewerPurchaseTypeNotation = viewerNotation;
	}

	public String toString() {
		return this._purchaseType;
	}

	public String getViewerPurchaseTypeNotation() {
		return this._viewerPurchaseTypeNotation;
	}

	/**
	 * A free folio is always FREE, whatever its entitlement; otherwise an entitlement of
	 * "receipt", for example, gives SINGLE.
	 */
	public static PurchaseType calculateDownloadEntitlementType(Folio folio){
		return (folio.isFree() ? PurchaseType.FREE : getPurchaseType(folio.getEntitlementType()));
	}


	public static PurchaseType getPurchaseType (String notation){
		for (PurchaseType type : PurchaseType.values()){
			// UNKNOWN is skipped because its notation is null and calling equals on it would
			// throw; a null or unmatched notation ends at UNKNOWN.
			if (type != UNKNOWN && type._viewerPurchaseTypeNotation.equals(notation)){
				return type;
			}
		}
		return UNKNOWN;
	}

	public static PurchaseType fromString(String text) {
	    if (text != null) {
	    	text = text.trim();
	    	
	      for (PurchaseType b : PurchaseType.values()) {
	        // Trimmed and case-insensitive, so " Subscription " matches SUBSCRIPTION; UNKNOWN's
	        // null name never matches.
	        if (text.equalsIgnoreCase(b.toString())) {
	          return b;
	        }
	      }
	    }
	    return null;
	}
}
