/*
 * Adapts a flat folio list to a ListView whose rows each hold a CoverGroup of _numColumns covers,
 * so row r shows folios r*cols up to r*cols+cols-1. The list is replaced when the view model's
 * changed signal fires. Filtering asks the view model to recompute its displayable folios rather
 * than filtering here. The grid view supplies the column count and spacing, and every CoverGroup
 * shares one preview provider and one in-view load priority generator.
 */
package au.com.nordario.digital.virginaust.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import au.com.nordario.digital.virginaust.library.model.LibraryViewModel;
import au.com.nordario.digital.virginaust.library.preview.FolioPreviewProvider;
import au.com.nordario.digital.virginaust.library.preview.PreviewLoadPriority;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.signal.Signal;

import java.util.List;

@SuppressWarnings("ResourceType")
public class CoverAdapter extends BaseAdapter implements Filterable {
	private final Activity _activity;
	private List<Folio> _folioList = null;
	private CoverFilter _coverFilter = null;
	private LibraryViewModel _libraryViewModel;
	private final Signal.Handler<Void> _changeHandler;
	private final PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator;
	private int _verticalSpacing;
	private int _horizontalSpacing;
	
	private int _numColumns = 1;

	FolioPreviewProvider _previewProvider;

	public CoverAdapter(Activity activity, final LibraryViewModel libraryViewModel, FolioPreviewProvider previewProvider, List<Folio> folioList) {
		_previewProvider = previewProvider;
		_activity = activity;
		_folioList = folioList;
		_libraryViewModel = libraryViewModel;

		_changeHandler = new Signal.Handler<Void>() {
			@Override
			public void onDispatch(Void arg) {
				setFolioList(libraryViewModel.getDisplayableFolios());
			}
		};
		libraryViewModel.getChangedSignal().add(_changeHandler);
		_loadPriorityGenerator = new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.IN_VIEW);
	}
	
	public void setNumColumns(int numColumns) {
		// Zero, negative or unchanged counts are ignored, so repeated calls during layout
		// measuring do not trigger a refresh.
		if (numColumns > 0 && _numColumns != numColumns) {
			_numColumns = numColumns;
			notifyDataSetChanged();
		}
	}
	
	public void setSpacing(int horizontal, int vertical) {
		_verticalSpacing = vertical;
		_horizontalSpacing = horizontal;
	}

	@Override
	public int getCount() {
		// Counts rows, not folios: 7 folios in 3 columns give ceil(7/3) = 3 rows, the last one
		// partly filled.
		return (int) (_folioList == null ? 0 : Math.ceil(_folioList.size()/(double)_numColumns));
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public Object getItem(int row) {
		// Row 2 of 7 folios in 3 columns gives index 6 and end min(9, 7) = 7, a one-folio sublist.
		int index = row * _numColumns;
		int length = Math.min(_numColumns + index, _folioList.size());
		return _folioList == null ? null : _folioList.subList(index, length);
	}

	@Override
	public long getItemId(int row) {
		return row;
	}

	@Override
	public View getView(int row, View convertView, ViewGroup parent) {
		
		CoverGroup coverGroup;
		// A recycled group is reused only when its column count matches; after a column change,
		// new groups are built with the current spacing.
		if (convertView instanceof CoverGroup && ((CoverGroup)convertView).getNumColumns() == _numColumns) {
			coverGroup = (CoverGroup) convertView;
		} else {
			coverGroup = new CoverGroup(_activity, _numColumns, _horizontalSpacing, _verticalSpacing, _loadPriorityGenerator, _previewProvider);
		}
		
		for (int col = 0; col < _numColumns; col++) {
			int cellItem = row * _numColumns + col;
			CoverView coverView = coverGroup.getCoverView(col);
			// Cells past the end of the list get a null folio, for example the last two cells of
			// row 2 above.
			if (cellItem < _folioList.size()) {
				coverView.setFolio(_folioList == null ? null : _folioList.get(cellItem));
			} else {
				coverView.setFolio(null);
			}
		}
		
		return coverGroup;
	}

	private void setFolioList(final List<Folio> folios) {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs on the UI thread so the list swap and notifyDataSetChanged happen on the
				// thread that draws the list; a null or equal list leaves the current one in
				// place.
				if (folios != null && !folios.equals(_folioList)) {
					// update the list
					_folioList = folios;
					notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public Filter getFilter() {
		if (_coverFilter == null)
			_coverFilter = new CoverFilter();

		return _coverFilter;
	}

	private class CoverFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence filter) {
        	// publishResults does nothing, so after construction a new list reaches this adapter
        	// only through the change handler and setFolioList.
        	_libraryViewModel.updateDisplayableFolios();
        	return null;
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) { }
    }

}
