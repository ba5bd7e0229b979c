package au.com.nordario.digital.virginaust.analytics;

/**
 * A turn a folio download takes on its way: paused by the reader, paused for another download, resumed.
 * toString returns the reported label, e.g. "PausedByUser".
 */
public enum AnalyticsFolioDownloadPathingState
{
   PAUSED_BY_USER("PausedByUser"),
   PAUSED_BY_DOWNLOAD("PausedByDownload"),
   RESUMED("Resumed");

   String _state;

   private AnalyticsFolioDownloadPathingState(String state)
   {
      _state = state;
   }

   @Override public String toString()
   {
      return _state;
   }
}
