package au.com.nordario.digital.virginaust.content;

import android.view.View;

import au.com.nordario.digital.virginaust.content.delegates.IContentLifecycle;

/**
 * Represents content that displays on a view.
 */
public interface IContent {

    /**
     * Gets the view.
     */
    View getView();

    /**
     * Changes the layer type of the content, where supported.
     *
     * @return true if the layer type was set, false otherwise.
     */
    boolean setLayerType(int layerType);

    /**
     * Gets the lifecycle delegate
     */
    IContentLifecycle getLifecycleDelegate();

    /**
     * Gets the estimated memory usage of the view for the given lifecycle state
     */
    int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState);
}
