package au.com.nordario.digital.virginaust.analytics;

/**
 * Why a folio download failed. toString returns the reported label, e.g. "NetworkError".
 */
public enum AnalyticsFolioDownloadErrorType
{
   NETWORK_ERROR("NetworkError"),
   FULFILLMENT_ERROR("FulfillmentError"),
   DISK_ERROR("DiskError"),
   VIEWER_ERROR("ViewerError");

   String _errorType;

   private AnalyticsFolioDownloadErrorType(String errorType)
   {
      _errorType = errorType;
   }

   @Override public String toString()
   {
      return _errorType;
   }
}
