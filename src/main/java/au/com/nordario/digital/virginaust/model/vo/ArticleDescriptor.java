/*
 * Serializable value object holding one article's metadata: server identity and version, sizes and
 * checksum, page counts, tiles and layout policy for each orientation, display text and media
 * flags, thumbnails, tags and free-form metadata. It has no behaviour, and every field is public
 * and mutable. Every field starts as null, including index, which has no initializer but is a
 * boxed Integer.
 */
package au.com.nordario.digital.virginaust.model.vo;

import au.com.nordario.digital.virginaust.foliomodel.LayoutType;
import au.com.nordario.digital.virginaust.foliomodel.SupportedOrientations;
import au.com.nordario.digital.virginaust.foliomodel.TargetDimension;
import au.com.nordario.digital.virginaust.foliomodel.Tile;
import au.com.nordario.digital.virginaust.utils.Version;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ArticleDescriptor implements Serializable {
    public Integer index;
    public String id = null;
    public String serverId = null;
    /**
     * Boxed so that an unknown server version stays null instead of reading as zero.
     */
    public Integer serverVersion = null;
    public Long downloadSize = null;
    public Long uncompressedSize = null;
    public String md5 = null;
    public String section = null;

    public DownloadPriority downloadPriority = null;
    public Integer portraitPages = null;
    public Integer landscapePages = null;
    public List<Tile> portraitTiles = null;
    public List<Tile> landscapeTiles = null;
    public LayoutType portraitLayoutPolicy = null;
    public SupportedOrientations orientations = null;
    /**
     * Smooth scrolling is tracked separately for each orientation, and null means the value was
     * never set.
     */
    public Boolean isPortraitSmoothscrolling = null;
    public LayoutType landscapeLayoutPolicy = null;
    public Boolean isLandscapeSmoothscrolling = null;

    public String title = null;
    public String description = null;
    public String author = null;
    public String kicker = null;
    public Boolean hasPhoto = null;
    public Boolean hasVideo = null;
    public Boolean hasAudio = null;
    public Boolean hasSlideshow = null;

    public Boolean isAdvertisement = null;
    public Boolean hideFromToc = null;

    public TargetDimension targetDimensions = null;
    public Version formatVersion = null;
    public Version targetViewerVersion = null;

    public String portraitThumbnail = null;
    public String landscapeThumbnail = null;
    public String tocThumbnail = null;

    public Date lastUpdated = null;

    public Boolean alwaysDisplayOverlays = null;
    public Boolean enableZooming = null;

    /**
     * The collections stay null, not empty, until something assigns them, so readers must check
     * for null.
     */
    public ArrayList<String> tags = null;
    public ArrayList<String> intents = null;
    /**
     * Extra key/value pairs, with keys and values both held as plain strings.
     */
    public HashMap<String, String> otherMetadata = null;

    public File root = null;

    public Boolean isTrustedContent = null;
}
