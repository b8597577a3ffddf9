package callera.core.api;

/**
 * A version such as "1.2.3" or "1.2.3-beta". The qualifier after the dash is empty when there is
 * none.
 */
public record Version(int major, int minor, int patch, String qualifier)
{
	public Version(int major, int minor, int patch)
	{
		this(major, minor, patch, "");
	}

	@Override
	public String toString()
	{
		return major + "." + minor + "." + patch + (qualifier.isEmpty() ? "" : "-" + qualifier);
	}
}
