package au.com.nordario.digital.virginaust.content.overlays.binding;

import au.com.nordario.digital.virginaust.foliomodel.OnEventOverlayBinding;
import au.com.nordario.digital.virginaust.foliomodel.OverlayAction;

/**
 * An overlay view that runs the {@link OverlayAction actions} bound to events of other overlays.
 */
public interface IOverlayActionTarget {

    /**
     * Told when an action has finished or was stopped before finishing.
     */
    interface ExecutionDelegate {
        void done();

        void cancel();
    }

    /**
     * Runs the action. The target calls {@link ExecutionDelegate#done()} (or
     * {@link ExecutionDelegate#cancel()}) once, from any thread, when the action ends.
     */
    void executeAction(OverlayAction action, ExecutionDelegate delegate, OnEventOverlayBinding.Type event);
}
