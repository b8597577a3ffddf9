package callera.sw.core.gamesession.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import callera.core.CoreConfig;
import callera.core.api.fs.Locations;
import callera.core.api.tasks.TaskManager;
import callera.core.api.tasks.TaskResult;
import callera.core.platform.BuildRecord;
import callera.core.platform.PlatformManager;
import callera.sw.core.gamesession.GameSession;
import callera.sw.core.gamesession.GameSessionManager;
import callera.sw.core.gamesession.GciGameSession;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.SWEditableResource;
import callera.sw.core.tasks.SaveGameTask;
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

	/**
	 * With Update the Running Game on, saving sends a connected game the pictures of the changed
	 * resources (the sample's actor animation, background frame and tileset), then the scene.
	 */
	@Test
	void savingSendsTheChangedResourcesToAConnectedGame() throws IOException
	{
		BuildRecord build = new BuildRecord();
		build.setPlatform(PlatformManager.platformFromBuildString("linux"));
		GameSession session = new GciGameSession(game, build);
		GameSessionManager.startedSession(session);
		game.getResources(SWEditableResource.class).forEach(SWEditableResource::markAsMustWrite);

		try(GameClient client = new GameClient("127.0.0.1", server.getPort()))
		{
			client.setReadTimeout(10000);
			client.attach(game.getName(), session.getId());
			// The status, the game config and the end of the assets.
			for(int i = 0; i < 3; i++)
				client.read();
			assertThat(TaskManager.await(new SaveGameTask(Set.of(), game))).isEqualTo(TaskResult.SUCCESS);

			List<String> assets = new ArrayList<>();
			while(!assets.contains("assets/data/scene-0.scn"))
				assets.add(client.read().header().get("Asset-ID"));
			assertThat(assets).containsExactly("assets/graphics/1x/sprite-0-0.png", "assets/graphics/1x/background-2-0.png",
				"assets/graphics/1x/tileset-3.png", "assets/data/scene-0.scn");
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
