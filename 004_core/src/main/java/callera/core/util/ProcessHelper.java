package callera.core.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.log4j.Logger;

/**
 * Runs external programs. A command is put together with a builder and run by a
 * {@link CommandRunner}, which gathers what the program prints.
 */
public final class ProcessHelper
{
	private static final Logger log = Logger.getLogger(ProcessHelper.class);

	/**
	 * Logs a failure to start or talk to a program.
	 */
	public static final Consumer<IOException> PRINT_ERRORS = e -> log.error(e.getMessage(), e);

	private ProcessHelper()
	{
	}

	public static DefaultCommandBuilder commandLine(String... commandLine)
	{
		return new DefaultCommandBuilder().commandLine(commandLine);
	}

	/**
	 * The executable's full path in a folder of the PATH given in env, or null. On Windows ".exe"
	 * is added to the name.
	 */
	public static String findExeOnPath(String name, Map<String, String> env)
	{
		return findOnPath(name, env, OS.isWindows() ? List.of(".exe") : List.of(""));
	}

	/**
	 * As findExeOnPath, but on Windows every extension in PATHEXT is tried, so scripts are found
	 * too.
	 */
	static String findCommandOnPath(String name, Map<String, String> env)
	{
		List<String> exts = OS.isWindows() ? List.of(env.getOrDefault("PATHEXT", ".EXE;.BAT;.CMD").toLowerCase().split(";")) : List.of("");
		return findOnPath(name, env, exts);
	}

	private static String findOnPath(String name, Map<String, String> env, List<String> exts)
	{
		String path = env.get(OS.isWindows() && !env.containsKey("PATH") ? "Path" : "PATH");
		if (path == null)
			return null;
		for (String dir : path.split(File.pathSeparator))
		{
			for (String ext : exts)
			{
				File f = new File(dir, name + ext);
				if (f.isFile() && f.canExecute())
					return f.getAbsolutePath();
			}
		}
		return null;
	}

	/**
	 * What a finished program left: its exit code and what it printed to standard output.
	 */
	public static final class CommandResult
	{
		public final int exitCode;
		public final String output;

		CommandResult(int exitCode, String output)
		{
			this.exitCode = exitCode;
			this.output = output;
		}
	}

	/**
	 * A command as built: the program and its arguments, whether its lines are kept out of the
	 * log, and whether the runner waits for it to end.
	 */
	public record BuiltCommand(List<String> commandLine, boolean quiet, boolean waitForFinish)
	{
	}

	/**
	 * Builds a command. Subclasses decide how it is run and what a failure does.
	 */
	public abstract static class CommandBuilder<T extends CommandBuilder<T>>
	{
		protected final List<String> commandLine = new ArrayList<>();
		protected boolean quiet;
		protected boolean waitForFinish;

		@SuppressWarnings("unchecked")
		private T self()
		{
			return (T) this;
		}

		public T command(String command)
		{
			commandLine.clear();
			commandLine.add(command);
			return self();
		}

		public T commandLine(String... commandLine)
		{
			this.commandLine.clear();
			this.commandLine.addAll(List.of(commandLine));
			return self();
		}

		/**
		 * The command found on the PATH, or the bare name for the system to find.
		 */
		public T commandOnPath(String command)
		{
			String found = findCommandOnPath(command, System.getenv());
			return command(found != null ? found : command);
		}

		public T exeOnPath(String command)
		{
			String found = findExeOnPath(command, System.getenv());
			return command(found != null ? found : command);
		}

		public T args(String... args)
		{
			commandLine.addAll(List.of(args));
			return self();
		}

		/**
		 * Keeps the command and what it prints out of the log.
		 */
		public T quiet()
		{
			quiet = true;
			return self();
		}

		public BuiltCommand toRecord()
		{
			return new BuiltCommand(List.copyOf(commandLine), quiet, waitForFinish);
		}

		protected void copyBuilderState(T other)
		{
			other.commandLine.addAll(commandLine);
			other.quiet = quiet;
			other.waitForFinish = waitForFinish;
		}

		public abstract T copy();

		protected abstract CommandRunner build();

		/**
		 * Starts the program and returns at once.
		 */
		public CommandRunner runAsync() throws IOException
		{
			waitForFinish = false;
			CommandRunner runner = build();
			runner.startProcess();
			return runner;
		}

		/**
		 * Starts the program and hands its result to the callback, on another thread, when it ends.
		 */
		public CommandRunner runAsyncWithCallback(Consumer<CommandResult> callback) throws IOException
		{
			CommandRunner runner = runAsync();
			Thread.ofPlatform().daemon().start(() -> callback.accept(runner.getResult()));
			return runner;
		}

		public CommandResult runAndWait() throws IOException
		{
			waitForFinish = true;
			CommandRunner runner = build();
			runner.startProcess();
			return runner.getResult();
		}

		/**
		 * Runs the program to its end and returns what it printed to standard output.
		 */
		public String output() throws IOException
		{
			return runAndWait().output;
		}
	}

	/**
	 * The builder for commands run outside a task. A failure to run goes to the error handler, and
	 * the run then gives an empty result.
	 */
	public static final class DefaultCommandBuilder extends CommandBuilder<DefaultCommandBuilder>
	{
		private Consumer<IOException> errorHandler = e -> {};

		public DefaultCommandBuilder onError(Consumer<IOException> errorHandler)
		{
			this.errorHandler = errorHandler;
			return this;
		}

		@Override
		public String output()
		{
			try
			{
				return super.output();
			}
			catch (IOException e)
			{
				errorHandler.accept(e);
				return "";
			}
		}

		@Override
		public DefaultCommandBuilder copy()
		{
			DefaultCommandBuilder copy = new DefaultCommandBuilder();
			copyBuilderState(copy);
			copy.errorHandler = errorHandler;
			return copy;
		}

		@Override
		protected CommandRunner build()
		{
			return new CommandRunner(toRecord(), log);
		}
	}

	/**
	 * Runs one built command. Standard output is kept; both it and standard error are read on
	 * threads of their own, so the program never blocks on a full pipe, and each line is logged
	 * unless the command is quiet.
	 */
	public static class CommandRunner
	{
		private final BuiltCommand cmd;
		private final Logger log;
		private final StringBuilder output = new StringBuilder();
		private Process process;
		private Thread outReader;
		private Thread errReader;

		public CommandRunner(BuiltCommand cmd, Logger logEntryPoint)
		{
			this.cmd = cmd;
			this.log = logEntryPoint;
		}

		/**
		 * Starts the program; with waitForFinish, returns only when it has ended.
		 */
		public void startProcess() throws IOException
		{
			if (!cmd.quiet())
				log.info("Running: " + String.join(" ", cmd.commandLine()));
			process = new ProcessBuilder(cmd.commandLine()).start();
			process.getOutputStream().close();
			outReader = pump(process.getInputStream(), output);
			errReader = pump(process.getErrorStream(), null);
			if (cmd.waitForFinish())
				getResult();
		}

		private Thread pump(InputStream in, StringBuilder into)
		{
			return Thread.ofPlatform().daemon().start(() -> {
				try (var reader = new BufferedReader(new InputStreamReader(in, Charset.defaultCharset())))
				{
					for (String line; (line = reader.readLine()) != null;)
					{
						if (into != null)
						{
							synchronized (into)
							{
								into.append(line).append('\n');
							}
						}
						if (!cmd.quiet())
							log.info(line);
					}
				}
				catch (IOException e)
				{
					// The program ended or was ended; what was read stays.
				}
			});
		}

		/**
		 * Waits for the program to end. If the waiting thread is interrupted, the program is ended
		 * and the interrupt is kept for the caller to see.
		 */
		public CommandResult getResult()
		{
			boolean interrupted = false;
			while (true)
			{
				try
				{
					process.waitFor();
					outReader.join();
					errReader.join();
					break;
				}
				catch (InterruptedException e)
				{
					interrupted = true;
					process.destroy();
				}
			}
			if (interrupted)
				Thread.currentThread().interrupt();
			synchronized (output)
			{
				return new CommandResult(process.exitValue(), output.toString());
			}
		}

		/**
		 * Ends the program, and the programs it started.
		 */
		public void destroy()
		{
			if (process != null)
			{
				process.descendants().forEach(ProcessHandle::destroy);
				process.destroy();
			}
		}
	}
}
