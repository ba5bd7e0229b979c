package au.com.nordario.digital.virginaust.folioview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.folioview.model.FolioViewModel;
import au.com.nordario.digital.virginaust.library.FolioOpenController;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Folio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class FolioActivityTest {

	@Rule
	public TemporaryFolder _temp = new TemporaryFolder();

	@Test
	public void explore() throws Exception {
		FolioActivity activity = open("free-issue");
		Folio folio = currentFolio();
		waitFor(() -> folio.getArticles().get(0).isArticleManifestLoaded());
		dump(activity.findViewById(R.id.folio_content), "");
		System.out.println("focus " + folio.getScrollPosition());
	}

	static void dump(View v, String indent) {
		System.out.println(indent + v.getClass().getSimpleName() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + " sx=" + v.getScrollX() + " vis=" + v.getVisibility());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				dump(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}

	private FolioActivity open(String folioId) throws Exception {
		File dir = copyFolio(folioId);
		Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
		MainApplication.setCurrentActivity(launcher);
		MainApplication.getApplication().getApplicationGraph().get(FolioOpenController.class).openFolio(dir);
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		FolioActivity activity = Robolectric.buildActivity(FolioActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private File copyFolio(String folioId) throws Exception {
		Path source = Paths.get("stubs/server/folios", folioId);
		Path target = _temp.newFolder(folioId).toPath();
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path to = target.resolve(source.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(to);
				} else {
					Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		return target.toFile();
	}

	private static Folio currentFolio() {
		return MainApplication.getApplication().getApplicationGraph().get(FolioViewModel.class).getCurrentFolio();
	}

	private interface Condition {
		boolean holds();
	}

	private static void waitFor(Condition condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.holds()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
