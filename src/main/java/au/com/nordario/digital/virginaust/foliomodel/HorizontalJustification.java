package au.com.nordario.digital.virginaust.foliomodel;

public enum HorizontalJustification {
	LEFT, CENTER, RIGHT
}
