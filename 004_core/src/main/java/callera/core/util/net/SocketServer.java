package callera.core.util.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * A TCP server that hands what each client sends, as it arrives, to the subclass. It listens on
 * a thread of its own, with one more thread per client.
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

		SocketServerClient(Socket socket)
		{
			this.socket = socket;
		}

		public InetAddress getAddress()
		{
			return socket.getInetAddress();
		}
	}

	private final ServerSocket server;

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
		server = s;
		Thread t = new Thread(() -> accept(daemon), getClass().getSimpleName() + "-" + server.getLocalPort());
		t.setDaemon(daemon);
		t.start();
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	private void accept(boolean daemon)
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
		clientConnected(client);
		try(InputStream in = client.socket.getInputStream())
		{
			byte[] buf = new byte[8192];
			int n;
			while((n = in.read(buf)) >= 0)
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
			clientDisconnected(client);
		}
	}

	public abstract void receivedDataFromClient(SocketServerClient client, byte[] data);

	public abstract void clientConnected(SocketServerClient client);

	public abstract void clientDisconnected(SocketServerClient client);

	public void sendDataToClient(SocketServerClient client, byte[] data)
	{
		try
		{
			OutputStream out = client.socket.getOutputStream();
			synchronized(client)
			{
				out.write(data);
				out.flush();
			}
		}
		catch(IOException e)
		{
			log.warn("Could not send to a client: " + e.getMessage());
		}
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
