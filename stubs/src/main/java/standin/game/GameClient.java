package standin.game;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for a running game (a built game is not run here): a short client that connects to
 * the game interface server on the host and port it is given, registers as the game would, then
 * reads what the server sends and may send log lines.
 * <p>
 * Packets both ways: the length of the header as a big-endian int, the header ("Name: value"
 * lines ended by CR LF, then an empty line, in UTF-8), then Content-Length bytes of data.
 * <p>
 * From the command line: {@code java standin.game.GameClient --host 127.0.0.1 --port 18525
 * --project NAME (--build-record PATH --build-time MILLIS | --session ID) [--log LINE]...
 * [--seconds N]}; it prints each packet it receives, and ends when the server closes the
 * connection or after N seconds (5 by default).
 */
public class GameClient implements Closeable
{
	/**
	 * A packet: its header fields and its data.
	 */
	public record Packet(Map<String, String> header, byte[] data)
	{
		public String text()
		{
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;

	public GameClient(String host, int port) throws IOException
	{
		socket = new Socket(host, port);
		in = new DataInputStream(socket.getInputStream());
		out = new DataOutputStream(socket.getOutputStream());
	}

	/**
	 * Registers as a game of a build: the build record lies in the build folder, and the time is
	 * the one it holds.
	 */
	public void register(String projectName, String buildRecord, long buildTime) throws IOException
	{
		send(header("Content-Type", "Client-Registration", "Project-Name", projectName,
			"Build-Record", buildRecord, "Build-Time", String.valueOf(buildTime)), new byte[0]);
	}

	/**
	 * Registers as the game of a session started from the editor, as a game launched with that
	 * session's id does.
	 */
	public void attach(String projectName, int sessionId) throws IOException
	{
		send(header("Content-Type", "Client-Registration", "Project-Name", projectName,
			"Attach-To-Session", String.valueOf(sessionId)), new byte[0]);
	}

	/**
	 * Sends lines of the game's log, as a game run with logging through the game controller does.
	 */
	public void log(String text) throws IOException
	{
		send(header("Content-Type", "Log"), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Sends a packet; its Content-Length is set from the data.
	 */
	public synchronized void send(Map<String, String> header, byte[] data) throws IOException
	{
		Map<String, String> fields = new LinkedHashMap<>(header);
		fields.put("Content-Length", String.valueOf(data.length));
		StringBuilder sb = new StringBuilder();
		fields.forEach((name, value) -> sb.append(name).append(": ").append(value).append("\r\n"));
		byte[] head = sb.append("\r\n").toString().getBytes(StandardCharsets.UTF_8);
		out.writeInt(head.length);
		out.write(head);
		out.write(data);
		out.flush();
	}

	/**
	 * Waits for the next packet.
	 *
	 * @return the packet, or null when the server has closed the connection
	 */
	public Packet read() throws IOException
	{
		int length;
		try
		{
			length = in.readInt();
		}
		catch (EOFException e)
		{
			return null;
		}
		byte[] head = new byte[length];
		in.readFully(head);
		Map<String, String> header = new LinkedHashMap<>();
		for (String line : new String(head, StandardCharsets.UTF_8).split("\r\n"))
		{
			int colon = line.indexOf(':');
			if (colon > 0)
				header.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
		}
		byte[] data = new byte[Integer.parseInt(header.getOrDefault("Content-Length", "0"))];
		in.readFully(data);
		return new Packet(header, data);
	}

	/**
	 * How long to wait in read before it fails, in milliseconds; 0 waits for ever.
	 */
	public void setReadTimeout(int millis) throws IOException
	{
		socket.setSoTimeout(millis);
	}

	@Override
	public void close() throws IOException
	{
		socket.close();
	}

	private static Map<String, String> header(String... pairs)
	{
		Map<String, String> header = new LinkedHashMap<>();
		for (int i = 0; i + 1 < pairs.length; i += 2)
			header.put(pairs[i], pairs[i + 1]);
		return header;
	}

	public static void main(String[] args) throws IOException
	{
		Map<String, String> options = new LinkedHashMap<>();
		StringBuilder logLines = new StringBuilder();
		for (int i = 0; i + 1 < args.length; i += 2)
		{
			if (args[i].equals("--log"))
				logLines.append(args[i + 1]).append('\n');
			else
				options.put(args[i], args[i + 1]);
		}
		if (!options.containsKey("--port") || !options.containsKey("--project"))
		{
			System.err.println("Usage: GameClient --host HOST --port PORT --project NAME (--build-record PATH --build-time MILLIS | --session ID) [--log LINE]... [--seconds N]");
			System.exit(2);
		}

		try (GameClient client = new GameClient(options.getOrDefault("--host", "127.0.0.1"), Integer.parseInt(options.get("--port"))))
		{
			if (options.containsKey("--session"))
				client.attach(options.get("--project"), Integer.parseInt(options.get("--session")));
			else
				client.register(options.get("--project"), options.getOrDefault("--build-record", ""), Long.parseLong(options.getOrDefault("--build-time", "0")));
			if (!logLines.isEmpty())
				client.log(logLines.toString());

			long end = System.currentTimeMillis() + 1000L * Long.parseLong(options.getOrDefault("--seconds", "5"));
			while (System.currentTimeMillis() < end)
			{
				client.setReadTimeout((int) Math.max(1, end - System.currentTimeMillis()));
				Packet packet;
				try
				{
					packet = client.read();
				}
				catch (java.net.SocketTimeoutException e)
				{
					break;
				}
				if (packet == null)
				{
					System.out.println("Connection closed by the server.");
					break;
				}
				System.out.println(packet.header());
				if (packet.data().length > 0)
					System.out.println(packet.text());
			}
		}
	}
}
