package au.com.nordario.digital.virginaust.foliomodel;

import android.net.Uri;

/**
 * Opens a link, asking the reader first when requestConfirmation is set, in the app's own browser
 * when openInApp is set.
 */
public class OpenLinkAction extends OverlayAction {
	public final Uri uri;
	public final boolean requestConfirmation;
	public final boolean openInApp;

	public OpenLinkAction(Uri uri, boolean requestConfirmation, boolean openInApp) {
		super(null, null);
		this.uri = uri;
		this.requestConfirmation = requestConfirmation;
		this.openInApp = openInApp;
	}

	@Override
	public String toString() {
		return "open " + uri;
	}
}
