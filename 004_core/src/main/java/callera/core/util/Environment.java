package callera.core.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Environment variables of the processes the program starts.
 */
public final class Environment
{
	private Environment()
	{
	}

	/**
	 * The name of the search path variable: "Path" on Windows, where names ignore case, else "PATH".
	 */
	private static String pathKey(Map<String, String> env)
	{
		for(String k : env.keySet())
		{
			if(k.equalsIgnoreCase("PATH"))
			{
				return k;
			}
		}
		return "PATH";
	}

	/**
	 * The search path of this process.
	 */
	public static String getPath()
	{
		String p = System.getenv(pathKey(System.getenv()));
		return p == null ? "" : p;
	}

	/**
	 * Puts the folders in front of the environment's search path, in the order given. An
	 * environment without a search path gets one made of the folders and this process's path.
	 */
	public static void prependPaths(Map<String, String> env, String... folders)
	{
		String key = pathKey(env);
		String old = env.containsKey(key) ? env.get(key) : getPath();
		StringBuilder sb = new StringBuilder();
		for(String f : folders)
		{
			sb.append(f).append(File.pathSeparator);
		}
		env.put(key, old.isEmpty() ? sb.substring(0, sb.length() - 1) : sb + old);
	}

	/**
	 * Reads "NAME=value" entries, each ended by a zero byte, until the channel ends.
	 */
	public static Map<String, String> readNullTerminatedEnvironment(ReadableByteChannel channel) throws IOException
	{
		Map<String, String> env = new LinkedHashMap<>();
		ByteArrayOutputStream entry = new ByteArrayOutputStream();
		ByteBuffer buf = ByteBuffer.allocate(8192);
		while(channel.read(buf) >= 0)
		{
			buf.flip();
			while(buf.hasRemaining())
			{
				byte b = buf.get();
				if(b != 0)
				{
					entry.write(b);
					continue;
				}
				String s = entry.toString(StandardCharsets.UTF_8);
				entry.reset();
				int eq = s.indexOf('=');
				if(eq > 0)
				{
					env.put(s.substring(0, eq), s.substring(eq + 1));
				}
			}
			buf.clear();
		}
		return env;
	}
}
