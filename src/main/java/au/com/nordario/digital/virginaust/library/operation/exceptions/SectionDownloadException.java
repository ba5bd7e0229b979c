/*
 * Combines the failures of several part downloads into one section failure. The constructor
 * derives a single error code from the list through getDominantCauseError, which classifies each
 * throwable with getErrorCodeFromThrowable and then applies filesystem, majority and joint-count
 * rules. With exactly one failure that failure becomes the cause; with more, the stack-trace
 * methods print every one after the main trace. The resulting code then selects the user-facing
 * string.
 */
package au.com.nordario.digital.virginaust.library.operation.exceptions;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.ViewerException;
import au.com.nordario.digital.virginaust.ViewerExceptionCode;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SectionDownloadException extends ViewerException {

	private static final long	serialVersionUID	= 1L;
	private final List<Throwable> _throwables;

	public SectionDownloadException(String message, List<Throwable> throwables) {
		// throwables must not be null: getDominantCauseError accepts null, but size() is then
		// called on the list in the same argument list.
		super(getDominantCauseError(throwables), message, throwables.size()==1? throwables.iterator().next() : null);
		_throwables = throwables;
	}

	@Override
	public void printStackTrace(PrintStream s) {
		super.printStackTrace(s);
		// A lone failure is already printed as the cause, so the list is printed only when there
		// are two or more, each after a tab and "Suppressed: ".
		if (_throwables.size() > 1) {
			for (Throwable throwable : _throwables) {
				s.append("\tSuppressed: ");
				throwable.printStackTrace(s);
			}
		}
	}

	@Override
	public void printStackTrace(PrintWriter s) {
		super.printStackTrace(s);
		if (_throwables.size() > 1) {
			for (Throwable throwable : _throwables) {
				s.append("\tSuppressed: ");
				throwable.printStackTrace(s);
			}
		}
	}

	public String getUserFacingErrorMessage() {
		String str = null;
		switch (getErrorCode()) {
		case NETWORK_UNAVAILABLE:
			str = MainApplication.getResourceString(R.string.download_error_network_unavailable);
			break;
		case INVALID_MD5:
			str = MainApplication.getResourceString(R.string.download_error_invalid_md5);
			break;
		case SD_FILESYSTEM_ERROR:
			// SD_FILESYSTEM_ERROR shows the external storage string, not an SD-specific one.
			str = MainApplication.getResourceString(R.string.download_error_external_storage_error);
			break;
		case NO_FREE_DISK_SPACE:
			str = MainApplication.getResourceString(R.string.download_error_not_enough_space);
			break;
		case FULFILLMENT_ERROR:
			str = MainApplication.getResourceString(R.string.download_error_download_verification_failed);
			break;
		case ENTITLEMENT_ERROR:
			str = MainApplication.getResourceString(R.string.download_error_entitlement_verification_failed);
			break;
		// Any code not listed, including UNKNOWN_ERROR, falls back to the download verification
		// text.
		default:
			str = MainApplication.getResourceString(R.string.download_error_download_verification_failed);
			break;
		}
		return str;
	}

	/**
	 * DistributionException counts as a fulfillment error. For PartDownloadException, three
	 * filesystem-related codes collapse to SD_FILESYSTEM_ERROR while network and MD5 codes are
	 * kept. Every other throwable or code becomes UNKNOWN_ERROR.
	 */
	private static ViewerExceptionCode getErrorCodeFromThrowable(Throwable throwable){
		ViewerExceptionCode toReturn = ViewerExceptionCode.UNKNOWN_ERROR;
		if(throwable instanceof DistributionException){
			toReturn = ViewerExceptionCode.FULFILLMENT_ERROR;
		} else if(throwable instanceof PartDownloadException){
			PartDownloadException downloadException = (PartDownloadException) throwable;
			switch (downloadException.getErrorCode()) {
			case NETWORK_UNAVAILABLE:
				toReturn = ViewerExceptionCode.NETWORK_UNAVAILABLE;
				break;
			case INVALID_MD5:
				toReturn = ViewerExceptionCode.INVALID_MD5;
				break;
			case SD_FILESYSTEM_ERROR:
			case INTERNAL_FILESYSTEM_EXCEPTION:
			case EXTRACTION_EXCEPTION:
				toReturn = ViewerExceptionCode.SD_FILESYSTEM_ERROR;
				break;
			default:
				toReturn = ViewerExceptionCode.UNKNOWN_ERROR;
			}
		}
		return toReturn;
	}

	public static ViewerExceptionCode getDominantCauseError(List<Throwable> throwables) {
		ViewerExceptionCode toReturn = ViewerExceptionCode.UNKNOWN_ERROR;
		if (throwables == null || throwables.size() == 0) {
			// no throwables no dominate cause...
			toReturn = ViewerExceptionCode.UNKNOWN_ERROR;
		} else if (throwables.size() == 1) {
			// only one throwable so again return it's specific error code 
			toReturn = getErrorCodeFromThrowable(throwables.get(0));
		} else {
			int totalTasks = throwables.size();
			Collection<ViewerExceptionCode> codes = new ArrayList<ViewerExceptionCode>();
			for (Throwable throwable : throwables) {
				// The scan stops at the first filesystem failure, so later throwables are never
				// classified.
				if(getErrorCodeFromThrowable(throwable) == ViewerExceptionCode.SD_FILESYSTEM_ERROR){
					// a filesystem error on any part dominates all other causes
					return ViewerExceptionCode.SD_FILESYSTEM_ERROR;
				}
				codes.add(getErrorCodeFromThrowable(throwable));
			}
			
			int networkUnavailableCount = 0;
			int fulfillmentFailureCount = 0;
			int unknownErrorCount = 0;

			for (ViewerExceptionCode exceptionCode : codes) {
				// INVALID_MD5 has no counter of its own and is tallied as unknown, so it is
				// returned only when it is the single failure.
				switch (exceptionCode) {
				case NETWORK_UNAVAILABLE:
					networkUnavailableCount++;
					break;
				case FULFILLMENT_ERROR:
					fulfillmentFailureCount++;
					break;
				case UNKNOWN_ERROR:
					unknownErrorCount++;
					break;
				default:
					unknownErrorCount++;
					break;
				}
			}
			// A count wins outright only when it is strictly above half the total, rounded down:
			// with 5 failures that needs 3. The joint rule then needs the network and fulfillment
			// counts each at least ceil(5/3) = 2, so 2 network, 2 fulfillment and 1 unknown yield
			// NETWORK_UNAVAILABLE.
			int majorityFailureCount = (int) Math.floor(totalTasks/2.0d); //round down
			int jointFailureCount = (int) Math.ceil(totalTasks/3.0d); // round up
			if(networkUnavailableCount > majorityFailureCount){
				toReturn = ViewerExceptionCode.NETWORK_UNAVAILABLE;
			} else if(unknownErrorCount > majorityFailureCount){
				toReturn = ViewerExceptionCode.UNKNOWN_ERROR;
			} else if(fulfillmentFailureCount > majorityFailureCount){
				toReturn = ViewerExceptionCode.FULFILLMENT_ERROR;
			} else if((networkUnavailableCount >= jointFailureCount)	&& (fulfillmentFailureCount >= jointFailureCount)){
				toReturn = ViewerExceptionCode.NETWORK_UNAVAILABLE;
			} else {
				// well lets take a wild (yet educated) guess...
				toReturn = ViewerExceptionCode.UNKNOWN_ERROR;
			}
		}
		return toReturn;
	}
}
