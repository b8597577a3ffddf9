package standin.web;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the online services that are not rebuilt, on one HTTP server on 127.0.0.1: the
 * sign-in server (SignIn, /forge/signin/), the resource store (Forge, /forge/, from the folder's
 * forge/), an extension repository (Repository, /extensions, from the folder's repository/) and
 * the Android SDK repository (AndroidRepository, /android/, from the folder's android/).
 * <p>
 * From the command line: {@code java -cp stubs/target/classes standin.web.Servers [--port 18470]
 * [--folder stubs/servers] [--prefs install/prefs/LocalCalleraWorks.prefs]...}; it points the
 * program's settings at itself in each prefs file (net.forge, the store and sign-in host,
 * net.repositories, the extension repositories, and path.android.repository, the location
 * android.repository of the Android SDK repository), keeping the file's other lines, and serves
 * until it is ended. The install's local prefs are read at the program's start; give the
 * workspace's boot.txt as well where it already names other addresses.
 */
public final class Servers
{
	private final HttpServer server;

	private Servers(HttpServer server)
	{
		this.server = server;
	}

	/**
	 * Starts serving; port 0 takes a free port.
	 */
	public static Servers start(int port, Path folder) throws IOException
	{
		Forge forge = new Forge(folder.resolve("forge"));
		Repository repository = new Repository(folder.resolve("repository"));
		AndroidRepository android = new AndroidRepository(folder.resolve("android"));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/forge/signin/", http -> serve(http, SignIn::handle));
		server.createContext("/forge/", http -> serve(http, forge::handle));
		server.createContext("/extensions", http -> serve(http, repository::handle));
		server.createContext("/android/", http -> serve(http, android::handle));
		server.start();
		return new Servers(server);
	}

	public void stop()
	{
		server.stop(0);
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	/**
	 * The value for the setting net.forge.
	 */
	public String getForgeAddress()
	{
		return "http://127.0.0.1:" + getPort();
	}

	/**
	 * The address of the extension repository, a value for the setting net.repositories.
	 */
	public String getRepositoryAddress()
	{
		return getForgeAddress() + "/extensions";
	}

	/**
	 * The address of the Android SDK repository, a value for the location android.repository.
	 */
	public String getAndroidRepositoryAddress()
	{
		return getForgeAddress() + "/android/";
	}

	private interface Handler
	{
		void handle(Exchange ex) throws IOException;
	}

	private static void serve(HttpExchange http, Handler handler)
	{
		try
		{
			handler.handle(new Exchange(http));
		}
		catch (IOException | RuntimeException e)
		{
			System.out.println("standin: " + http.getRequestURI() + " failed: " + e);
			http.close();
		}
	}

	/**
	 * Sets the keys in a prefs file ("key=value" lines), keeping its other lines.
	 */
	static void pointPrefs(Path file, Map<String, String> settings) throws IOException
	{
		List<String> lines = new ArrayList<>();
		if (Files.exists(file))
		{
			for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
			{
				int eq = line.indexOf('=');
				if (eq < 0 || !settings.containsKey(line.substring(0, eq).trim()))
					lines.add(line);
			}
		}
		settings.forEach((key, value) -> lines.add(key + "=" + value));
		if (file.getParent() != null)
			Files.createDirectories(file.getParent());
		Files.write(file, lines, StandardCharsets.UTF_8);
	}

	public static void main(String[] args) throws IOException
	{
		int port = 18470;
		Path folder = Path.of("stubs/servers");
		List<Path> prefs = new ArrayList<>();
		for (int i = 0; i + 1 < args.length; i += 2)
		{
			switch (args[i])
			{
				case "--port" -> port = Integer.parseInt(args[i + 1]);
				case "--folder" -> folder = Path.of(args[i + 1]);
				case "--prefs" -> prefs.add(Path.of(args[i + 1]));
				default -> throw new IllegalArgumentException("Unknown option " + args[i]);
			}
		}
		if (prefs.isEmpty())
			prefs.add(Path.of("install/prefs/LocalCalleraWorks.prefs"));

		Servers servers = start(port, folder);
		Map<String, String> settings = new LinkedHashMap<>();
		settings.put("net.forge", servers.getForgeAddress());
		settings.put("net.repositories", servers.getRepositoryAddress());
		settings.put("path.android.repository", servers.getAndroidRepositoryAddress());
		for (Path p : prefs)
		{
			pointPrefs(p, settings);
			System.out.println("standin: " + p + " points at " + servers.getForgeAddress());
		}
		System.out.println("standin: sign-in, store, extension and Android SDK repositories on " + servers.getForgeAddress() + " from " + folder.toAbsolutePath());
	}
}
