package au.com.nordario.digital.virginaust.foliomodel;

/**
 * How the pages of an article are laid out.
 */
public enum LayoutType {
	HORIZONTAL, VERTICAL
}
