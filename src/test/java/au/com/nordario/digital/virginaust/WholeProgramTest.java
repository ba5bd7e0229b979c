package au.com.nordario.digital.virginaust;

import static au.com.nordario.digital.virginaust.ReaderFixture.find;
import static au.com.nordario.digital.virginaust.ReaderFixture.graph;
import static au.com.nordario.digital.virginaust.ReaderFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import au.com.nordario.digital.virginaust.folioview.FolioActivity;
import au.com.nordario.digital.virginaust.folioview.controller.NavigationController;
import au.com.nordario.digital.virginaust.folioview.model.FolioViewModel;
import au.com.nordario.digital.virginaust.library.CoverView;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.model.Folio;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The whole program as a reader uses it: the launcher's library on the stand-in server, sign-in,
 * the free folio downloaded from its cover, opened, and its second article.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WholeProgramTest {

	@After
	public void close() throws Exception {
		ReaderFixture.closeAll();
	}

	@Test
	public void fromTheLauncherToTheSecondArticleOfTheFreeFolio() throws Exception {
		final LibraryActivity library = ReaderFixture.openLibrary();
		waitFor(() -> titles(library).size() == 2);
		assertTrue(titles(library).contains("Sample Magazine\nSpring"));

		library.showAuthentication();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ((DialogFragment) library.getFragmentManager().findFragmentByTag("authDialog")).getDialog();
		((EditText) dialog.findViewById(R.id.authenticationIdEntry)).setText("reader@example.com");
		((EditText) dialog.findViewById(R.id.authenticationPasswordEntry)).setText("reading");
		dialog.findViewById(R.id.buttonSTCLogin).performClick();
		waitFor(() -> graph().get(LibraryModel.class).isSignedIn());

		CoverView free = ReaderFixture.cover(library, "Sample Magazine\nSpring");
		final TextView action = (TextView) free.findViewById(R.id.cover_action);
		action.performClick();
		waitFor(() -> library.getString(R.string.cover_action_view).equals(action.getText().toString()));
		action.performClick();
		waitFor(() -> shadowOf(library).peekNextStartedActivity() != null);
		Intent open = shadowOf(library).getNextStartedActivity();
		assertEquals(FolioActivity.class.getName(), open.getComponent().getClassName());

		Robolectric.buildActivity(FolioActivity.class, open).setup();
		final Folio folio = graph().get(FolioViewModel.class).getCurrentFolio();
		waitFor(() -> folio.getArticles().size() > 1 && folio.getArticles().get(1).isArticleManifestLoaded());
		assertEquals(0, folio.getScrollPosition().getFocusIndex());
		graph().get(NavigationController.class).setFolioPosition(folio.getArticles().get(1),
				NavigationController.SetFolioPositionOptions.RESET_ARTICLE_POSITION);
		waitFor(() -> folio.getScrollPosition().getFocusIndex() == 1);
	}

	private static List<String> titles(LibraryActivity library) {
		List<String> titles = new ArrayList<String>();
		for (CoverView cover : find(library.getWindow().getDecorView(), CoverView.class)) {
			if (cover.getVisibility() == android.view.View.VISIBLE) {
				titles.add(((TextView) cover.findViewById(R.id.cover_title)).getText().toString());
			}
		}
		return titles;
	}
}
