package au.com.nordario.digital.virginaust.content.delegates;

import au.com.nordario.digital.virginaust.content.IContent;
import au.com.nordario.digital.virginaust.folioview.controller.WindowLocation;
import au.com.nordario.digital.virginaust.signal.Signal;

/**
 * Lifecycle of a piece of content inside the reader's lifecycle window: the controllers move it
 * between IN_VIEW, NEAR, FAR and OUTSIDE, and it reports how ready it is to be shown.
 */
public interface IContentLifecycle {

    /**
     * Where the content sits relative to what is on screen.
     */
    enum LifecycleState {
        IN_VIEW,
        NEAR,
        FAR,
        OUTSIDE
    }

    /**
     * How much of the content can be displayed. The order matters: a later state is more ready.
     */
    enum ReadyState {
        NONE,
        PARTIAL,
        FULL
    }

    void onInView();

    /**
     * @param pageOffset signed distance in pages from the page in view
     */
    void onNear(int pageOffset, WindowLocation windowLocation);

    void onFar(int pageOffset, WindowLocation windowLocation);

    /** The content is outside the lifecycle window. */
    void onOutside();

    /** The content has just left the lifecycle window. */
    void onExitFar();

    /** The content's page has settled in view. */
    void onFocus();

    /** The content's page is no longer the settled page in view. */
    void onUnfocus();

    LifecycleState getLifecycleState();

    ReadyState getReadyState();

    /** The handler receives the content each time its ready state changes. */
    void addReadyToDisplayHandler(Signal.Handler<IContent> handler);

    void removeReadyToDisplayHandler(Signal.Handler<IContent> handler);

    /**
     * The content is hidden while any blocker is held.
     * @return true if the blocker was not held before
     */
    boolean addVisibilityBlocker(Object blocker);

    /**
     * @return true if the blocker was held
     */
    boolean removeVisibilityBlocker(Object blocker);

    /** Dispatches the new visibility just before the content's view changes to it. */
    Signal<Integer> getChangingVisibilitySignal();
}
