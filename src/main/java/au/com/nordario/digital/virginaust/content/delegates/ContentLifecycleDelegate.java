package au.com.nordario.digital.virginaust.content.delegates;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import au.com.nordario.digital.virginaust.content.IContent;
import au.com.nordario.digital.virginaust.content.LoadPriority;
import au.com.nordario.digital.virginaust.folioview.controller.WindowLocation;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.SignalFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * Base lifecycle delegate: records the lifecycle and ready states, dispatches ready changes and
 * hides the content's view while visibility blockers are held. Content types override the
 * lifecycle calls to load and unload, calling super.
 */
public class ContentLifecycleDelegate implements IContentLifecycle {

    private static final Handler _uiHandler = new Handler(Looper.getMainLooper());

    protected final IContent _content;
    protected final LoadPriority.ContentType _contentType;

    private final SignalFactory.SignalImpl<IContent> _readyToDisplaySignal;
    private final SignalFactory.SignalImpl<Integer> _changingVisibilitySignal;
    private final Set<Object> _visibilityBlockers = new HashSet<Object>();

    private volatile LifecycleState _lifecycleState = LifecycleState.OUTSIDE;
    private volatile ReadyState _readyState = ReadyState.NONE;
    private volatile int _pageOffset = 0;
    private volatile boolean _focused = false;

    private final Runnable _updateVisibilityRunnable = new Runnable() {
        @Override
        public void run() {
            updateVisibility();
        }
    };

    public ContentLifecycleDelegate(IContent content, LoadPriority.ContentType contentType, SignalFactory signalFactory) {
        _content = content;
        _contentType = contentType;
        _readyToDisplaySignal = signalFactory.createSignal();
        _changingVisibilitySignal = signalFactory.createSignal();
    }

    @Override
    public void onInView() {
        _lifecycleState = LifecycleState.IN_VIEW;
        _pageOffset = 0;
    }

    @Override
    public void onNear(int pageOffset, WindowLocation windowLocation) {
        _lifecycleState = LifecycleState.NEAR;
        _pageOffset = pageOffset;
    }

    @Override
    public void onFar(int pageOffset, WindowLocation windowLocation) {
        _lifecycleState = LifecycleState.FAR;
        _pageOffset = pageOffset;
    }

    @Override
    public void onOutside() {
        _lifecycleState = LifecycleState.OUTSIDE;
    }

    @Override
    public void onExitFar() {
        _lifecycleState = LifecycleState.OUTSIDE;
    }

    @Override
    public void onFocus() {
        _focused = true;
    }

    @Override
    public void onUnfocus() {
        _focused = false;
    }

    public boolean isFocused() {
        return _focused;
    }

    @Override
    public LifecycleState getLifecycleState() {
        return _lifecycleState;
    }

    @Override
    public ReadyState getReadyState() {
        return _readyState;
    }

    /**
     * Dispatches to the ready handlers only on a real change.
     */
    public void setReadyState(ReadyState readyState) {
        if (_readyState != readyState) {
            _readyState = readyState;
            _readyToDisplaySignal.dispatch(_content);
        }
    }

    /**
     * The priority for loading this content now, nearer content first.
     */
    public LoadPriority getLoadPriority() {
        return new LoadPriority(_contentType, _lifecycleState, _pageOffset);
    }

    @Override
    public void addReadyToDisplayHandler(Signal.Handler<IContent> handler) {
        _readyToDisplaySignal.add(handler);
    }

    @Override
    public void removeReadyToDisplayHandler(Signal.Handler<IContent> handler) {
        _readyToDisplaySignal.remove(handler);
    }

    @Override
    public boolean addVisibilityBlocker(Object blocker) {
        boolean added;
        synchronized (_visibilityBlockers) {
            added = _visibilityBlockers.add(blocker);
        }
        if (added) {
            postUpdateVisibility();
        }
        return added;
    }

    @Override
    public boolean removeVisibilityBlocker(Object blocker) {
        boolean removed;
        synchronized (_visibilityBlockers) {
            removed = _visibilityBlockers.remove(blocker);
        }
        if (removed) {
            postUpdateVisibility();
        }
        return removed;
    }

    private boolean isVisibilityBlocked() {
        synchronized (_visibilityBlockers) {
            return !_visibilityBlockers.isEmpty();
        }
    }

    @Override
    public Signal<Integer> getChangingVisibilitySignal() {
        return _changingVisibilitySignal;
    }

    private void postUpdateVisibility() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            updateVisibility();
        } else {
            _uiHandler.post(_updateVisibilityRunnable);
        }
    }

    private void updateVisibility() {
        final View view = _content.getView();
        if (view != null) {
            final int visibility = isVisibilityBlocked() ? View.INVISIBLE : View.VISIBLE;
            if (view.getVisibility() != visibility) {
                _changingVisibilitySignal.dispatch(visibility);
                view.setVisibility(visibility);
            }
        }
    }
}
