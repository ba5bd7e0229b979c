/*
 * Iterates a list starting from a block of indices and then moving outward from it, alternating
 * one step below and one step above, so elements nearest the start come first. next() walks the
 * starting block in ascending order and then hands off to getNextIndex(). That method moves two
 * counters, one down from the block's low end and one up from its high end. An out-of-range index
 * is either wrapped or replaced by a step on the other side. Iteration ends when the current index
 * leaves the list, or when the count of outward steps exceeds the list size.
 */
package au.com.nordario.digital.virginaust.utils;

import java.util.Iterator;
import java.util.List;

public class DpsIterator<T> implements Iterator<T> {
    public enum TraversalType {
        OUTWARD_HIGH_INDEX_FIRST,
        OUTWARD_LOW_INDEX_FIRST
    }

    private final List<T> _list;
    private final int _firstInitialIndex;
    private final int _lastInitialIndex;
    private int _currentIndex = 0;
    private int _backwardCounter = 0;
    private int _forwardCounter = 0;
    /**
     * Count of outward steps taken so far. In next(), a value above the list size sets the index
     * to -1, which is what ends a wrapping traversal.
     */
    private int _numIterations = 0;
    private final TraversalType _traversalType;
    private final boolean _wrapsAround;
    
    private DpsIterator(final List<T> list, final int firstInitialIndex, final int lastInitialIndex, final TraversalType traversalType, final boolean wrapsAround) {
        if (list == null) {
            throw new IllegalArgumentException("List must not be null");
        }
        
        // An empty list skips the index checks. hasNext() is then false for any start index, since
        // no index can be both at least 0 and below a size of 0.
        if (!list.isEmpty()) {
            if (firstInitialIndex < 0 || firstInitialIndex >= list.size()) {
                throw new IllegalArgumentException("First index " + firstInitialIndex + " is not contained within the list size " + list.size());
            }
            
            if (lastInitialIndex < 0 || lastInitialIndex >= list.size()) {
                throw new IllegalArgumentException("Last index " + lastInitialIndex + " is not contained within the list size " + list.size());
            }
            
            if (lastInitialIndex < firstInitialIndex) {
                throw new IllegalArgumentException("Last index " + lastInitialIndex + " must be greater than or equal to first index " + firstInitialIndex);
            }
        }
        
        _firstInitialIndex = firstInitialIndex;
        _lastInitialIndex = lastInitialIndex;
        _list = list;
        // The cursor and the downward counter both start at the block's low end, and the upward
        // counter starts at its high end, so the first outward steps land just outside the block.
        _currentIndex = _backwardCounter = _firstInitialIndex;
        _forwardCounter = _lastInitialIndex;
        _traversalType = traversalType;
        _wrapsAround = wrapsAround;
    }

    public DpsIterator(final List<T> list, final int initialIndex, final TraversalType traversalType, final boolean wrapsAround) {
        this(list, initialIndex, initialIndex, traversalType, wrapsAround);
    }

    @Override
    public boolean hasNext() {
        return _currentIndex >= 0 && _currentIndex < _list.size();
    }

    @Override
    public T next() {
        final T nextElement = _list.get(_currentIndex);
        // Inside the block the cursor steps up by one; it only starts moving outward once it
        // reaches the block's high end.
        if (_currentIndex >= _firstInitialIndex && _currentIndex < _lastInitialIndex) {
            _currentIndex += 1;
        } else {

            switch (_traversalType) {
            case OUTWARD_HIGH_INDEX_FIRST:
            case OUTWARD_LOW_INDEX_FIRST:
                // For example, a five-element list started at index 2 with OUTWARD_LOW_INDEX_FIRST
                // and no wrapping yields 2, 1, 3, 0, 4. The next downward step gives -1, so the
                // upward counter is used instead and yields 5, which makes hasNext() false.
                _currentIndex = _numIterations > _list.size() ? -1 : getNextIndex();
                break;

            default:
                throw new UnsupportedOperationException("Unsupported traversal type: " + _traversalType);
            }
        }

        return nextElement;
    }

    /**
     * Alternates between stepping below and above the initial range; at the
     * list ends the index either wraps around or continues on the other side.
     */
    private int getNextIndex() {
        int nextIndex;
        switch (_traversalType) {
        case OUTWARD_LOW_INDEX_FIRST:
            if (_numIterations++ % 2 == 0) {
                nextIndex = --_backwardCounter;
            } else {
                nextIndex = ++_forwardCounter;
            }
            break;

        case OUTWARD_HIGH_INDEX_FIRST:
            if (_numIterations++ % 2 == 0) {
                nextIndex = ++_forwardCounter;
            } else {
                nextIndex = --_backwardCounter;
            }
            break;

        default:
            throw new UnsupportedOperationException("Unsupported traversal type: " + _traversalType);
        }

        if (nextIndex < 0) {
            if (_wrapsAround) {
                nextIndex += _list.size();
            } else {
                // Without wrapping, a side that has run off the list is replaced by a step on the
                // other side, so from then on each call walks the remaining side one index at a
                // time.
                nextIndex = ++_forwardCounter;
            }
        } else if (nextIndex >= _list.size()) {
            if (_wrapsAround) {
                nextIndex %= _list.size();
            } else {
                nextIndex = --_backwardCounter;
            }
        }

        return nextIndex;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Remove is not implemented.");
    }

    /**
     * Returns the index that the next call to next() will read, or -1 once iteration has ended.
     */
    public int getIndexOfNextItem() {
        return hasNext() ? _currentIndex : -1;
    }
}
