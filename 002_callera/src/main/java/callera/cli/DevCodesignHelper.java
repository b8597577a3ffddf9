/*
 * Runs helper scripts from a folder under HOME before signing. sync-clock.sh runs through sudo
 * only until it first succeeds in this JVM; security.sh unlock then runs on every call. Both run
 * with their output quieted, and a nonzero exit code from either throws the task's failure.
 */
package callera.cli;

import callera.core.api.tasks.Task;
import callera.core.util.CodesignHelper;

/** Prepares the build machine's clock and keychain before code signing. */
public class DevCodesignHelper extends CodesignHelper
{
	/**
	 * This flag is static, so one successful clock sync covers every instance; a failed run leaves
	 * it false, and the next call retries.
	 */
	private static boolean initialized;
	
	//================================================================================================//
	// CONSTRUCTORS
	
	public DevCodesignHelper(String signingIdentity) throws CodesignHelper.CodesignException
	{
		super(signingIdentity);
	}
	
	//================================================================================================//
	// PROTECTED METHODS
	
	protected void prepareForCodesigning(Task task)
	{
		String scriptsPath = System.getenv("HOME") + "/Library/Developer/org.jenkins-ci.slave.jnlp";
		
		if (!initialized)
		{
			if (task.io.buildCommand()
					.addToPath(scriptsPath)
					.command("sudo")
					.args("sync-clock.sh")
					.quietOutput()
					.runAndWait().exitCode != 0)
			{
				throw task.failure();
			}
			
			initialized = true;
		}
		
		if (task.io.buildCommand()
				.addToPath(scriptsPath)
				.commandOnPath("security.sh")
				.args("unlock")
				.quietOutput()
				.runAndWait().exitCode != 0)
		{
			throw task.failure();
		}
	}
}
