/*
 * Keeps a bounded stack of reading positions so the reader can step back. Each entry holds a folio
 * scroll position and, for horizontal articles, an article scroll position. The folio's scroll
 * signal, every article's changed signal and the scroll signal of loaded horizontal articles all
 * lead to saveCurrentReadingPosition. That method compares the current position with the top of
 * the stack and pushes only when it differs. goBackToLastSavedLocation pops the top and restores
 * the entry below, naming this manager as sender so its own handlers ignore the resulting scroll
 * changes. Two signals report a newly saved position (only when going back is possible) and a
 * finished back navigation.
 */
package au.com.nordario.digital.virginaust.folioview.controller;

import au.com.nordario.digital.virginaust.foliomodel.Dimension;
import au.com.nordario.digital.virginaust.foliomodel.LayoutType;
import au.com.nordario.digital.virginaust.model.Article;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.PropertyChange;
import au.com.nordario.digital.virginaust.model.ScrollPosition;
import au.com.nordario.digital.virginaust.signal.ChangeSignalMessage;
import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.SignalFactory;

import java.util.List;
import java.util.Stack;

public class FolioBackStackManager {

    /**
     * A sentinel for "no article position"; goBackToLastSavedLocation compares it by reference, so
     * an equal ScrollPosition made elsewhere does not count.
     */
    private final static ScrollPosition DEFAULT_ARTICLE_POSITION = new ScrollPosition(-1, -1, -1, -1);
    private Folio _folio = null;
    /**
     * The top entry is the current position, and the entry below it is the target for going back.
     */
    private Stack<ReadingPosition> _readingPositions = new Stack<ReadingPosition>();

    private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _folioPositionChangedHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {

        @Override
        public void onDispatch(ChangeSignalMessage<ScrollPosition> message) {
            // Skips changes made by goBackToLastSavedLocation, so restoring a position does not
            // push it again.
            if (message.getSender() != FolioBackStackManager.this) {
                saveCurrentReadingPosition();
            }
        }
    };

    private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _horizontalArticlePositionChangedHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {

        @Override
        public void onDispatch(ChangeSignalMessage<ScrollPosition> message) {
            if (message.getSender() != FolioBackStackManager.this) {
                saveCurrentReadingPosition();
            }
        }
    };

    private final Signal.Handler<List<PropertyChange<Article>>> _changeHandler = new Signal.Handler<List<PropertyChange<Article>>>() {

        @Override
        public void onDispatch(List<PropertyChange<Article>> message) {
            for (PropertyChange<Article> change : message) {
                if (change.getPropertyName().equals("isArticleManifestLoaded")) {
                    parsedArticle(change.getChangedObject());
                    break;
                }
            }
        }
    };

    /**
     * A fresh entry starts at the folio's beginning with the sentinel article position, meaning no
     * article offset is recorded.
     */
    private class ReadingPosition {

        public ScrollPosition folioPosition = ScrollPosition.BEGINNING;
        public ScrollPosition articlePosition = DEFAULT_ARTICLE_POSITION;
    }
    FolioViewUtils _folioViewUtils;

    /**
     * The signals are created before the loop because a save during construction can dispatch
     * _newPositionSavedSignal, and _folioViewUtils is needed for the layout checks.
     */
    FolioBackStackManager(final Folio folio, final SignalFactory signalFactory, final FolioViewUtils folioViewUtils) {
        if (folio == null) {
            throw new IllegalArgumentException("Null Folio passed into FolioBackStackManager");
        }

        _folioViewUtils = folioViewUtils;

        _newPositionSavedSignal = signalFactory.createSignal();
        _navigatedBackSignal = signalFactory.createSignal();

        _folio = folio;
        _folio.getScrollPositionChangedSignal().add(_folioPositionChangedHandler);
        for (Article a : _folio.getArticles()) {
            a.getChangedSignal().add(_changeHandler);
            if (a.isArticleManifestLoaded()) {
                // Only add listener to articles that are loaded but also save if focus index is loaded
                if (_folioViewUtils.getCurrentArticleLayoutPolicy(a) == LayoutType.HORIZONTAL) {
                    a.getScrollPositionChangedSignal().add(_horizontalArticlePositionChangedHandler);
                }
                // Only the article at the folio's focus index seeds a position; other loaded
                // articles just gain the horizontal listener.
                if (_folio.getArticles().indexOf(a) == _folio.getScrollPosition().getFocusIndex()) {
                    saveCurrentReadingPosition();
                }
            }
        }
    }

    private void parsedArticle(Article a) {
        // Add a listener for horizontal position if needed
        if (_folioViewUtils.getCurrentArticleLayoutPolicy(a) == LayoutType.HORIZONTAL) {
            a.getScrollPositionChangedSignal().add(_horizontalArticlePositionChangedHandler);
        }
        // If this article is loaded and focus index is loaded save current position
        if (_folio.getArticles().indexOf(a) == _folio.getScrollPosition().getFocusIndex()) {
            saveCurrentReadingPosition();
        }
    }

    /**
     * Stack is backed by a Vector, so index 0 is the oldest entry. Example: a 27th push makes the
     * size 27, the oldest is dropped, 26 remain, and 25 back steps are possible.
     */
    private void saveReadingPosition(ReadingPosition newReadingPosition) {
        _readingPositions.push(newReadingPosition);

        // do not go back more than 25 times
        if (_readingPositions.size() > 26) {
            _readingPositions.remove(0);
        }
        if (canGoToPreviousReadingPosition()) {
            _newPositionSavedSignal.dispatch(null);
        }
    }

    /**
     * On an empty stack, a baseline from the current folio position is used and changed starts
     * true, so the first call pushes unless a right-binding or layout rule below clears it.
     */
    private void saveCurrentReadingPosition() {
        ReadingPosition previousPosition;
        boolean changed = false;
        if (_readingPositions.isEmpty()) {
            previousPosition = new ReadingPosition();
            previousPosition.folioPosition = _folio.getScrollPosition();
            changed = true;
        } else {
            previousPosition = _readingPositions.peek();
        }

        ScrollPosition previousFolioPosition = previousPosition.folioPosition;
        int previousFolioIndex = previousFolioPosition.getFocusIndex();
        int currentFolioIndex = _folio.getScrollPosition().getFocusIndex();

        ReadingPosition newReadingPosition = new ReadingPosition();
        newReadingPosition.folioPosition = previousFolioPosition;

        Dimension currentFolioDimension = _folioViewUtils.getCurrentFolioDimensions(_folio);

        // If our folio is right binding and was at the beginning before - don't record it
        if (_folio.isRightBinding() && ScrollPosition.BEGINNING.equals(previousFolioPosition)) {
            changed = false;
        } else {
            if (currentFolioIndex != previousFolioIndex) {
                // Create a new folio reading position
                changed = true;
                // Example: focus index 3 and a folio width of 768 give ScrollPosition(2304, 3, 3,
                // 3); the offset is index × width.
                ScrollPosition newFolioPosition = new ScrollPosition(currentFolioIndex * currentFolioDimension.width, currentFolioIndex, currentFolioIndex, currentFolioIndex);
                newReadingPosition.folioPosition = newFolioPosition;
            }
        }

        // The focus index must be a valid article index; otherwise get throws.
        Article currentArticle = _folio.getArticles().get(currentFolioIndex);
        LayoutType layoutPolicy = _folioViewUtils.getCurrentArticleLayoutPolicy(currentArticle);
        // A null layout policy clears changed, so nothing is saved even if the folio index moved;
        // non-horizontal articles keep the sentinel article position.
        if (layoutPolicy != null) {
            // If this is a horizontal article
            if (layoutPolicy == LayoutType.HORIZONTAL) {
                // get previous article position
                int previousArticleFirstIndex = previousPosition.articlePosition.getFirstIndex();
                ScrollPosition currentArticleScrollPosition = currentArticle.getScrollPosition();
                int currentArticleFirstIndex = currentArticleScrollPosition.getFirstIndex();
                int currentArticleLastIndex = currentArticleScrollPosition.getLastIndex();

                // If currentArticle position is the special 'beginning' position, and we're 
                // right binding, don't record it
                if (_folio.isRightBinding() && ScrollPosition.BEGINNING.equals(currentArticleScrollPosition)) {
                    changed = false;
                } else {

                    // If the article moved wholly before or after the previous start, store the new start of screen
                    if (currentArticleFirstIndex < previousArticleFirstIndex && currentArticleLastIndex < previousArticleFirstIndex) {
                        changed = true;
                        int offset = currentArticleLastIndex * currentFolioDimension.width;
                        newReadingPosition.articlePosition = new ScrollPosition(offset, currentArticleLastIndex, currentArticleLastIndex, currentArticleLastIndex);
                    } else if (currentArticleFirstIndex > previousArticleFirstIndex && currentArticleLastIndex > previousArticleFirstIndex) {
                        changed = true;
                        int offset = currentArticleFirstIndex * currentFolioDimension.width;
                        newReadingPosition.articlePosition = new ScrollPosition(offset, currentArticleFirstIndex, currentArticleFirstIndex, currentArticleFirstIndex);
                    } else {
                        newReadingPosition.articlePosition = currentArticleScrollPosition;
                    }
                }
            }
        } else {
            // Without a known layout policy nothing is recorded
            changed = false;
        }

        // only save the new reading position if it changed
        if (changed) {
            saveReadingPosition(newReadingPosition);
        }
    }

    /**
     * The size check makes sure an entry remains after the pop. The article position is restored
     * before the folio position, and both name this manager as sender.
     */
    public void goBackToLastSavedLocation() {
        if (canGoToPreviousReadingPosition()) {
            // Discard the current position
            _readingPositions.pop();
            // Get the last position in the stack
            ReadingPosition previousPosition = _readingPositions.peek();
            // If the previous position has a position set 
            if (previousPosition.articlePosition != DEFAULT_ARTICLE_POSITION) {
                // Attempt to set the article scroll position
                Article a = _folio.getArticles().get(previousPosition.folioPosition.getFocusIndex());
                a.setScrollPosition(previousPosition.articlePosition, this, true);
            }

            _folio.setScrollPosition(previousPosition.folioPosition, this, true);
            _navigatedBackSignal.dispatch(null);
        }
    }

    /**
     * Two entries are needed: the current position and one to return to.
     */
    public boolean canGoToPreviousReadingPosition() {
        // We have more than one position in list
        return _readingPositions.size() >= 2;
    }
    private final SignalFactory.SignalImpl<Void> _newPositionSavedSignal;

    public Signal<Void> getNewPositionSavedSignal() {
        return _newPositionSavedSignal;
    }
    private final SignalFactory.SignalImpl<Void> _navigatedBackSignal;

    public SignalFactory.SignalImpl<Void> getNavigatedBackSignal() {
        return _navigatedBackSignal;
    }
}
