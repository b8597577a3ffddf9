/*
 * Tests browser games by serving the build's folder over HTTP on a fixed port and opening the
 * built page in the browser. A single static server, started lazily by serve, is shared by all
 * launches. Each launch repoints it at its own folder, so only the latest build is reachable.
 * handle maps each request path onto that folder, keeps it inside, and answers 404 otherwise.
 * Publishing zips the build folder.
 */
package callera.sw.core.platform.html5;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import callera.app.main.App;
import callera.core.CoreConfig;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.lib.IProject;
import callera.core.platform.BuildRecord;
import callera.core.platform.config.LaunchConfig;
import callera.core.platform.config.PublishConfig;
import callera.sw.core.lib.game.Game;
import callera.sw.core.platform.openfl.OpenFLBuildRecord;
import callera.sw.core.platform.openfl.SimpleOpenFLPlatform;

/**
 * Games that run in a web browser. A test build is served from this machine on TEST_PORT, the
 * port the game interface server takes the games' connections from, and opened in the browser;
 * a published one is an archive of the build's folder.
 */
public class HTML5Platform extends SimpleOpenFLPlatform
{
	/**
	 * If another program holds this port, starting the server throws an IOException, which the
	 * launcher reports as a task failure.
	 */
	public static final int TEST_PORT = 18524;

	/**
	 * Shared by every instance and created only under serve's class lock.
	 */
	private static HttpServer server;
	/**
	 * Volatile because handler threads read it without taking the lock that serve writes it under.
	 */
	private static volatile Path served;

	public HTML5Platform()
	{
		super("html5", PublishCategory.WEB);
	}

	@Override
	public boolean isStandalone()
	{
		return false;
	}

	@Override
	public TaskDefinition getGameLauncher(IProject project, BuildRecord buildRecord, LaunchConfig launchConfig)
	{
		return new TaskDefinition("Launch " + project.getName())
		{
			@Override
			public void runTask(Task task)
			{
				File page = new File(((OpenFLBuildRecord) buildRecord).getBinFilePath());

				try
				{
					// The page's whole folder is served, so the files beside it load by relative
					// URL.
					serve(page.getParentFile().toPath());
				}
				catch(IOException e)
				{
					throw task.failWithError("The game could not be served on port " + TEST_PORT, e.getMessage(), e);
				}

				App.showWebpage("http://localhost:" + TEST_PORT + "/" + page.getName());
			}
		};
	}

	/**
	 * Serves the folder's files over HTTP from now on; the server starts at the first call, on
	 * the loopback address alone when testing is local only.
	 */
	static synchronized void serve(Path folder) throws IOException
	{
		// Set before the server is created, so that the very first request already has a root.
		served = folder.toAbsolutePath().normalize();

		if(server == null)
		{
			// A null host binds the wildcard address, which makes the server reachable from other
			// machines.
			InetAddress host = CoreConfig.LOCALHOST_ONLY_TESTING.get() ? InetAddress.getLoopbackAddress() : null;
			server = HttpServer.create(new InetSocketAddress(host, TEST_PORT), 0);
			server.createContext("/", HTML5Platform::handle);
			// Daemon threads do not keep the JVM alive, and the server is never stopped once it
			// has started.
			server.setExecutor(Executors.newCachedThreadPool(Thread.ofPlatform().daemon().name("HTML5 test server ", 0).factory()));
			server.start();
		}
	}

	private static void handle(HttpExchange exchange) throws IOException
	{
		// Closing the exchange on every path, the 404 included, ends each response.
		try(exchange)
		{
			// Decoding percent escapes lets a request such as "/my%20game.js" find "my game.js".
			String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
			Path root = served;
			// Dropping the leading slash makes the path resolve relative to the root, and
			// normalize folds any ".." segments.
			Path file = root.resolve(path.substring(1)).normalize();

			if(Files.isDirectory(file))
			{
				file = file.resolve("index.html");
			}

			// A path that escapes the root once normalized, such as "/../x", or one that names no
			// regular file, gets a 404 with no body.
			if(!file.startsWith(root) || !Files.isRegularFile(file))
			{
				exchange.sendResponseHeaders(404, -1);
				return;
			}

			// probeContentType can return null, hence the generic fallback.
			String type = Files.probeContentType(file);
			exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
			exchange.sendResponseHeaders(200, Files.size(file));

			try(OutputStream out = exchange.getResponseBody())
			{
				Files.copy(file, out);
			}
		}
	}

	@Override
	public TaskDefinition getGamePublisher(IProject project, BuildRecord buildRecord, PublishConfig publishConfig, Map<String, Object> options)
	{
		return new ZipGamePublisher((Game) project, (OpenFLBuildRecord) buildRecord, false);
	}
}
