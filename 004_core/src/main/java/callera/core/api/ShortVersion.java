package callera.core.api;

import callera.core.util.ParsingHelper;

/**
 * A version written with two parts, such as an SDK's "17.4".
 */
public class ShortVersion extends Version
{
	private ShortVersion(int major, int minor)
	{
		super(major, minor, 0);
	}

	public ShortVersion(String s)
	{
		this(parse(s));
	}

	private ShortVersion(Version v)
	{
		super(v.getMajor(), v.getMinor(), 0);
	}

	private static Version parse(String s)
	{
		Version v = ParsingHelper.parseVersion(s, null);
		if (v == null)
			throw new IllegalArgumentException("Not a version: " + s);
		return v;
	}

	/**
	 * Reads "17", "17.4" or "17.4.1" (the third part is dropped); "0.0" for text that is not a
	 * version.
	 */
	public static ShortVersion parseVersion(String s)
	{
		Version v = ParsingHelper.parseVersion(s, null);
		return v == null ? new ShortVersion(0, 0) : new ShortVersion(v);
	}

	@Override
	public String toString()
	{
		return getMajor() + "." + getMinor();
	}
}
