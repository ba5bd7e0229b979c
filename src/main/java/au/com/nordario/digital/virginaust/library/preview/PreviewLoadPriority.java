package au.com.nordario.digital.virginaust.library.preview;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Orders preview loads: covers in view first, then memory prefetches, then disk prefetches; within
 * a reason, in the order the priorities were generated. A smaller value loads first.
 */
public class PreviewLoadPriority implements Comparable<PreviewLoadPriority> {

    public enum LoadReason {
        IN_VIEW,
        MEMORY_PRE_CACHE,
        DISK_PRE_CACHE
    }

    /**
     * Shared by all generators, so priorities of one reason keep their creation order.
     */
    private static final AtomicLong _sequence = new AtomicLong();

    private final LoadReason _reason;
    private final long _order;

    private PreviewLoadPriority(LoadReason reason, long order) {
        _reason = reason;
        _order = order;
    }

    @Override
    public int compareTo(PreviewLoadPriority other) {
        int result = _reason.compareTo(other._reason);
        return result != 0 ? result : Long.compare(_order, other._order);
    }

    @Override
    public String toString() {
        return _reason + "#" + _order;
    }

    /**
     * Hands out priorities for one load reason.
     */
    public static class PreviewLoadPriorityGenerator {
        private final LoadReason _reason;

        public PreviewLoadPriorityGenerator(LoadReason reason) {
            _reason = reason;
        }

        public PreviewLoadPriority createPriority() {
            return new PreviewLoadPriority(_reason, _sequence.getAndIncrement());
        }
    }
}
