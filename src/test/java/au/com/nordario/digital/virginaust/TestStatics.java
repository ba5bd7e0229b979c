package au.com.nordario.digital.virginaust;

import au.com.nordario.digital.virginaust.library.operation.FolioArchive;
import au.com.nordario.digital.virginaust.library.operation.FolioDownload;
import au.com.nordario.digital.virginaust.library.operation.FolioUpdate;
import au.com.nordario.digital.virginaust.library.operation.SectionDownload;
import au.com.nordario.digital.virginaust.library.operation.SectionUpdate;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.OtherFolioPart;
import au.com.nordario.digital.virginaust.model.Section;
import au.com.nordario.digital.virginaust.model.Subscription;
import au.com.nordario.digital.virginaust.persistence.ApplicationOpenHelper;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The database helper (one per process) and the DAOs of the model and operation classes are
 * statics made for the first app; Robolectric starts a new app for each test of a class, so a test
 * class that uses the library calls this after each test. (Each test class runs in a JVM of its own.)
 */
public final class TestStatics {
	public static void forgetDaos() throws Exception {
		OpenHelperManager.releaseHelper();
		Field count = ApplicationOpenHelper.class.getDeclaredField("_instanceCount");
		count.setAccessible(true);
		((AtomicInteger) count.get(null)).set(0);
		for (Class<?> c : new Class<?>[] { Folio.class, Article.class, Section.class, OtherFolioPart.class, Subscription.class,
				FolioDownload.class, SectionDownload.class, SectionUpdate.class, FolioArchive.class, FolioUpdate.class }) {
			Field dao = c.getDeclaredField("_dao");
			dao.setAccessible(true);
			dao.set(null, null);
		}
	}
}
