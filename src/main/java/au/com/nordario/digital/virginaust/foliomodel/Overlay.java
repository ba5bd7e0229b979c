package au.com.nordario.digital.virginaust.foliomodel;

import android.graphics.Rect;

/**
 * An interactive element placed on an article, with its bounds in each orientation (in article
 * coordinates; null when the overlay is not shown in that orientation).
 */
public abstract class Overlay {
	public final String id;
	public Rect portraitBounds;
	public Rect landscapeBounds;
	public String contentDescriptionForAutomation;

	protected Overlay(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + id + "]";
	}
}
