package au.com.nordario.digital.virginaust.model;

import java.io.Serializable;

/**
 * Where a folio (by article) or an article (by page) is scrolled to: the scroll offset in pixels,
 * the first and last index on screen and the index in focus.
 */
public class ScrollPosition implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final ScrollPosition BEGINNING = new ScrollPosition(0, 0, 0, 0);

	private final int _offset;
	private final int _firstIndex;
	private final int _lastIndex;
	private final int _focusIndex;

	public ScrollPosition(int offset, int firstIndex, int lastIndex, int focusIndex) {
		_offset = offset;
		_firstIndex = firstIndex;
		_lastIndex = lastIndex;
		_focusIndex = focusIndex;
	}

	public int getOffset() {
		return _offset;
	}

	public int getFirstIndex() {
		return _firstIndex;
	}

	public int getLastIndex() {
		return _lastIndex;
	}

	public int getFocusIndex() {
		return _focusIndex;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ScrollPosition)) {
			return false;
		}
		ScrollPosition p = (ScrollPosition) o;
		return p._offset == _offset && p._firstIndex == _firstIndex && p._lastIndex == _lastIndex && p._focusIndex == _focusIndex;
	}

	@Override
	public int hashCode() {
		return ((_offset * 31 + _firstIndex) * 31 + _lastIndex) * 31 + _focusIndex;
	}

	@Override
	public String toString() {
		return "ScrollPosition[" + _offset + ", " + _firstIndex + "-" + _lastIndex + ", focus " + _focusIndex + "]";
	}
}
