package callera.core.issues;

import java.util.List;

/**
 * A problem found in a project, shown in the issues window.
 */
public interface Issue
{
	Severity getSeverity();

	/**
	 * The key part of the language keys "issue.TYPE.title".
	 */
	String getIssueType();

	String getInfoText();

	/**
	 * The objects that lead to the issue, outermost first (the resource, then the part of it).
	 */
	List<Object> getBreadcrumb();

	/**
	 * Issues with the same fix category are fixed the same way, so they can be fixed together.
	 */
	default String getFixCategory()
	{
		return getIssueType();
	}

	void goToSource();

	default boolean hasQuickFix()
	{
		return false;
	}

	/**
	 * Fixes the issue without asking; only called when hasQuickFix is true.
	 */
	default void applyFix()
	{
		throw new UnsupportedOperationException("Issue " + getIssueType() + " has no quick fix.");
	}

	default boolean hasManualFix()
	{
		return false;
	}

	/**
	 * Leads the user through fixing the issue; only called when hasManualFix is true.
	 */
	default void applyManualFix()
	{
		throw new UnsupportedOperationException("Issue " + getIssueType() + " has no manual fix.");
	}
}
