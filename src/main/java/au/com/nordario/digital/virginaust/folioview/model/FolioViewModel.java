/*
 * Holds app-wide view state: the current folio, its anchor scale, the orientation, the full-screen
 * video view model, and a cache of overlay view models keyed by overlay. Setting a different folio
 * updates the binding service, removes scroll-position listeners from the old folio and its
 * articles, empties the overlay cache, resets the anchor scale and dispatches a change message.
 * The scalar fields are guarded by this instance's monitor, while the overlay cache is guarded by
 * locking the map itself.
 */
package au.com.nordario.digital.virginaust.folioview.model;

import au.com.nordario.digital.virginaust.content.overlays.binding.OverlayBindingActionService;
import au.com.nordario.digital.virginaust.foliomodel.Overlay;
import au.com.nordario.digital.virginaust.foliomodel.SupportedOrientations;
import au.com.nordario.digital.virginaust.foliomodel.VideoOverlay;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.Orientation;
import au.com.nordario.digital.virginaust.signal.ChangeSignalMessage;
import au.com.nordario.digital.virginaust.signal.SignalFactory;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioViewModel {
	private volatile Folio _currentFolio = null;
	private volatile float _currentFolioAnchorScale = 1f;
    private volatile Orientation _currentOrientation = null;
    /**
     * Entries live until the current folio changes to a different one.
     */
    private final Map<Overlay,ContentViewModel<?>> _currentOverlays = new HashMap<Overlay, ContentViewModel<?>>();
    
    private VideoOverlayViewModel _fullscreenVideoOverlay = null;
    private OverlayBindingActionService _bindingService = null;

    private SignalFactory.SignalImpl<ChangeSignalMessage<Folio>> _currentFolioChangedSignal = null;

    @Inject
    public FolioViewModel(OverlayBindingActionService bindingService, SignalFactory signalFactory) {
        _bindingService = bindingService;

        // One signal is created per instance, and subscribers keep it across folio switches.
        _currentFolioChangedSignal = signalFactory.createSignal();
    }

    public synchronized void setCurrentFolio(Folio folio) {
    	// Update the binding service for the new folio
    	_bindingService.setCurrentFolio(folio);

        // clear our local pointers out to content view models
        synchronized(_currentOverlays) {
            // Cleanup runs only when switching away from an existing folio. Going from null to A,
            // or from A to A, keeps the cache; going from A to B or to null clears it.
            if(_currentFolio != null && _currentFolio != folio) {
                _currentFolio.getScrollPositionChangedSignal().removeAll();

                for(Article article : _currentFolio.getArticles()) {
                    article.getScrollPositionChangedSignal().removeAll();
                }

                _currentOverlays.clear();
            }
		}
        
        // if old pointer and new pointer aren't the same object, then send out update
        ChangeSignalMessage<Folio> message = null;
        // Comparison is by reference. Setting A again sends nothing, while going from null to A
        // sends a message with old value null and new value A.
        if ((_currentFolio != folio)) {
            message = new ChangeSignalMessage<Folio>(
                    _currentFolio, folio, this);
        }

		// Now propagate references to UI components
		_currentFolio = folio;
        // The scale goes back to 1 on every call, even when the same folio is set again.
        _currentFolioAnchorScale = 1f;
		
		// Send signal
		if(message != null) {
            // The message is dispatched after the field is updated, so listeners reading
            // getCurrentFolio see the new folio. The monitor is reentrant, so those reads on the
            // same thread do not block.
            _currentFolioChangedSignal.dispatch(message);
        }
	}
	
	public synchronized Folio getCurrentFolio() {
		return _currentFolio;
	}
	
	public synchronized void setCurrentFolioAnchorScale(
			float anchorScale) {
		_currentFolioAnchorScale = anchorScale;
	}
	
	public synchronized float getCurrentFolioAnchorScale() {
		return _currentFolioAnchorScale;
	}
	
	public synchronized void setCurrentOrientation(Orientation orientation) {
		_currentOrientation = orientation;
	}
	
	public synchronized Orientation getCurrentOrientation() {
		return _currentOrientation;
	}
	
    /**
     * Returns the cached view model, or creates and caches one only for a VideoOverlay. Any other
     * overlay type returns null and is not cached. A later call with the same overlay returns the
     * first instance, keeping its original article.
     */
    public ContentViewModel<?> getOverlay(Overlay model, Article article) {    	
        synchronized(_currentOverlays) {
            ContentViewModel<?> contentViewModel = _currentOverlays.get(model);
            ContentViewModel<?> newContentViewModel = null;

            if(contentViewModel == null) {
            	if (model instanceof VideoOverlay) {
            		contentViewModel = newContentViewModel = new VideoOverlayViewModel((VideoOverlay)model, article);            		
            	}
            }

            if(newContentViewModel != null) {
            	_currentOverlays.put(model, newContentViewModel);
            }
            
            return contentViewModel;
        }
    }

    public synchronized void setFullscreenVideoOverlay(VideoOverlayViewModel model) {
    	_fullscreenVideoOverlay = model;
	}
    
    public synchronized VideoOverlayViewModel getFullscreenVideoOverlay() {
    	return _fullscreenVideoOverlay;
	}
    
    public SupportedOrientations getOrientationToRequest() {
    	// Needs a current folio to be set, because it reads that folio's supported orientations
    	// directly.
    	return _currentFolio.getSupportedOrientations();
    }

    public SignalFactory.SignalImpl<ChangeSignalMessage<Folio>> getCurrentFolioChangedSignal() {
        return _currentFolioChangedSignal;
    }
}
