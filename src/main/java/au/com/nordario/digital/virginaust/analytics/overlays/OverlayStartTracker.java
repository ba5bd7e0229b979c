package au.com.nordario.digital.virginaust.analytics.overlays;

import au.com.nordario.digital.virginaust.foliomodel.Overlay;
import au.com.nordario.digital.virginaust.foliomodel.parser.OverlayType;
import au.com.nordario.digital.virginaust.model.Article;

/**
 * OverlayStartTracker adds the ability to only track the start of an overlay once, instead of
 * continuously
 */
public class OverlayStartTracker extends OverlayTracker {

    /**
     * True from a tracked start until the next tracked stop; it gates both directions.
     */
    private boolean _isStartAlreadyTracked;

    public OverlayStartTracker(Overlay overlay, Article article, OverlayType overlayType) {
        super(overlay, article, overlayType);
    }

    /**
     * Repeated starts are dropped until a stop clears the flag, so each visible period gives one
     * start.
     */
    @Override
    public void trackStart(boolean autoStarted){
        if(!_isStartAlreadyTracked){
            _isStartAlreadyTracked = true;
            super.trackStart(autoStarted);
        }
    }

    /**
     * A stop without a prior tracked start is dropped, and a tracked stop re-arms the next start.
     */
    @Override
    public void trackStop(){
        //Only track stop if overlay has been started once
        if(_isStartAlreadyTracked){
            _isStartAlreadyTracked = false;
            super.trackStop();
        }
    }

    public boolean isStartAlreadyTracked() {
        return _isStartAlreadyTracked;
    }

    /**
     * Setting true suppresses the next start and allows the next stop; false does the opposite.
     */
    public void setStartAlreadyTracked(boolean isOverlayVisible) {
        this._isStartAlreadyTracked = isOverlayVisible;
    }
}
