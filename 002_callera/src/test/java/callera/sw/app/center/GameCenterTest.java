/*
 * Drives the game center and the Open Resource dialog through the running GUI, the way a user
 * would. The application is started once for the class and shared in `sw`. Before each test a
 * fresh copy of the sample game is opened and its `GameCenter` is found; after each test, dialogs
 * are closed and the game is closed. The helpers read lists and the workspace on the event thread,
 * fill in naming and confirm dialogs, and post actions without waiting for them. This lets a test
 * go on to wait for a dialog the action opens.
 */
package callera.sw.app.center;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.explodingpixels.macwidgets.SourceListItem;

import callera.app.actions.SAction;
import callera.app.api.resources.CreateNewProviders;
import callera.app.center.AbstractPage;
import callera.app.center.PreviewPanel;
import callera.app.comp.GenQuickListFilterField;
import callera.app.main.AppActions;
import callera.core.SWC;
import callera.core.lib.CoreResourceTypes;
import callera.core.lib.resource.Folder;
import callera.core.lib.resource.Pack;
import callera.core.loc.LanguagePack;
import callera.sw.app.dg.OpenResourceDialog;
import callera.sw.app.doc.Workspace;
import callera.sw.app.main.SW;
import callera.sw.core.lib.actortype.IActorType;
import callera.sw.core.lib.game.Game;
import callera.test.Edt;
import callera.test.Harness;

/**
 * The game center's pages per type with search, folders, packs, create, move and delete,
 * and the Open Resource dialog.
 */
class GameCenterTest
{
	/**
	 * Menu and button labels are looked up through the language pack, so the clicks match whatever
	 * text the GUI shows.
	 */
	private static final LanguagePack lang = LanguagePack.get();

	private static SW sw;
	private Game game;
	private GameCenter center;

	@BeforeAll
	static void start()
	{
		sw = Harness.startGui();
	}

	@BeforeEach
	void open()
	{
		// The copy comes first, so each test opens and changes its own fresh copy of the sample.
		Harness.copyGame(Harness.SAMPLE);
		game = Harness.openGameInGui(Harness.SAMPLE);
		center = Edt.find(sw, GameCenter.class);
	}

	@AfterEach
	void close()
	{
		// Dialogs are closed before the game, so nothing a test leaves open carries over into the
		// next test.
		Edt.closeDialogs();
		Harness.closeGameInGui();
	}

	private static void perform(SAction action)
	{
		// Queued with `invokeLater`, so the caller returns at once and can then wait for any
		// dialog the action opens. The event has `sw` as its source and the action's key as its
		// command.
		SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(sw, 0, action.getKey())));
	}

	private static List<String> shown(AbstractPage<?> page)
	{
		// Read on the event thread; the result gives each element's `toString` in list order,
		// which is the text the page shows.
		return Edt.call(() ->
		{
			List<String> names = new ArrayList<>();
			ListModel<?> model = page.getList().getModel();
			for(int i = 0; i < model.getSize(); i++)
				names.add(model.getElementAt(i).toString());
			return names;
		});
	}

	/** Fills in the name of a dialog with one text field and clicks OK. */
	private static void name(String name)
	{
		// The dialog is chosen because it holds a text field, which tells a naming dialog apart
		// from other open windows.
		JDialog d = Edt.waitForWindow(JDialog.class, w -> Edt.find(w, JTextField.class) != null);
		Edt.run(() -> Edt.find(d, JTextField.class).setText(name));
		Edt.click(d, lang.get("globals.ok"));
	}

	private static boolean tabOpen(IActorType actor)
	{
		// Workspace documents are keyed by name followed by ID. For example, an actor named "Bat"
		// with ID 5 is looked up as "Bat5".
		return Edt.call(() -> ((Workspace) SWC.get(Workspace.class)).getDocument(actor.getName() + actor.getID()) != null);
	}

	@Test
	void pagesListSearchAndHoldFoldersPacksAndNewMovedAndDeletedResources()
	{
		// The sample game holds one resource of each type shown here, so every page lists exactly
		// one name.
		Edt.run(center::switchToTilesets);
		assertThat(shown(center.getCurrentPage())).containsExactly("Ground");
		Edt.run(center::switchToScenes);
		assertThat(shown(center.getCurrentPage())).containsExactly("Level");
		Edt.run(center::switchToActors);
		AbstractPage<?> actors = center.getCurrentPage();
		assertThat(shown(actors)).containsExactly("Hero");

		GenQuickListFilterField<?> search = Edt.find(actors, GenQuickListFilterField.class);
		// "zz" matches nothing. "he" finds "Hero" although the case differs. `waitFor` allows for
		// filtering that does not finish at once.
		Edt.run(() -> search.getTextField().setText("zz"));
		Edt.waitFor("no match", () -> shown(actors).isEmpty());
		Edt.run(() -> search.getTextField().setText("he"));
		Edt.waitFor("Hero found", () -> shown(actors).equals(List.of("Hero")));
		// The filter is cleared so later checks see the whole list.
		Edt.run(() -> search.getTextField().setText(""));

		Edt.click(actors, lang.get("library.menu.createfolder"));
		name("Enemies");
		Edt.waitFor("the folder", () -> shown(actors).contains("Enemies"));
		Edt.click(actors, lang.get("library.menu.create"));
		name("Bat");
		Edt.waitFor("the new actor type", () -> game.getResources(IActorType.class).size() == 2);
		// Index 1 is taken as the new actor type, after Hero at index 0.
		IActorType bat = game.getResources(IActorType.class).get(1);
		// Creating a resource also opens its editor tab, which then becomes current.
		Edt.waitFor("its editor", () -> tabOpen(bat));

		// The editor took the window, so the game center is shown again before its list is used.
		Edt.run(() -> sw.getApp().showGameCenter());
		Edt.run(() -> actors.getList().setSelectedValue(bat, true));
		// Picks the menu item, then the folder "Enemies" in its submenu.
		Edt.popup(actors.getList(), lang.get("library.menu.movetofolder"), "Enemies");
		Edt.waitFor("Bat moved", () -> bat.getParentFolder() != null);
		// At the top level the folder is listed before Hero, and Bat, now inside it, is no longer
		// shown.
		assertThat(shown(actors)).containsExactly("Enemies", "Hero");
		Edt.run(() -> actors.selectFolderByName("Enemies"));
		assertThat(shown(actors)).containsExactly("Bat");

		// The pack is made through the create-new provider's action rather than a page menu, so
		// its naming dialog comes the same way.
		perform(CreateNewProviders.createNewProviders.get(CoreResourceTypes.pack).getAction());
		name("Loot");
		Edt.waitFor("the pack", () -> !game.getResources(Pack.class).isEmpty());
		Pack loot = game.getResources(Pack.class).getFirst();
		GameLibrary library = Edt.find(center, GameLibrary.class);
		Edt.run(() -> sw.getApp().showGameCenter());
		Edt.run(() -> actors.getList().setSelectedValue(bat, true));
		Edt.popup(actors.getList(), lang.get("library.menu.addtopack"), "Loot");
		// The library's source-list item for the pack counts its members; 1 means Bat was added.
		Edt.waitFor("Bat counted in the pack", () -> library.getSourceListItemForPack(loot).getCounterValue() == 1);
		Edt.run(() -> center.switchToPackPage(loot));
		AbstractPage<?> pack = center.getCurrentPage();
		assertThat(shown(pack)).containsExactly("Bat");

		// An item the library does not list leaves the page as it is.
		Edt.run(() -> library.selectItem(new SourceListItem("Elsewhere")));
		assertThat(center.getCurrentPage().getPageName()).isEqualTo("Loot");

		// Delete on a pack's page takes the resource out of the pack only.
		Edt.run(() -> pack.getList().setSelectedValue(bat, true));
		delete(pack);
		Edt.waitFor("Bat out of the pack", () -> shown(pack).isEmpty());
		assertThat(game.getResources(IActorType.class)).contains(bat);

		// A deleted folder leaves what it held at the top; a deleted resource takes its tab along.
		Edt.run(center::switchToActors);
		// `refreshFolder(null)` goes back to the top level after "Enemies" was opened. Index 0 is
		// then the folder, because folders are listed first.
		Edt.run(() -> actors.refreshFolder(null));
		Edt.run(() -> actors.getList().setSelectedIndex(0));
		delete(actors);
		Edt.waitFor("the folder deleted", () -> game.getResources(Folder.class).isEmpty());
		assertThat(shown(actors)).containsExactly("Bat", "Hero");
		// Deleting the folder left Bat in the game, so its editor tab stays open.
		assertThat(tabOpen(bat)).isTrue();
		Edt.run(() -> actors.getList().setSelectedValue(bat, true));
		delete(actors);
		Edt.waitFor("Bat deleted", () -> game.getResources(IActorType.class).size() == 1);
		assertThat(shown(actors)).containsExactly("Hero");
		assertThat(tabOpen(bat)).isFalse();
	}

	/**
	 * Clicks Delete in the page's preview panel, then answers the confirm dialog. Setting
	 * `YES_OPTION` as the option pane's value closes its dialog with that answer.
	 */
	private static void delete(AbstractPage<?> page)
	{
		Edt.click(Edt.find(page, PreviewPanel.class), lang.get("library.menu.delete"));
		JDialog confirm = Edt.waitForWindow(JDialog.class, d -> Edt.find(d, JOptionPane.class) != null);
		Edt.run(() -> Edt.find(confirm, JOptionPane.class).setValue(JOptionPane.YES_OPTION));
	}

	@Test
	void theOpenResourceDialogOpensTheResourceItFinds()
	{
		perform(AppActions.get().openResource);
		OpenResourceDialog dialog = Edt.waitForWindow(OpenResourceDialog.class, d -> true);
		// Of the sample's resources, only Sky matches "sk".
		Edt.run(() -> Edt.find(dialog, GenQuickListFilterField.class).getTextField().setText("sk"));
		Edt.waitFor("Sky alone", () -> Edt.find(dialog, JList.class).getModel().getSize() == 1);
		Edt.click(dialog, lang.get("globals.open"));
		// "Sky2" is Sky's name followed by its ID, the key documents are stored under.
		Edt.waitFor("Sky open", () -> ((Workspace) SWC.get(Workspace.class)).getDocument("Sky2") != null);
		// Opening the resource also closes the dialog.
		assertThat(Edt.call(dialog::isShowing)).isFalse();
	}
}
