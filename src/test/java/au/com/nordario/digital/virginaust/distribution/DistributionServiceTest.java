package au.com.nordario.digital.virginaust.distribution;

import static au.com.nordario.digital.virginaust.ReaderFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.ReaderFixture;
import au.com.nordario.digital.virginaust.ViewerExceptionCode;
import au.com.nordario.digital.virginaust.entitlement.EntitlementService;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.library.operation.LibraryUpdate;
import au.com.nordario.digital.virginaust.library.operation.exceptions.ManifestRetrievalFailedException;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.vo.ArticleDescriptor;
import au.com.nordario.digital.virginaust.model.vo.FolioDescriptor;
import au.com.nordario.digital.virginaust.purchasing.Receipt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The distribution server's download rules for a paid folio.
 */
@RunWith(RobolectricTestRunner.class)
public class DistributionServiceTest {

	@After
	public void close() throws Exception {
		ReaderFixture.closeAll();
	}

	@Test
	public void paidFolioIsRefusedUntilAReceiptIsRegistered() throws Exception {
		LibraryModel model = ReaderFixture.library();
		LibraryUpdate update = model.update();
		waitFor(() -> update.isDone());
		Folio paid = null;
		for (Folio folio : model.getFolios().values()) {
			if (!folio.isFree()) {
				paid = folio;
			}
		}
		DistributionService distribution = MainApplication.getApplication().getApplicationGraph().get(DistributionService.class);

		assertNull(distribution.verifyEntitlement(paid));
		try {
			distribution.retrieveManifest(paid);
			fail("manifest of a paid folio served to a reader not entitled");
		} catch (ManifestRetrievalFailedException e) {
			assertEquals(ViewerExceptionCode.BAD_RESPONSE, e.getErrorCode());
		}

		MainApplication.getApplication().getApplicationGraph().get(EntitlementService.class)
				.registerReceipt(paid.getId(), new Receipt("{\"productId\":\"" + paid.getProductId() + "\",\"purchaseToken\":\"t\"}", "signature"));

		EntitlementVerificationResponse entitled = distribution.verifyEntitlement(paid);
		assertNotNull(entitled);
		assertEquals(paid.getId(), entitled.folioDescriptor.id);
		FolioDescriptor manifest = distribution.retrieveManifest(paid);
		assertFalse(manifest.articleDescriptors.isEmpty());
		for (ArticleDescriptor part : manifest.articleDescriptors) {
			assertTrue(part.md5, part.md5.matches("[0-9a-f]{32}"));
			assertTrue(part.downloadSize > 0);
		}
		// The nonce is taken once.
		assertTrue(distribution.sendDownloadComplete(paid, entitled.downloadCompleteNonce));
		assertFalse(distribution.sendDownloadComplete(paid, entitled.downloadCompleteNonce));
	}
}
