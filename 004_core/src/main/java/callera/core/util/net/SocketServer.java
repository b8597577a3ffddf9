package callera.core.util.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.SequenceInputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * A TCP server that hands what each client sends, as it arrives, to the subclass. It listens on
 * a thread of its own, with one more thread per client. A client that opens with a WebSocket
 * handshake, as a game in a browser does, is taken as a WebSocket client if the subclass accepts
 * its origin: it then sends and receives the payloads of WebSocket frames, and the subclass sees
 * the same bytes as from a plain socket.
 */
public abstract class SocketServer
{
	private static final Logger log = Logger.getLogger(SocketServer.class);

	/**
	 * A connected client.
	 */
	public static final class SocketServerClient
	{
		private final Socket socket;
		private volatile boolean websocket;

		SocketServerClient(Socket socket)
		{
			this.socket = socket;
		}

		public InetAddress getAddress()
		{
			return socket.getInetAddress();
		}
	}

	private static final String WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
	private static final int MAX_HANDSHAKE = 16384;
	private static final int MAX_FRAME = 64 * 1024 * 1024;
	private static final int OP_CONTINUATION = 0, OP_TEXT = 1, OP_BINARY = 2, OP_CLOSE = 8, OP_PING = 9, OP_PONG = 10;

	private volatile ServerSocket server;
	private InetAddress host;
	private final boolean daemon;
	private final Set<SocketServerClient> clients = ConcurrentHashMap.newKeySet();

	/**
	 * Starts listening.
	 *
	 * @param host the address to listen on; null for all of this machine's
	 * @param port the port to listen on
	 * @param tryNextPorts when the port is taken, whether to try the following ones (up to 100)
	 * @param daemon whether the server's threads leave the JVM free to exit
	 */
	protected SocketServer(InetAddress host, int port, boolean tryNextPorts, boolean daemon)
	{
		ServerSocket s = null;
		for(int p = port; s == null && p < port + (tryNextPorts ? 100 : 1); p++)
		{
			try
			{
				s = new ServerSocket(p, 50, host);
			}
			catch(BindException e)
			{
				log.debug("Port " + p + " is taken.");
			}
			catch(IOException e)
			{
				throw new IllegalStateException("Could not listen on port " + p, e);
			}
		}
		if(s == null)
		{
			throw new IllegalStateException("No free port from " + port);
		}
		this.host = host;
		this.daemon = daemon;
		listen(s);
	}

	private void listen(ServerSocket s)
	{
		server = s;
		Thread t = new Thread(() -> accept(s), getClass().getSimpleName() + "-" + s.getLocalPort());
		t.setDaemon(daemon);
		t.start();
	}

	/**
	 * @return the address listened on; null for all of this machine's
	 */
	public InetAddress getHost()
	{
		return host;
	}

	/**
	 * Listens on the same port at another address (null for all of this machine's). Connected
	 * clients stay connected.
	 */
	public synchronized void changeHost(InetAddress host)
	{
		ServerSocket old = server;
		int port = old.getLocalPort();
		try
		{
			old.close();
			ServerSocket s = bind(host, port);
			this.host = host;
			listen(s);
		}
		catch(IOException e)
		{
			try
			{
				listen(bind(this.host, port));
			}
			catch(IOException e2)
			{
				e.addSuppressed(e2);
			}
			throw new UncheckedIOException("Could not listen on port " + port, e);
		}
	}

	private static ServerSocket bind(InetAddress host, int port) throws IOException
	{
		ServerSocket s = new ServerSocket();
		try
		{
			s.setReuseAddress(true);
			s.bind(new InetSocketAddress(host, port), 50);
			return s;
		}
		catch(IOException e)
		{
			s.close();
			throw e;
		}
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	private void accept(ServerSocket server)
	{
		while(!server.isClosed())
		{
			try
			{
				SocketServerClient client = new SocketServerClient(server.accept());
				Thread t = new Thread(() -> serve(client), getClass().getSimpleName() + "-client");
				t.setDaemon(daemon);
				t.start();
			}
			catch(IOException e)
			{
				if(!server.isClosed())
				{
					log.error("Could not accept a client", e);
				}
			}
		}
	}

	private void serve(SocketServerClient client)
	{
		clients.add(client);
		clientConnected(client);
		try(InputStream in = client.socket.getInputStream())
		{
			byte[] buf = new byte[8192];
			int n = in.read(buf);
			if(n > 0 && new String(buf, 0, Math.min(n, 4), StandardCharsets.ISO_8859_1).equals("GET "))
			{
				ByteArrayOutputStream request = new ByteArrayOutputStream();
				request.write(buf, 0, n);
				while(!request.toString(StandardCharsets.ISO_8859_1).contains("\r\n\r\n") && request.size() < MAX_HANDSHAKE && (n = in.read(buf)) >= 0)
				{
					request.write(buf, 0, n);
				}
				String text = request.toString(StandardCharsets.ISO_8859_1);
				Map<String, String> headers = readHeaders(text);
				if("websocket".equalsIgnoreCase(headers.get("upgrade")) && headers.containsKey("sec-websocket-key"))
				{
					if(!acceptsWebsocketConnectionFromOrigin(headers.getOrDefault("origin", "")))
					{
						log.warn("Refused a WebSocket connection from origin " + headers.get("origin"));
						writeRaw(client, generateHTTPHeader("HTTP/1.1 403 Forbidden", new String[] { "Content-Length", "0", "Connection", "close" }));
						return;
					}
					writeRaw(client, generateHTTPHeader("HTTP/1.1 101 Switching Protocols", new String[] {
						"Upgrade", "websocket",
						"Connection", "Upgrade",
						"Sec-WebSocket-Accept", websocketAccept(headers.get("sec-websocket-key")) }));
					client.websocket = true;
					int end = text.indexOf("\r\n\r\n") + 4;
					readFrames(client, new DataInputStream(new SequenceInputStream(
						new ByteArrayInputStream(request.toByteArray(), end, request.size() - end), in)));
					return;
				}
				receivedDataFromClient(client, request.toByteArray());
			}
			else if(n > 0)
			{
				receivedDataFromClient(client, Arrays.copyOf(buf, n));
			}
			while(n >= 0 && (n = in.read(buf)) >= 0)
			{
				receivedDataFromClient(client, Arrays.copyOf(buf, n));
			}
		}
		catch(IOException e)
		{
			log.debug("Client connection ended: " + e.getMessage());
		}
		finally
		{
			closeClientConnection(client);
			clients.remove(client);
			clientDisconnected(client);
		}
	}

	/**
	 * The header fields of an HTTP request, by lower-case name.
	 */
	private static Map<String, String> readHeaders(String request)
	{
		Map<String, String> headers = new HashMap<>();
		for(String line : request.split("\r\n"))
		{
			int colon = line.indexOf(':');
			if(colon > 0)
			{
				headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ENGLISH), line.substring(colon + 1).trim());
			}
		}
		return headers;
	}

	private static String websocketAccept(String key)
	{
		try
		{
			byte[] hash = MessageDigest.getInstance("SHA-1").digest((key + WEBSOCKET_GUID).getBytes(StandardCharsets.ISO_8859_1));
			return Base64.getEncoder().encodeToString(hash);
		}
		catch(NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads WebSocket frames until the client closes: the payloads of data frames go to the
	 * subclass, pings are answered.
	 */
	private void readFrames(SocketServerClient client, DataInputStream in) throws IOException
	{
		while(true)
		{
			int first = in.readUnsignedByte();
			int second = in.readUnsignedByte();
			long length = second & 0x7F;
			if(length == 126)
			{
				length = in.readUnsignedShort();
			}
			else if(length == 127)
			{
				length = in.readLong();
			}
			if(length > MAX_FRAME)
			{
				throw new IOException("WebSocket frame too large: " + length);
			}
			byte[] mask = new byte[4];
			if((second & 0x80) != 0)
			{
				in.readFully(mask);
			}
			byte[] payload = new byte[(int) length];
			in.readFully(payload);
			for(int i = 0; i < payload.length; i++)
			{
				payload[i] ^= mask[i % 4];
			}
			switch(first & 0x0F)
			{
				case OP_CONTINUATION, OP_TEXT, OP_BINARY ->
				{
					if(payload.length > 0)
					{
						receivedDataFromClient(client, payload);
					}
				}
				case OP_CLOSE ->
				{
					writeFrame(client, OP_CLOSE, new byte[0]);
					return;
				}
				case OP_PING -> writeFrame(client, OP_PONG, payload);
				default ->
				{
					// Pongs and unknown control frames carry nothing for the subclass.
				}
			}
		}
	}

	/**
	 * Whether a WebSocket client from a page of this origin (such as "http://localhost:8080") may
	 * connect. None may here.
	 */
	protected boolean acceptsWebsocketConnectionFromOrigin(String origin)
	{
		return false;
	}

	/**
	 * An HTTP style header: the first line if there is one, then a "Name: value" line for each
	 * pair, then an empty line, each line ended by CR LF, in UTF-8.
	 *
	 * @param firstLine such as "HTTP/1.1 200 OK", or null for none
	 * @param pairs names and values, one after the other
	 */
	protected static byte[] generateHTTPHeader(String firstLine, String[] pairs)
	{
		Map<String, String> header = new LinkedHashMap<>();
		for(int i = 0; i + 1 < pairs.length; i += 2)
		{
			header.put(pairs[i], pairs[i + 1]);
		}
		return generateHTTPHeader(firstLine, header);
	}

	protected static byte[] generateHTTPHeader(String firstLine, Map<String, String> header)
	{
		StringBuilder sb = new StringBuilder();
		if(firstLine != null)
		{
			sb.append(firstLine).append("\r\n");
		}
		for(Map.Entry<String, String> e : header.entrySet())
		{
			sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
		}
		return sb.append("\r\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Writes the value into the array at the offset, high byte first.
	 */
	protected static void putInt(byte[] array, int offset, int value)
	{
		array[offset] = (byte) (value >>> 24);
		array[offset + 1] = (byte) (value >>> 16);
		array[offset + 2] = (byte) (value >>> 8);
		array[offset + 3] = (byte) value;
	}

	public abstract void receivedDataFromClient(SocketServerClient client, byte[] data);

	public abstract void clientConnected(SocketServerClient client);

	public abstract void clientDisconnected(SocketServerClient client);

	/**
	 * The clients connected now.
	 */
	public Set<SocketServerClient> getClients()
	{
		return Collections.unmodifiableSet(clients);
	}

	public void sendDataToAllClients(byte[] data)
	{
		for(SocketServerClient client : clients)
		{
			sendDataToClient(client, data);
		}
	}

	/**
	 * Sends the bytes; to a WebSocket client, as one binary frame.
	 */
	public void sendDataToClient(SocketServerClient client, byte[] data)
	{
		try
		{
			if(client.websocket)
			{
				writeFrame(client, OP_BINARY, data);
			}
			else
			{
				writeRaw(client, data);
			}
		}
		catch(IOException e)
		{
			log.warn("Could not send to a client: " + e.getMessage());
		}
	}

	private static void writeRaw(SocketServerClient client, byte[] data) throws IOException
	{
		OutputStream out = client.socket.getOutputStream();
		synchronized(client)
		{
			out.write(data);
			out.flush();
		}
	}

	private static void writeFrame(SocketServerClient client, int opcode, byte[] payload) throws IOException
	{
		ByteArrayOutputStream frame = new ByteArrayOutputStream(payload.length + 10);
		frame.write(0x80 | opcode);
		if(payload.length < 126)
		{
			frame.write(payload.length);
		}
		else if(payload.length < 65536)
		{
			frame.write(126);
			frame.write(payload.length >>> 8);
			frame.write(payload.length);
		}
		else
		{
			frame.write(127);
			frame.write(ByteBuffer.allocate(8).putLong(payload.length).array());
		}
		frame.write(payload);
		writeRaw(client, frame.toByteArray());
	}

	public void closeClientConnection(SocketServerClient client)
	{
		try
		{
			client.socket.close();
		}
		catch(IOException e)
		{
			log.debug("Could not close a client connection: " + e.getMessage());
		}
	}
}
