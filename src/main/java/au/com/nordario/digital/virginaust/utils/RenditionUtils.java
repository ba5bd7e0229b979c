/*
 * Picks, for each issue, the one folio rendition that best suits this device's display.
 * filterFolioByRenditions groups descriptors by issue ID, with stage renditions also grouped by
 * subpath. It settles each group by viewability, then by compareFolioRenditions, then by date.
 * compareFolioRenditions ranks a pair with three helpers in turn: exact matches from
 * matchDisplaySpace, then display coverage from largerThanDisplaySpace with pixel count as a
 * fallback, then uncovered area from getFolioLetterBoxArea. Each helper treats a null supported
 * orientation as supporting both.
 */
package au.com.nordario.digital.virginaust.utils;

import au.com.nordario.digital.virginaust.foliomodel.Dimension;
import au.com.nordario.digital.virginaust.foliomodel.SupportedOrientations;
import au.com.nordario.digital.virginaust.foliomodel.TargetDimension;
import au.com.nordario.digital.virginaust.library.model.LibraryModel;
import au.com.nordario.digital.virginaust.model.Orientation;
import au.com.nordario.digital.virginaust.model.vo.FolioDescriptor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Collaborators arrive by field injection after the empty constructor runs. On an instance made
 * with plain new, every method except getFolioPixelCount fails on a null field.
 */
@Singleton
public class RenditionUtils
{
	//
	// Fields
	//

	@Inject
	DeviceUtils _deviceUtils;

	@Inject
	@SuppressWarnings("unused")
	LibraryModel _libraryModel;

	@Inject
	FolioDescriptorUtils _folioDescriptorUtils;

	@Inject
	public RenditionUtils()
	{
	}

	//
	// Methods
	//

	public List<FolioDescriptor> filterFolioByRenditions(List<FolioDescriptor> renditions)
	{
		// Maps each key to the best rendition seen so far for it.
		final Map<String, FolioDescriptor> renditionToDescriptorMap = new HashMap<String, FolioDescriptor>();
		// The display sizes and default orientation are read once, before the loop, and reused in
		// every comparison.
		final Dimension portraitDisplaySpace = _deviceUtils.getPortraitDisplaySpace();
		final Dimension landscapeDisplaySpace = _deviceUtils.getLandscapeDisplaySpace();
		final Orientation defaultOrientation = _deviceUtils.getDefaultOrientation();

		for (FolioDescriptor currentRendition : renditions)
		{
			String issueId = currentRendition.issueId;

			// Stage renditions are keyed separately by their subpath
			if (_folioDescriptorUtils.isStage(currentRendition))
				issueId += "_" + currentRendition.subpath;

			// Get the existing rendition
			FolioDescriptor existingDescriptor = renditionToDescriptorMap.get(issueId);
			// The first rendition seen for a key is stored as is. A stored rendition that is
			// viewable is never replaced, since only the non-viewable branch below overwrites an
			// entry.
			if (existingDescriptor == null)
				renditionToDescriptorMap.put(issueId, currentRendition);
			else if (!_folioDescriptorUtils.isViewable(existingDescriptor))
			{
				// If the rendition we are processing is READABLE, and the cache one is
				// not - then choose it
				if (_folioDescriptorUtils.isViewable(currentRendition))
					renditionToDescriptorMap.put(issueId, currentRendition);
				else
				{
					// If there is more than one issue, choose the one that fits
					// best
					// on the screen.
					final int sizeCompare = compareFolioRenditions(currentRendition, existingDescriptor,
					    portraitDisplaySpace, landscapeDisplaySpace, defaultOrientation);
					// A positive result means the current rendition fits the display better than
					// the stored one. A zero or negative result keeps the stored one unless the
					// date tie-break applies.
					if (sizeCompare > 0)
					{
						renditionToDescriptorMap.put(issueId, currentRendition);
					}
					else if (sizeCompare == 0)
					{
						// If both issues fit the same, then pick one with the earliest
						// publish date.
						Date currentCreatedDate = currentRendition.date;
						// A tie goes to the earlier date. A current rendition with a null date
						// never wins a tie, while one with a date beats a stored one without.
						Date existingCreatedDate = existingDescriptor.date;

						if ((currentCreatedDate != null && existingCreatedDate == null)
						    || (currentCreatedDate != null && existingCreatedDate != null && currentCreatedDate
						        .before(existingCreatedDate)))
							renditionToDescriptorMap.put(issueId, currentRendition);
					}
				}
			}
		}

		// The order follows HashMap iteration, not input order. An empty input gives an empty
		// list.
		return new ArrayList<FolioDescriptor>(renditionToDescriptorMap.values());
	}

	/**
	 * Area of the target dimensions: for example, 1536 x 2048 gives 3145728. It is used only when
	 * neither rendition covers the display in any orientation.
	 */
	protected Integer getFolioPixelCount(FolioDescriptor folioDescriptor)
	{
		final TargetDimension dimension = folioDescriptor.targetDimensions;
		return dimension.narrowDimension * dimension.wideDimension;
	}

	/**
	 * Returns 1 for each orientation in which the folio is at least as large as the display in
	 * both dimensions, else 0. Unsupported orientations stay 0. Example: narrow 1536 and wide 2048
	 * against a 768 x 1024 portrait display gives PORTRAIT 1.
	 */
	protected Map<Orientation, Integer> largerThanDisplaySpace(FolioDescriptor folioDescriptor,
	    Dimension portraitDisplaySpace, Dimension landscapeDisplaySpace)
	{
		final Map<Orientation, Integer> matchResults = new HashMap<Orientation, Integer>();
		matchResults.put(Orientation.LANDSCAPE, 0);
		matchResults.put(Orientation.PORTRAIT, 0);

		final SupportedOrientations supportedOrientation = _folioDescriptorUtils
		    .evaluateSupportedOrientations(folioDescriptor);
		final TargetDimension targetDimension = folioDescriptor.targetDimensions;

		// portrait first
		if (supportedOrientation == null || supportedOrientation == SupportedOrientations.BOTH
		    || supportedOrientation == SupportedOrientations.PORTRAIT_ONLY)
		{
			// In portrait, the narrow side lines up with the display width and the wide side with
			// its height.
			final boolean isPortraitBigger = targetDimension.narrowDimension >= portraitDisplaySpace.width
			    && targetDimension.wideDimension >= portraitDisplaySpace.height;

			if (isPortraitBigger)
				matchResults.put(Orientation.PORTRAIT, 1);
		}

		// landscape
		if (supportedOrientation == null || supportedOrientation == SupportedOrientations.BOTH
		    || supportedOrientation == SupportedOrientations.LANDSCAPE_ONLY)
		{
			// In landscape the axes swap: the narrow side is checked against the display height
			// and the wide side against its width.
			final boolean isLandscapeBigger = targetDimension.narrowDimension >= landscapeDisplaySpace.height
			    && targetDimension.wideDimension >= landscapeDisplaySpace.width;

			if (isLandscapeBigger)
				matchResults.put(Orientation.LANDSCAPE, 1);
		}

		return matchResults;
	}

	/**
	 * Computes, per orientation, the display area left uncovered when the folio is scaled to fit
	 * inside the display at its own aspect ratio. Unsupported orientations keep Integer.MAX_VALUE,
	 * so they rank worst in compareFolioRenditions.
	 */
	protected Map<Orientation, Integer> getFolioLetterBoxArea(FolioDescriptor folioDescriptor,
	    Dimension portraitDisplaySpace, Dimension landscapeDisplaySpace)
	{
		final Map<Orientation, Integer> letterBoxResults = new HashMap<Orientation, Integer>();
		letterBoxResults.put(Orientation.LANDSCAPE, Integer.MAX_VALUE);
		letterBoxResults.put(Orientation.PORTRAIT, Integer.MAX_VALUE);

		final SupportedOrientations supportedOrientation = _folioDescriptorUtils
		    .evaluateSupportedOrientations(folioDescriptor);
		final TargetDimension targetDimension = folioDescriptor.targetDimensions;

		// portrait first
		if (supportedOrientation == null || supportedOrientation == SupportedOrientations.BOTH
		    || supportedOrientation == SupportedOrientations.PORTRAIT_ONLY)
		{
			// The folio is first scaled to the display height. If the resulting width exceeds the
			// display width, the folio is width-bound and the bars fall top and bottom. Example:
			// folio 1536 x 2048 on an 800 x 1280 display gives scaled width 960, which is over
			// 800. The scaled height is then 1066, leaving 800 * (1280 - 1066) = 171200.
			final int scaledWidth = (int)((float)targetDimension.narrowDimension * (float)portraitDisplaySpace.height / (float)targetDimension.wideDimension);

			int letterBoxArea;
			if (scaledWidth > portraitDisplaySpace.width)
			{
				final int scaledHeight = (int)((float)targetDimension.wideDimension * (float)portraitDisplaySpace.width / (float)targetDimension.narrowDimension);
				letterBoxArea = portraitDisplaySpace.width
				    * (portraitDisplaySpace.height - scaledHeight);
			}
			else
			{
				// In the height-bound case the bars fall at the sides. For example, the same folio
				// on a 1600 x 1920 display scales to width 1440, leaving 1920 * 160 = 307200.
				letterBoxArea = portraitDisplaySpace.height * (portraitDisplaySpace.width - scaledWidth);
			}
			letterBoxResults.put(Orientation.PORTRAIT, letterBoxArea);
		}

		// landscape
		if (supportedOrientation == null || supportedOrientation == SupportedOrientations.BOTH
		    || supportedOrientation == SupportedOrientations.LANDSCAPE_ONLY)
		{
			// This is the same fit test in landscape, where the wide side runs along the display
			// width.
			final int scaledWidth = (int)((float)targetDimension.wideDimension * (float)landscapeDisplaySpace.height / (float)targetDimension.narrowDimension);

			int letterBoxArea;
			if (scaledWidth > landscapeDisplaySpace.width)
			{
				final int scaledHeight = (int)((float)targetDimension.narrowDimension * (float)landscapeDisplaySpace.width / (float)targetDimension.wideDimension);
				letterBoxArea = landscapeDisplaySpace.width
				    * (landscapeDisplaySpace.height - scaledHeight);
			}
			else
			{
				letterBoxArea = landscapeDisplaySpace.height * (landscapeDisplaySpace.width - scaledWidth);
			}
			letterBoxResults.put(Orientation.LANDSCAPE, letterBoxArea);
		}

		return letterBoxResults;
	}

	/**
	 * Scores an exact pixel match per orientation. The score is 2 when the folio equals the
	 * display in the given orientation, 1 when it matches only in the other orientation, and 0
	 * otherwise, including for unsupported orientations.
	 */
	protected Map<Orientation, Integer> matchDisplaySpace(FolioDescriptor folioDescriptor,
	    Dimension portraitDisplaySpace, Dimension landscapeDisplaySpace, Orientation displayOrientation)
	{
		final Map<Orientation, Integer> matchResults = new HashMap<Orientation, Integer>();
		matchResults.put(Orientation.LANDSCAPE, 0);
		matchResults.put(Orientation.PORTRAIT, 0);

		final SupportedOrientations supportedOrientation = _folioDescriptorUtils
		    .evaluateSupportedOrientations(folioDescriptor);
		final TargetDimension targetDimension = folioDescriptor.targetDimensions;

		// portrait first
		if (supportedOrientation == null || supportedOrientation == SupportedOrientations.BOTH
		    || supportedOrientation == SupportedOrientations.PORTRAIT_ONLY)
		{
			final boolean isMatch = targetDimension.narrowDimension == portraitDisplaySpace.width
			    && targetDimension.wideDimension == portraitDisplaySpace.height;

			if (isMatch)
				matchResults
				    .put(Orientation.PORTRAIT, displayOrientation == Orientation.PORTRAIT ? 2 : 1);
		}

		// landscape
		if (supportedOrientation == null || supportedOrientation == SupportedOrientations.BOTH
		    || supportedOrientation == SupportedOrientations.LANDSCAPE_ONLY)
		{
			final boolean isMatch = targetDimension.narrowDimension == landscapeDisplaySpace.height
			    && targetDimension.wideDimension == landscapeDisplaySpace.width;

			if (isMatch)
				matchResults.put(Orientation.LANDSCAPE,
				    displayOrientation == Orientation.LANDSCAPE ? 2 : 1);
		}

		return matchResults;
	}

	/**
	 * Returns a positive value when the new descriptor suits the display better than the cached
	 * one, a negative value when worse, and zero on a tie.
	 */
	protected int compareFolioRenditions(FolioDescriptor newFolioDescriptor,
	    FolioDescriptor cachedFolioDescriptor, Dimension portraitDisplaySpace,
	    Dimension landscapeDisplaySpace, Orientation orientation)
	{
		int comparison = 0;
		// Check whether either Folio is an exact match for device display space (ie.
		// portrait or landscape resolution).
		// If not, prefer the Folio that is bigger than display space, falling back to
		// the pixel count when that doesn't decide.
		// If both are bigger, check how much black space (if any) will remain when viewing
		// an issue on the device, and select the Folio that leaves the least letterbox area.
		final Map<Orientation, Integer> newFolioDescriptorSpace = matchDisplaySpace(newFolioDescriptor,
		    portraitDisplaySpace, landscapeDisplaySpace, orientation);
		final Integer newFolioDescriptorSamePortraitSpace = newFolioDescriptorSpace
		    .get(Orientation.PORTRAIT);
		final Integer newFolioDescriptorSameLandscapeSpace = newFolioDescriptorSpace
		    .get(Orientation.LANDSCAPE);
		final Integer newFolioDescriptorSameSpace = newFolioDescriptorSamePortraitSpace
		    + newFolioDescriptorSameLandscapeSpace;
		final Map<Orientation, Integer> cachedFolioDescriptorSpace = matchDisplaySpace(
		    cachedFolioDescriptor, portraitDisplaySpace, landscapeDisplaySpace, orientation);
		final Integer cachedFolioDescriptorSamePortraitSpace = cachedFolioDescriptorSpace
		    .get(Orientation.PORTRAIT);
		final Integer cachedFolioDescriptorSameLandscapeSpace = cachedFolioDescriptorSpace
		    .get(Orientation.LANDSCAPE);
		final Integer cachedFolioDescriptorSameSpace = cachedFolioDescriptorSamePortraitSpace
		    + cachedFolioDescriptorSameLandscapeSpace;
		// Any exact match decides the result, and the higher summed score wins. So a folio
		// matching in the current orientation (score 2) beats one matching only the other (score
		// 1).
		if (newFolioDescriptorSameSpace > 0 || cachedFolioDescriptorSameSpace > 0)
		{
			comparison = newFolioDescriptorSameSpace.compareTo(cachedFolioDescriptorSameSpace);
		}
		else
		{
			final Map<Orientation, Integer> newFolioDescriptorBiggerSpace = largerThanDisplaySpace(
			    newFolioDescriptor, portraitDisplaySpace, landscapeDisplaySpace);
			final Integer newFolioDescriptorBiggerPortraitSpace = newFolioDescriptorBiggerSpace
			    .get(Orientation.PORTRAIT);
			final Integer newFolioDescriptorBiggerLandscapeSpace = newFolioDescriptorBiggerSpace
			    .get(Orientation.LANDSCAPE);
			final Integer newFolioDescriptorBiggerSpaceTotal = newFolioDescriptorBiggerPortraitSpace
			    + newFolioDescriptorBiggerLandscapeSpace;
			final Map<Orientation, Integer> cachedFolioDescriptorBiggerSpace = largerThanDisplaySpace(
			    cachedFolioDescriptor, portraitDisplaySpace, landscapeDisplaySpace);
			final Integer cachedFolioDescriptorBiggerPortraitSpace = cachedFolioDescriptorBiggerSpace
			    .get(Orientation.PORTRAIT);
			final Integer cachedFolioDescriptorBiggerLandscapeSpace = cachedFolioDescriptorBiggerSpace
			    .get(Orientation.LANDSCAPE);
			final Integer cachedFolioDescriptorBiggerSpaceTotal = cachedFolioDescriptorBiggerPortraitSpace
			    + cachedFolioDescriptorBiggerLandscapeSpace;
			// The product is zero when at least one rendition covers the display in no
			// orientation. Then the one covering more wins, and if neither covers any, the larger
			// pixel count wins.
			if (newFolioDescriptorBiggerSpaceTotal * cachedFolioDescriptorBiggerSpaceTotal == 0)
			{
				if (newFolioDescriptorBiggerSpaceTotal != cachedFolioDescriptorBiggerSpaceTotal)
				{
					comparison = newFolioDescriptorBiggerSpaceTotal
					    .compareTo(cachedFolioDescriptorBiggerSpaceTotal);
				}
				else
				{
					final Integer newFolioDescriptorPixelCount = getFolioPixelCount(newFolioDescriptor);
					final Integer cachedFolioDescriptorPixelCount = getFolioPixelCount(cachedFolioDescriptor);
					comparison = newFolioDescriptorPixelCount.compareTo(cachedFolioDescriptorPixelCount);
				}
			}
			else
			{
				// Both renditions cover the display somewhere, so the smaller uncovered area in
				// the given orientation wins. The comparison is negated because a smaller area is
				// better.
				final Map<Orientation, Integer> newFolioDescriptorLetterBoxArea = getFolioLetterBoxArea(
				    newFolioDescriptor, portraitDisplaySpace, landscapeDisplaySpace);
				final Integer newFolioDescriptorCurrentLetterBoxArea = newFolioDescriptorLetterBoxArea
				    .get(orientation);
				final Map<Orientation, Integer> cachedFolioDescriptorLetterBoxArea = getFolioLetterBoxArea(
				    cachedFolioDescriptor, portraitDisplaySpace, landscapeDisplaySpace);
				final Integer cachedFolioDescriptorCurrentLetterBoxArea = cachedFolioDescriptorLetterBoxArea
				    .get(orientation);
				comparison = -newFolioDescriptorCurrentLetterBoxArea
				    .compareTo(cachedFolioDescriptorCurrentLetterBoxArea);
				// If still tied, the opposite orientation's uncovered area breaks the tie the same
				// way.
				if (comparison == 0)
				{
					Orientation opposite = orientation == Orientation.PORTRAIT ? Orientation.LANDSCAPE
					    : Orientation.PORTRAIT;
					Integer newFolioDescriptorOppositeLetterBoxArea = newFolioDescriptorLetterBoxArea
					    .get(opposite);
					Integer cachedFolioDescriptorOppositeLetterBoxArea = cachedFolioDescriptorLetterBoxArea
					    .get(opposite);
					comparison = -newFolioDescriptorOppositeLetterBoxArea
					    .compareTo(cachedFolioDescriptorOppositeLetterBoxArea);
				}
			}
		}
		return comparison;
	}
}
