package au.com.nordario.digital.virginaust.library.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.TestStatics;
import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.distribution.DistributionService;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * Refreshing the library from the stand-in publisher server.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryUpdateTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start(StubServer.DEFAULT_PORT);
	}

	@Before
	public void forgetDaos() throws Exception {
		TestStatics.forgetDaos();
	}

	@Test
	public void addsTheSampleFoliosThenTheServerAnswersNotModified() throws Exception {
		LibraryModel model = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);

		assertNull(finish(model, model.update()).getThrowable());
		Set<String> sampleIds = new HashSet<String>(Arrays.asList(new File("stubs/server/folios").list()));
		assertEquals(sampleIds, model.getFolios().keySet());
		String lastModified = model.getServerLastModifiedDate();
		assertNotNull(lastModified);

		// The list has not changed since: the server answers 304 and the library stays.
		DistributionService distribution = MainApplication.getApplication().getApplicationGraph().get(DistributionService.class);
		SettingsService settings = MainApplication.getApplication().getApplicationGraph().get(SettingsService.class);
		DistributionService.GetFoliosResponse response = distribution.getFolios(lastModified, settings.getSupportedRenditionsAsServerString());
		assertEquals(304, response.responseCode);
		assertNull(response.descriptors);

		assertNull(finish(model, model.update()).getThrowable());
		assertEquals(sampleIds, model.getFolios().keySet());
		assertEquals(lastModified, model.getServerLastModifiedDate());
	}

	/**
	 * Runs the main looper until the operation has finished and left the model.
	 */
	static <T extends Operation<?>> T finish(LibraryModel model, T operation) throws InterruptedException {
		assertNotNull(operation);
		long deadline = System.currentTimeMillis() + 30000;
		while (!operation.isDone() || model.getCurrentStateChangingOperation() == operation) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return operation;
	}
}
