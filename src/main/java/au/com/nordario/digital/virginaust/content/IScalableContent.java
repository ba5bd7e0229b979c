package au.com.nordario.digital.virginaust.content;

import android.graphics.Rect;

/**
 * Indicates that the content knows how to handle scaling of the content it provides.
 */
public interface IScalableContent {
    /**
     * Sets the viewport when scaled.
     */
    void setViewportWhenScaled(Rect viewport, boolean redisplay);

    /**
     * Applies the scaling factor to the view.
     */
    void setScalingFactor(
            float scalingFactor,
            float viewportScale,
            Rect viewport,
            boolean redisplay);
}
