package au.com.nordario.digital.virginaust.content;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.content.delegates.ContentLifecycleDelegate;
import au.com.nordario.digital.virginaust.content.delegates.IContentLifecycle;
import au.com.nordario.digital.virginaust.folioview.controller.WindowLocation;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.UiUtils;
import au.com.nordario.digital.virginaust.utils.concurrent.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Provides a view that provides a crossfade between a background view and a foreground view.
 * The foreground view fades in once it is fully ready and no longer blocked.
 * The background view is allowed to show for as long as the foreground view is not ready.
 * <p/>
 * An additional optional viewport view can be provided.  This view is put on top of everything else.
 */
public class CrossfadeView extends ViewGroup implements IContent, IScalableContent, OnImmediateScreenChangeListener {
    //region Fields
    /**
     * Thread util access
     */
    @Inject ThreadUtils _threadUtils;

    /**
     * Content shown while the foreground view is not ready
     */
    protected final IContent _backgroundView;

    /**
     * Content faded in over the background content once ready.
     */
    protected final IContent _foregroundView;

    /**
     * The view that should be used to display scaled content and when zoomed.
     */
    protected final IContent _viewportView;

    /**
     * Lifecycle delegate
     */
    protected final ContentLifecycleDelegate _lifecycleDelegate;

    /**
     * Notifies the view when the background view's public state has changed
     */
    private Signal.Handler<IContent> _backgroundReadyHandler = null;

    /**
     * Notifies the view when the foreground view's public state has changed
     */
    private final Signal.Handler<IContent> _foregroundReadyHandler;

    /**
     * Requests the view to switch between showing the background and the foreground views
     */
    private final Signal.Handler<Integer> _foregroundChangingVisibilityHandler;

    /**
     * The duration in milliseconds of the fade in
     */
    private final int _crossfadeDuration;

    /**
     * Indicates the crossfade needs to happen when the view is attached
     */
    private final AtomicBoolean _needsCrossfadeOnAttach = new AtomicBoolean(false);

    /**
     * Indicates the crossfade has been initiated
     */
    private final AtomicBoolean _crossfadeToForegroundInitiated = new AtomicBoolean(false);

    /**
     * The current scaling factor of the viewport view
     */
    private float _viewportViewScale = 1f;

    /**
     * Used to save garbage collection during even/layout/display
     * This instance is only used by setScalingFactor and setViewportWhenScaled
     */
    private final Rect _viewPositionRect = new Rect(0, 0, 0, 0);

    /**
     * Used to save garbage collection during even/layout/display
     * This instance is only used by setScalingFactor and setViewportWhenScaled
     */
    private final Rect _viewportRect = new Rect(0, 0, 0, 0);

    /**
     * Runnable instance that performs the crossfade on the ui thread
     */
    private final Runnable _crossfadeRunnable = new Runnable() {
        @Override
        public void run() {
            // This runnable is reused for every post. It does nothing if a cancel cleared the
            // initiated flag before it ran.
            crossfadeToForegroundView();
        }
    };
    //endregion

    /**
     * Initializes the crossfade view
     */
    public CrossfadeView(
            Context context,
            LoadPriority.ContentType contentType,
            IContent backgroundView,
            IContent foregroundView,
            IContent viewportView,
            SignalFactory signalFactory,
            int crossfadeDuration) {
        super(context);

        // Injection runs before _threadUtils is used anywhere. The application context must be a
        // MainApplication, otherwise the cast throws ClassCastException.
        MainApplication application = (MainApplication)context.getApplicationContext();
        application.getApplicationGraph().inject(this);

        // Only the foreground view is required. The background and viewport views may be null, and
        // every use below checks for that.
        if (foregroundView == null) {
            throw new IllegalArgumentException("Foreground view was null");
        }

        // The viewport view is cast to IScalableContent when scaling, so its type is checked here
        // rather than failing later.
        if (viewportView != null && !(viewportView instanceof IScalableContent)) {
            throw new IllegalArgumentException("Viewport view must implement IScalableContent");
        }

        _backgroundView = backgroundView;
        _foregroundView = foregroundView;
        _viewportView = viewportView;
        _crossfadeDuration = crossfadeDuration;

        // Each lifecycle step goes to the background, foreground and viewport views, in that
        // order, before this view's own delegate handles it.
        _lifecycleDelegate = new ContentLifecycleDelegate(this, contentType, signalFactory) {
            @Override
            public void onInView() {
                if (_backgroundView != null) {
                    _backgroundView.getLifecycleDelegate().onInView();
                }
                _foregroundView.getLifecycleDelegate().onInView();

                if (_viewportView != null) {
                    _viewportView.getLifecycleDelegate().onInView();
                }

                super.onInView();
            }

            @Override
            public void onNear(int pageOffset, WindowLocation windowLocation) {
                if (_backgroundView != null) {
                    _backgroundView.getLifecycleDelegate().onNear(pageOffset, windowLocation);
                }
                _foregroundView.getLifecycleDelegate().onNear(pageOffset, windowLocation);

                if (_viewportView != null) {
                    _viewportView.getLifecycleDelegate().onNear(pageOffset, windowLocation);
                }

                super.onNear(pageOffset, windowLocation);
            }

            @Override
            public void onFar(int pageOffset, WindowLocation windowLocation) {
                if (_backgroundView != null) {
                    _backgroundView.getLifecycleDelegate().onFar(pageOffset, windowLocation);
                }
                _foregroundView.getLifecycleDelegate().onFar(pageOffset, windowLocation);

                if (_viewportView != null) {
                    _viewportView.getLifecycleDelegate().onFar(pageOffset, windowLocation);
                }

                // Ensure the current ready state is saved
                CrossfadeView.this.updateReadyState();

                super.onFar(pageOffset, windowLocation);
            }

            @Override
            public void onOutside() {
                if (_backgroundView != null) {
                    _backgroundView.getLifecycleDelegate().onOutside();
                }
                _foregroundView.getLifecycleDelegate().onOutside();

                if (_viewportView != null) {
                    _viewportView.getLifecycleDelegate().onOutside();
                }

                // Ensure the minimum ready state is saved
                setReadyState(IContentLifecycle.ReadyState.NONE);

                super.onOutside();
            }

            @Override
            public void onExitFar() {
                if (_backgroundView != null) {
                    _backgroundView.getLifecycleDelegate().onExitFar();
                }
                _foregroundView.getLifecycleDelegate().onExitFar();

                if (_viewportView != null) {
                    _viewportView.getLifecycleDelegate().onExitFar();
                }

                // Ensure the minimum ready state is saved
                setReadyState(IContentLifecycle.ReadyState.NONE);

                super.onExitFar();
            }

            @Override
            public boolean addVisibilityBlocker(Object blocker) {
                // Only the foreground's result is returned. The viewport view gets the same
                // blocker but its result is ignored, and the background view is not blocked here.
                if (_viewportView != null) {
                    _viewportView.getLifecycleDelegate().addVisibilityBlocker(blocker);
                }
                return _foregroundView.getLifecycleDelegate().addVisibilityBlocker(blocker);
            }

            @Override
            public boolean removeVisibilityBlocker(Object blocker) {
                if (_viewportView != null) {
                    _viewportView.getLifecycleDelegate().removeVisibilityBlocker(blocker);
                }

                // The crossfade is started only when the foreground actually dropped this blocker.
                // A call that removes nothing returns false and leaves any animation alone.
                if (_foregroundView.getLifecycleDelegate().removeVisibilityBlocker(blocker)) {
                    CrossfadeView.this.postCrossfadeToForegroundView();
                    return true;
                }

                return false;
            }
        };

        // Signal listener for foreground changes
        _foregroundReadyHandler = new Signal.Handler<IContent>() {
            @Override
            public void onDispatch(IContent foregroundView) {

                // PARTIAL counts as not ready. Both branches go through the overrides above:
                // adding blocks the foreground and viewport views, and a successful removal starts
                // the crossfade.
                if (foregroundView.getLifecycleDelegate().getReadyState() != IContentLifecycle.ReadyState.FULL) {
                    // Back to hidden
                    postCancelCrossfadeToForegroundView();

                    // Add a block to prevent foreground to be visible elsewhere
                    _lifecycleDelegate.addVisibilityBlocker(CrossfadeView.this);
                }
                else {
                    // Ready to display
                    _lifecycleDelegate.removeVisibilityBlocker(CrossfadeView.this);
                }

                // Recomputed after every foreground change so this view's state follows the
                // foreground.
                updateReadyState();
            }
        };
        _foregroundView.getLifecycleDelegate().addReadyToDisplayHandler(_foregroundReadyHandler);

        // Add and listen for background changes
        if (_backgroundView != null) {
            // Appended first so it draws below the foreground and viewport views.
            addView(_backgroundView.getView(), -1);

            // Signal listener for background changes
            _backgroundReadyHandler = new Signal.Handler<IContent>() {
                @Override
                public void onDispatch(IContent sender) {
                    updateReadyState();
                }
            };
            _backgroundView.getLifecycleDelegate().addReadyToDisplayHandler(_backgroundReadyHandler);

            // Allow foreground to hide background as necessary
            _foregroundChangingVisibilityHandler = new Signal.Handler<Integer>() {
                @Override
                public void onDispatch(Integer newVisibility) {
                    // The Integer is unboxed by the switch, so a null value would throw
                    // NullPointerException.
                    switch (newVisibility) {
                        case View.INVISIBLE:
                            // Release visibility block from background when foreground is hidden
                            _backgroundView.getLifecycleDelegate().removeVisibilityBlocker(CrossfadeView.this);
                            break;
                        case View.VISIBLE:
                            // Block visibility from background when foreground will be displayed
                            // If a crossfade has been initiated, skip this signal and let the crossfade block the background
                            if (!_crossfadeToForegroundInitiated.get())
                                _backgroundView.getLifecycleDelegate().addVisibilityBlocker(CrossfadeView.this);
                            break;
                        case View.GONE:
                            break;

                    }
                }
            };
            // Registered only when a background view exists, since every case acts on the
            // background view.
            _foregroundView.getLifecycleDelegate().getChangingVisibilitySignal().add(_foregroundChangingVisibilityHandler);
        }
        else {
            // No handler provided
            _foregroundChangingVisibilityHandler = null;
        }

        // Foreground view
        addView(_foregroundView.getView(), -1);

        // Optional viewport view
        if (_viewportView != null) {
            // Appended last so it draws above both other views.
            addView(_viewportView.getView(), -1);
        }
    }

    //region IContent implementation
    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }
    //endregion

    //region OnImmediateScreenChangeListener implementation
    @Override
    public void onImmediateScreenEnter() {
        // Only notify background view if it will be the view displayed
        if (_backgroundView instanceof OnImmediateScreenChangeListener) {
            if (_foregroundView.getLifecycleDelegate().getReadyState() != IContentLifecycle.ReadyState.FULL) {
                ((OnImmediateScreenChangeListener)_backgroundView).onImmediateScreenEnter();
            }
        }
    }

    @Override
    public void onImmediateScreenExit() {
        // Do nothing
    }
    //endregion

    //region Layout overrides
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec mode is ignored; this view always takes the size carried in the spec.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        // Measure children to fill this view
        final int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = this.getChildAt(i);
            // Children may measure smaller under AT_MOST, but onLayout stretches every non-GONE
            // child to this view's full size anyway.
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean c, int l, int t, int r, int b) {
        // Lay out all visible children to fill this view
        int parentWidth = this.getWidth();
        int parentHeight = this.getHeight();

        for (int index = 0; index < this.getChildCount(); index++) {
            View child = this.getChildAt(index);
            // GONE children are skipped here, although onMeasure still measured them.
            if (child.getVisibility() != View.GONE) {
                // Force the child to be this big
                child.layout(0, 0, parentWidth, parentHeight);
            }
        }
    }
    //endregion

    //region Utility methods
    /**
     * Updates the ready state based on the state of the foreground and background content
     */
    private void updateReadyState() {
        // Foreground FULL gives FULL and PARTIAL gives PARTIAL. Foreground NONE gives PARTIAL when
        // a background exists and is not NONE, otherwise NONE. For example, foreground NONE with
        // background FULL gives PARTIAL.
        switch (_foregroundView.getLifecycleDelegate().getReadyState()) {
            case FULL:
                _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
                break;

            case PARTIAL:
                _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.PARTIAL);
                break;

            case NONE:
                if (_backgroundView == null ||
                        _backgroundView.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.NONE) {
                    _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
                }
                else {
                    // Ready background content makes this view partially ready
                    _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.PARTIAL);
                }
                break;
        }
    }

    /**
     * Starts the crossfade from the background view to the foreground view
     */
    private void postCrossfadeToForegroundView() {
        // Mark the crossfade as initiated; cancelling clears it
        _crossfadeToForegroundInitiated.set(true);

        // On the ui thread the crossfade runs at once. Elsewhere it is posted, or deferred until
        // attachment when the view has no handler yet.
        if (_threadUtils.isMainThread()) {
            crossfadeToForegroundView();
        }
        else {
            // Locked on the same flag as onAttachedToWindow and the cancel path, so the handler
            // check and the flag update can't interleave with attachment.
            synchronized (_needsCrossfadeOnAttach) {
                // Without a handler the view is not attached, so the crossfade waits for attachment
                if (getHandler() == null) {
                    // Remember that the crossfade needs to happen on attachment
                    _needsCrossfadeOnAttach.set(true);
                }
                else {
                    _threadUtils.postOnUiThread(_crossfadeRunnable, 0L, true);
                }
            }
        }
    }

    private void crossfadeToForegroundView() {

        // The animation and the initiated flag are only touched on the ui thread.
        if(!_threadUtils.isMainThread()) {
            throw new RuntimeException("Crossfading must be performed on the ui thread");
        }
        // Needs to be explicitly initiated
        if (_crossfadeToForegroundInitiated.get()) {
            // Crossfade into foreground view
            if (_crossfadeDuration > 0) {
                // Fades the foreground from transparent to opaque. Fill-after keeps it at full
                // alpha once the fade ends.
                AlphaAnimation anim = new AlphaAnimation(0f, 1f);
                anim.setDuration(_crossfadeDuration);
                anim.setFillAfter(true);

                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Unused
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (_backgroundView != null) {
                            // The background is blocked only when the fade ends, so it stays
                            // visible underneath while the foreground fades in.
                            _backgroundView.getLifecycleDelegate().addVisibilityBlocker(CrossfadeView.this);
                        }
                        // Clearing the flag makes a later cancel a no-op, so it won't clear the
                        // finished animation.
                        _crossfadeToForegroundInitiated.set(false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // Unused
                    }
                });

                // An explicit start time makes the fade count from now rather than from the first
                // frame drawn.
                anim.setStartTime(AnimationUtils.currentAnimationTimeMillis());

                // Crossfade!
                _foregroundView.getView().setAnimation(anim);
            }
            else {
                // Nothing to animate - finish immediately
                _crossfadeToForegroundInitiated.set(false);
            }
        }
    }

    /**
     * Cancels an initiated crossfade
     */
    private void postCancelCrossfadeToForegroundView() {

        if (_threadUtils.isMainThread()) {
            cancelCrossfadeToForegroundView();
        }
        else {
            // With no handler, clearing the pending flag is enough, because the deferred crossfade
            // would only have run on attachment.
            synchronized (_needsCrossfadeOnAttach) {
                // Without a handler the view is not attached
                if (getHandler() == null) {
                    // No crossfade to perform - will be skipped on attachment
                    _needsCrossfadeOnAttach.set(false);
                }
                else {
                    // View.post needs an attached view; the null-handler branch above covers the
                    // detached case.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            cancelCrossfadeToForegroundView();
                        }
                    });
                }
            }
        }
    }

    private void cancelCrossfadeToForegroundView() {

        if (!_threadUtils.isMainThread()) {
            throw new RuntimeException("Crossfading must be performed on the ui thread");
        }

        // getAndSet makes the cancel act only once. When no crossfade is in progress, any existing
        // animation is left in place.
        if (_crossfadeToForegroundInitiated.getAndSet(false)) {
            // Interrupt the crossfade, if currently performing it
            _foregroundView.getView().clearAnimation();
        }
    }
    //endregion

    //region Overrides
    /**
     * When the view is attached to android, then we need to check for any crossfade to perform
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        synchronized (_needsCrossfadeOnAttach) {
            // The flag is reset while it is read, so a deferred crossfade runs once per request,
            // and a negative duration skips it. Java locks are reentrant, so the nested
            // synchronized block in postCrossfadeToForegroundView cannot deadlock here.
            if (_needsCrossfadeOnAttach.getAndSet(false) && _crossfadeDuration >= 0) {
                postCrossfadeToForegroundView();
            }
        }
    }
    //endregion

    //region IScalableContent
    @Override
    public void setViewportWhenScaled(Rect viewport, boolean force) {
        // Locked on this view because _viewPositionRect and _viewportRect are shared with
        // setScalingFactor.
        synchronized (this) {
            // Set the viewport on the view if needed
            if (_viewportView != null) {
                // Compute the proportion that this view overlaps the target rect
                _viewPositionRect.set(getLeft(), getTop(), getRight(), getBottom());
                UiUtils.setChildViewportRectRelativeToParentViewportRect(_viewPositionRect, viewport, _viewportRect);
                ((IScalableContent)_viewportView).setViewportWhenScaled(_viewportRect, force);
            }
        }
    }

    @Override
    public void setScalingFactor(float scalingFactorOfTheView, float viewportViewScale, Rect viewport, boolean force) {
        synchronized (this) {

            // Unless forced, an unchanged scale is ignored. A non-positive scale is ignored either
            // way and never stored.
            if (!force && viewportViewScale == _viewportViewScale) {
                return;
            }

            // Set the view port scale on the view if needed
            if (viewportViewScale > 0f) {
                // Only positive scales are stored, so _viewportViewScale stays above 0. Background
                // and foreground are cast to IScalableContent without a check and receive a null
                // viewport; only the viewport view gets a rect.
                _viewportViewScale = viewportViewScale;

                // Set scaling factor on each view
                if (_backgroundView != null)
                    ((IScalableContent)_backgroundView).setScalingFactor(scalingFactorOfTheView, viewportViewScale, null, force);

                ((IScalableContent)_foregroundView).setScalingFactor(scalingFactorOfTheView, viewportViewScale, null, force);

                if (_viewportView != null) {
                    // Compute the proportion that this view overlaps the target rect
                    _viewPositionRect.set(getLeft(), getTop(), getRight(), getBottom());
                    UiUtils.setChildViewportRectRelativeToParentViewportRect(_viewPositionRect, viewport, _viewportRect);
                    ((IScalableContent)_viewportView).setScalingFactor(scalingFactorOfTheView, viewportViewScale, _viewportRect, force);
                }

                // Ensure the view is sized correctly
                requestLayout();
            }
        }
    }
    //endregion

    //region IContent
    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setLayerType(int layerType) {
        // Not supported
        return false;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
        // Sums the estimates of whichever children exist, for the same lifecycle state, and adds
        // nothing for this view itself. For example, foreground 4 plus background 2 with no
        // viewport gives 6.
        int estimate = _foregroundView.getMemoryEstimate(state);

        if (_backgroundView != null) {
            estimate += _backgroundView.getMemoryEstimate(state);
        }

        if (_viewportView != null) {
            estimate += _viewportView.getMemoryEstimate(state);
        }

        return estimate;
    }
    //endregion
}
