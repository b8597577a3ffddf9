/*
 * Drives the editor's real window through a game's lifecycle: creating a blank game or one from a
 * kit, Save As, rename and delete, and the rules that keep kits' names and files apart. One window
 * is started for the whole class with the sample game copied in. Each test fires actions through
 * perform, which posts them on the event thread, while the Edt helpers wait for dialogs, click
 * buttons by their language-pack labels and poll until the expected state shows. Since all tests
 * share that window and the games folder, the cleanup after each test closes dialogs and any open
 * game.
 */
package callera.sw.app.main;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.AWTEvent;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import callera.app.actions.SAction;
import callera.app.comp.dg.MessageDialog;
import callera.app.comp.text.AutoVerifyField;
import callera.app.lists.AbstractList;
import callera.app.main.AppActions;
import callera.core.SWC;
import callera.core.api.tasks.TaskManager;
import callera.core.io.FileHelper;
import callera.core.lib.ProjectManager;
import callera.core.loc.LanguagePack;
import callera.sw.app.dg.RenameGameDialog;
import callera.sw.app.editors.game.settings.GamePropertiesDialog;
import callera.sw.app.lists.game.GameListModel;
import callera.sw.app.welcome.WelcomeCenter;
import callera.sw.core.lib.actortype.IActorType;
import callera.sw.core.lib.font.EditableFont;
import callera.sw.core.lib.game.Game;
import callera.test.Edt;
import callera.test.Harness;

/**
 * A new game through the new-game dialog (blank or from a kit), Save As, rename and delete
 * from the welcome tab.
 */
class GameLifecycleTest
{
	/**
	 * Buttons and menu items are found by their language-pack text, so the clicks follow the pack
	 * rather than fixed strings.
	 */
	private static final LanguagePack lang = LanguagePack.get();

	/**
	 * Started once in start() and shared by every test of the class.
	 */
	private static SW sw;

	@BeforeAll
	static void start()
	{
		sw = Harness.startGui();
		// The sample is copied after the window is up, so the welcome center is refreshed on the
		// event thread to list it.
		Harness.copyGame(Harness.SAMPLE);
		Edt.run(() -> sw.getApp().refreshWelcomeCenter());
	}

	/** A test that fails midway leaves no game open for the next. */
	@AfterEach
	void closeGame()
	{
		// Leftover dialogs are closed before the game, then the game itself, so the next test
		// starts at the welcome tab with nothing open.
		Edt.closeDialogs();
		Harness.closeGameInGui();
	}

	/**
	 * Posts the action on the event thread and returns at once. A modal dialog it opens therefore
	 * doesn't block the test thread, and callers must wait for the action's effect themselves.
	 */
	private static void perform(SAction action)
	{
		SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(sw, 0, action.getKey())));
	}

	/**
	 * Reads the saved game.xml from the games folder and returns its root element, so checks look
	 * at what was written to disk.
	 */
	private static Element gameXml(String name) throws Exception
	{
		return FileHelper.readXMLFromFile(new File(Harness.games(), name + "/game.xml")).getDocumentElement();
	}

	/**
	 * The predicate accepts every task, so this polls until no background task of any kind is
	 * running, e.g. a save or copy still writing files.
	 */
	private static void waitForTasks()
	{
		Edt.waitFor("the tasks to end", () -> !SWC.get(TaskManager.class).hasRunningTask(t -> true));
	}

	/** Fills in the new-game dialog's settings page and creates the game; it opens. */
	private static void create(GamePropertiesDialog d, String name)
	{
		// The Create button exists only on the settings page, so its appearance marks that Next
		// has taken effect.
		Edt.click(d, lang.get("globals.next"));
		Edt.waitFor("the settings page", () -> Edt.find(d, AbstractButton.class, b -> lang.get("globals.create").equals(b.getText())) != null);
		AutoVerifyField field = Edt.find(d, AutoVerifyField.class);
		AbstractButton create = Edt.find(d, AbstractButton.class, b -> lang.get("globals.create").equals(b.getText()));
		// The sample's name in lower case must disable Create, which shows the taken-name check
		// ignores case; the wanted name then enables it again.
		Edt.run(() -> field.setText(Harness.SAMPLE.toLowerCase()));
		assertThat(Edt.call(create::isEnabled)).as("a taken name").isFalse();
		Edt.run(() -> field.setText(name));
		assertThat(Edt.call(create::isEnabled)).isTrue();
		Edt.click(d, lang.get("globals.create"));
		// Creation ends with the new game open as the active project; running tasks are then
		// awaited before the caller reads its files.
		Edt.waitFor(name + " open", () -> ProjectManager.getActiveProject() instanceof Game g && g.getName().equals(name));
		waitForTasks();
	}

	private static void closeWithoutSaving()
	{
		// Answers the close prompt with its don't-save button, then waits until no project is open
		// and the welcome center is back in the window.
		perform(AppActions.get().closeProject);
		Edt.clickInWindow(lang.get("globals.nosave"));
		Edt.waitFor("the game closed", () -> ProjectManager.noProjectOpened() && Edt.find(sw, WelcomeCenter.class) != null);
	}

	private static AbstractList<?> welcomeGames()
	{
		// Picks the list that is showing, which is the list of the welcome center's current page.
		return Edt.find(Edt.find(sw, WelcomeCenter.class), AbstractList.class, AbstractList::isShowing);
	}

	/** Close Game > Save closes the game and shows the welcome tab on the event thread. */
	@Test
	void closingWithSaveShowsTheWelcomeTabOnTheEventThread()
	{
		Harness.openGameInGui(Harness.SAMPLE);
		// Records, for each WelcomeCenter added to any container, whether that happened on the
		// event thread; a thread-safe list, since the listener is read after the waits on the test
		// thread.
		List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
		AWTEventListener added = e ->
		{
			if(((ContainerEvent) e).getChild() instanceof WelcomeCenter)
				onEventThread.add(SwingUtilities.isEventDispatchThread());
		};
		// With the container-event mask the listener only gets ContainerEvents, so the cast in it
		// holds.
		Toolkit.getDefaultToolkit().addAWTEventListener(added, AWTEvent.CONTAINER_EVENT_MASK);
		try
		{
			perform(AppActions.get().closeProject);
			// The close prompt is a plain JDialog, so it is recognised by a showing Save button
			// rather than by its class.
			JDialog prompt = Edt.waitForWindow(JDialog.class, d -> Edt.find(d, AbstractButton.class, b -> b.isShowing() && lang.get("globals.save").equals(b.getText())) != null);
			Edt.click(prompt, lang.get("globals.save"));
			Edt.waitFor("the game closed", () -> ProjectManager.noProjectOpened() && Edt.find(sw, WelcomeCenter.class) != null);
		}
		finally
		{
			// Removed in finally so a failed wait doesn't leave a global listener recording during
			// later tests.
			Toolkit.getDefaultToolkit().removeAWTEventListener(added);
		}
		// The welcome center was added exactly once, and on the event thread.
		assertThat(onEventThread).containsExactly(true);
	}

	/** A game's tile on the welcome tab, laid out in the list's cell, holds the game's name. */
	@Test
	@SuppressWarnings("unchecked")
	void aGameTileShowsTheNameWithinItsCell()
	{
		AbstractList<String> games = (AbstractList<String>) welcomeGames();
		Edt.run(() ->
		{
			// Renders the sample's tile as the list would, unselected and without focus, and sizes
			// it to the bounds of its cell.
			int i = ((GameListModel) games.getModel()).indexOf(Harness.SAMPLE);
			JLabel tile = (JLabel) games.getCellRenderer().getListCellRendererComponent(games, Harness.SAMPLE, i, false, false);
			tile.setBounds(games.getCellBounds(i, i));
			Insets in = tile.getInsets();
			Rectangle text = new Rectangle();
			// Lays out the label inside the tile minus its insets and fills text with where the
			// name is drawn; the icon rectangle is discarded.
			SwingUtilities.layoutCompoundLabel(tile, tile.getFontMetrics(tile.getFont()), tile.getText(), tile.getIcon(), tile.getVerticalAlignment(),
				tile.getHorizontalAlignment(), tile.getVerticalTextPosition(), tile.getHorizontalTextPosition(),
				new Rectangle(in.left, in.top, tile.getWidth() - in.left - in.right, tile.getHeight() - in.top - in.bottom), new Rectangle(), text, tile.getIconTextGap());
			assertThat(tile.getText()).contains(Harness.SAMPLE);
			// The name's rectangle must fit inside the tile's own size, so a name pushed beyond
			// the cell fails here.
			assertThat(new Rectangle(tile.getSize()).contains(text)).as("the name at " + text + " within " + tile.getSize()).isTrue();
		});
	}

	@Test
	void aNewBlankGameIsSavedAsAnotherThenRenamedAndDeleted() throws Exception
	{
		Edt.click(sw, lang.get("welcome.newgame"));
		create(Edt.waitForWindow(GamePropertiesDialog.class, d -> true), "T2 Game");
		assertThat(gameXml("T2 Game").getAttribute("name")).isEqualTo("T2 Game");

		// Save As asks for a new name; the window title switching to the copy shows the game now
		// runs from it.
		perform(AppActions.get().saveProjectAs);
		RenameGameDialog saveAs = Edt.waitForWindow(RenameGameDialog.class, d -> true);
		Edt.run(() -> Edt.find(saveAs, AutoVerifyField.class).setText("T2 Copy"));
		Edt.click(saveAs, lang.get("globals.ok"));
		Edt.waitFor("the copy", () -> sw.getTitle().startsWith("T2 Copy"));
		waitForTasks();
		// The game goes on in the copy; the first game keeps its own name.
		assertThat(gameXml("T2 Copy").getAttribute("name")).isEqualTo("T2 Copy");
		assertThat(gameXml("T2 Game").getAttribute("name")).isEqualTo("T2 Game");
		assertThat(ProjectManager.getActiveProject().getFile()).isEqualTo(new File(Harness.games(), "T2 Copy").getAbsoluteFile());
		closeWithoutSaving();

		AbstractList<?> games = welcomeGames();
		// Rename and delete act on the selected game, so it is selected before its context menu is
		// opened.
		Edt.run(() -> games.setSelectedValue("T2 Game", true));
		Edt.popup(games, lang.get("library.menu.rename"));
		RenameGameDialog rename = Edt.waitForWindow(RenameGameDialog.class, d -> true);
		Edt.run(() -> Edt.find(rename, AutoVerifyField.class).setText("T2 Renamed"));
		Edt.click(rename, lang.get("globals.ok"));
		// A new GameListModel reads the folder again, so the wait ends once the renamed folder is
		// on disk; the old folder must then be gone.
		Edt.waitFor("the renamed game listed", () -> Collections.list(new GameListModel().elements()).contains("T2 Renamed"));
		assertThat(new File(Harness.games(), "T2 Game")).doesNotExist();

		Edt.run(() -> games.setSelectedValue("T2 Renamed", true));
		Edt.popup(games, lang.get("library.menu.delete"));
		// Confirms the delete prompt with its remove button.
		Edt.clickInWindow(lang.get("globals.remove"));
		Edt.waitFor("the game deleted", () -> !new File(Harness.games(), "T2 Renamed").exists());
		// Deleting the renamed game leaves the copy and the sample listed.
		assertThat(Collections.list(new GameListModel().elements())).contains("T2 Copy", Harness.SAMPLE).doesNotContain("T2 Renamed");
	}

	/**
	 * Games and kits share the games folder: the new-game dialog refuses a kit's name as taken, and
	 * Save As leaves the kit as it was.
	 */
	@Test
	void aNewOrRenamedGameCannotTakeAKitsName() throws Exception
	{
		// The kit is written straight to disk, so the new-game dialog must pick it up when it
		// checks the name.
		File kit = new File(Harness.games(), "T2 Taken");
		kit.mkdirs();
		Files.writeString(new File(kit, "game.xml").toPath(), "<game name=\"T2 Taken\" kit=\"true\"><props/></game>");

		Edt.click(sw, lang.get("welcome.newgame"));
		GamePropertiesDialog d = Edt.waitForWindow(GamePropertiesDialog.class, x -> true);
		Edt.click(d, lang.get("globals.next"));
		Edt.waitFor("the settings page", () -> Edt.find(d, AbstractButton.class, b -> lang.get("globals.create").equals(b.getText())) != null);
		// A lower-case form of the kit's name still counts as taken: Create stays disabled and the
		// name warning label shows.
		Edt.run(() -> Edt.find(d, AutoVerifyField.class).setText("t2 taken"));
		assertThat(Edt.call(() -> Edt.find(d, AbstractButton.class, b -> lang.get("globals.create").equals(b.getText())).isEnabled())).isFalse();
		assertThat(Edt.find(d, JLabel.class, l -> lang.get("actor.warning.name").equals(l.getText()))).isNotNull();
		Edt.closeDialogs();

		Harness.openGameInGui(Harness.SAMPLE);
		perform(AppActions.get().saveProjectAs);
		RenameGameDialog saveAs = Edt.waitForWindow(RenameGameDialog.class, x -> true);
		Edt.run(() -> Edt.find(saveAs, AutoVerifyField.class).setText("T2 Taken"));
		Edt.click(saveAs, lang.get("globals.ok"));
		// Save As onto the kit's name is answered by a message dialog. After it and the tasks, the
		// kit's game.xml still marks a kit, and the sample is still the open game.
		Edt.click(Edt.waitForWindow(MessageDialog.class, x -> true), lang.get("globals.ok"));
		waitForTasks();
		assertThat(gameXml("T2 Taken").getAttribute("kit")).isEqualTo("true");
		assertThat(ProjectManager.getActiveProject().getName()).isEqualTo(Harness.SAMPLE);
	}

	/** A kit made on the welcome tab's Kits page is offered for a new game, which gets its resources. */
	@Test
	void aKitMadeOnTheKitsPageIsOfferedForANewGame()
	{
		// On the Kits page the new-game button makes a kit, and its dialog takes the name on its
		// first page, so Create is clicked without Next.
		Edt.run(() -> Edt.find(sw, WelcomeCenter.class).switchToKits());
		Edt.click(sw, lang.get("welcome.newgame"));
		GamePropertiesDialog kitDialog = Edt.waitForWindow(GamePropertiesDialog.class, x -> true);
		Edt.run(() -> Edt.find(kitDialog, AutoVerifyField.class).setText("T2 Kitty"));
		Edt.click(kitDialog, lang.get("globals.create"));
		Edt.waitFor("the kit open", () -> ProjectManager.getActiveProject() instanceof Game g && g.getName().equals("T2 Kitty"));
		waitForTasks();
		// Adds one font to the kit and saves it, so the game made from the kit can be checked for
		// that resource.
		Harness.createResourceInGui(lang.get("library.fonts"), "Kit Font");
		Harness.saveGameInGui();
		closeWithoutSaving();

		Edt.run(() -> Edt.find(sw, WelcomeCenter.class).switchToGames());
		Edt.click(sw, lang.get("welcome.newgame"));
		GamePropertiesDialog d = Edt.waitForWindow(GamePropertiesDialog.class, x -> true);
		// The new-game dialog lists kits; the selected one is what create copies.
		AbstractList<?> kits = Edt.find(d, AbstractList.class);
		Edt.run(() -> kits.setSelectedValue("T2 Kitty", true));
		assertThat(Edt.call(kits::getSelectedValue)).isEqualTo("T2 Kitty");
		create(d, "T2 From Kitty");
		// The new game holds exactly the kit's one font.
		assertThat(((Game) ProjectManager.getActiveProject()).getResources(EditableFont.class)).extracting(EditableFont::getName).containsExactly("Kit Font");
		closeWithoutSaving();
	}

	@Test
	void aNewGameFromAKitCopiesTheKitWithItsProperties() throws Exception
	{
		// Builds a kit from a copy of the sample: the copy is moved into its own folder, its kit
		// flag is switched to true and a kit.xml with one property is written.
		Path kit = Harness.games().toPath().resolve("T2 Kit");
		Files.move(Harness.copyGame(Harness.SAMPLE).toPath(), kit);
		// Only the exact text ' kit="false"' is replaced, so this relies on the sample's game.xml
		// writing the attribute that way.
		Files.writeString(kit.resolve("game.xml"), Files.readString(kit.resolve("game.xml")).replace(" kit=\"false\"", " kit=\"true\""));
		Files.writeString(kit.resolve("kit.xml"), "<kit><p name=\"phys.gravy\" value=\"0\"/></kit>");
		// The first copy was moved away to become the kit, so the sample is copied again under its
		// own name.
		Harness.copyGame(Harness.SAMPLE);

		Edt.click(sw, lang.get("welcome.newgame"));
		GamePropertiesDialog d = Edt.waitForWindow(GamePropertiesDialog.class, x -> true);
		Edt.run(() -> Edt.find(d, AbstractList.class).setSelectedValue("T2 Kit", true));
		create(d, "T2 From Kit");

		Game game = (Game) ProjectManager.getActiveProject();
		// The game takes the kit's single actor type. Its game.xml gets its own name, kit set to
		// false, and the kit.xml's property as its first p element.
		assertThat(game.getResources(IActorType.class)).extracting(IActorType::getName).containsExactly("Hero");
		Element root = gameXml("T2 From Kit");
		assertThat(root.getAttribute("name")).isEqualTo("T2 From Kit");
		assertThat(root.getAttribute("kit")).isEqualTo("false");
		assertThat(root.getElementsByTagName("p").item(0)).isInstanceOfSatisfying(Element.class, p -> assertThat(p.getAttribute("name")).isEqualTo("phys.gravy"));
		// kit.xml stays with the kit and is not copied into the new game.
		assertThat(new File(Harness.games(), "T2 From Kit/kit.xml")).doesNotExist();
		assertThat(kit.resolve("kit.xml")).exists();
		closeWithoutSaving();
	}
}
