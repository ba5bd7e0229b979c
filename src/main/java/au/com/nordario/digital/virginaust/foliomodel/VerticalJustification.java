package au.com.nordario.digital.virginaust.foliomodel;

public enum VerticalJustification {
	TOP, CENTER, BOTTOM
}
