package com.adobe.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import au.com.nordario.digital.virginaust.R;

/**
 * The app's progress bar. It takes its settings from the app's own attributes (R.styleable.ProgressBar)
 * as well as from the platform's, so a layout can set them the same way on every platform version.
 */
public class ProgressBar extends android.widget.ProgressBar {

	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		processAttributes(context, attrs);
	}

	public ProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		processAttributes(context, attrs);
	}

	private void processAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressBar);

		Drawable drawable = a.getDrawable(R.styleable.ProgressBar_progressDrawable);
		if (drawable != null) {
			setProgressDrawable(drawable);
		}
		drawable = a.getDrawable(R.styleable.ProgressBar_indeterminateDrawable);
		if (drawable != null) {
			setIndeterminateDrawable(drawable);
		}

		setMax(a.getInt(R.styleable.ProgressBar_max, getMax()));
		setProgress(a.getInt(R.styleable.ProgressBar_progress, getProgress()));
		setSecondaryProgress(a.getInt(R.styleable.ProgressBar_secondaryProgress, getSecondaryProgress()));
		// indeterminateOnly forces the indeterminate mode, as on the platform's bar.
		boolean indeterminateOnly = a.getBoolean(R.styleable.ProgressBar_indeterminateOnly, false);
		setIndeterminate(indeterminateOnly || a.getBoolean(R.styleable.ProgressBar_indeterminate, isIndeterminate()));

		a.recycle();
	}
}
