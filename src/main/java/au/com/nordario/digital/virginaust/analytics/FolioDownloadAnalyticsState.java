/*
 * Names whether a folio download is running or paused, printing the label given to each value
 * through toString.
 */
package au.com.nordario.digital.virginaust.analytics;

public enum FolioDownloadAnalyticsState
{
   DOWNLOAD_RUNNING("DownloadRunning"),
   DOWNLOAD_PAUSED("DownloadPaused");

   String _downloadState;

   private FolioDownloadAnalyticsState(String downloadState)
   {
      _downloadState = downloadState;
   }

   @Override public String toString()
   {
      return _downloadState;
   }

}
