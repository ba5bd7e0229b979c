package au.com.nordario.digital.virginaust.utils.factories;

import android.content.Context;
import android.widget.OverScroller;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Simple factory class to create {@link OverScroller}s. This is needed because an
 * {@link OverScroller} requires a {@link Context} constructor arg, so it can't be
 * injected directly.
 * 
 */
@Singleton
public class ScrollerFactory {
	
	@Inject
	public ScrollerFactory() {}

	/**
	 * A new scroller on each call, so callers never share scroll state.
	 */
	public OverScroller createOverScroller(Context context) {
		return new OverScroller(context);
	}
}
