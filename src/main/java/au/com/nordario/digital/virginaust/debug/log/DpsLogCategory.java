package au.com.nordario.digital.virginaust.debug.log;

/**
 * Each constant's tag and flag are set at construction, and no method here changes the flag
 * afterwards. A constant is shared, so its flag governs every log call that uses it.
 */
public enum DpsLogCategory
{
    // Ordering of entries doesn't matter so please add your log tag in
    // alphabetical order
    ACTIVITY("ACTIVITY"),
    ANALYTICS("ANALYTICS"),
    AUDIO("AUDIO"),
    AUTHENTICATION("AUTHENTICATION"),
    AUTH_VIEW("AUTH VIEW"),
    BACKGROUND_SERVICE("BACKGROUND SERVICE"),
    /**
     * This explicit true, like the one on PERFORMANCE, matches the default. Only PREVIEW_IMAGES
     * and RENDERER are switched off, so all of their log calls print nothing.
     */
    BITMAP_POOLING("BITMAP POOLING", true),
    CONFIG("CONFIG"),
    CONTENT_LIFECYCLE("CONTENT LIFECYCLE"),
    DATABASE("DATABASE"),
    DISTRIBUTION("DISTRIBUTION"),
    DOWNLOAD("DOWNLOAD"),
    ENTITLEMENT("ENTITLEMENT"),
    EXTERNAL_INTENT_HANDLER("EXTERNAL INTENT HANDLER"),
    FOLIO_ARCHIVE("FOLIO ARCHIVE"),
    FOLIO_CACHE_STRATEGY("FOLIO CACHE STRATEGY"),
    FOLIO_CONTROLLER("FOLIO CONTROLLER"),
    FOLIO_PROCESSING("FOLIO PROCESSING"),
    FOLIO_VIEW("FOLIO VIEW"),
    FOLIO_VIEWMODEL("FOLIO VIEWMODEL"),
    GESTURE("GESTURE"),
    PURCHASING("PURCHASING"),
    HYPERLINKS("HYPERLINKS"),
    IMAGE_VIEW_LOADING("IMAGE VIEW LOADING"),
    JS_BRIDGE ("JS BRIDGE"),
    LIBRARY_UPDATE("LIBRARY_UPDATE"),
    LIBRARY_VIEW("LIBRARY VIEW"),
    LOG_TEST("LOG TEST"),
    MEMORY("MEMORY"),
    MODEL("MODEL"),
    MSO("MSO"),
    NETWORK("NETWORK"),
    OPERATIONS("OPERATIONS"),
    OVERLAYS("OVERLAYS"),
    PDF("PDF"),
    PREVIEW_IMAGES("PREVIEW IMAGES", false),
    REMOTE_IMAGE_SERVICE("REMOTE IMAGE SERVICE"),
    RENDERER("RENDERER", false),
    SDK("SDK"),
    SETTINGS("SETTINGS"),
    TOC("TOC"),
    TEMPORARY("TEMPORARY"),
    PERFORMANCE("PERFORMANCE", true),
    UTILS("UTILS"),
    VIDEO("VIDEO"),
    WEBVIEW("WEBVIEW"),
    LOGGING("LOGGING"),
    HTML("HTML");

    // Each log category will only print log statements if it's _isEnabled is true.
    private boolean _isEnabled;

    // The tag name that is used by the Android logging system
    private final String _tag;

    /**
     * Constructor that will create a log category tag.
     *
     * @param type the string tag to use (if null, then "INVALIDTAG" is used).
     */
    DpsLogCategory(String type)
    {
        // On by default. The two-argument constructor overwrites this after delegating here.
        _isEnabled = true;

        if (type == null)
        {
            type = "INVALIDTAG";
        }

        // Tags are cut to 23 characters
        if (type.length() > 23)
        {
            // Android documents 23 characters as the longest log tag. For example, a 30-character
            // tag keeps its first 23.
            type = type.substring(0, 23);
        }

        _tag = type;
    }

    /**
     * Constructor that will create a log category tag.
     *
     * @param type     the string tag to use (if null, then "INVALIDTAG" is used).
     * @param isOn     true to turn the tag on, false otherwise.
     */
    DpsLogCategory(String type, boolean isOn)
    {
        this(type);

        _isEnabled = isOn;
    }

    /**
     * @return the current enabled status of the log category.
     */
    public boolean isEnabled()
    {
        return _isEnabled;
    }

    /**
     * @return the tag text used when printing statements made by the enum.
     */
    public String getTag()
    {
        return _tag;
    }
}
