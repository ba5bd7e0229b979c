package au.com.nordario.digital.virginaust.content.delegates;

/**
 * Media content that can be played and paused.
 */
public interface IPlayable {
    void play();

    void pause();

    boolean isPlaying();
}
