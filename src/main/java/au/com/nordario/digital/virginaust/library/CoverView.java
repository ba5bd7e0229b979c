package au.com.nordario.digital.virginaust.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.foliomodel.Dimension;
import au.com.nordario.digital.virginaust.image.RefCountedBitmap;
import au.com.nordario.digital.virginaust.library.operation.BaseFolioDownload;
import au.com.nordario.digital.virginaust.library.operation.DownloadProgress;
import au.com.nordario.digital.virginaust.library.operation.Operation;
import au.com.nordario.digital.virginaust.library.operation.OperationFactory;
import au.com.nordario.digital.virginaust.library.preview.FolioPreviewProvider;
import au.com.nordario.digital.virginaust.library.preview.PreviewDescriptor;
import au.com.nordario.digital.virginaust.library.preview.PreviewLoadPriority;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.Orientation;
import au.com.nordario.digital.virginaust.model.PropertyChange;
import au.com.nordario.digital.virginaust.purchasing.PurchasingActivity;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.utils.AlertUtils;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;

import com.adobe.widget.ProgressBar;
import com.google.common.base.Strings;

import java.util.List;

import javax.inject.Inject;

/**
 * One cover in the library: the folio's preview image, its title, its price or download state, and
 * a button for the action its state allows (buy, download, pause/resume, update or view); a long
 * press archives a downloaded folio once the reader confirms.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class CoverView extends LinearLayout {

	@Inject FolioPreviewProvider _previewProvider;
	@Inject OperationFactory _operationFactory;
	@Inject BackgroundExecutor _executor;
	@Inject AlertUtils _alertUtils;
	@Inject FolioOpenController _folioOpenController;
	@Inject ThreadUtils _threadUtils;

	private enum Action {
		BUY(R.string.cover_action_buy), DOWNLOAD(R.string.cover_action_download), PAUSE(R.string.cover_action_pause),
		RESUME(R.string.cover_action_resume), VIEW(R.string.cover_action_view), UPDATE(R.string.cover_action_update);

		final int label;

		Action(int label) {
			this.label = label;
		}
	}

	private final Drawable _selector;
	private ImageView _coverImage;
	private CoverTextView _titleView;
	private CoverTextView _stateView;
	private ProgressBar _progressBar;
	private Button _actionButton;

	private Folio _folio = null;
	private Operation _watchedOperation = null;
	private Action _action = null;
	private int _coverWidth = 0;
	private PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator = null;
	private FolioPreviewProvider.RequestFuture _previewFuture = null;
	private RefCountedBitmap _previewBitmap = null;

	public CoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		MainApplication.getApplication().getApplicationGraph().inject(this);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoverView);
		_selector = a.getDrawable(R.styleable.CoverView_selector);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		_coverImage = (ImageView) findViewById(R.id.cover_image);
		_titleView = (CoverTextView) findViewById(R.id.cover_title);
		_stateView = (CoverTextView) findViewById(R.id.cover_state);
		_progressBar = (ProgressBar) findViewById(R.id.cover_progress);
		_actionButton = (Button) findViewById(R.id.cover_action);

		_coverImage.setForeground(_selector);
		_actionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				performAction();
			}
		});
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return confirmArchive();
			}
		});
	}

	public void setLoadPriorityGenerator(PreviewLoadPriority.PreviewLoadPriorityGenerator loadPriorityGenerator) {
		_loadPriorityGenerator = loadPriorityGenerator;
	}

	/**
	 * The cover image keeps a portrait 3:4 frame of this width.
	 */
	public void setCoverWidth(int coverWidth) {
		if (coverWidth != _coverWidth) {
			_coverWidth = coverWidth;
			_coverImage.setLayoutParams(new LayoutParams(coverWidth, coverWidth * 4 / 3));
			loadPreview();
		}
	}

	/**
	 * Binds the view to a folio, or blanks it for null. The view follows the folio's changes and its
	 * current operation until another folio is set.
	 */
	public void setFolio(Folio folio) {
		setVisibility(folio == null ? INVISIBLE : VISIBLE);
		if (folio == _folio)
			return;

		if (_folio != null) {
			_folio.getChangedSignal().remove(_folioChangedHandler);
			_folio.getCurrentOperations().getAddSignal().remove(_operationsChangedHandler);
			_folio.getCurrentOperations().getRemoveSignal().remove(_operationsChangedHandler);
		}
		watchOperation(null);

		_folio = folio;
		if (_folio != null) {
			_folio.getChangedSignal().add(_folioChangedHandler);
			_folio.getCurrentOperations().getAddSignal().add(_operationsChangedHandler);
			_folio.getCurrentOperations().getRemoveSignal().add(_operationsChangedHandler);
		}

		loadPreview();
		refresh();
	}

	/**
	 * Shows the folio's state. Must run on the UI thread.
	 */
	private void refresh() {
		if (_folio == null)
			return;

		// The issue name tells apart the folios of one magazine.
		String folioNumber = _folio.getFolioNumber();
		_titleView.setText(Strings.isNullOrEmpty(folioNumber) ? _folio.getMagazineTitle() : _folio.getMagazineTitle() + "\n" + folioNumber);

		Operation operation = _folio.getCurrentStateChangingOperation();
		watchOperation(operation);

		String state;
		Action action = null;
		boolean showProgress = false;
		if (operation instanceof BaseFolioDownload) {
			action = operation.isPaused() ? Action.RESUME : Action.PAUSE;
			state = getResources().getString(operation.isPaused() ? R.string.cover_state_paused : R.string.cover_state_downloading);
			DownloadProgress progress = (DownloadProgress) operation.getProgress();
			if (progress != null && progress.getTotalBytes() > 0) {
				_progressBar.setProgress((int) (_progressBar.getMax() * progress.getBytesDownloaded() / progress.getTotalBytes()));
			}
			showProgress = true;
		} else if (operation != null) {
			// A purchase, archive or other folio operation is under way; nothing else may start.
			state = getResources().getString(R.string.cover_state_busy);
		} else if (_folio.isViewable()) {
			state = getResources().getString(R.string.cover_state_ready);
			action = _folio.canUpdate() ? Action.UPDATE : Action.VIEW;
		} else {
			state = _folio.isFree() ? getResources().getString(R.string.free) : _folio.getPrice();
			if (_folio.canDownload())
				action = Action.DOWNLOAD;
			else if (_folio.canPurchase())
				action = Action.BUY;
		}

		_stateView.setText(state);
		_progressBar.setVisibility(showProgress ? VISIBLE : GONE);
		_action = action;
		if (action != null)
			_actionButton.setText(action.label);
		_actionButton.setVisibility(action != null ? VISIBLE : INVISIBLE);
	}

	private void performAction() {
		final Folio folio = _folio;
		final Operation operation = _watchedOperation;
		final Action action = _action;
		if (folio == null || action == null)
			return;

		switch (action) {
		case BUY:
			if (getContext() instanceof PurchasingActivity)
				start(_operationFactory.createFolioPurchase(folio, (PurchasingActivity) getContext()));
			break;
		case DOWNLOAD:
		case UPDATE:
			_alertUtils.warnUserIfMeteredConnectionBeforeDownload(new Runnable() {
				@Override
				public void run() {
					start(action == Action.UPDATE ? _operationFactory.createFolioUpdate(folio) : _operationFactory.createFolioDownload(folio));
				}
			}, null);
			break;
		case PAUSE:
			operation.pause();
			break;
		case RESUME:
			operation.resume();
			break;
		case VIEW:
			_folioOpenController.openFolio(folio);
			break;
		}
	}

	/**
	 * Asks before a downloaded folio's files are removed; false when there is nothing to archive.
	 */
	private boolean confirmArchive() {
		final Folio folio = _folio;
		AlertDialog.Builder builder = folio != null && folio.canArchive() ? _alertUtils.createAlertBuilder() : null;
		if (builder == null)
			return false;

		builder.setMessage(R.string.cover_archive_message).setNegativeButton(R.string.general_cancel, null)
				.setPositiveButton(R.string.cover_action_archive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						start(_operationFactory.createFolioArchive(folio));
					}
				}).show();
		return true;
	}

	private void start(Operation operation) {
		try {
			operation.start(_executor);
		} catch (Operation.DoubleStartException e) {
			DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
		}
	}

	/**
	 * Follows the progress and state of the folio's current operation, so pause, resume and download
	 * progress show.
	 */
	private void watchOperation(Operation operation) {
		if (operation == _watchedOperation)
			return;
		if (_watchedOperation != null) {
			_watchedOperation.getProgressSignal().remove(_operationChangedHandler);
			_watchedOperation.getStateChangeSignal().remove(_operationChangedHandler);
		}
		_watchedOperation = operation;
		if (operation != null) {
			operation.getProgressSignal().add(_operationChangedHandler);
			operation.getStateChangeSignal().add(_operationChangedHandler);
		}
	}

	private void loadPreview() {
		if (_previewFuture != null) {
			_previewFuture.getDoneSignal().remove(_previewDoneHandler);
			_previewFuture.cancel(false);
			_previewFuture = null;
		}
		setPreviewBitmap(null);

		if (_folio != null && _coverWidth > 0 && _loadPriorityGenerator != null) {
			_previewFuture = _previewProvider.getPreviewFuture(new PreviewDescriptor(_folio, Orientation.PORTRAIT, new Dimension(_coverWidth, 0)),
					_loadPriorityGenerator.createPriority());
			_previewFuture.getDoneSignal().add(_previewDoneHandler);
			_previewProvider.submit(_previewFuture);
		}
	}

	/**
	 * Shows the bitmap (or the placeholder for null) and gives up the reference to the one shown before.
	 */
	private void setPreviewBitmap(RefCountedBitmap bitmap) {
		if (bitmap != null)
			_coverImage.setImageBitmap(bitmap.getBitmap());
		else
			_coverImage.setImageResource(R.drawable.cover_placeholder);

		if (_previewBitmap != null)
			_previewBitmap.release();
		_previewBitmap = bitmap;
	}

	/**
	 * Called on the thread that completed the request. The future hands over its reference to the
	 * bitmap: held until it is shown, or dropped when this view has moved on to another request.
	 */
	private final Signal.Handler<FolioPreviewProvider.RequestFuture> _previewDoneHandler = new Signal.Handler<FolioPreviewProvider.RequestFuture>() {
		@Override
		public void onDispatch(final FolioPreviewProvider.RequestFuture future) {
			if (future.isCancelled())
				return;

			final RefCountedBitmap bitmap;
			try {
				bitmap = future.get();
			} catch (Exception e) {
				DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, e, "Cover preview failed");
				return;
			}
			if (bitmap == null)
				return;

			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (future == _previewFuture)
						setPreviewBitmap(bitmap);
					else
						bitmap.release();
				}
			});
		}
	};

	/**
	 * Signals may dispatch off the UI thread; one pending refresh covers any number of changes.
	 */
	private final Runnable _refreshRunnable = new Runnable() {
		@Override
		public void run() {
			refresh();
		}
	};

	private final Signal.Handler<List<PropertyChange<Folio>>> _folioChangedHandler = new Signal.Handler<List<PropertyChange<Folio>>>() {
		@Override
		public void onDispatch(List<PropertyChange<Folio>> changes) {
			for (final PropertyChange<Folio> change : changes) {
				// A folio becomes viewable while it downloads; the app may be set to open it then.
				if ("isViewable".equals(change.getPropertyName()) && Boolean.TRUE.equals(change.getNewValue())
						&& _folioOpenController.canAutoOpenFolio(change.getChangedObject())) {
					_threadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_folioOpenController.openFolio(change.getChangedObject());
						}
					});
				}
			}
			_threadUtils.postOnUiThread(_refreshRunnable, 0, true);
		}
	};

	private final Signal.Handler<List<Operation<?>>> _operationsChangedHandler = new Signal.Handler<List<Operation<?>>>() {
		@Override
		public void onDispatch(List<Operation<?>> operations) {
			_threadUtils.postOnUiThread(_refreshRunnable, 0, true);
		}
	};

	private final Signal.Handler<Operation> _operationChangedHandler = new Signal.Handler<Operation>() {
		@Override
		public void onDispatch(Operation operation) {
			_threadUtils.postOnUiThread(_refreshRunnable, 0, true);
		}
	};
}
