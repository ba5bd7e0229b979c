package au.com.nordario.digital.virginaust.library.operation;

import au.com.nordario.digital.virginaust.ViewerExceptionCode;
import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.distribution.DistributionService;
import au.com.nordario.digital.virginaust.library.operation.exceptions.PartDownloadException;
import au.com.nordario.digital.virginaust.model.FolioPart;
import au.com.nordario.digital.virginaust.utils.FileUtils;
import au.com.nordario.digital.virginaust.utils.HttpUtils;
import au.com.nordario.digital.virginaust.utils.factories.StreamFactory;

import com.google.common.io.BaseEncoding;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;

/**
 * Downloads one part's archive over HTTP beside the part's root, checks its MD5 and extracts it
 * into the root, then marks the part installed. The archive is written to &lt;root&gt;.zip.part, so
 * a download that stopped part way (paused, suspended or failed) continues from the bytes already
 * on disk with a Range request. A pause closes the connection; resume reconnects from the offset.
 */
public class PartDownload extends Operation<PartDownload.Progress> {
	private static final int BUFFER_SIZE = 8192;

	@Inject HttpUtils _httpUtils;
	@Inject DistributionService _distributionService;
	@Inject StreamFactory _streamFactory;
	@Inject FileUtils _fileUtils;

	private final FolioPart<?> _part;

	PartDownload(FolioPart<?> part) {
		super(true);

		_part = part;
		_isCancelable = true;
		_isPausable = true;
		_isDeterminate = true;
	}

	@Override
	public void postConstruct() {
		super.postConstruct();
		setOwner(_part);
	}

	@Override
	protected void doWork() throws Throwable {
		final File root = _part.getRoot();
		final File archive = getArchiveFile();
		final long size = _part.getDownloadSize();

		if (_fileUtils.ensureDirExists(root.getParentFile()) == null) {
			throw new PartDownloadException(ViewerExceptionCode.SD_FILESYSTEM_ERROR, "Cannot create " + root.getParent());
		}

		updateProgress(new Progress(size).cloneForUpdate(archive.length(), 0L, 0L));

		download(_distributionService.getPartURL(_part), archive);
		validate(archive);
		extract(archive, root);

		archive.delete();
		updateProgress(getProgress().cloneForUpdate(null, getProgress().getTotalBytes(), getProgress().getTotalBytes()));

		_part.setInstalledVersion(_key, _part.getCurrentServerVersion());
		_part.setInstalled(_key, true);
		_part.persist();
	}

	private File getArchiveFile() {
		return _fileUtils.createFile(_part.getRoot().getPath() + ".zip.part");
	}

	/**
	 * Appends to the archive from its current length. A server that ignores the range (200
	 * instead of 206) sends the whole file, which then replaces what was there.
	 */
	private void download(String url, File archive) throws Throwable {
		boolean complete = false;

		while (!complete) {
			long offset = archive.length();
			HttpURLConnection connection = _httpUtils.createConnection(url, null, offset);
			InputStream in = null;
			OutputStream out = null;

			try {
				int status = connection.getResponseCode();

				if (status == 416 && offset > 0) {
					// Nothing left beyond the offset: the archive is already whole.
					return;
				}
				if (!HttpUtils.isHttpSuccessful(status)) {
					throw new PartDownloadException(ViewerExceptionCode.FULFILLMENT_ERROR, "Part request failed with " + status + ": " + url);
				}
				if (!HttpUtils.canSupportRange(status)) {
					offset = 0;
				}

				in = connection.getInputStream();
				out = _streamFactory.createFileOutputStream(archive, offset > 0, BUFFER_SIZE);

				byte[] buffer = new byte[BUFFER_SIZE];
				long downloaded = offset;
				int read;

				complete = true;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					downloaded += read;
					updateProgress(getProgress().cloneForUpdate(downloaded, null, null));

					if (wasInterrupted()) {
						// Closed below; the loop reconnects from the new offset after the resume.
						complete = false;
						break;
					}
				}
			} catch (IOException e) {
				throw new PartDownloadException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Part download interrupted: " + url, e);
			} finally {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
				connection.disconnect();
			}

			if (!complete) {
				checkForInterruption();
			}
		}
	}

	/**
	 * A mismatching archive is deleted, so the next attempt downloads it from the start.
	 */
	private void validate(File archive) throws Throwable {
		String expected = _part.getMd5();

		if (expected == null || expected.isEmpty()) {
			updateProgress(getProgress().cloneForUpdate(null, null, getProgress().getTotalBytes()));
			return;
		}

		MessageDigest digest = _streamFactory.getMD5Digest();
		InputStream in = _streamFactory.createFileInputStream(archive, BUFFER_SIZE);

		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			long validated = 0;
			int read;

			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
				validated += read;
				updateProgress(getProgress().cloneForUpdate(null, null, validated));
				checkForInterruption();
			}
		} finally {
			in.close();
		}

		String actual = BaseEncoding.base16().lowerCase().encode(digest.digest());

		if (!actual.equalsIgnoreCase(expected)) {
			archive.delete();
			throw new PartDownloadException(ViewerExceptionCode.INVALID_MD5,
					"MD5 of " + _part + " is " + actual + ", expected " + expected);
		}
	}

	private void extract(File archive, File root) throws Throwable {
		if (_fileUtils.ensureDirExists(root) == null) {
			throw new PartDownloadException(ViewerExceptionCode.SD_FILESYSTEM_ERROR, "Cannot create " + root);
		}

		StreamFactory.MonitoredInputStream monitored = _streamFactory.createMonitoredFileInputStream(archive, BUFFER_SIZE);
		ZipInputStream zip = _streamFactory.createZipInputStream(monitored);

		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			ZipEntry entry;

			while ((entry = zip.getNextEntry()) != null) {
				File file = _fileUtils.createFile(root, entry.getName());
				String rootPath = root.getCanonicalPath();
				String filePath = file.getCanonicalPath();

				if (!filePath.equals(rootPath) && !filePath.startsWith(rootPath + File.separator)) {
					throw new PartDownloadException(ViewerExceptionCode.EXTRACTION_EXCEPTION, "Entry outside " + root + ": " + entry.getName());
				}

				if (entry.isDirectory()) {
					_fileUtils.ensureDirExists(file);
				} else {
					_fileUtils.ensureDirExists(file.getParentFile());
					OutputStream out = _streamFactory.createFileOutputStream(file, false, BUFFER_SIZE);

					try {
						int read;
						while ((read = zip.read(buffer)) != -1) {
							out.write(buffer, 0, read);
						}
					} finally {
						out.close();
					}
				}

				updateProgress(getProgress().cloneForUpdate(null, (long) monitored.getBytesRead(), null));
				checkForInterruption();
			}
		} catch (IOException e) {
			throw new PartDownloadException(ViewerExceptionCode.EXTRACTION_EXCEPTION, "Could not extract " + archive, e);
		} finally {
			zip.close();
		}
	}

	/**
	 * A cancelled download leaves nothing behind; a failed one keeps its archive to continue from.
	 */
	@Override
	protected void cleanUp() {
		if (isCancelled()) {
			getArchiveFile().delete();
		}

		File root = _part.getRoot();

		if (root.exists()) {
			_fileUtils.recursiveDelete(root, null);
		}
	}

	/**
	 * Bytes of one part's archive downloaded, validated and extracted.
	 */
	public static class Progress extends DownloadProgress {

		public Progress(long totalBytes) {
			super(totalBytes);
		}

		/**
		 * @return a copy with each non-null count replaced
		 */
		public Progress cloneForUpdate(Long bytesDownloaded, Long bytesExtracted, Long bytesValidated) {
			Progress progress = new Progress(getTotalBytes());
			override(progress, null, bytesDownloaded, bytesExtracted, bytesValidated);
			return progress;
		}
	}
}
