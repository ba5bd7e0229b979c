/*
 * Hands out buffered file streams, zip input streams and an MD5 MessageDigest through instance
 * methods, so callers obtain them from an injected object instead of constructing them directly.
 * MonitoredInputStream wraps another stream, forwarding each read and close while counting how
 * many bytes were returned, and createMonitoredFileInputStream stacks it over a buffered file
 * stream.
 */
package au.com.nordario.digital.virginaust.utils.factories;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StreamFactory {

	public static class MonitoredInputStream extends InputStream {

		private final InputStream _wrapped;
		/**
		 * Counts only bytes actually delivered to the caller, never the end-of-stream marker.
		 */
		private int _bytesRead = 0;

		public MonitoredInputStream(InputStream is) throws FileNotFoundException {
			_wrapped = is;
		}

		@Override
		public int read() throws IOException {
			int byteRead = _wrapped.read();
			// A result of -1 means end of stream, so nothing is counted.
			if(byteRead != -1) {
				_bytesRead++;
			}
			return byteRead;
		}

		@Override
		public int read(byte[] b) throws IOException {
			int bytesRead = _wrapped.read(b);
			// A result of -1 or 0 adds nothing; reading 512 bytes into a 1024-byte array adds 512.
			if(bytesRead > 0) {
				_bytesRead += bytesRead;
			}
			return bytesRead;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int bytesRead = _wrapped.read(b, off, len);
			if(bytesRead > 0) {
				_bytesRead += bytesRead;
			}
			return bytesRead;
		}

		public int getBytesRead() {
			return _bytesRead;
		}

		@Override
		public void close() throws IOException {
			_wrapped.close();
			// Closes the wrapped stream first; InputStream's own close does nothing.
			super.close();
		}
	}

	@Inject
	public StreamFactory() {}

	public InputStream createFileInputStream(File file) throws FileNotFoundException {
		return new BufferedInputStream(new FileInputStream(file));
	}

	public InputStream createFileInputStream(File file, int bufferSize) throws FileNotFoundException {
		return new BufferedInputStream(new FileInputStream(file), bufferSize);
	}

	/**
	 * The monitor sits above the buffer, so it counts bytes handed to the caller, not bytes
	 * fetched from the file.
	 */
	public MonitoredInputStream createMonitoredFileInputStream(File file, int bufferSize) throws FileNotFoundException {
		return new MonitoredInputStream(createFileInputStream(file, bufferSize));
	}

	/**
	 * With append true, writes go after existing content; false truncates the file.
	 */
	public OutputStream createFileOutputStream(File file, boolean append) throws FileNotFoundException {
		return new BufferedOutputStream(new FileOutputStream(file, append));
	}

	public OutputStream createFileOutputStream(File file, boolean append, int bufferSize) throws FileNotFoundException {
		return new BufferedOutputStream(new FileOutputStream(file, append), bufferSize);
	}

	public ZipInputStream createZipInputStream(InputStream is) {
		return new ZipInputStream(is);
	}

	public MessageDigest getMD5Digest() throws NoSuchAlgorithmException {
		// Throws NoSuchAlgorithmException when the platform has no MD5 provider.
		return MessageDigest.getInstance("MD5");
	}
}
