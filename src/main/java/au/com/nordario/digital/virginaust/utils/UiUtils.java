package au.com.nordario.digital.virginaust.utils;

import android.graphics.Rect;

public final class UiUtils {
	private UiUtils() {
	}

	/**
	 * Sets childViewport to the part of parentViewport that the child (placed at childPosition in
	 * the parent) covers, in the child's own coordinates; empty when they do not overlap.
	 */
	public static void setChildViewportRectRelativeToParentViewportRect(Rect childPosition, Rect parentViewport, Rect childViewport) {
		if (parentViewport == null || !childViewport.setIntersect(childPosition, parentViewport)) {
			childViewport.setEmpty();
			return;
		}
		childViewport.offset(-childPosition.left, -childPosition.top);
	}
}
