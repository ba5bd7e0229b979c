/*
 * Fires analytics for one folio overlay through the injected TrackerService: views, starts and
 * stops, each tagged with the overlay's id and type, the article's index and a computed screen
 * index. Trackers can be chained with setParent. A user-initiated start climbs the parent chain so
 * that each ancestor records its own start and names the inner overlay that triggered it.
 * setOwnTrackingEnabled silences this tracker's own start and stop events, but a user-initiated
 * start is still forwarded to the parent. Stops are never forwarded.
 */
package au.com.nordario.digital.virginaust.analytics.overlays;

import android.graphics.Rect;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.analytics.AnalyticsEventHelper;
import au.com.nordario.digital.virginaust.analytics.EngagementType;
import au.com.nordario.digital.virginaust.analytics.TrackerService;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.foliomodel.Dimension;
import au.com.nordario.digital.virginaust.foliomodel.LayoutType;
import au.com.nordario.digital.virginaust.foliomodel.Overlay;
import au.com.nordario.digital.virginaust.foliomodel.parser.OverlayType;
import au.com.nordario.digital.virginaust.folioview.controller.FolioViewUtils;
import au.com.nordario.digital.virginaust.model.Article;

import javax.inject.Inject;

/**
 * Base class providing tracking functionality for Folio Overlays.
 *
 * Handles tracking a view, a start and a stop.
 * Inner Overlay trackers inform their parent of events as necessary.
 *
 */
public class OverlayTracker {

    protected String _overlayName;
    protected OverlayType _overlayType;
    protected boolean _ownTrackingEnabled;
    protected int _screenIndex;
    protected int _stackIndex;
    protected OverlayTracker _parent;

    @Inject
    protected TrackerService _trackerService;
    @Inject
    FolioViewUtils _folioViewUtils;

    public OverlayTracker(Overlay folioOverlay, Article article, OverlayType overlayType) {
        _overlayName = folioOverlay.id;
        _overlayType = overlayType;
        _ownTrackingEnabled = true;
        _stackIndex = article.getIndex();
        // Injection has to come before computeScreenIndex and the right-binding branch, since both
        // call _folioViewUtils, which is null until then.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _screenIndex = computeScreenIndex(folioOverlay, article);

        if (article.getFolio() != null) {
            // Only right-bound folios pass the index through the helper, together with the
            // article's orientation; with no folio the computed index is kept as is.
            if (article.getFolio().isRightBinding()) {
                boolean articleIsPortrait = _folioViewUtils.articleIsPortrait(article);
                _screenIndex = AnalyticsEventHelper.adjustScreenIndexForRightBinding(_screenIndex, article, articleIsPortrait);
            }
        }
    }

    /**
     * Attempts to compute the screen index of this overlay.
     *
     * @return the best statistical estimate of the index of the screen the overlay is located in.
     * returns 0 for smoothscroll articles and -1 if the overlay bounds are unavailable.
     */
    protected int computeScreenIndex(Overlay folioOverlay, Article article) {
        int screenIndex = 0;
        if (!_folioViewUtils.isCurrentArticleSmoothscrolling(article)) {
            Rect overlayBounds = _folioViewUtils.getCurrentOverlayBounds(folioOverlay, article);
            Dimension folioDimensions = _folioViewUtils.getCurrentFolioDimensions(article.getFolio());

            if (overlayBounds == null) {
                DpsLog.w(DpsLogCategory.ANALYTICS, "overlayBounds is null");
                screenIndex = -1;
            } else {
                boolean isVertical = _folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.VERTICAL;
                if (isVertical) {
                    // Integer division of the overlay's centre by one screen's extent gives a
                    // zero-based screen number; for example, centerY 1500 over a height of 1024
                    // gives 1.
                    screenIndex = overlayBounds.centerY() / folioDimensions.height;
                } else {
                    screenIndex = overlayBounds.centerX() / folioDimensions.width;
                }
            }
        }
        return screenIndex;
    }

    public void trackView() {
        _trackerService.trackFolioOverlayView(_overlayName, _overlayType, _stackIndex, _screenIndex);
    }

    protected void trackUserInitiatedStartTriggeredByInnerOverlay(String triggeringOverlayName, OverlayType triggeringOverlayType) {
        // Each ancestor records its own user-initiated start with the inner overlay as the
        // trigger, then passes the call on, so every tracker up to the root is notified.
        doOwnTrackStart(false, triggeringOverlayName, triggeringOverlayType);
        if (_parent != null) {
            _parent.trackUserInitiatedStartTriggeredByInnerOverlay(triggeringOverlayName, triggeringOverlayType);
        }
    }

    public void trackStart(boolean autoStart) {
        doOwnTrackStart(autoStart, null, null);
        // Only user-initiated starts reach the parent, with this overlay as the trigger;
        // auto-starts stay local.
        if (_parent != null && !autoStart) {
            _parent.trackUserInitiatedStartTriggeredByInnerOverlay(_overlayName, _overlayType);
        }
    }

    protected void doOwnTrackStart(boolean autoStart, String triggeringOverlayName, OverlayType triggeringOverlayType) {
        // When own tracking is off nothing is sent here, but trackStart still forwards to the
        // parent.
        if (_ownTrackingEnabled) {
            EngagementType engagementType = autoStart ? EngagementType.AUTO_STARTED : EngagementType.USER_INITIATED;
            _trackerService.trackFolioOverlayStarted(_overlayName, _overlayType, _stackIndex, _screenIndex, engagementType, triggeringOverlayName, triggeringOverlayType);
        }
    }

    public void trackStop() {
        if (_ownTrackingEnabled) {
            _trackerService.trackFolioOverlayStopped(_overlayName, _overlayType);
        }
    }

    public void setParent(OverlayTracker parent) {
        _parent = parent;
    }

    public void setOwnTrackingEnabled(boolean isOverlayTrackable) {
        _ownTrackingEnabled = isOverlayTrackable;
    }
}
