/*
 * Watches a fixed list of IContent items and tells a listener, under a caller-supplied key, when
 * every item has reached a required ready state and when that stops being true. Items are split
 * into ready and pending sets by comparing ready-state enum ordinals, so the enum's declaration
 * order defines what counts as "at least" ready. The handler registers itself with each item's
 * lifecycle delegate. Each dispatched signal re-classifies the sending item on the main thread and
 * then re-evaluates whether the content is shown. setEnabled detaches the handler and later
 * re-attaches it, rebuilding both sets from the items' current states.
 */
package au.com.nordario.digital.virginaust.content;

import au.com.nordario.digital.virginaust.content.delegates.IContentLifecycle;
import au.com.nordario.digital.virginaust.content.overlays.IOverlayView;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A handler which notifies a listener when the group of {@link IContent} items reaches a required {@link IContentLifecycle.ReadyState} .
 * Internal state of the handler is maintained by receiving signals from the {@link IContent}s until the 'ready' state of the requirement is
 * reached, at which point the listener is notified. If the 'ready' state becomes invalid again,
 * the listener is notified.
 */
public class ContentReadyHandler implements Signal.Handler<IContent> {

    /**
     * Both callbacks receive the key given to the constructor, which lets one listener serve
     * several handlers.
     */
    public interface ContentReadyListener {
        void onShowContent(Object key);
        void onHideContent(Object key);
    }

    private final ThreadUtils _threadUtils;
    private final Object _key;
    private final ContentReadyListener _listener;
    /**
     * The list is kept so that setEnabled can re-register with, and re-classify, the same items
     * later.
     */
    private final List<IContent> _contentList;
    /**
     * While the handler is enabled, each item from the list is in exactly one of these two sets.
     * While it is disabled, both sets are empty.
     */
    private final Set<IContent> _pendingContent = new HashSet<IContent>();
    private final Set<IContent> _readyContent = new HashSet<IContent>();
    private final IContentLifecycle.ReadyState _readyState;
    private final int _readyStateOrdinal;
    private boolean _enabled = true;
    /**
     * This flag ensures the listener is called only when the shown state changes, never twice in a
     * row for the same state.
     */
    private boolean _contentShown = false;

    public ContentReadyHandler(final Object key,
                               final List<IContent> contentList,
                               final ContentReadyListener listener,
                               final IContentLifecycle.ReadyState readyState,
                               final ThreadUtils threadUtils) {
        _threadUtils = threadUtils;
        _key = key;
        _listener = listener;
        _contentList = contentList;
        _readyState = readyState;
        _readyStateOrdinal = readyState.ordinal();

        // Items are classified from their current state before the handler registers, so items
        // that are already ready count without needing a signal.
        for (IContent content : contentList) {
            if (content.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal) {
                _readyContent.add(content);
            } else {
                _pendingContent.add(content);
            }
            content.getLifecycleDelegate().addReadyToDisplayHandler(this);
        }
        // This can notify the listener from inside the constructor. For example, an empty list, or
        // one where every item is already ready, calls onShowContent immediately.
        updateContentShown();
    }

    public void setEnabled(final boolean enabled) {
        // Setting the same value again does nothing, so the handler is not registered twice
        // through this path.
        if (_enabled != enabled) {
            _enabled = enabled;
            for (IContent content : _contentList) {
                if (_enabled) {
                    if (content.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal) {
                        _readyContent.add(content);
                        _pendingContent.remove(content);
                    } else {
                        _pendingContent.add(content);
                        _readyContent.remove(content);
                    }
                    content.getLifecycleDelegate().addReadyToDisplayHandler(this);
                } else {
                    // Disabling unregisters from every item and empties both sets. No
                    // onHideContent is sent, and _contentShown keeps its value.
                    content.getLifecycleDelegate().removeReadyToDisplayHandler(this);
                    _pendingContent.clear();
                    _readyContent.clear();
                }
            }
            if (_enabled) {
                // After re-enabling, the listener hears only a real change. For example, if
                // content was shown, and while disabled one item dropped below the threshold,
                // re-enabling leaves that item pending and sends onHideContent.
                updateContentShown();
            }
        }
    }

    @Override
    public void onDispatch(final IContent data) {
        // Signals from other threads are re-posted to the UI thread, so both sets and the listener
        // are only touched on the main thread. The re-posted call checks _enabled again when it
        // runs.
        if (!_threadUtils.isMainThread()) {
            _threadUtils.runOnUiThread(new Runnable() {
                public void run() {
                    onDispatch(data);
                }
            });
        }
        else if (_enabled) {
            final IContentLifecycle.ReadyState readyState = data.getLifecycleDelegate().getReadyState();
            // Suppose the required state has ordinal 2. An item now at ordinal 1 moves to pending,
            // even if it was ready before, so readiness can be lost as well as gained.
            if (readyState.ordinal() >= _readyStateOrdinal) {
                _readyContent.add(data);
                _pendingContent.remove(data);
            }
            else {
                _pendingContent.add(data);
                _readyContent.remove(data);
            }
            DpsLog.v(DpsLogCategory.FOLIO_VIEW, "ContentReadyHandler.onDispatch(key=%s) readyState=%s/%s, pendingCount=%d, readyCount=%d, %s %s",
                     _key, readyState, _readyState, _pendingContent.size(), _readyContent.size(), data.getClass().getSimpleName(),
                     data instanceof IOverlayView ? ((IOverlayView) data).getData().id : null);
            updateContentShown();
        }
    }

    private void updateContentShown() {
        // Suppose three items where two are ready and one is pending: nothing is shown. When the
        // last item's signal empties the pending set, onShowContent fires once. A later regression
        // of any item fires onHideContent once.
        if (_pendingContent.isEmpty()) {
            if (!_contentShown) {
                _contentShown = true;
                _listener.onShowContent(_key);
            }
        } else {
            if (_contentShown) {
                _contentShown = false;
                _listener.onHideContent(_key);
            }
        }
    }
}
