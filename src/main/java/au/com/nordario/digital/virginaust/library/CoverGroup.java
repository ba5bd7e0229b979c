/*
 * Lays out one row of cover views side by side, all the same width. The constructor inflates one
 * cover view per column and adds it as a child. onMeasure splits the row width, less the gaps and
 * side padding, among the columns. It then passes that width to each child and to the preview
 * provider, and uses the tallest child plus the vertical spacing as the row height. onLayout
 * places the children left to right using the width stored by onMeasure, so it depends on a
 * measure pass having run first.
 */
package au.com.nordario.digital.virginaust.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.foliomodel.Dimension;
import au.com.nordario.digital.virginaust.library.preview.FolioPreviewProvider;
import au.com.nordario.digital.virginaust.library.preview.PreviewLoadPriority;

import java.util.ArrayList;
import java.util.List;

/**
 * The Cover Group contains one row of portrait {@link CoverView}s, one per column.
 */
public class CoverGroup extends ViewGroup {

    private int _numColumns;
    private List<CoverView> _coverViews;
    private FolioPreviewProvider _previewProvider;
    private Dimension _coverDimension = new Dimension(0, 0);

    private final int _horizontalSpacing;
    private final int _verticalSpacing;
    private final int _paddingLeft;
    private final int _paddingRight;
    /**
     * Width of each column in pixels, set in onMeasure and reused by onLayout to step along the
     * row; it stays 0 until the first measure.
     */
    private int _coverWidth = 0;

    public CoverGroup(Context context, int numColumns, int horizontalSpacing, int verticalSpacing, PreviewLoadPriority.PreviewLoadPriorityGenerator loadPriorityGenerator, FolioPreviewProvider previewProvider) {
        super(context);
        this._numColumns = numColumns;
        this._coverViews = new ArrayList<CoverView>(this._numColumns);
        _previewProvider = previewProvider;
        this._horizontalSpacing = horizontalSpacing;
        this._verticalSpacing = verticalSpacing;
        // Side padding equals the horizontal gap, so the row has the same space at each edge as
        // between covers.
        this._paddingLeft = horizontalSpacing;
        this._paddingRight = horizontalSpacing;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int ii = 0; ii < this._numColumns; ii++) {
            // Inflating with no parent gives a detached cover, which addView then attaches to this
            // row.
            CoverView cv = (CoverView) inflater.inflate(R.layout.cover_view, null);
            cv.setLoadPriorityGenerator(loadPriorityGenerator);
            this._coverViews.add(cv);
            this.addView(cv);
        }
    }

    public CoverView getCoverView(int index) {
        return _coverViews.get(index);
    }

    public int getNumColumns() {
        return _numColumns;
    }

    public int getCoverWidth() {
        return _coverWidth;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int xpos = _paddingLeft;

        for (int ii = 0; ii < _numColumns; ii++) {
            final CoverView coverView = getCoverView(ii);
            // Covers are bottom-aligned, with their bottoms _verticalSpacing above the row's
            // bottom; the tallest cover's top lands at 0 because the row height is its height plus
            // that spacing, and shorter covers leave space above.
            coverView.layout(xpos, getMeasuredHeight() - coverView.getMeasuredHeight() - _verticalSpacing, coverView.getMeasuredWidth() + xpos, getMeasuredHeight() - _verticalSpacing);
            // Steps by the column width rather than the child's measured width, so columns sit on
            // a fixed grid whatever each child measured.
            xpos += _coverWidth + _horizontalSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 1000, 3 columns, spacing 20 gives 1000 - 40 - 20 - 20 = 920, and the
        // integer division on the next line gives 306 per cover, leaving the 2-pixel remainder at
        // the right edge.
        final int availableWidth = width - (_horizontalSpacing * (_numColumns - 1)) - _paddingLeft - _paddingRight;

        _coverWidth = availableWidth / _numColumns;

        if (_coverDimension.width != _coverWidth) {
            _previewProvider.setPortraitWidthToCache(_coverWidth);
        }

        int maxHeight = 0;
        for (int ii = 0; ii < _numColumns; ii++) {
            final CoverView coverView = getCoverView(ii);
            coverView.setCoverWidth(_coverWidth);

            // Marks the child as needing layout so its measure pass is not skipped when the spec
            // is unchanged, since setCoverWidth may have changed its content.
            coverView.forceLayout();
            // The width is exact and the height is unspecified, so each cover chooses its own
            // height for that width.
            coverView.measure(MeasureSpec.makeMeasureSpec(_coverWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (coverView.getMeasuredHeight() > maxHeight) {
                maxHeight = coverView.getMeasuredHeight();
            }
        }

        final int height = maxHeight + _verticalSpacing;
        setMeasuredDimension(width, height);
    }
}
