package callera.core.api;

import java.util.Objects;

import callera.core.util.ParsingHelper;

/**
 * A version such as "1.2.3" or "1.2.3-beta". The qualifier after the dash is empty when there is
 * none; a version with a qualifier comes before the same version without one.
 */
public class Version implements Comparable<Version>
{
	/**
	 * 0.0.0, for a version that is not known.
	 */
	public static final Version emptyVersion = new Version(0, 0, 0);

	private final int major;
	private final int minor;
	private final int patch;
	private final String qualifier;

	public Version(int major, int minor, int patch, String qualifier)
	{
		this.major = major;
		this.minor = minor;
		this.patch = patch;
		this.qualifier = qualifier;
	}

	public Version(int major, int minor, int patch)
	{
		this(major, minor, patch, "");
	}

	/**
	 * Reads the version as ParsingHelper.parseVersion does.
	 *
	 * @throws IllegalArgumentException for text that is not a version
	 */
	public Version(String s)
	{
		this(parse(s));
	}

	private Version(Version v)
	{
		this(v.major, v.minor, v.patch, v.qualifier);
	}

	private static Version parse(String s)
	{
		Version v = ParsingHelper.parseVersion(s, null);
		if (v == null)
			throw new IllegalArgumentException("Not a version: " + s);
		return v;
	}

	public int getMajor()
	{
		return major;
	}

	public int getMinor()
	{
		return minor;
	}

	@Override
	public int compareTo(Version o)
	{
		int c = Integer.compare(major, o.major);
		if (c == 0)
			c = Integer.compare(minor, o.minor);
		if (c == 0)
			c = Integer.compare(patch, o.patch);
		if (c == 0 && !qualifier.equals(o.qualifier))
			c = qualifier.isEmpty() ? 1 : o.qualifier.isEmpty() ? -1 : qualifier.compareTo(o.qualifier);
		return c;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof Version v && compareTo(v) == 0;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(major, minor, patch, qualifier);
	}

	@Override
	public String toString()
	{
		return major + "." + minor + "." + patch + (qualifier.isEmpty() ? "" : "-" + qualifier);
	}
}
