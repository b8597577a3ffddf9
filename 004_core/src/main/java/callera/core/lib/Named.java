package callera.core.lib;

public interface Named extends Comparable<Named>
{
	String getName();

	/**
	 * Orders by name, ignoring case.
	 */
	@Override
	default int compareTo(Named other)
	{
		return getName().compareToIgnoreCase(other.getName());
	}
}
