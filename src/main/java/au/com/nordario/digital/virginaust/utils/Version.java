package au.com.nordario.digital.virginaust.utils;

import java.io.Serializable;

/**
 * A dotted version number of up to three parts (major.minor.revision), ordered part by part.
 */
public class Version implements Comparable<Version>, Serializable {
	private static final long serialVersionUID = 1L;

	private final int _major;
	private final int _minor;
	private final int _revision;

	public Version(int major, int minor) {
		this(major, minor, 0);
	}

	public Version(int major, int minor, int revision) {
		if (major < 0 || minor < 0 || revision < 0) {
			throw new IllegalArgumentException("Version parts cannot be negative");
		}

		_major = major;
		_minor = minor;
		_revision = revision;
	}

	/**
	 * Parses "1", "1.2" or "1.2.3"; missing parts are 0.
	 *
	 * @throws IllegalArgumentException (NumberFormatException) when the text is not such a version.
	 */
	public static Version fromString(String version) {
		if (version == null) {
			throw new IllegalArgumentException("Version string is null");
		}

		final String[] parts = version.trim().split("\\.", -1);

		if (parts.length > 3) {
			throw new IllegalArgumentException("Not a version: " + version);
		}

		final int[] values = new int[3];

		for (int i = 0; i < parts.length; i++) {
			values[i] = Integer.parseInt(parts[i].trim());
		}

		return new Version(values[0], values[1], values[2]);
	}

	/**
	 * The version without trailing zero parts beyond the minor one, e.g. "1.7" for 1.7.0.
	 */
	public String toCompactString() {
		return _revision == 0 ? _major + "." + _minor : toString();
	}

	@Override
	public int compareTo(Version other) {
		if (_major != other._major) {
			return _major < other._major ? -1 : 1;
		}
		if (_minor != other._minor) {
			return _minor < other._minor ? -1 : 1;
		}
		if (_revision != other._revision) {
			return _revision < other._revision ? -1 : 1;
		}
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Version && compareTo((Version) o) == 0;
	}

	@Override
	public int hashCode() {
		return (_major * 31 + _minor) * 31 + _revision;
	}

	@Override
	public String toString() {
		return _major + "." + _minor + "." + _revision;
	}
}
