package au.com.nordario.digital.virginaust.foliomodel.parser;

/**
 * The kinds of overlay, as reported to analytics; APPLICATION stands for links opened from the app
 * itself rather than from an overlay.
 */
public enum OverlayType {
	WEBVIEW, HYPERLINK, VIDEO, AUDIO, IMAGE_SEQUENCE, SCROLLABLE_FRAME, SLIDESHOW, APPLICATION
}
