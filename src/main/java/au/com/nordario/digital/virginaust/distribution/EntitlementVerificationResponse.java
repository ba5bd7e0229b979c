package au.com.nordario.digital.virginaust.distribution;

import au.com.nordario.digital.virginaust.model.vo.FolioDescriptor;

/**
 * The distribution server's answer when it lets the reader download a folio: the folio as the
 * server now describes it, and the nonce to send back once the download is complete.
 */
public class EntitlementVerificationResponse {

	public FolioDescriptor folioDescriptor = null;

	public String downloadCompleteNonce = null;
}
