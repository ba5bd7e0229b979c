package au.com.nordario.digital.virginaust.foliomodel;

import java.io.Serializable;

/**
 * The rendition a folio or article was made for, as its long (wide) and short (narrow) edge.
 */
public class TargetDimension implements Serializable {
	private static final long serialVersionUID = 1L;

	public final int wideDimension;
	public final int narrowDimension;

	/**
	 * @throws IllegalArgumentException if an edge is not positive or the wide edge is the shorter one
	 */
	public TargetDimension(int wideDimension, int narrowDimension) {
		if (narrowDimension <= 0 || wideDimension < narrowDimension) {
			throw new IllegalArgumentException("Invalid target dimension " + wideDimension + "x" + narrowDimension);
		}
		this.wideDimension = wideDimension;
		this.narrowDimension = narrowDimension;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof TargetDimension) && ((TargetDimension) o).wideDimension == wideDimension
				&& ((TargetDimension) o).narrowDimension == narrowDimension;
	}

	@Override
	public int hashCode() {
		return 31 * wideDimension + narrowDimension;
	}

	@Override
	public String toString() {
		return wideDimension + "x" + narrowDimension;
	}
}
