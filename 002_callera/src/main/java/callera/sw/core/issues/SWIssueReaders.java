package callera.sw.core.issues;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import callera.core.issues.Issue;
import callera.core.issues.Severity;
import callera.core.lib.IProject;
import callera.sw.core.lib.game.Game;
import callera.sw.core.platform.android.AndroidToolchain;

/**
 * The readers that rebuild Callera's issues from what the issues file (Locations.WS_ISSUES) keeps
 * of each: its type, severity and text. Only issues that no scan finds again when their project
 * opens need one; those of resources and behaviors are found again by scanning them.
 */
public final class SWIssueReaders
{
	/**
	 * Rebuilds an issue of one type in its project.
	 */
	@FunctionalInterface
	private interface IssueReader
	{
		Issue read(IProject project, Severity severity, String text);
	}

	private static final Map<String, IssueReader> readers = new ConcurrentHashMap<>();

	private SWIssueReaders()
	{
	}

	public static void register()
	{
		readers.put(AndroidToolchain.AndroidToolchainIssue.ISSUE_TYPE, (project, severity, text) -> new AndroidToolchain.AndroidToolchainIssue((Game) project, severity, text));
	}

	/**
	 * @return the issue of the type rebuilt in the project, or null when no reader is registered
	 *         for the type
	 */
	public static Issue read(IProject project, String type, Severity severity, String text)
	{
		IssueReader reader = readers.get(type);
		return reader == null ? null : reader.read(project, severity, text);
	}
}
