/*
 * Serializable value object describing one folio: format and viewer versions, orientation and
 * binding, dates, a root location, the article and section descriptors it holds, store and pricing
 * details, distribution state and entitlement data. It has no behaviour, and every field is public
 * and mutable.
 */
package au.com.nordario.digital.virginaust.model.vo;

import au.com.nordario.digital.virginaust.foliomodel.SupportedOrientations;
import au.com.nordario.digital.virginaust.foliomodel.TargetDimension;
import au.com.nordario.digital.virginaust.model.DistributionState;
import au.com.nordario.digital.virginaust.utils.Version;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FolioDescriptor implements Serializable {
    /**
     * Has no explicit initializer, but as a Long it still starts as null.
     */
    public Long downloadSize;
    /**
     * A primitive, so it defaults to false and can't be left unset, unlike the boxed flags.
     */
    public boolean updateOnly = false;

    public String id = null;
    public Version formatVersion = null;
    public Version targetViewerVersion = null;
    public SupportedOrientations orientation = null;
    public Boolean isRightBinding = null;

    public TargetDimension targetDimensions = null;
    public Date date = null;

    public Date lastUpdated = null;

    public File root = null;
    /**
     * The two lists start empty, not null, so callers can add to them without a null check.
     */
    public List<ArticleDescriptor> articleDescriptors = new ArrayList<>();
    public List<SectionDescriptor> sectionDescriptors = new ArrayList<>();

    public String magazineTitle = null;
    public String folioNumber = null;
    public String description = null;
    public String storeDescription = null;

    public String issueTitle = null;

    public String subpath = null;
    public String filter = null;
    public Date coverDate = null;
    public String productId = null;
    public Boolean isFree = null;
    public Integer serverVersion = null;
    public Boolean hasSections = null;
    
    public DistributionState distributionState = null;
    
    public Integer landscapePreviewVersion = null;
    public Integer portraitPreviewVersion = null;
    
    public String issueId = null;
    
    public String price = null;
    /**
     * Price values stay as strings, including the amount in micros, so nothing here parses a
     * number.
     */
    public String priceAmountMicros = null;
    public String priceCurrencyCode = null;

    public String entitlementType = null;
    public String subscriberId = null;
    public String subscriberType = null;
}
