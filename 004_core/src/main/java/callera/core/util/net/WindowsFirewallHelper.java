package callera.core.util.net;

import callera.core.api.tasks.Task;

/**
 * What the Windows firewall does with incoming connections to a program.
 */
public final class WindowsFirewallHelper
{
	private WindowsFirewallHelper()
	{
	}

	public enum FirewallRuleStatus
	{
		/** A rule lets the program take connections. */
		ALLOW,
		/** No rule names the program, so Windows asks the user the first time. */
		ASK,
		/** A rule blocks the program's incoming connections. */
		BLOCK
	}

	/**
	 * Reads the inbound rules (netsh advfirewall) that name the program. A blocking rule wins
	 * over an allowing one.
	 */
	public static FirewallRuleStatus checkFirewall(Task task, String program)
	{
		String out = task.io.commandLine("netsh", "advfirewall", "firewall", "show", "rule", "name=all", "dir=in", "verbose").runAndWait().output;
		boolean allowed = false;
		for(String rule : out.split("\\r?\\n\\s*\\r?\\n"))
		{
			if(!rule.toLowerCase().contains(program.toLowerCase()) || !rule.matches("(?s).*Enabled:\\s+Yes.*"))
			{
				continue;
			}
			if(rule.matches("(?s).*Action:\\s+Block.*"))
			{
				return FirewallRuleStatus.BLOCK;
			}
			allowed |= rule.matches("(?s).*Action:\\s+Allow.*");
		}
		return allowed ? FirewallRuleStatus.ALLOW : FirewallRuleStatus.ASK;
	}
}
