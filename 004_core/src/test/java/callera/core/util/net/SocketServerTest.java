/*
 * Runs an echoing SocketServer on the loopback address and reaches it as a browser page would over
 * WebSocket and as a game would over a plain TCP socket. The WebSocket tests check the origin rule
 * and that a large binary message arrives whole; the socket test checks that getClients follows a
 * connection's lifetime.
 */
package callera.core.util.net;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class SocketServerTest
{
	/**
	 * Sends back what it gets; takes WebSocket clients from one origin only.
	 */
	private static final class EchoServer extends SocketServer
	{
		EchoServer()
		{
			super(InetAddress.getLoopbackAddress(), 18600, true, true);
		}

		@Override
		protected boolean acceptsWebsocketConnectionFromOrigin(String origin)
		{
			return origin.equals("http://localhost:18524");
		}

		@Override
		public void receivedDataFromClient(SocketServerClient client, byte[] data)
		{
			// Echoes to the sender only, so the WebSocket reply is exactly what was sent.
			sendDataToClient(client, data);
		}

		@Override
		public void clientConnected(SocketServerClient client)
		{
		}

		@Override
		public void clientDisconnected(SocketServerClient client)
		{
		}
	}

	private static WebSocket connect(EchoServer server, String origin, CompletableFuture<byte[]> reply) throws Exception
	{
		return HttpClient.newHttpClient().newWebSocketBuilder().header("Origin", origin)
			.buildAsync(URI.create("ws://127.0.0.1:" + server.getPort() + "/"), new WebSocket.Listener()
			{
				private final ByteArrayOutputStream message = new ByteArrayOutputStream();

				@Override
				public CompletionStage<?> onBinary(WebSocket ws, ByteBuffer data, boolean last)
				{
					// A large message may come in several onBinary calls; the parts collect in
					// message and the reply completes only on the part marked last.
					byte[] bytes = new byte[data.remaining()];
					data.get(bytes);
					message.writeBytes(bytes);
					if (last)
						reply.complete(message.toByteArray());
					// Asks for the next part; the listener is given nothing more until request is
					// called again.
					ws.request(1);
					return null;
				}
			}).get(10, TimeUnit.SECONDS);
	}

	@Test
	void aBrowserGameFromTheAcceptedOriginTalksInWebSocketFrames() throws Exception
	{
		EchoServer server = new EchoServer();
		CompletableFuture<byte[]> reply = new CompletableFuture<>();
		WebSocket ws = connect(server, "http://localhost:18524", reply);
		// 70000 bytes is past 65535, the most a 16-bit WebSocket length holds, so one frame needs
		// the 64-bit length form; the marked first and last bytes show nothing was cut or shifted.
		byte[] packet = new byte[70000];
		packet[0] = 1;
		packet[69999] = 2;

		ws.sendBinary(ByteBuffer.wrap(packet), true).get(10, TimeUnit.SECONDS);

		byte[] received = reply.get(10, TimeUnit.SECONDS);
		assertThat(received).hasSize(70000);
		assertThat(received[0]).isEqualTo((byte) 1);
		assertThat(received[69999]).isEqualTo((byte) 2);
	}

	@Test
	void aPageFromAnotherOriginIsRefused()
	{
		EchoServer server = new EchoServer();

		// The refused handshake fails the future, and its root cause names the 403 status.
		assertThatThrownBy(() -> connect(server, "http://example.invalid", new CompletableFuture<>())).rootCause().hasMessageContaining("403");
	}

	/**
	 * The settings pages push their changes only while a game is connected.
	 */
	@Test
	void aConnectedGameIsListedAndReachedUntilItLeaves() throws Exception
	{
		EchoServer server = new EchoServer();
		try (Socket game = new Socket(InetAddress.getLoopbackAddress(), server.getPort()))
		{
			// The client may show in getClients only some time after the connect returns, so this
			// polls for up to ten seconds.
			long end = System.currentTimeMillis() + 10000;
			while (server.getClients().isEmpty() && System.currentTimeMillis() < end)
				Thread.sleep(10);
			assertThat(server.getClients()).hasSize(1);

			server.sendDataToAllClients(new byte[] { 7 });
			// A plain socket gets the byte with no WebSocket framing, so the first byte read is
			// the 7 itself.
			assertThat(game.getInputStream().read()).isEqualTo(7);
		}

		// Closing the socket at the end of the try block should empty getClients, which is also
		// polled rather than checked at once.
		long end = System.currentTimeMillis() + 10000;
		while (!server.getClients().isEmpty() && System.currentTimeMillis() < end)
			Thread.sleep(10);
		assertThat(server.getClients()).isEmpty();
	}
}
