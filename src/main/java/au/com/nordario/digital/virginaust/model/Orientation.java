package au.com.nordario.digital.virginaust.model;

public enum Orientation {
	PORTRAIT, LANDSCAPE
}
