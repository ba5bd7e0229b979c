package au.com.nordario.digital.virginaust.content;

import au.com.nordario.digital.virginaust.content.delegates.IPlayable;

/**
 * A content delegate to allow play lifecycle delegation.
 */
public interface IPlayableContent {
    /**
     * Gets the play lifecycle delegate for IPlayable
     */
    IPlayable getPlayDelegate();
}
