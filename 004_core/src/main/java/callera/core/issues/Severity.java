package callera.core.issues;

public enum Severity
{
	INFO(0),
	WARNING(1),
	ERROR(2);

	/**
	 * Higher is more severe.
	 */
	public final int level;

	Severity(int level)
	{
		this.level = level;
	}
}
