package callera.sw.core.platform;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import callera.core.SWC;
import callera.core.api.fs.Locations;
import callera.core.loc.LanguagePack;
import callera.core.platform.BuildRecord;
import callera.core.platform.config.QuickTestConfig;
import callera.sw.app.main.SW;
import callera.sw.core.gamesession.GameSessionManager;
import callera.sw.core.gamesession.NativeProcessGameSession;
import callera.sw.core.gamesession.controller.GCIClient;
import callera.sw.core.gamesession.controller.GameInterfaceServer;
import callera.sw.core.lib.game.Game;
import callera.sw.core.platform.openfl.GameAssets;
import callera.test.Edt;
import callera.test.Harness;
import standin.game.GameClient;

/**
 * Running the open game from the main window, with the toolchain stand-in; the
 * running game is the stand-in client on loopback.
 */
class RunGameTest
{
	private static final LanguagePack lang = LanguagePack.get();
	private static final Duration BUILD = Duration.ofSeconds(120);

	private static SW sw;
	private static Game game;
	private static List<String> log;

	@BeforeAll
	static void openSampleGame()
	{
		sw = Harness.startGui();
		Harness.useToolchain();
		log = Harness.captureLog();
		game = Harness.openGameInGui(Harness.SAMPLE);
	}

	/**
	 * Test Game on the toolbar saves, writes the OpenFL project, builds it for this desktop and
	 * starts it; the game joins its session at the game interface server, and what it prints and
	 * logs through it reaches the log.
	 */
	@Test
	void testGameBuildsAndStartsTheGameWhichJoinsItsSession()
	{
		QuickTestConfig config = Edt.call(() -> sw.getToolbar().getPreviewTestConfig());
		assertThat(config.platform.isLinux()).isTrue();
		config.getLaunchConfig().getLaunchParameters().put("seconds", "20");

		click(Edt.button(sw.getToolbar(), lang.get("bar.preview")));

		Edt.waitFor("the game's session at the game interface server", () -> SWC.get(GameInterfaceServer.class) instanceof GameInterfaceServer server
			&& server.getGCIClients().stream().anyMatch(c -> c.getGameSession() instanceof NativeProcessGameSession), BUILD);
		Edt.waitFor("the game's log", () -> log.contains("Sample Game started") && log.contains("Connected to the game interface server."), BUILD);
		assertThat(new File(Locations.getHXProjectDir(game), "project.xml")).exists();

		SWC.get(GameInterfaceServer.class).getGCIClients().stream().map(GCIClient::getGameSession)
			.filter(NativeProcessGameSession.class::isInstance).toList().forEach(GameSessionManager::endedSession);
	}

	/**
	 * A game of the last build registers with the server: it is sent the status, its game config
	 * and the end of the assets; the Run menu's frame rate, debug drawing and logging toggles send
	 * it the config again, changed; saving sends it the scene, and the game controller sends it to
	 * a scene.
	 */
	@Test
	void aGameOfTheLastBuildRegistersAndTheRunTogglesUpdateIt() throws Exception
	{
		BuildRecord build = Harness.build(game, Edt.call(() -> sw.getToolbar().getPreviewTestConfig()));
		GameInterfaceServer server = SWC.get(GameInterfaceServer.class);

		try(GameClient client = new GameClient("127.0.0.1", server.getPort()))
		{
			client.setReadTimeout(30000);
			client.register(game.getName(), build.getBuildPath(), build.getBuildTime());

			assertThat(client.read().header()).containsEntry("Content-Type", "Status").containsEntry("Status", "Connected");
			GameClient.Packet config1 = client.read();
			assertThat(config1.header()).containsEntry("Content-Type", "Modified Asset").containsEntry("Asset-ID", "config/game-config.json");
			assertThat(config1.text()).contains("\"showConsole\": false", "\"debugDraw\": false", "\"projectName\": \"Sample Game\"");
			assertThat(client.read().header()).containsEntry("Status", "Assets Ready");

			click(Edt.menuItem(sw.getJMenuBar(), lang.get("menu.top.run"), lang.get("menu.run.fps")));
			assertThat(client.read().text()).contains("\"showConsole\": true", "\"debugDraw\": false");
			click(Edt.menuItem(sw.getJMenuBar(), lang.get("menu.top.run"), lang.get("menu.run.debugdraw")));
			assertThat(client.read().text()).contains("\"showConsole\": true", "\"debugDraw\": true");
			click(Edt.menuItem(sw.getJMenuBar(), lang.get("menu.top.run"), lang.get("menu.run.gcilog")));
			assertThat(client.read().header()).containsEntry("Asset-ID", "config/game-config.json");

			assertThat(server.getGCIClients()).extracting(GCIClient::getGameSession).anyMatch(s -> s.getBuildRecord().getBuildTime() == build.getBuildTime());

			Harness.saveGameInGui();
			assertThat(client.read().header()).containsEntry("Content-Type", "Modified Asset").containsEntry("Asset-ID", "assets/data/scene-0.scn");
			assertThat(client.read().header()).containsEntry("Asset-ID", "assets/data/scene-0.mbs");

			click(Edt.button(sw.getToolbar(), lang.get("menu.file.gamecontroller")));
			JDialog controller = Edt.waitForWindow(JDialog.class, d -> lang.get("gamecontroller.title").equals(d.getTitle()));
			click(Edt.button(controller, lang.get("gamecontroller.goto")));
			assertThat(client.read().header()).containsEntry("Content-Type", "Command").containsEntry("Command-Action", "Load Scene").containsEntry("Scene-ID", "0");
		}
	}

	/**
	 * The game config lists for a target only the scales the project uses too, with no comma
	 * after the last.
	 */
	@Test
	void gameConfigListsATargetsScalesThatTheProjectUses()
	{
		Game.Scale used = game.projectScales.getEnabledScales().iterator().next();
		Game.Scale unused = Arrays.stream(Game.Scale.values()).filter(s -> !game.projectScales.isScaleEnabled(s)).findFirst().orElseThrow();
		Set<Game.Scale> before = game.webScales.getEnabledScales();
		try
		{
			Arrays.stream(Game.Scale.values()).forEach(s -> game.webScales.setScale(s, s == used || s == unused));
			assertThat(GameAssets.generateGameConfig(game, null, true)).contains("\"scalesWeb\": [\"" + used.name + "\"],");
		}
		finally
		{
			Arrays.stream(Game.Scale.values()).forEach(s -> game.webScales.setScale(s, before.contains(s)));
		}
	}

	private static void click(AbstractButton button)
	{
		Edt.run(button::doClick);
	}
}
