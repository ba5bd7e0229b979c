/*
 * Text view that loads its typeface from a font file in the app's assets and holds three text
 * colours taken from its XML attributes, switching between them on request. Both constructors run
 * processAttributes, which reads the styled attributes, applies the font and starts the text in
 * the default colour.
 */
package au.com.nordario.digital.virginaust.library;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import au.com.nordario.digital.virginaust.R;

/**
 * A TextView style that supports using a Typeface from the assets as well as "tintable" colors.
 */
public class CoverTextView extends TextView {

    private int _defaultColor;
    private int _highlightColor;
    private int _darkColor;

    public CoverTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        processAttributes(context, attrs);
    }

    public CoverTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        processAttributes(context, attrs);
    }

    private void processAttributes(Context context, AttributeSet attrs) {
        Resources resources = context.getResources();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoverTextView);

        // Apply font typeface
        String assetFileName = a.getString(R.styleable.CoverTextView_font);
        if (assetFileName == null) {
            // With no font attribute the Roboto-Regular font is used; every name is given without
            // an extension and becomes fonts/<name>.ttf.
            assetFileName = "Roboto-Regular";
        }
        final Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + assetFileName + ".ttf");
        if (typeface != null) {
            setTypeface(typeface);
        }

        // Get colors from reference
        _defaultColor = resources.getColor(a.getResourceId(R.styleable.CoverTextView_defaultColor,
                R.color.white));
        _highlightColor = resources.getColor(a.getResourceId(R.styleable.CoverTextView_highlightColor,
                android.R.color.holo_blue_bright));
        _darkColor = resources.getColor(a.getResourceId(R.styleable.CoverTextView_darkColor,
                R.color.black));

        setDefaultColor();

        // Recycled only after the last read, because the TypedArray must not be used once
        // recycled.
        a.recycle();
    }

    /**
     * The three setters only swap the text colour; the colour values themselves are fixed when the
     * view is built.
     */
    public void setDefaultColor() {
        setTextColor(_defaultColor);
    }

    public void setHighlightColor() {
        setTextColor(_highlightColor);
    }

    public void setDarkColor() {
        setTextColor(_darkColor);
    }
}
