package callera.sw.core.gamesession.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import callera.core.CoreConfig;
import callera.core.api.fs.Locations;
import callera.sw.core.lib.game.Game;
import callera.test.Harness;
import standin.game.GameClient;

class GameInterfaceServerTest
{
	private static Game game;
	private static GameInterfaceServer server;

	@BeforeAll
	static void openGameAndServer()
	{
		game = Harness.openGame(Harness.SAMPLE);
		CoreConfig.LOCALHOST_ONLY_TESTING.set(true);
		server = GameInterfaceServer.load();
	}

	/**
	 * A registration refused for its build record (from another folder than the game's builds, or
	 * one no longer there) closes the connection, so the game's read ends instead of waiting.
	 */
	@Test
	void aRefusedRegistrationClosesTheConnection() throws IOException
	{
		String[] records = { "/elsewhere/" + game.getName() + "/Export/test/linux", Locations.getHXProjectDir(game) + "Export/gone/linux" };
		for(String record : records)
		{
			try(GameClient client = new GameClient("127.0.0.1", server.getPort()))
			{
				client.setReadTimeout(10000);
				client.register(game.getName(), record, 1);
				assertThat(client.read()).as(record).isNull();
			}
		}
		assertThat(server.getGCIClients()).isEmpty();
	}

	/**
	 * What a client sends before it registers is dropped and leaves it connected: a packet with no
	 * Content-Type, and two packets that arrive together.
	 */
	@Test
	void packetsBeforeRegistrationAreDroppedAndTheClientStaysConnected() throws IOException
	{
		try(GameClient noType = new GameClient("127.0.0.1", server.getPort()); Socket twoAtOnce = new Socket("127.0.0.1", server.getPort()))
		{
			noType.send(Map.of("Asset-ID", "x"), new byte[0]);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			packet(bytes, "Log", "a");
			packet(bytes, "Log", "b");
			twoAtOnce.getOutputStream().write(bytes.toByteArray());

			noType.setReadTimeout(500);
			assertThatThrownBy(noType::read).isInstanceOf(SocketTimeoutException.class);
			twoAtOnce.setSoTimeout(500);
			assertThatThrownBy(() -> twoAtOnce.getInputStream().read()).isInstanceOf(SocketTimeoutException.class);
		}
	}

	private static void packet(ByteArrayOutputStream to, String type, String text) throws IOException
	{
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		byte[] head = ("Content-Type: " + type + "\r\nContent-Length: " + data.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
		DataOutputStream out = new DataOutputStream(to);
		out.writeInt(head.length);
		out.write(head);
		out.write(data);
	}
}
