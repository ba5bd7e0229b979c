/*
 * Declares calls to monitor a download, note an archived folio, and clear all but the top queued
 * item.
 */
package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.model.Folio;

public interface DownloadManager
{
   
   public void monitor(BaseFolioDownload<?> download);
   
   public void informOfArchive(Folio folio);
   
   public void clearDownloadQueueExceptTop();
}
