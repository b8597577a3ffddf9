/*
 * Checks how the workspace games folder is split into games and kits. The helper writes folders
 * holding a game.xml whose kit attribute marks a kit, and optionally a kit.xml. The test then
 * compares what GameListModel and KitListModel list. Every folder a test may create is named in
 * NAMES, so the cleanup after each test removes them all whether or not the test got that far.
 */
package callera.sw.app.lists.game;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;

class GameListModelTest
{
	/**
	 * The cleanup deletes exactly these folders, so a new case must add its folder name here or it
	 * will outlive the test.
	 */
	private static final List<String> NAMES = List.of("GLM Game", "GLM Kit", "GLM Kit Without File", "GLM Folder");

	/**
	 * Only resolves a path under the workspace games location; nothing is created on disk.
	 */
	private static File folder(String name)
	{
		return new File(LocationProvider.DefaultLocations.getFile(Locations.WS_GAMES), name);
	}

	/**
	 * Writes a minimal game.xml with the given name and kit flag; kitFile adds an empty kit.xml as
	 * well. mkdirs leaves an existing folder as it is.
	 */
	private static void game(String name, boolean kit, boolean kitFile) throws IOException
	{
		File f = folder(name);
		f.mkdirs();
		Files.writeString(new File(f, "game.xml").toPath(), "<game name=\"" + name + "\" kit=\"" + kit + "\"><props/></game>");
		if(kitFile)
			Files.writeString(new File(f, "kit.xml").toPath(), "<kit/>");
	}

	/**
	 * Runs after each test even when it fails, so no leftover folder shows up in another test's
	 * lists; deleteDirectory does nothing for a folder that is missing.
	 */
	@AfterEach
	void removeGames() throws IOException
	{
		for(String name : NAMES)
			FileUtils.deleteDirectory(folder(name));
	}

	/**
	 * The welcome center lists games and kits apart; the new-game wizard offers only kits it can
	 * copy, which have their kit.xml.
	 */
	@Test
	void gamesAndKitsOfTheWorkspaceAreListedApart() throws Exception
	{
		game("GLM Game", false, false);
		game("GLM Kit", true, true);
		game("GLM Kit Without File", true, false);
		// A folder with no game.xml at all, which must appear in neither list.
		folder("GLM Folder").mkdirs();

		GameListModel games = new GameListModel();
		assertThat(Collections.list(games.elements())).contains("GLM Game").doesNotContain("GLM Kit", "GLM Kit Without File", "GLM Folder");
		// The lookup ignores case: the lower-case name matches the listed "GLM Game".
		assertThat(games.contains("glm game")).isTrue();

		// With true, true the kit lacking kit.xml is listed too; with false, false only the kit
		// that has its kit.xml is listed, and the plain game is in neither.
		assertThat(Collections.list(new KitListModel(true, true).elements())).contains("GLM Kit", "GLM Kit Without File").doesNotContain("GLM Game");
		assertThat(Collections.list(new KitListModel(false, false).elements())).contains("GLM Kit").doesNotContain("GLM Kit Without File", "GLM Game");
	}
}
