package callera.sw.core.platform;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import callera.core.CoreConfig;
import callera.core.api.fs.Locations;
import callera.core.api.tasks.TaskManager;
import callera.core.api.tasks.TaskResult;
import callera.core.loc.LanguagePack;
import callera.sw.app.main.SW;
import callera.sw.core.lib.game.Game;
import callera.test.Edt;
import callera.test.Harness;

/**
 * Opening the built game in VS Code, with a stand-in "code" command that answers "code -h"
 * as VS Code does and notes the folder it was started in.
 */
class VSCodeTest
{
	private static final LanguagePack lang = LanguagePack.get();

	private static SW sw;
	private static Game game;
	private static Path opened;

	@BeforeAll
	static void buildTheGame() throws Exception
	{
		sw = Harness.startGui();
		Harness.useToolchain();
		game = Harness.openGameInGui(Harness.SAMPLE);

		Path code = Harness.home().resolve("code");
		opened = Harness.home().resolve("code.opened");
		Files.writeString(code, "#!/bin/sh\ncase \"$1\" in -h) echo \"Visual Studio Code 1.96.0\"; exit 0 ;; esac\npwd > \"$0.tmp\" && mv \"$0.tmp\" \"$0.opened\"\n");
		Files.setPosixFilePermissions(code, PosixFilePermissions.fromString("rwxr-xr-x"));
		CoreConfig.VSCODE_PATH.set(code.toString());

		Harness.build(game, Edt.call(() -> sw.getToolbar().getPreviewTestConfig()));
	}

	/** Debug > Open in IDE > Open in VS Code starts VS Code in the built game's project folder. */
	@Test
	void openInVSCodeStartsItInTheBuiltProject() throws Exception
	{
		Files.deleteIfExists(opened);
		Edt.run(Edt.menuItem(sw.getJMenuBar(), lang.get("menu.top.tools"), lang.get("menu.file.ide"), lang.get("menu.tools.vscode"))::doClick);

		Edt.waitFor("VS Code", () -> Files.exists(opened));
		assertThat(new File(Files.readString(opened).trim())).isEqualTo(new File(Locations.getHXProjectDir(game)));
		assertThat(new File(Locations.getHXProjectDir(game), ".vscode/launch.json")).exists();
	}

	/** openProject opens the project of the game it is given, not that of the active game. */
	@Test
	void openProjectOpensTheGameItIsGiven() throws Exception
	{
		List<Game> created = new ArrayList<>();
		TaskManager.await("New game", task -> created.add(Game.createNew(task, "Other Game", "", 320, 256, false)));
		Game other = created.get(0);
		Files.createDirectories(Path.of(Locations.getHXProjectDir(other)));
		Files.deleteIfExists(opened);

		assertThat(TaskManager.await(VSCode.openProject(other))).isEqualTo(TaskResult.SUCCESS);

		Edt.waitFor("VS Code", () -> Files.exists(opened));
		assertThat(new File(Files.readString(opened).trim())).isEqualTo(new File(Locations.getHXProjectDir(other)));
	}
}
