package au.com.nordario.digital.virginaust.utils;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.google.common.base.Strings;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MediaUtils {
	@Inject
	public MediaUtils() {
	}

	/**
	 * The title tagged in the media file, else its file name.
	 */
	public String getTitle(Uri uri) {
		String title = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(uri.getPath());
			title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
		}
		catch (RuntimeException e) {
			// Untagged or unreadable: the file name will do
		}
		finally {
			try {
				retriever.release();
			}
			catch (Exception ignore) {
			}
		}
		return Strings.isNullOrEmpty(title) ? uri.getLastPathSegment() : title;
	}
}
