package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs one folio download at a time, the most recent on top: a download that starts, or that is
 * resumed while below the top, pauses the one on top. When the top download ends, the download
 * below it that this manager paused is resumed.
 */
public class StackDownloadManager implements DownloadManager {
	private final MainApplication _app;

	/**
	 * Top of the stack first.
	 */
	private final LinkedList<BaseFolioDownload<?>> _stack = new LinkedList<BaseFolioDownload<?>>();
	private final List<BaseFolioDownload<?>> _pausedByManager = new ArrayList<BaseFolioDownload<?>>();

	private final Signal.Handler<Operation<FolioDownloadProgress>> _stateChangeHandler = new Signal.Handler<Operation<FolioDownloadProgress>>() {
		@Override
		public void onDispatch(Operation<FolioDownloadProgress> operation) {
			BaseFolioDownload<?> download = (BaseFolioDownload<?>) operation;

			if (download.isDone()) {
				onDownloadDone(download);
			} else if (download.isActive()) {
				onDownloadActive(download);
			}
		}
	};

	public StackDownloadManager(MainApplication app) {
		_app = app;
	}

	@Override
	public void monitor(BaseFolioDownload<?> download) {
		synchronized (this) {
			if (!_stack.contains(download)) {
				download.getStateChangeSignal().add(_stateChangeHandler);
			}
		}

		onDownloadActive(download);
	}

	/**
	 * Drops the archived folio's downloads from the stack, cancelling any that have not ended.
	 */
	@Override
	public void informOfArchive(Folio folio) {
		List<BaseFolioDownload<?>> removed = new ArrayList<BaseFolioDownload<?>>();

		synchronized (this) {
			for (Iterator<BaseFolioDownload<?>> iterator = _stack.iterator(); iterator.hasNext();) {
				BaseFolioDownload<?> download = iterator.next();

				if (folio.equals(download.getFolio())) {
					iterator.remove();
					_pausedByManager.remove(download);
					download.getStateChangeSignal().remove(_stateChangeHandler);
					removed.add(download);
				}
			}
		}

		for (BaseFolioDownload<?> download : removed) {
			if (!download.isDone() || download.getState() == OperationState.FAILED) {
				download.cancel();
			}
		}
	}

	/**
	 * The downloads below the top stay as they are (paused or failed) but are no longer resumed
	 * by this manager.
	 */
	@Override
	public void clearDownloadQueueExceptTop() {
		synchronized (this) {
			while (_stack.size() > 1) {
				BaseFolioDownload<?> download = _stack.removeLast();
				_pausedByManager.remove(download);
				download.getStateChangeSignal().remove(_stateChangeHandler);
			}
		}
	}

	/**
	 * Puts the download on top, pausing the previous top if it is running.
	 */
	private void onDownloadActive(BaseFolioDownload<?> download) {
		BaseFolioDownload<?> previousTop;

		synchronized (this) {
			previousTop = _stack.peekFirst();

			if (previousTop == download) {
				return;
			}

			_stack.remove(download);
			_stack.addFirst(download);
			_pausedByManager.remove(download);

			if (previousTop != null && previousTop.isActive()) {
				_pausedByManager.add(previousTop);
			} else {
				previousTop = null;
			}
		}

		if (previousTop != null) {
			DpsLog.d(DpsLogCategory.DOWNLOAD, "[%s] pauses [%s]", download.getId(), previousTop.getId());
			previousTop.trackPausedByAnotherDownload();
			previousTop.pause();
		}
	}

	/**
	 * Removes the download; if it was on top, resumes the nearest download below that this
	 * manager paused. The resume runs on the background executor, away from the thread that ended
	 * the download.
	 */
	private void onDownloadDone(BaseFolioDownload<?> download) {
		final BaseFolioDownload<?> next;

		synchronized (this) {
			boolean wasTop = _stack.peekFirst() == download;

			_stack.remove(download);
			_pausedByManager.remove(download);
			download.getStateChangeSignal().remove(_stateChangeHandler);

			if (!wasTop || _stack.isEmpty() || !_pausedByManager.remove(_stack.peekFirst())) {
				return;
			}

			next = _stack.peekFirst();
		}

		_app.getApplicationGraph().get(BackgroundExecutor.class).execute(new Runnable() {
			@Override
			public void run() {
				DpsLog.d(DpsLogCategory.DOWNLOAD, "Resuming [%s]", next.getId());
				next.resume();
			}
		});
	}
}
