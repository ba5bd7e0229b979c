package au.com.nordario.digital.virginaust.content;

import au.com.nordario.digital.virginaust.content.delegates.IPlayable;
import au.com.nordario.digital.virginaust.model.Folio;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Lets one piece of media play at a time, and stops a folio's media when the folio is archived.
 */
@Singleton
public class MediaPlaybackManager {

    private IPlayable _current = null;
    private Folio _currentFolio = null;

    @Inject
    public MediaPlaybackManager() {
    }

    /**
     * Media of the folio has started playing: any other media playing is paused.
     */
    public void onPlaybackStarted(IPlayable playable, Folio folio) {
        IPlayable previous;
        synchronized (this) {
            previous = _current;
            _current = playable;
            _currentFolio = folio;
        }
        if (previous != null && previous != playable && previous.isPlaying()) {
            previous.pause();
        }
    }

    public synchronized void onPlaybackStopped(IPlayable playable) {
        if (_current == playable) {
            _current = null;
            _currentFolio = null;
        }
    }

    /**
     * The folio is being archived: its media stops.
     */
    public void informOfArchive(Folio folio) {
        IPlayable current = null;
        synchronized (this) {
            if (_currentFolio == folio) {
                current = _current;
                _current = null;
                _currentFolio = null;
            }
        }
        if (current != null && current.isPlaying()) {
            current.pause();
        }
    }
}
