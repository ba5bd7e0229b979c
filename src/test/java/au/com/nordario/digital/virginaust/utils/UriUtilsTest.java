package au.com.nordario.digital.virginaust.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;

import au.com.nordario.digital.virginaust.signal.SignalFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UriUtilsTest {
	@Test
	public void joinsPathPartsWithOneSlash() {
		assertEquals("http://h/de/SignInWithCredentials", UriUtils.combinePathParts("http://h/de/", "/SignInWithCredentials"));
		assertEquals("http://h/de/SignIn", UriUtils.combinePathParts("http://h/de", "SignIn"));
		assertEquals("http://h", UriUtils.combinePathParts("http://h", ""));
	}

	@Test
	public void tellsValidAndFileUris() {
		assertTrue(UriUtils.isUriValid("http://localhost:8765/privacy.html"));
		assertFalse(UriUtils.isUriValid("privacy.html"));
		assertFalse(UriUtils.isUriValid(null));
		assertTrue(UriUtils.isFileUriValid("file:///sdcard/privacy.html"));
		assertFalse(UriUtils.isFileUriValid("http://localhost/privacy.html"));
	}

	@Test
	public void webUrisResolveOnlyOnline() {
		final Context context = RuntimeEnvironment.getApplication();
		final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkUtils network = new NetworkUtils(context, connectivity, new SignalFactory());

		assertTrue(UriUtils.isResolvableUri(Uri.parse("http://localhost/a.html"), network));
		assertTrue(UriUtils.isResolvableUri(Uri.parse("navto://article"), network));
		assertFalse(UriUtils.isResolvableUri(Uri.parse("file:///no/such/file.html"), network));

		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(UriUtils.isResolvableUri(Uri.parse("http://localhost/a.html"), network));
	}
}
