package au.com.nordario.digital.virginaust;

/**
 * Codes are grouped by range and spaced ten apart within a group. Nothing checks uniqueness, so a
 * new value needs a number not yet used in its group.
 */
public enum ViewerExceptionCode {
	// 1xxx Network exceptions
	NETWORK_UNAVAILABLE(1000),
	// 12xx Internal Error Codes
	UNKNOWN_ERROR(1200),
	INVALID_TICKET(1210),
	// 14xx Service Error Codes
	INVALID_ARGUMENTS(1400),
	NOT_FOUND(1410),
	SERVICE_UNAVAILABLE(1420),
	UNAUTHORIZED(1430),
	INVALID_PURCHASE(1440),
	INVALID_BROKER(1450),
	STORE_DOWN(1460),
	PUBLICATION_CONFIGURATION(1470),
	VERIFICATION_FAILED(1480),
	INVALID_CREDENTIALS(1490),

	// 16xx Service Response Errors
	BAD_RESPONSE(1600),
	UNEXPECTED_CONTENT_TYPE(1610),
	// 18xx Unexpected Service Errors
	INTERNAL_SERVER_ERROR(1800),
	PARSE_ERROR(1810),

	// 20xx Other Download Exceptions
	DOUBLE_COMPLETION(2000),
	INVALID_OPERATION_STATE(2010),

	// 22xx Client Response Errors
	APP_VERSION_NOT_SUPPORTED(2200),
	DOWNLOAD_COMPLETE_NOT_ACCEPTED(2210),
	DOWNLOAD_VERIFICATION_FAILED(2220),
	ENTITLEMENT_VERIFICATION_FAILED(2230),
	NOT_ENOUGH_SPACE_TO_DOWNLOAD(2240),
	SD_FILESYSTEM_ERROR(2250),
	EXTERNAL_STORAGE_ERROR(2260),
	FOLIO_FORMAT_VERSION_NOT_SUPPORTED(2270),
	DOWNLOAD_ARTICLE_ASSETS_FAILED(2280),

	// 24xx Unexpected Client Response Errors
	NO_FREE_DISK_SPACE(2400),
	FULFILLMENT_ERROR(2410),
	ENTITLEMENT_ERROR(2420),

	// 26xx Local Errors
	INTERNAL_FILESYSTEM_EXCEPTION(2600),
	EXTRACTION_EXCEPTION(2610),
	INVALID_MD5(2620),

	PURCHASING_EXCEPTION(2800);

	private final int _code;

	private ViewerExceptionCode(int code) { _code = code; }
	/**
	 * Numeric form of the code, e.g. INVALID_MD5 gives 2620; ViewerException messages show the
	 * name instead.
	 */
	public int getCode() { return _code; }
}
