package au.com.nordario.digital.virginaust.library;

import static au.com.nordario.digital.virginaust.ReaderFixture.find;
import static au.com.nordario.digital.virginaust.ReaderFixture.graph;
import static au.com.nordario.digital.virginaust.ReaderFixture.openLibrary;
import static au.com.nordario.digital.virginaust.ReaderFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.nordario.digital.virginaust.InAppBrowserActivity;
import au.com.nordario.digital.virginaust.LibraryActivity;
import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.TestStatics;
import au.com.nordario.digital.virginaust.WebViewActivity;
import au.com.nordario.digital.virginaust.library.model.LibraryViewModel;
import au.com.nordario.digital.virginaust.library.settings.SettingsActivity;
import au.com.nordario.digital.virginaust.placeholder.SdcardBrowserActivity;
import au.com.nordario.digital.virginaust.utils.AlertUtils;
import au.com.nordario.digital.virginaust.utils.PreferencesService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The library's covers, its search, the settings screen and the in-app browser, through their
 * activities on the stand-in server. Native graphics, so that cover previews decode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryScreensTest {

	@After
	public void forgetDaos() throws Exception {
		TestStatics.forgetDaos();
	}

	@Test
	public void libraryShowsTheServersFoliosWithTitlesPricesAndActions() throws Exception {
		final LibraryActivity activity = openLibrary();
		waitFor(() -> covers(activity).size() == 2 && !covers(activity).get(0).contains("|null|"));

		// Newest first; the paid folio shows the store's price and can be bought, the free one downloaded.
		List<String> covers = covers(activity);
		assertTrue(covers.get(0), covers.get(0).matches("Sample Magazine\nSummer\\|.*\\d.*\\|Buy"));
		assertEquals("Sample Magazine\nSpring|Free|Download", covers.get(1));

		// Each cover shows the server's preview at the cover's width, in place of the placeholder.
		for (CoverView cover : find(activity.getWindow().getDecorView(), CoverView.class)) {
			final ImageView image = (ImageView) cover.findViewById(R.id.cover_image);
			if (cover.getVisibility() == View.VISIBLE)
				waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == image.getLayoutParams().width);
		}
	}

	@Test
	public void searchNarrowsTheCovers() throws Exception {
		final LibraryActivity activity = openLibrary();
		waitFor(() -> covers(activity).size() == 2);

		// What the library's search view does with a query.
		graph().get(LibraryViewModel.class).setFilterConstraint("summer");
		CoverGridView grid = (CoverGridView) activity.findViewById(R.id.coversGridView);
		((CoverAdapter) ((HeaderViewListAdapter) grid.getAdapter()).getWrappedAdapter()).getFilter().filter("summer");

		waitFor(() -> covers(activity).size() == 1);
		assertTrue(covers(activity).get(0).startsWith("Sample Magazine\nSummer|"));
	}

	@Test
	public void coverDownloadsTheFreeFolioThenOffersToViewIt() throws Exception {
		final LibraryActivity activity = openLibrary();
		graph().get(PreferencesService.class).setBoolean(R.string.pref_allow_metered_download, true);
		waitFor(() -> covers(activity).contains("Sample Magazine\nSpring|Free|Download"));

		for (CoverView cover : find(activity.getWindow().getDecorView(), CoverView.class)) {
			if (text(cover, R.id.cover_title).endsWith("Spring"))
				cover.findViewById(R.id.cover_action).performClick();
		}

		waitFor(() -> covers(activity).contains("Sample Magazine\nSpring|" + activity.getString(R.string.cover_state_ready) + "|View"));
	}

	@Test
	public void settingsScreenOpensAndItsMeteredChoiceIsTheOneDownloadsRead() throws Exception {
		Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
		CheckBoxPreference tracking = (CheckBoxPreference) fragment.findPreference(activity.getString(R.string.analytics_tracking_mode));
		CheckBoxPreference metered = (CheckBoxPreference) fragment.findPreference(activity.getString(R.string.pref_allow_metered_download));
		assertFalse(tracking.isChecked());

		// Robolectric's network is metered: a download asks first until the box is checked.
		AtomicBoolean downloaded = new AtomicBoolean();
		AlertUtils alertUtils = graph().get(AlertUtils.class);
		alertUtils.warnUserIfMeteredConnectionBeforeDownload(() -> downloaded.set(true), null);
		assertFalse(downloaded.get());
		metered.setChecked(true);
		alertUtils.warnUserIfMeteredConnectionBeforeDownload(() -> downloaded.set(true), null);
		assertTrue(downloaded.get());

		// The storage choice lists the app's own storage, selected.
		fragment.getPreferenceScreen().onItemClick(null, null, 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment selector = (DialogFragment) activity.getFragmentManager().findFragmentByTag("storageSelector");
		android.app.AlertDialog dialog = (android.app.AlertDialog) selector.getDialog();
		assertEquals(0, dialog.getListView().getCheckedItemPosition());
	}

	@Test
	public void inAppBrowserShowsTheUrlUnderBothNames() {
		String url = "http://localhost:8765/privacy.html";
		for (Class<? extends Activity> browser : Arrays.asList(InAppBrowserActivity.class, WebViewActivity.class)) {
			Intent intent = new Intent(MainApplication.getAppContext(), browser).putExtra("url", url);
			Activity activity = Robolectric.buildActivity(browser, intent).setup().get();
			WebView web = (WebView) activity.findViewById(R.id.web);
			assertEquals(url, shadowOf(web).getLastLoadedUrl());
		}
	}

	@Test
	public void localFilesBrowserGoesUpFromARelativePath() {
		View browser = Robolectric.setupActivity(SdcardBrowserActivity.class).getWindow().getDecorView();
		EditText path = find(browser, EditText.class).get(0);
		path.setText("folios/");
		find(browser, Button.class).get(0).performClick();
		assertEquals("/", path.getText().toString());
	}

	/** "title|price or state|action" of each cover showing a folio, in grid order. */
	private static List<String> covers(Activity activity) {
		List<String> covers = new ArrayList<String>();
		for (CoverView cover : find(activity.getWindow().getDecorView(), CoverView.class)) {
			if (cover.getVisibility() == View.VISIBLE) {
				TextView action = (TextView) cover.findViewById(R.id.cover_action);
				covers.add(text(cover, R.id.cover_title) + "|" + text(cover, R.id.cover_state) + "|"
						+ (action.getVisibility() == View.VISIBLE ? action.getText() : ""));
			}
		}
		return covers;
	}

	private static String text(View cover, int id) {
		return String.valueOf(((TextView) cover.findViewById(id)).getText());
	}
}
