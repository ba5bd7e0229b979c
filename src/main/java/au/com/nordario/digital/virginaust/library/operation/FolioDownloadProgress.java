/*
 * Download progress that adds a phase State and a requested byte count to DownloadProgress. New
 * progress values are made by cloneForUpdate, which copies this object into a fresh one and
 * replaces only the fields given as non-null arguments.
 */
package au.com.nordario.digital.virginaust.library.operation;

public class FolioDownloadProgress extends DownloadProgress {

	private State _state = State.QUOTA_PENDING;
	private long _totalRequestedBytes = 0;
	
	public FolioDownloadProgress(long totalBytes) {
		super(totalBytes);
	}
	
	public State getState(){
		return _state;
	}
	
	public long getTotalRequestedBytes(){
		return _totalRequestedBytes;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((_state == null) ? 0 : _state.hashCode());
		// Folds the 64-bit count into an int by XOR of its two halves; 2^32 + 5 gives (2^32 + 5) ^
		// 1 = 2^32 + 4, which casts to 4.
		result = prime * result + (int) (_totalRequestedBytes ^ (_totalRequestedBytes >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj){
			return true;
		}
		if (!super.equals(obj)){
			return false;
		}
		if (getClass() != obj.getClass()){
			return false;
		}
		FolioDownloadProgress other = (FolioDownloadProgress) obj;
		if (_state != other._state){
			return false;
		}
		if (_totalRequestedBytes != other._totalRequestedBytes){
			return false;
		}
		return true;
	}
	
	//************ PROGRESS UPDATE FACTORY METHODS *******************//
	public FolioDownloadProgress cloneForUpdate(Long totalBytes, Long totalRequestedBytes, Long bytesDownloaded, Long bytesExtracted, Long bytesValidated, State state){
		FolioDownloadProgress newProgress = new FolioDownloadProgress(totalBytes != null ? totalBytes : getTotalBytes());
		super.override(newProgress, totalBytes, bytesDownloaded, bytesExtracted, bytesValidated);
		this.override(newProgress, totalRequestedBytes, state);
		return newProgress;
	}
	
	protected void override(FolioDownloadProgress progress, Long requestedBytes, State state){
		// A null argument keeps this object's value: with state DOWNLOADING and requestedBytes
		// null, a progress at QUOTA with 1000 requested becomes DOWNLOADING with 1000.
		progress._totalRequestedBytes = requestedBytes != null ? requestedBytes : this._totalRequestedBytes;
		progress._state = state == null ? this._state : state;
	}
	
	public static enum State {
		QUOTA_PENDING,
		QUOTA,
		ENTITLEMENT,
		METADATA,
		DOWNLOADING,
		NONCE,
		COMPLETED;
	}
	
}
