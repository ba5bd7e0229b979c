package au.com.nordario.digital.virginaust.foliomodel;

import java.io.Serializable;

/**
 * A width and height in pixels.
 */
public class Dimension implements Serializable {
	private static final long serialVersionUID = 1L;

	public final int width;
	public final int height;

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof Dimension) && ((Dimension) o).width == width && ((Dimension) o).height == height;
	}

	@Override
	public int hashCode() {
		return 31 * width + height;
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}
