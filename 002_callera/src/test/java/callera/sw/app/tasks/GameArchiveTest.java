/*
 * Exports the sample game to an archive and imports it back from the welcome tab, checks that a
 * nested archive imports and one without game.xml is refused, and round-trips a resource through a
 * picture and a package folder. @BeforeAll copies the sample into the workspace and refreshes the
 * welcome tab so the game is listed, and all exports go to the shared out folder. After each test,
 * open dialogs and the open game are closed, so each test starts from the welcome tab. result()
 * turns a task into its final TaskResult by listening for it and polling.
 */
package callera.sw.app.tasks;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.app.lists.AbstractList;
import callera.app.main.AppActions;
import callera.core.api.tasks.TaskHandle;
import callera.core.api.tasks.TaskManager;
import callera.core.api.tasks.TaskResult;
import callera.core.io.FileHelper;
import callera.core.loc.LanguagePack;
import callera.sw.app.center.GameCenter;
import callera.sw.app.lists.game.GameListModel;
import callera.sw.app.main.SW;
import callera.sw.app.welcome.WelcomeCenter;
import callera.sw.core.lib.actortype.IActorType;
import callera.sw.core.lib.background.EditableBackground;
import callera.sw.core.lib.game.Game;
import callera.test.Edt;
import callera.test.Harness;

/**
 * A game exported to an archive and imported back from the welcome tab, and a resource
 * exported to a picture and imported back, as the picture or as a package folder.
 */
class GameArchiveTest
{
	private static final LanguagePack lang = LanguagePack.get();

	private static SW sw;
	private static File out;

	@BeforeAll
	static void start() throws Exception
	{
		sw = Harness.startGui();
		Harness.copyGame(Harness.SAMPLE);
		// Refreshing after the copy makes the welcome list show the copied sample.
		Edt.run(() -> sw.getApp().refreshWelcomeCenter());
		out = Files.createDirectories(Harness.home().resolve("out")).toFile();
	}

	@AfterEach
	void closeGame()
	{
		// Runs after every test, pass or fail, so a dialog or game left open by one test does not
		// carry into the next.
		Edt.closeDialogs();
		Harness.closeGameInGui();
	}

	private static TaskResult result(TaskHandle task)
	{
		AtomicReference<TaskResult> result = new AtomicReference<>();
		// The listener stores the result, and waitFor polls until it arrives, labelled with the
		// task's name.
		task.addListener(result::set);
		Edt.waitFor(task.getName(), () -> result.get() != null);
		return result.get();
	}

	@Test
	void aGameIsExportedToAnArchiveAndImportedBack() throws Exception
	{
		Edt.waitFor("the welcome tab", () -> Edt.find(sw, WelcomeCenter.class) != null);
		// The list of games is the showing AbstractList inside the welcome tab.
		AbstractList<?> games = Edt.find(Edt.find(sw, WelcomeCenter.class), AbstractList.class, AbstractList::isShowing);
		Edt.run(() -> games.setSelectedValue(Harness.SAMPLE, true));
		Edt.click(sw, lang.get("welcome.exportgame"));
		Edt.chooseFile(new File(out, "Exported"));
		// The chooser is given "Exported" with no extension, and the archive is expected at
		// Exported.callera, so the export adds the extension.
		File archive = new File(out, "Exported.callera");
		Edt.clickInWindow(lang.get("globals.ok"));
		try(ZipFile zip = new ZipFile(archive))
		{
			assertThat(zip.getEntry("game.xml")).isNotNull();
			// The archive keeps the game's layout at its top: game.xml, plus resources/data.xml in
			// its folder.
			assertThat(zip.getEntry("resources/data.xml")).isNotNull();
		}

		Edt.click(sw, lang.get("welcome.importgame"));
		Edt.chooseFile(archive);
		Edt.clickInWindow(lang.get("globals.ok"));
		// A new GameListModel reads the workspace again; the import names the game after the
		// archive's base name.
		assertThat(Collections.list(new GameListModel().elements())).contains("Exported");
		Game game = Harness.openGameInGui("Exported");
		// The sample has exactly one actor type, so the imported copy must hold only Hero.
		assertThat(game.getResources(IActorType.class)).extracting(IActorType::getName).containsExactly("Hero");
	}

	/**
	 * An archive may hold the game in one folder at its top; an archive without a game.xml is
	 * refused and leaves no game behind.
	 */
	@Test
	void anArchiveWithTheGameInAFolderIsImportedOneWithoutAGameIsNot() throws Exception
	{
		File nested = new File(out, "Nested.zip");
		File notAGame = new File(out, "Not A Game.callera");
		try(ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(nested)))
		{
			// The only entry sits under a single top folder, Inside, yet the game is expected
			// under the archive's name, Nested.
			zip.putNextEntry(new ZipEntry("Inside/game.xml"));
			zip.write(Files.readAllBytes(new File(Harness.games(), Harness.SAMPLE + "/game.xml").toPath()));
		}
		try(ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(notAGame)))
		{
			// An archive whose only entry, readme.txt, has no bytes and which holds no game.xml.
			zip.putNextEntry(new ZipEntry("readme.txt"));
		}

		TaskHandle imported = TaskManager.runTask(new ImportGameTask(nested));
		// OK is clicked after the task starts, then the task's final result is awaited.
		Edt.clickInWindow(lang.get("globals.ok"));
		assertThat(result(imported)).isEqualTo(TaskResult.SUCCESS);
		assertThat(new File(Harness.games(), "Nested/game.xml")).isFile();

		TaskHandle refused = TaskManager.runTask(new ImportGameTask(notAGame));
		Edt.clickInWindow(lang.get("globals.ok"));
		assertThat(result(refused)).isEqualTo(TaskResult.FAILURE);
		// The refused import must leave no folder named after the archive.
		assertThat(new File(Harness.games(), "Not A Game")).doesNotExist();
	}

	@Test
	void aResourceIsExportedToAPictureAndImportedFromItOrFromAPackageFolder() throws Exception
	{
		Game game = Harness.openGameInGui(Harness.SAMPLE);
		GameCenter center = Edt.find(sw, GameCenter.class);
		Edt.run(center::switchToActors);
		Edt.popup(center.getCurrentPage().getList(), lang.get("library.menu.export"));
		File png = new File(out, "Hero.png");
		Edt.chooseFile(png);
		Edt.clickInWindow(lang.get("globals.ok"));

		// The action is queued on the event thread so its file chooser does not block the test,
		// which answers it with chooseFile.
		SwingUtilities.invokeLater(() -> AppActions.get().importResource.actionPerformed(new ActionEvent(sw, 0, "")));
		Edt.chooseFile(png);
		Edt.waitFor("the imported actor type", () -> game.getResources(IActorType.class).size() == 2);
		IActorType hero = game.getResources(IActorType.class).get(0);
		IActorType copy = game.getResources(IActorType.class).get(1);
		// The imported actor gets a new name, Hero 2, and its own sprite object, with a sprite ID
		// separate from the actor's ID.
		assertThat(copy.getName()).isEqualTo("Hero 2");
		assertThat(copy.getSprite()).isNotSameAs(hero.getSprite());
		assertThat(copy.getSprite().getID()).isNotEqualTo(copy.getID());
		// The sprite keeps exactly one animation, and its first frame is 16 pixels wide.
		assertThat(copy.getSprite().getAnimations()).singleElement().satisfies(a -> assertThat(a.getImage(0).getWidth(null)).isEqualTo(16));

		// A package folder: resource.xml names the root resource, ID.xml and ID-frame.png are its own.
		Path folder = Files.createDirectories(out.toPath().resolve("Sky package"));
		// The sample's first background element is reused for the package with its id set to 7,
		// the ID that resource.xml names.
		Element sky = (Element) FileHelper.readXMLFromFile(new File(game.getFile(), "resources/data.xml")).getElementsByTagName("background").item(0);
		sky.setAttribute("id", "7");
		Files.writeString(folder.resolve("resource.xml"), "<resource id=\"7\"/>");
		Document doc = FileHelper.newDocument();
		doc.appendChild(doc.importNode(sky, true));
		FileHelper.writeXMLToFile(doc, folder.resolve("7.xml").toFile());
		// The frame picture follows the ID-frame naming, 7-0.png, copied from the sample's
		// resources/2-0.png.
		Files.copy(game.getFile().toPath().resolve("resources/2-0.png"), folder.resolve("7-0.png"));

		SwingUtilities.invokeLater(() -> AppActions.get().importResource.actionPerformed(new ActionEvent(sw, 0, "")));
		Edt.chooseFile(folder.toFile());
		Edt.waitFor("the imported background", () -> game.getResources(EditableBackground.class).size() == 2);
		EditableBackground imported = game.getResources(EditableBackground.class).get(1);
		// The background from the package gets the next free name, Sky 2, and one frame.
		assertThat(imported.getName()).isEqualTo("Sky 2");
		assertThat(imported.getAnimation().getNumFrames()).isEqualTo(1);
	}
}
