package au.com.nordario.digital.virginaust.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BitmapUtils {
	@Inject
	public BitmapUtils() {
	}

	/**
	 * Decoding options that decode into the given bitmap (when not null) at the given sample size.
	 */
	public Options createOptionsToRecycle(Bitmap bitmapToRecycle, int inSampleSize) {
		final Options options = new Options();
		options.inMutable = true;
		options.inBitmap = bitmapToRecycle;
		options.inSampleSize = inSampleSize;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return options;
	}
}
