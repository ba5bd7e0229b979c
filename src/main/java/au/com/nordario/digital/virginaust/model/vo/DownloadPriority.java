/*
 * Download priority levels, each carrying a lowercase text form that toString returns and
 * fromString matches.
 */
package au.com.nordario.digital.virginaust.model.vo;

public enum DownloadPriority {
    LOW("low"),
    MEDIUM("medium"),
    HIGH("high"),
    ;


    private final String _priority;

    private DownloadPriority(String priority) {
        _priority = priority;
    }

    /**
     * Compares case-insensitively against each constant's text, so "HIGH" or "High" give HIGH.
     * Null or unmatched input returns null instead of throwing.
     */
    public static DownloadPriority fromString(String priority) {
        DownloadPriority ret = null;
        if (priority != null) {
            for (DownloadPriority p : DownloadPriority.values()) {
                if (priority.equalsIgnoreCase(p.toString())) {
                    ret = p;
                    break;
                }
            }
        }
        return ret;

    }

    @Override
    public String toString() {
        return _priority;
    }
}
