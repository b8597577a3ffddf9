package callera.core.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

import callera.core.io.scan.DefaultStreamRunnable;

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

	public static DefaultCommandBuilder command(String command)
	{
		return new DefaultCommandBuilder().command(command);
	}

	public static DefaultCommandBuilder commandLine(String... commandLine)
	{
		return new DefaultCommandBuilder().commandLine(commandLine);
	}

	public static DefaultCommandBuilder exeOnPath(String command)
	{
		return new DefaultCommandBuilder().exeOnPath(command);
	}

	/**
	 * The name of an executable file: with ".exe" added on Windows.
	 */
	public static String asExe(String name)
	{
		return OS.isWindows() ? name + ".exe" : name;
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
	 * What a finished program left: its exit code and the lines it printed to standard output,
	 * joined by line breaks (none after the last).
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
	 * Reads a program's standard output as it is, instead of line by line. The stream ends its
	 * reads with an InterruptedIOException when the reading thread is interrupted.
	 */
	@FunctionalInterface
	public interface RawOutputProcessor
	{
		void process(InterruptibleInputStream in) throws IOException;
	}

	/**
	 * A command as built. name, when set, names the program in the log; environment holds only
	 * the variables set on top of this process's own, and paths the folders put in front of the
	 * search path. quiet keeps the command and what it prints out of the log, quietOutput only
	 * what it prints. The processors, when set, take the program's output instead of the log;
	 * the executor, when set, runs the threads that read it.
	 */
	public record BuiltCommand(List<String> commandLine, String name, Map<String, String> environment, List<String> paths, File workingDir,
		boolean quiet, boolean quietOutput, DefaultStreamRunnable outputProcessor, RawOutputProcessor rawOutputProcessor, Executor executor,
		boolean waitForFinish)
	{
		/**
		 * The environment the program runs with: this process's, with the command's variables and
		 * paths applied.
		 */
		public Map<String, String> fullEnvironment()
		{
			Map<String, String> env = new HashMap<>(System.getenv());
			env.putAll(environment);
			if (!paths.isEmpty())
				Environment.prependPaths(env, paths.toArray(String[]::new));
			return env;
		}
	}

	/**
	 * Builds a command. Subclasses decide how it is run and what a failure does.
	 */
	public abstract static class CommandBuilder<T extends CommandBuilder<T>>
	{
		protected final List<String> commandLine = new ArrayList<>();
		protected String name;
		protected final Map<String, String> environment = new LinkedHashMap<>();
		protected final List<String> paths = new ArrayList<>();
		protected File workingDir;
		protected boolean quiet;
		protected boolean quietOutput;
		protected DefaultStreamRunnable outputProcessor;
		protected RawOutputProcessor rawOutputProcessor;
		protected Executor asyncExecutor;
		protected boolean waitForFinish;
		/**
		 * A command name looked up on the search path as the command is built, so variables and
		 * paths set after naming it count; onPathExe says whether only executables are looked for.
		 */
		protected String onPath;
		protected boolean onPathExe;

		@SuppressWarnings("unchecked")
		private T self()
		{
			return (T) this;
		}

		public T command(String command)
		{
			onPath = null;
			commandLine.clear();
			commandLine.add(command);
			return self();
		}

		public T commandLine(String... commandLine)
		{
			onPath = null;
			this.commandLine.clear();
			this.commandLine.addAll(List.of(commandLine));
			return self();
		}

		/**
		 * The command found on the search path the program will run with, or the bare name for
		 * the system to find.
		 */
		public T commandOnPath(String command)
		{
			command(command);
			onPath = command;
			onPathExe = false;
			return self();
		}

		public T exeOnPath(String command)
		{
			command(command);
			onPath = command;
			onPathExe = true;
			return self();
		}

		public T args(String... args)
		{
			commandLine.addAll(List.of(args));
			return self();
		}

		public T args(Collection<String> args)
		{
			commandLine.addAll(args);
			return self();
		}

		/**
		 * Adds the arguments only when the condition holds.
		 */
		public T optionalArgs(boolean condition, String... args)
		{
			return condition ? args(args) : self();
		}

		/**
		 * Names the program in the log, such as a tool that runs through another.
		 */
		public T withName(String name)
		{
			this.name = name;
			return self();
		}

		/**
		 * Sets variables on top of this process's environment.
		 */
		public T environment(Map<String, String> env)
		{
			environment.putAll(env);
			return self();
		}

		/**
		 * Puts the folder in front of the program's search path; commands looked up on the path
		 * after this look there first.
		 */
		public T addToPath(String folder)
		{
			paths.add(folder);
			return self();
		}

		public T workingDir(File dir)
		{
			workingDir = dir;
			return self();
		}

		public T workingDir(Path dir)
		{
			return workingDir(dir.toFile());
		}

		public T workingDir(String dir)
		{
			return workingDir(new File(dir));
		}

		/**
		 * Keeps the command and what it prints out of the log.
		 */
		public T quiet()
		{
			quiet = true;
			return self();
		}

		/**
		 * Keeps what the program prints out of the log; the command itself is still logged.
		 */
		public T quietOutput()
		{
			quietOutput = true;
			return self();
		}

		/**
		 * Hands every line the program prints, on standard output and standard error, to the
		 * processor instead of the log; standard output is still gathered.
		 */
		public T processOutput(DefaultStreamRunnable processor)
		{
			outputProcessor = processor;
			return self();
		}

		/**
		 * Hands every line the program prints to the consumer; the lines are logged at debug
		 * level only.
		 */
		public T processOutput(Consumer<String> lineConsumer)
		{
			return processOutput(new DefaultStreamRunnable()
			{
				@Override
				public void handleLine(Logger log, String line)
				{
					log.debug(line);
					lineConsumer.accept(line);
				}
			});
		}

		/**
		 * Hands standard output, unread, to the processor; nothing of it is gathered.
		 */
		public T processRawOutput(RawOutputProcessor processor)
		{
			rawOutputProcessor = processor;
			return self();
		}

		/**
		 * Reads the program's output on threads of this executor instead of threads of their own.
		 */
		public T asyncExecutor(Executor executor)
		{
			asyncExecutor = executor;
			return self();
		}

		/**
		 * The command line as typed in a shell, arguments holding spaces or quotes quoted.
		 */
		public String invocation()
		{
			List<String> parts = new ArrayList<>();
			for (String part : commandLine)
				parts.add(part.isEmpty() || part.matches(".*[\\s\"'].*") ? "\"" + part.replace("\"", "\\\"") + "\"" : part);
			return String.join(" ", parts);
		}

		public BuiltCommand toRecord()
		{
			List<String> line = new ArrayList<>(commandLine);
			if (onPath != null && !line.isEmpty())
			{
				Map<String, String> env = record(line).fullEnvironment();
				String found = onPathExe ? findExeOnPath(onPath, env) : findCommandOnPath(onPath, env);
				if (found != null)
					line.set(0, found);
			}
			return record(line);
		}

		private BuiltCommand record(List<String> line)
		{
			return new BuiltCommand(List.copyOf(line), name, Map.copyOf(environment), List.copyOf(paths), workingDir, quiet, quietOutput,
				outputProcessor, rawOutputProcessor, asyncExecutor, waitForFinish);
		}

		protected void copyBuilderState(CommandBuilder<?> other)
		{
			other.commandLine.addAll(commandLine);
			other.name = name;
			other.environment.putAll(environment);
			other.paths.addAll(paths);
			other.workingDir = workingDir;
			other.quiet = quiet;
			other.quietOutput = quietOutput;
			other.outputProcessor = outputProcessor;
			other.rawOutputProcessor = rawOutputProcessor;
			other.asyncExecutor = asyncExecutor;
			other.waitForFinish = waitForFinish;
			other.onPath = onPath;
			other.onPathExe = onPathExe;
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
			Thread.ofPlatform().daemon().start(() -> callback.accept(runner != null ? runner.getResult() : new CommandResult(-1, "")));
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
	 * The builder for commands run outside a task. A failure to start or talk to the program is
	 * thrown, unless an error handler is given.
	 */
	public static final class DefaultCommandBuilder extends CommandBuilder<DefaultCommandBuilder>
	{
		/**
		 * The same command, built on by a builder whose runs give a failure to the handler and
		 * then an empty result (exit code -1, no output, no runner) instead of throwing it.
		 */
		public ErrorHandlingCommandBuilder onError(Consumer<IOException> errorHandler)
		{
			ErrorHandlingCommandBuilder builder = new ErrorHandlingCommandBuilder(errorHandler);
			copyBuilderState(builder);
			return builder;
		}

		@Override
		public DefaultCommandBuilder copy()
		{
			DefaultCommandBuilder copy = new DefaultCommandBuilder();
			copyBuilderState(copy);
			return copy;
		}

		@Override
		protected CommandRunner build()
		{
			return new CommandRunner(toRecord(), log);
		}
	}

	/**
	 * A command run outside a task whose failures go to an error handler.
	 */
	public static final class ErrorHandlingCommandBuilder extends CommandBuilder<ErrorHandlingCommandBuilder>
	{
		private final Consumer<IOException> errorHandler;

		private ErrorHandlingCommandBuilder(Consumer<IOException> errorHandler)
		{
			this.errorHandler = errorHandler;
		}

		/**
		 * @return the runner, or null when the program could not be started
		 */
		@Override
		public CommandRunner runAsync()
		{
			try
			{
				return super.runAsync();
			}
			catch (IOException e)
			{
				errorHandler.accept(e);
				return null;
			}
		}

		@Override
		public CommandResult runAndWait()
		{
			try
			{
				return super.runAndWait();
			}
			catch (IOException e)
			{
				errorHandler.accept(e);
				return new CommandResult(-1, "");
			}
		}

		@Override
		public String output()
		{
			return runAndWait().output;
		}

		@Override
		public ErrorHandlingCommandBuilder copy()
		{
			ErrorHandlingCommandBuilder copy = new ErrorHandlingCommandBuilder(errorHandler);
			copyBuilderState(copy);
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
	 * threads of their own, so the program never blocks on a full pipe, and each line goes to the
	 * command's output processor or, unless the command is quiet, to the log.
	 */
	public static class CommandRunner
	{
		private final BuiltCommand cmd;
		private final Logger log;
		private final StringBuilder output = new StringBuilder();
		private final CompletableFuture<CommandResult> result = new CompletableFuture<>();
		private Process process;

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
				log.info("Running" + (cmd.name() != null ? " " + cmd.name() : "") + ": " + String.join(" ", cmd.commandLine()));
			ProcessBuilder pb = new ProcessBuilder(cmd.commandLine()).directory(cmd.workingDir());
			if (!cmd.environment().isEmpty() || !cmd.paths().isEmpty())
			{
				pb.environment().clear();
				pb.environment().putAll(cmd.fullEnvironment());
			}
			process = pb.start();
			process.getOutputStream().close();
			CountDownLatch pumps = new CountDownLatch(2);
			execute(() -> {
				try
				{
					if (cmd.rawOutputProcessor() != null)
						cmd.rawOutputProcessor().process(new InterruptibleInputStream(process.getInputStream()));
					else
						pump(process.getInputStream(), output);
				}
				catch (IOException e)
				{
					log.debug("Stopped reading the output of " + cmd.commandLine().get(0) + ": " + e);
				}
				finally
				{
					pumps.countDown();
				}
			});
			execute(() -> {
				try
				{
					pump(process.getErrorStream(), null);
				}
				finally
				{
					pumps.countDown();
				}
			});
			execute(() -> finish(pumps));
			if (cmd.waitForFinish())
				getResult();
		}

		private void execute(Runnable r)
		{
			if (cmd.executor() != null)
				cmd.executor().execute(r);
			else
				Thread.ofPlatform().daemon().start(r);
		}

		private void pump(InputStream in, StringBuilder into)
		{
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
					if (cmd.outputProcessor() != null)
					{
						synchronized (cmd.outputProcessor())
						{
							cmd.outputProcessor().handleLine(log, line);
						}
					}
					else if (!cmd.quiet() && !cmd.quietOutput())
					{
						log.info(line);
					}
				}
			}
			catch (IOException e)
			{
				// The program ended or was ended; what was read stays.
			}
		}

		/**
		 * Waits for the program and its output, tells the output processor, then gives the result.
		 */
		private void finish(CountDownLatch pumps)
		{
			try
			{
				int exitCode = process.waitFor();
				pumps.await();
				if (cmd.outputProcessor() != null)
					cmd.outputProcessor().done(exitCode);
				synchronized (output)
				{
					result.complete(new CommandResult(exitCode, StringUtils.removeEnd(output.toString(), "\n")));
				}
			}
			catch (InterruptedException e)
			{
				process.destroy();
				result.complete(new CommandResult(-1, ""));
			}
			catch (RuntimeException | Error e)
			{
				result.completeExceptionally(e);
			}
		}

		public Process getProcess()
		{
			return process;
		}

		/**
		 * Waits for the program to end. If the waiting thread is interrupted, the program is ended
		 * and the interrupt is kept for the caller to see.
		 */
		public CommandResult getResult()
		{
			boolean interrupted = false;
			try
			{
				while (true)
				{
					try
					{
						return result.get();
					}
					catch (InterruptedException e)
					{
						interrupted = true;
						destroy();
					}
					catch (ExecutionException e)
					{
						if (e.getCause() instanceof Error error)
							throw error;
						throw (RuntimeException) e.getCause();
					}
				}
			}
			finally
			{
				if (interrupted)
					Thread.currentThread().interrupt();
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
