/*
 * Builds StorageLocation objects from either a directory or a volume ID with a known size. The
 * File variant turns an IOException during construction into a null result, so callers must check
 * for null.
 */
package au.com.nordario.digital.virginaust.utils;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StorageLocationFactory
{
	@Inject
	public StorageLocationFactory()
	{
	}

	StorageLocation createStorageLocation(File file)
	{
		StorageLocation result = null;

		try
		{
			result = new StorageLocation(file);
		}
		catch (IOException ex)
		{
			result = null;
		}

		return result;
	}

	StorageLocation createStorageLocation(String volumeId, long totalBytes)
	{
		return new StorageLocation(volumeId, totalBytes);
	}
}
