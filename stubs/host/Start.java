// The host's part of the start: Robolectric stands for the Android device. It starts the stand-in
// server, runs the manifest's launcher activity under MainApplication, lets background work finish
// (the library's update and the covers' previews, for a minute at most), prints the texts the
// screen shows and writes a screenshot to target/start.png.
// Run: mvn -B -q test -Dtest=Start
package stubs.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.ReaderFixture;
import au.com.nordario.digital.virginaust.library.CoverView;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class Start {
	@Test
	public void start() throws Exception {
		stubs.server.StubServer.start(Integer.getInteger("stub.port", stubs.server.StubServer.DEFAULT_PORT));
		// The device is on Wi-Fi, with room on its storage.
		ShadowStatFs.registerStats("/", 100000, 100000, 100000);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		LibraryModel library = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);
		View root = activity.getWindow().getDecorView();
		long deadline = System.currentTimeMillis() + 60000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(250);
		} while (System.currentTimeMillis() < deadline
				&& (library.getFolios().isEmpty() || library.getCurrentStateChangingOperation() != null || !coversLoaded(root)));
		printTexts(root);
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}

	/** Whether covers show, each with its preview decoded at the cover's width in place of the placeholder. */
	private static boolean coversLoaded(View root) {
		boolean shown = false;
		for (CoverView cover : ReaderFixture.find(root, CoverView.class)) {
			if (cover.getVisibility() == View.VISIBLE) {
				ImageView image = (ImageView) cover.findViewById(R.id.cover_image);
				if (!(image.getDrawable() instanceof BitmapDrawable)
						|| ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() != image.getLayoutParams().width) {
					return false;
				}
				shown = true;
			}
		}
		return shown;
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("screen: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
