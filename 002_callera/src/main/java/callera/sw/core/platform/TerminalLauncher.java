package callera.sw.core.platform;

import java.io.File;

import callera.core.CoreConfig;
import callera.core.api.fs.Locations;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.api.tasks.TaskIOHelper.TaskCommandBuilder;
import callera.core.util.OS;
import callera.sw.core.lib.game.Game;

/**
 * Opens a terminal in a game's generated project (or, before its first build, in its folder),
 * with the toolchain's environment, so the OpenFL tools can be run there by hand.
 */
public final class TerminalLauncher
{
	private TerminalLauncher()
	{
	}

	/**
	 * The terminal is the one set in CoreConfig.TERMINAL_EMULATOR, else the system's: cmd on
	 * Windows, Terminal on Mac, x-terminal-emulator elsewhere.
	 */
	public static TaskDefinition launchTerminalForGame(Game game)
	{
		return new TaskDefinition("Open Terminal")
		{
			@Override
			public void runTask(Task task)
			{
				var haxeEnv = game.getHaxeEnvironment();
				haxeEnv.setupIfNeeded(task);
				var env = haxeEnv.getEnvironment();

				File dir = new File(Locations.getHXProjectDir(game));
				if(!dir.exists())
				{
					dir = game.getFile();
				}

				String terminal = CoreConfig.TERMINAL_EMULATOR.get();
				TaskCommandBuilder cmd;

				if(!terminal.isBlank())
				{
					cmd = task.io.command(terminal);
				}
				else if(OS.isWindows())
				{
					cmd = task.io.commandLine("cmd.exe", "/c", "start", "cmd.exe");
				}
				else if(OS.isMacOSX())
				{
					cmd = task.io.commandLine("open", "-a", "Terminal", dir.getAbsolutePath());
				}
				else
				{
					cmd = task.io.buildCommand().environment(env).commandOnPath("x-terminal-emulator");
				}

				cmd.environment(env)
					.workingDir(dir)
					.quietOutput()
					.runAsync();
			}
		};
	}
}
