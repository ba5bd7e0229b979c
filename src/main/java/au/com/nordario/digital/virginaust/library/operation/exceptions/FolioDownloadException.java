/*
 * Folio download failure with a caller-chosen code and message, whose user-facing text is picked
 * per error code from string resources.
 */
package au.com.nordario.digital.virginaust.library.operation.exceptions;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.R;
import au.com.nordario.digital.virginaust.ViewerException;
import au.com.nordario.digital.virginaust.ViewerExceptionCode;

public class FolioDownloadException extends ViewerException {

	private static final long	serialVersionUID	= 1L;

	/**
	 * The message goes unchanged to ViewerException; the text shown to users comes from
	 * getUserFacingErrorMessage instead.
	 */
	public FolioDownloadException(ViewerExceptionCode code, String message) {
		super(code, message);
	}

	@Override
	public String getUserFacingErrorMessage() {
		// str stays null for any code outside the seven cases below, so callers can receive null
		// and must cope with it.
		String str = null;
		switch (getErrorCode()) {
		case APP_VERSION_NOT_SUPPORTED:
			str = MainApplication.getResourceString(R.string.error_folio_download_app_version_not_supported);
			break;
		case DOWNLOAD_VERIFICATION_FAILED:
			str = MainApplication.getResourceString(R.string.download_error_download_verification_failed);
			break;
		case ENTITLEMENT_VERIFICATION_FAILED:
			str = MainApplication.getResourceString(R.string.download_error_entitlement_verification_failed);
			break;
		case NOT_ENOUGH_SPACE_TO_DOWNLOAD:
			str = MainApplication.getResourceString(R.string.download_error_not_enough_space);
			break;
		// SD_FILESYSTEM_ERROR and EXTERNAL_STORAGE_ERROR map to separate strings here, unlike
		// SectionDownloadException, which shows the external storage string for
		// SD_FILESYSTEM_ERROR.
		case SD_FILESYSTEM_ERROR:
			str = MainApplication.getResourceString(R.string.download_error_sd_filesystem_error);
			break;
		case EXTERNAL_STORAGE_ERROR:
			str = MainApplication.getResourceString(R.string.download_error_external_storage_error);
			break;
		case FOLIO_FORMAT_VERSION_NOT_SUPPORTED:
			str = MainApplication.getResourceString(R.string.download_error_folio_format_version_not_supported);
			break;
		}
		return str;
	}

}
