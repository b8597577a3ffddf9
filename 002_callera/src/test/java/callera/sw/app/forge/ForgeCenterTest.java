package callera.sw.app.forge;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import com.explodingpixels.macwidgets.SourceListItem;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import callera.app.main.AppActions;
import callera.core.CoreConfig;
import callera.core.loc.LanguagePack;
import callera.sw.app.main.SW;
import callera.sw.core.lib.background.EditableBackground;
import callera.sw.core.lib.game.Game;
import callera.sw.core.util.ForgeAddresses;
import callera.test.Edt;
import callera.test.Harness;
import standin.web.Servers;

/**
 * The online resource store on its stand-in (standin.web.Servers, data in
 * stubs/servers/forge: the backgrounds Starry Night, featured, and Green Hills, newer, and the
 * game Tiny Game).
 */
class ForgeCenterTest
{
	private static final LanguagePack lang = LanguagePack.get();

	private static Servers servers;

	@BeforeAll
	static void signInToTheStandIn() throws Exception
	{
		servers = Servers.start(0, Path.of("../stubs/servers"));
		Harness.startGui();
		ForgeAddresses.FORGE.set(servers.getForgeAddress());
		CoreConfig.USERNAME.set("Nova");
		CoreConfig.PASSWORD.set("secret");
		SwingUtilities.invokeLater(() -> SW.get().getApp().appStarting());
		Edt.waitFor("the sign-in", () -> AppActions.get().showForge.isEnabled());
	}

	@AfterAll
	static void stopTheStandIn()
	{
		servers.stop();
	}

	/** The names of the resources the page's list shows. */
	private static List<String> names(ForgePage page)
	{
		return Edt.call(() ->
		{
			List<String> names = new ArrayList<>();
			JList<OnlineResource> list = page.getList();
			for(int i = 0; i < list.getModel().getSize(); i++)
				names.add(list.getModel().getElementAt(i).getName());
			return names;
		});
	}

	/**
	 * Clicks the Store button and goes to the store's landing page, once the page the store shows
	 * (a new store loads its landing page) is there.
	 */
	private static ForgeCenter openTheStore()
	{
		Edt.clickLater(Edt.button(SW.get().getToolbar(), lang.get("bar.forgecenter")));
		Edt.waitFor("the store", () -> Edt.find(SW.get(), ForgeCenter.class, ForgeCenter::isShowing) instanceof ForgeCenter c && c.getCurrentPage() != null);
		ForgeCenter center = Edt.find(SW.get(), ForgeCenter.class, ForgeCenter::isShowing);
		if(!(Edt.call(center::getCurrentPage) instanceof LandingPage))
			pick(center, lang.get("share.bread.home"));
		Edt.waitFor("the landing page", () -> center.getCurrentPage() instanceof LandingPage);
		return center;
	}

	/** Picks the entry with the label in the store's side bar. */
	private static void pick(ForgeCenter center, String label)
	{
		Edt.run(() ->
		{
			JTree side = Edt.find(center.getLibrary(), JTree.class);
			for(int row = 0; row < side.getRowCount(); row++)
				if(side.getPathForRow(row).getLastPathComponent() instanceof DefaultMutableTreeNode node && node.getUserObject() instanceof SourceListItem item
					&& item.getText().equals(label))
					side.setSelectionRow(row);
		});
	}

	private static void waitForPage(ForgeCenter center, Class<?> type, List<String> names)
	{
		Edt.waitFor("a " + type.getSimpleName() + " listing " + names, () -> type.isInstance(center.getCurrentPage())
			&& ((ForgePage) center.getCurrentPage()).getList() != null && names(((ForgePage) center.getCurrentPage())).equals(names));
	}

	/**
	 * The Store button opens the store, Home its landing page (categories, featured first);
	 * the side bar's Backgrounds lists the category, Newest sorts it; a resource's page opens, a
	 * search typed there lists what matches in its category, and Download puts the resource in
	 * the open game with its picture.
	 */
	@Test
	void aBackgroundIsFoundInTheStoreAndDownloadedIntoTheGame()
	{
		Game game = Harness.openGameInGui(Harness.SAMPLE);
		ForgeCenter center = openTheStore();
		LandingPage landing = (LandingPage) Edt.call(center::getCurrentPage);
		assertThat(Edt.call(() -> Edt.find(landing, JList.class).getModel().getSize())).isEqualTo(HomePageListModel.Type.values().length - 1);
		Edt.waitFor("the featured resources", () -> Edt.find(landing, OnlinePage.class) instanceof OnlinePage featured && featured.getList() != null
			&& names(featured).equals(List.of("Starry Night", "Green Hills", "Tiny Game")));

		pick(center, HomePageListModel.phrases.get(HomePageListModel.Type.BACKGROUND));
		waitForPage(center, OnlinePage.class, List.of("Starry Night", "Green Hills"));
		JLabel newest = Edt.find(center, JLabel.class, l -> lang.get("forge.sort.newest").equals(l.getText()));
		Edt.run(() -> newest.dispatchEvent(new MouseEvent(newest, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
		waitForPage(center, OnlinePage.class, List.of("Green Hills", "Starry Night"));

		OnlinePage listing = (OnlinePage) Edt.call(center::getCurrentPage);
		Edt.run(() ->
		{
			listing.getList().setSelectedIndex(1);
			listing.pickedItem(listing.getList().getSelectedValue());
		});
		Edt.waitFor("the page of Starry Night", () -> center.getCurrentPage() instanceof SingleResourcePage p && p.getPageName().equals("Starry Night"));

		JTextField search = Edt.find(center, JTextField.class, JTextField::isShowing);
		Edt.run(() ->
		{
			search.setText("hills");
			search.dispatchEvent(new KeyEvent(search, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		});
		waitForPage(center, OnlinePage.class, List.of("Green Hills"));
		OnlinePage found = (OnlinePage) Edt.call(center::getCurrentPage);
		Edt.run(() ->
		{
			found.getList().setSelectedIndex(0);
			found.pickedItem(found.getList().getSelectedValue());
		});
		Edt.waitFor("the page of Green Hills", () -> center.getCurrentPage() instanceof SingleResourcePage p && p.getPageName().equals("Green Hills"));

		Edt.clickLater(Edt.button((SingleResourcePage) Edt.call(center::getCurrentPage), lang.get("library.menu.download")));
		Edt.waitFor("the downloaded background", () -> game.getResources(EditableBackground.class).stream().anyMatch(b -> b.getName().equals("Green Hills")));
		EditableBackground hills = game.getResources(EditableBackground.class).stream().filter(b -> b.getName().equals("Green Hills")).findFirst().orElseThrow();
		assertThat(hills.getID()).isNotEqualTo(2);
		Harness.saveGameInGui();
		assertThat(game.getFile("resources", hills.getID() + "-0.png")).exists();
	}

	/**
	 * Into the workspace: with no game open, the store's Games category lists its games;
	 * Download unpacks one into the games folder with the store's picture as its logo, and it
	 * opens.
	 */
	@Test
	void aGameIsDownloadedFromTheStoreIntoTheWorkspace()
	{
		Harness.closeGameInGui();
		ForgeCenter center = openTheStore();
		pick(center, HomePageListModel.phrases.get(HomePageListModel.Type.GAME));
		waitForPage(center, OnlinePage.class, List.of("Tiny Game"));
		OnlinePage games = (OnlinePage) Edt.call(center::getCurrentPage);
		Edt.run(() -> games.getList().setSelectedIndex(0));
		assertThat(Edt.call(() -> Edt.findAll(games, JLabel.class, l -> l.isShowing() && !String.valueOf(l.getText()).isEmpty()).stream().map(JLabel::getText).toList()))
			.contains(lang.get("share.author", "Nova"), lang.get("share.downloads", "3"));
		Edt.clickLater(Edt.button(games, lang.get("library.menu.download")));

		File folder = new File(Harness.games(), "Tiny Game");
		Edt.waitFor("the downloaded game", () -> new File(folder, "logo.png").exists());
		assertThat(new File(folder, "game.xml")).content().contains("name=\"Tiny Game\"");
		assertThat(Harness.openGameInGui("Tiny Game").getResources(EditableBackground.class)).isEmpty();
		Harness.closeGameInGui();
	}
}
