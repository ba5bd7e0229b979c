package au.com.nordario.digital.virginaust.image;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;

import au.com.nordario.digital.virginaust.foliomodel.Dimension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A bitmap comes back to the pool on the last release of all the references sharing it, and only
 * then.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapPoolTest {

	private static final Dimension SIZE = new Dimension(16, 8);

	@Test
	public void bitmapIsReusedOnlyAfterItsLastRelease() {
		BitmapPool pool = new BitmapPool();
		RefCountedBitmap first = pool.getBitmap(SIZE, Config.ARGB_8888, false);
		Bitmap bitmap = first.getBitmap();
		RefCountedPdfBitmap pdf = first.toPdf();

		first.release();
		RefCountedBitmap other = pool.getBitmap(SIZE, Config.ARGB_8888, false);
		assertNotSame(bitmap, other.getBitmap());

		pdf.release();
		assertSame(bitmap, pool.getBitmap(SIZE, Config.ARGB_8888, false).getBitmap());
	}

	@Test
	public void bitmapInUseWhenResourcesAreReleasedIsRecycledInstead() {
		BitmapPool pool = new BitmapPool();
		RefCountedBitmap inUse = pool.getBitmap(SIZE, Config.ARGB_8888, false);

		pool.releaseResources(true);
		assertFalse(inUse.getBitmap().isRecycled());
		inUse.release();

		assertTrue(inUse.getBitmap().isRecycled());
		assertNotSame(inUse.getBitmap(), pool.getBitmap(SIZE, Config.ARGB_8888, false).getBitmap());
	}
}
