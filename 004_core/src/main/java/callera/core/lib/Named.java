package callera.core.lib;

public interface Named
{
	String getName();

	/**
	 * Orders by name, ignoring case.
	 */
	static int compareTo(Named a, Named b)
	{
		return a.getName().compareToIgnoreCase(b.getName());
	}
}
