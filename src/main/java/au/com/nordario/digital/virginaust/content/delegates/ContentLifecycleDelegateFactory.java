package au.com.nordario.digital.virginaust.content.delegates;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import au.com.nordario.digital.virginaust.content.LoadPriority;
import au.com.nordario.digital.virginaust.folioview.controller.WindowLocation;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.SignalFactory;
import au.com.nordario.digital.virginaust.utils.ActivityLifecycleService;
import au.com.nordario.digital.virginaust.utils.concurrent.BackgroundExecutor;
import au.com.nordario.digital.virginaust.webview.DpsAbstractWebView;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates the lifecycle delegates of the web content views.
 */
@Singleton
public class ContentLifecycleDelegateFactory {

    private static final Handler _uiHandler = new Handler(Looper.getMainLooper());

    @Inject
    public ContentLifecycleDelegateFactory() {
    }

    /**
     * An HTML tile loads its page while in view or near, and drops it once outside the window.
     */
    public ContentLifecycleDelegate createHtmlAssetLifecycleDelegate(final DpsAbstractWebView view,
                                                                     LoadPriority.ContentType contentType,
                                                                     SignalFactory signalFactory) {
        return new ContentLifecycleDelegate(view, contentType, signalFactory) {
            @Override
            public void onInView() {
                super.onInView();
                view.loadContent();
            }

            @Override
            public void onNear(int pageOffset, WindowLocation windowLocation) {
                super.onNear(pageOffset, windowLocation);
                view.loadContent();
            }

            @Override
            public void onOutside() {
                super.onOutside();
                view.unloadContent();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                view.unloadContent();
            }
        };
    }

    /**
     * A web overlay that auto-starts loads its page once its page has focus, after the delay in
     * seconds; others wait for a tap. The page is dropped when focus goes or the activity pauses.
     */
    public ContentLifecycleDelegate createWebOverlayLifecycleDelegate(final DpsAbstractWebView view,
                                                                      final boolean autoStart,
                                                                      final double autoStartDelay,
                                                                      BackgroundExecutor executor,
                                                                      ActivityLifecycleService activityLifecycleService,
                                                                      SignalFactory signalFactory) {
        return new WebOverlayLifecycleDelegate(view, autoStart, autoStartDelay, activityLifecycleService, signalFactory);
    }

    private static class WebOverlayLifecycleDelegate extends ContentLifecycleDelegate {
        private final DpsAbstractWebView _view;
        private final boolean _autoStart;
        private final long _autoStartDelayMs;

        private final Runnable _loadRunnable = new Runnable() {
            @Override
            public void run() {
                _view.loadContent();
            }
        };

        // Held here because signals keep their handlers weakly
        private final Signal.Handler<Activity> _pausedHandler = new Signal.Handler<Activity>() {
            @Override
            public void onDispatch(Activity activity) {
                if (activity == _view.getContext()) {
                    stop();
                }
            }
        };

        private final Signal.Handler<Activity> _resumedHandler = new Signal.Handler<Activity>() {
            @Override
            public void onDispatch(Activity activity) {
                if (activity == _view.getContext() && isFocused()) {
                    start();
                }
            }
        };

        WebOverlayLifecycleDelegate(DpsAbstractWebView view, boolean autoStart, double autoStartDelay,
                                    ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory) {
            super(view, LoadPriority.ContentType.OVERLAY, signalFactory);
            _view = view;
            _autoStart = autoStart;
            _autoStartDelayMs = Math.max(0L, Math.round(autoStartDelay * 1000));
            activityLifecycleService.getActivityPausedSignal().add(_pausedHandler);
            activityLifecycleService.getActivityResumedSignal().add(_resumedHandler);
        }

        private void start() {
            if (_autoStart) {
                _uiHandler.removeCallbacks(_loadRunnable);
                _uiHandler.postDelayed(_loadRunnable, _autoStartDelayMs);
            }
        }

        private void stop() {
            _uiHandler.removeCallbacks(_loadRunnable);
            _view.unloadContent();
        }

        @Override
        public void onFocus() {
            super.onFocus();
            start();
        }

        @Override
        public void onUnfocus() {
            super.onUnfocus();
            stop();
        }

        @Override
        public void onOutside() {
            super.onOutside();
            stop();
        }

        @Override
        public void onExitFar() {
            super.onExitFar();
            stop();
        }
    }
}
