/*
 * Holds four byte counters for a download: total, downloaded, validated and extracted. The
 * constructor sets only the total, a protected setter sets the downloaded count, and validated and
 * extracted change only when override copies values into another instance. equals and hashCode use
 * all four counters, so instances of the same class are equal when every counter matches.
 */
package au.com.nordario.digital.virginaust.library.operation;

public class DownloadProgress
{
   private long _totalBytes = 0;
   private long _bytesDownloaded = 0;
   private long _bytesValidated = 0;
   private long _bytesExtracted = 0;
   
   public DownloadProgress(long totalBytes)
   {
      _totalBytes = totalBytes;
   }
   
   protected void setBytesDownloaded(long bytesDownloaded)
   {
      _bytesDownloaded = bytesDownloaded;
   }
   
   public long getTotalBytes()
   {
      return _totalBytes;
   }
   
   public long getBytesDownloaded()
   {
      return _bytesDownloaded;
   }
   
   public long getBytesValidated()
   {
      return _bytesValidated;
   }
   
   public long getBytesExtracted()
   {
      return _bytesExtracted;
   }
   
   @Override
   public int hashCode()
   {
      final int prime = 31;
      int result = 1;
      // Each long is folded into an int by XOR of its high and low 32 bits before the usual
      // multiply-by-31 mix.
      result = prime * result + (int)(_bytesDownloaded ^ (_bytesDownloaded >>> 32));
      result = prime * result + (int)(_bytesExtracted ^ (_bytesExtracted >>> 32));
      result = prime * result + (int)(_bytesValidated ^ (_bytesValidated >>> 32));
      result = prime * result + (int)(_totalBytes ^ (_totalBytes >>> 32));
      return result;
   }
   
   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
      {
         return true;
      }
      if (obj == null)
      {
         return false;
      }
      // The class must match exactly, so a subclass instance never equals a plain
      // DownloadProgress.
      if (getClass() != obj.getClass())
      {
         return false;
      }
      DownloadProgress other = (DownloadProgress)obj;
      if (_bytesDownloaded != other._bytesDownloaded)
      {
         return false;
      }
      if (_bytesExtracted != other._bytesExtracted)
      {
         return false;
      }
      if (_bytesValidated != other._bytesValidated)
      {
         return false;
      }
      if (_totalBytes != other._totalBytes)
      {
         return false;
      }
      return true;
   }
   
   /**
    * Writes into the given target, taking each non-null argument and this object's value
    * otherwise. Example: override(p, null, 500L, null, null) gives p this total, 500 downloaded,
    * and this object's extracted and validated counts.
    */
   protected void override(DownloadProgress override, Long totalBytes, Long bytesDownloaded, Long bytesExtracted,
                           Long bytesValidated)
   {
      override._totalBytes = (totalBytes != null) ? totalBytes : _totalBytes;
      override._bytesDownloaded = (bytesDownloaded != null) ? bytesDownloaded : _bytesDownloaded;
      override._bytesValidated = (bytesValidated != null) ? bytesValidated : _bytesValidated;
      override._bytesExtracted = (bytesExtracted != null) ? bytesExtracted : _bytesExtracted;
   }
   
}
