package au.com.nordario.digital.virginaust.utils;

import au.com.nordario.digital.virginaust.MainApplication;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;

import com.google.common.base.Charsets;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.inject.Inject;

/**
 * An instance of this class is a snapshot of a storage location.
 */
public class StorageLocation
{
	@Inject
	FileUtils _fileUtils;
	@Inject
	StorageUtils _storageUtils;
	private String _volumeId = null;
	private final File _file;
	
	private final boolean _isInternal;

	private Long _totalBytes = null;

	StorageLocation(File file)
		throws IOException
	{
		// Injection runs first so _fileUtils is set before use below. It runs even when file is
		// null and the constructor then throws.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		if (file == null)
		{
			throw new NullPointerException("file must not be null");
		}

		_file = file;
		// Only the app's own external files directory counts as internal. It gets the fixed volume
		// ID "internal" and no .volumeid or .nomedia file.
		_isInternal = _file.equals( MainApplication.getAppContext().getExternalFilesDir(null) );

		_fileUtils.ensureDirExists(_file);

		/*
		 * Determine or create (and cache) the volume ID.
		 */
		if ( !_isInternal )
		{
			File volumeIdFile = _fileUtils.createFile(_file, ".volumeid");
			// A missing file, a null first line or a read error leads to writing a new random
			// UUID. The ID therefore stays the same across instances only while this file
			// survives.
			boolean couldReadVolumeId = volumeIdFile.exists();
			if (couldReadVolumeId)
			{
				try
				{
					final String existingVolumeId =
						_fileUtils.readFirstLine(volumeIdFile, Charsets.UTF_8);

					if (existingVolumeId == null)
					{
						couldReadVolumeId = false;
					}
					else
					{
						this._volumeId = existingVolumeId;
					}
				}
				catch (IOException ex)
				{
					DpsLog.e(DpsLogCategory.UTILS, "Can't read volume id file");
					couldReadVolumeId = false;
				}
			}

			if (!couldReadVolumeId)
			{
				final String newVolumeId = UUID.randomUUID().toString();
				try
				{
					_fileUtils.write(newVolumeId.getBytes(Charsets.UTF_8), volumeIdFile);
					this._volumeId = newVolumeId;
				}
				catch (IOException ex)
				{
					DpsLog.e(DpsLogCategory.UTILS, "Can't write .volumeid file");
					// A write failure propagates out of the constructor, and the factory turns it
					// into a null location.
					throw ex;
				}
			}

			/*
			 * Ensure there is a ".nomedia" file.
			 */
			File nomediaFile = _fileUtils.createFile(_file, ".nomedia");
	
			if (!nomediaFile.exists())
			{
				try
				{
					_fileUtils.touch(nomediaFile);
				}
				catch (IOException ex)
				{
					DpsLog.e(DpsLogCategory.UTILS, "Can't write .nomedia file");
					throw ex;
				}
			}
		}
		else
			this._volumeId = "internal";
	}

	/**
	 * For a location known only by ID and size. There is no file, so free bytes are always 0 and
	 * total bytes is the given value.
	 */
	StorageLocation(String volumeId, long totalBytes)
	{
		MainApplication.getApplication().getApplicationGraph().inject(this);

		this._volumeId = volumeId;
		this._totalBytes = totalBytes;
		this._isInternal = false;
		this._file = null;
	}

	public boolean canWrite()
	{
		return _fileUtils.canWriteCompat(_file);
	}

	/**
	 * @return storage location's volume ID.
	 */
	public String getVolumeId()
	{
		return _volumeId;
	}

	/**
	 * @return storage location's total number of bytes, or 0 if it can't be
	 *         determined.
	 */
	public long getTotalBytes()
	{
		if (_totalBytes == null)
		{
			// Computed on the first call and cached. Free bytes are not cached.
			_totalBytes = (_file == null) ? 0l : _file.getTotalSpace();
		}

		return _totalBytes;
	}

	/**
	 * @return storage location's number of free bytes, or 0 if it can't be
	 *         determined.
	 */
	public long getFreeBytes()
	{
		return (_file == null) ? 0l : _file.getUsableSpace();
	}

	/**
	 * @return storage location's root directory, or null if it can't be
	 *         determined.
	 */
	public File getFile()
	{
		return _file;
	}
	
	public boolean isInternal()
	{
		return _isInternal;
	}

	@Override
	public int hashCode()
	{
		// Uses the same two fields as equals, so equal locations hash alike. Two ID-only locations
		// with the same ID are equal whatever their sizes.
		return Objects.hashCode(_file, _volumeId);
	}

	/**
	 * Two {@link StorageLocation}s are equal if their file and volume ID
	 * are equal.
	 */
	@Override
	public boolean equals(Object object)
	{
		if (object instanceof StorageLocation)
		{
			StorageLocation that = (StorageLocation)object;

			return Objects.equal(this._file, that._file)
				&& Objects.equal(this._volumeId, that._volumeId);
		}

		return false;
	}

	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(this).add("file", _file).add("volumedId", _volumeId).toString();
	}
}
