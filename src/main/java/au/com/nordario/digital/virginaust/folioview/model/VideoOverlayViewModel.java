package au.com.nordario.digital.virginaust.folioview.model;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.analytics.overlays.VideoOverlayTracker;
import au.com.nordario.digital.virginaust.content.overlays.CustomVideoView;
import au.com.nordario.digital.virginaust.foliomodel.VideoOverlay;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.signal.SignalFactory;

/**
 * Holds per-video playback state: seek time, the playing flag, the finished seek time and an
 * analytics tracker.
 */
public class VideoOverlayViewModel extends ContentViewModel<VideoOverlay> {
    private int _seekTime = 0;
    private boolean _isPlaying = false;
    /**
     * -1 until setFinishedSeekTime is called. Unlike the seek time and playing flag, this field is
     * read and written without the lock.
     */
    private int _finishedPlayingSeekTime = -1;
    
    /**
     * _signalFactory is already set here, because ContentViewModel's constructor injects it before
     * these field initializers run.
     */
    private final SignalFactory.SignalImpl<CustomVideoView> _seekTimeChangedSignal = _signalFactory.createSignal();
    private final SignalFactory.SignalImpl<Object> _isPlayingChangedSignal = _signalFactory.createSignal();
    
    // Analytics tracker
    private VideoOverlayTracker _tracker;

    public VideoOverlayViewModel(VideoOverlay model, Article article) {
        super(model, article);
     
        // Dependency-inject ourselves
        MainApplication.getApplication().getApplicationGraph().inject(this);
        
        // Instantiate analytics tracker
        _tracker = new VideoOverlayTracker(model, article);
    }

    public SignalFactory.SignalImpl<CustomVideoView> getSeekTimeChangedSignal() {
        return _seekTimeChangedSignal;
    }

    /**
     * The signal is dispatched after the lock is released, so listeners can call getSeekTime
     * without blocking. Passing NO updates the value silently. The video view is the dispatched
     * payload.
     */
    public void setSeekTime(int seekTime, CustomVideoView videoView, DispatchChange dispatchChange) {
        // Block all access to the seek time while it is being updated
        _writeLock.lock();
        try {
            _seekTime = seekTime;
        }
        finally {
            _writeLock.unlock();
        }

        if(dispatchChange == DispatchChange.YES) {
            _seekTimeChangedSignal.dispatch(videoView);
        }
    }

    public int getSeekTime() {
    	// Lock access to the seek time while returning it
    	_readLock.lock();
    	try {
    		return _seekTime;
    	}
    	finally {
    		_readLock.unlock();
    	}
    }
    
    public SignalFactory.SignalImpl<Object> getIsPlayingChangedSignal() {
        return _isPlayingChangedSignal;
    }
    
    /**
     * Same pattern as setSeekTime. The sender is passed to listeners as the payload, and the lock
     * is released before dispatch.
     */
    public void setPlaying(boolean isPlaying, Object sender, DispatchChange dispatchChange) {
    	// Lock access to isPlaying while setting it
    	_writeLock.lock();
    	try {
    		_isPlaying = isPlaying;
    	}
    	finally {
    		_writeLock.unlock();
    	}
    	
    	if(dispatchChange == DispatchChange.YES) {
            _isPlayingChangedSignal.dispatch(sender);
        }
    }
    
    public boolean isPlaying() {
    	// Lock access to isPlaying while returning it
    	_readLock.lock();
    	try {
    		return _isPlaying;
    	}
    	finally {
    		_readLock.unlock();
    	}
    }
    
    public void setFinishedSeekTime(int time) {
    	_finishedPlayingSeekTime = time;
    }
    
    public int getFinishedSeekTime() {
    	return _finishedPlayingSeekTime;
    }
    
    /**
     * Resets both fields under one write lock, so no reader sees one field reset and the other
     * not. It dispatches no signals and leaves the finished seek time unchanged.
     */
    public void reset() {
    	// Lock access to all properties for writing since we need
    	// a group update that blocks reads while we reset these fields
    	_writeLock.lock();
    	try {
    		_isPlaying = false;
    		_seekTime = 0;
    	}
    	finally {
    		_writeLock.unlock();
    	}
    }
    
    /**
     * @return The analytics tracker for this video overlay view model
     */
    public VideoOverlayTracker getTracker() {
    	return _tracker;
    }
}
