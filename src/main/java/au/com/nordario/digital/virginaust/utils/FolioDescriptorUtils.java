package au.com.nordario.digital.virginaust.utils;

import au.com.nordario.digital.virginaust.foliomodel.SupportedOrientations;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.model.Folio;
import au.com.nordario.digital.virginaust.model.vo.ArticleDescriptor;
import au.com.nordario.digital.virginaust.model.vo.FolioDescriptor;

import com.google.common.base.Strings;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Utility methods for FolioDescriptors
 */
@Singleton
public class FolioDescriptorUtils {
    @Inject
    LibraryModel _libraryModel;

    /**
     * Injectable constructor
     */
    @Inject
    public FolioDescriptorUtils() {
    }

    /**
     * Determine the orientations supported by all articles of a FolioDescriptor.
     * @param folioDescriptor the FolioDescriptor to evaluate.
     * @return the lowest common supported orientation, or null if there are no articles.
     */
    public SupportedOrientations evaluateSupportedOrientations(final FolioDescriptor folioDescriptor) {
        SupportedOrientations lowestCommonSupportedOrientation = null;
        if (!folioDescriptor.articleDescriptors.isEmpty()) {
            // Seeded from the first article, whose orientations may be null. Articles with null
            // orientations are skipped in the loop.
            lowestCommonSupportedOrientation = folioDescriptor.articleDescriptors.get(0).orientations;
            for (final ArticleDescriptor articleDesc : folioDescriptor.articleDescriptors) {
                if (articleDesc.orientations != null) {
                    lowestCommonSupportedOrientation = SupportedOrientations.lowestCommonSupportedOrientation(lowestCommonSupportedOrientation, articleDesc.orientations);
                    // Stops at NONE without combining the remaining articles.
                    if (lowestCommonSupportedOrientation == SupportedOrientations.NONE) {
                        break;
                    }
                }
            }
        }
        
        return lowestCommonSupportedOrientation;
    }

    /**
     * Determine if the folio corresponding to a folio descriptor is currently viewable.
     * @param folioDescriptor The folio to test.
     * @return true if the folio can be viewed, false if it is not in the library model or is not yet viewable.
     */
    public boolean isViewable(final FolioDescriptor folioDescriptor) {
        // A folio missing from the library model counts as not viewable.
        Folio folio = _libraryModel.getFolios().get(folioDescriptor.id);
        return folio == null ? false : folio.isViewable();
    }
    
    
    /**
     * Determine if a given folio descriptor is for a DPS MagStage folio or not.
     * @param folioDescriptor The folio in question
     * @return true if it is a DPS MagStage folio
     */
    public boolean isStage(final FolioDescriptor folioDescriptor) {
        // Both a null and an empty subpath mean not a stage folio.
        return !Strings.isNullOrEmpty(folioDescriptor.subpath);
    }
}
