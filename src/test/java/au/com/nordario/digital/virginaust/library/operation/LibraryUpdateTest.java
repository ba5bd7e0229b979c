package au.com.nordario.digital.virginaust.library.operation;

import static au.com.nordario.digital.virginaust.ReaderFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.ReaderFixture;
import au.com.nordario.digital.virginaust.configuration.SettingsService;
import au.com.nordario.digital.virginaust.distribution.DistributionService;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Refreshing the library from the stand-in publisher server.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryUpdateTest {

	@After
	public void close() throws Exception {
		ReaderFixture.closeAll();
	}

	@Test
	public void addsTheSampleFoliosThenTheServerAnswersNotModified() throws Exception {
		LibraryModel model = ReaderFixture.library();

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
		waitFor(() -> operation.isDone() && model.getCurrentStateChangingOperation() != operation);
		return operation;
	}
}
