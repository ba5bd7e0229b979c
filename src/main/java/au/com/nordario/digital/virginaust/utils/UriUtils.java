package au.com.nordario.digital.virginaust.utils;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.google.common.base.Strings;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

/**
 * Checks and conversions of URIs.
 */
public final class UriUtils {
	private UriUtils() {
	}

	/**
	 * True for an absolute URI (one with a scheme) that parses.
	 */
	public static boolean isUriValid(String uri) {
		if (Strings.isNullOrEmpty(uri)) {
			return false;
		}

		try {
			return stringToJavaUri(uri).getScheme() != null;
		}
		catch (URISyntaxException e) {
			return false;
		}
	}

	public static boolean isFileUriValid(String uri) {
		return isUriValid(uri) && isFileUri(Uri.parse(uri));
	}

	public static boolean isFileUri(Uri uri) {
		return uri != null && "file".equalsIgnoreCase(uri.getScheme());
	}

	public static boolean isHttpUri(Uri uri) {
		return uri != null && ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()));
	}

	/**
	 * True when the URI can be opened now: web URIs need the network, file URIs an existing file,
	 * and any other scheme (navto, goto, mailto, ...) is left to its handler.
	 */
	public static boolean isResolvableUri(Uri uri, NetworkUtils networkUtils) {
		if (uri == null || uri.getScheme() == null) {
			return false;
		}
		if (isHttpUri(uri)) {
			return networkUtils.isOnline();
		}
		if (isFileUri(uri)) {
			return uri.getPath() != null && new File(uri.getPath()).exists();
		}
		return true;
	}

	/**
	 * The MIME type its file extension names, or null.
	 */
	public static String getMimeType(Uri uri) {
		final String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
		return Strings.isNullOrEmpty(extension) ? null
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ENGLISH));
	}

	/**
	 * Converts a URI string, quoting the characters a java.net.URI does not allow (e.g. spaces).
	 */
	public static URI stringToJavaUri(String uri) throws URISyntaxException {
		final Uri parsed = Uri.parse(uri);
		return new URI(parsed.getScheme(), parsed.getSchemeSpecificPart(), parsed.getFragment());
	}

	/**
	 * Joins two parts of a path or URL with exactly one '/' between them.
	 */
	public static String combinePathParts(String first, String second) {
		if (Strings.isNullOrEmpty(second)) {
			return first;
		}
		if (Strings.isNullOrEmpty(first)) {
			return second;
		}

		final boolean firstEnds = first.endsWith("/");
		final boolean secondStarts = second.startsWith("/");

		if (firstEnds && secondStarts) {
			return first + second.substring(1);
		}
		if (firstEnds || secondStarts) {
			return first + second;
		}
		return first + "/" + second;
	}
}
