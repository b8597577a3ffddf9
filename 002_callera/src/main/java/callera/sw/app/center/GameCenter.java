package callera.sw.app.center;

import com.explodingpixels.macwidgets.SourceListItem;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import callera.app.center.AbstractPage;
import callera.app.ext.PageAddon;
import callera.core.lib.ResourceList;
import callera.core.lib.ResourceType;
import callera.core.lib.resource.Folder;
import callera.core.lib.resource.Pack;
import callera.core.lib.resource.Resource;
import callera.core.loc.LanguagePack;
import callera.sw.app.center.pages.SnippetPage;
import callera.sw.app.main.SW;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.SWResourceTypes;

/**
 * The open game's dashboard: the library sidebar (GameLibrary) and the page of what is selected
 * there, a resource type, a kind of behavior, a pack or an extension's page. Pages are made on
 * first use and kept; a page is refreshed whenever it is shown and while it is shown the game's
 * resources change.
 */
public class GameCenter extends JPanel
{
	private static final LanguagePack lang = LanguagePack.get();

	private final Game game;
	private final JPanel content = new JPanel(new BorderLayout());
	private final Map<Object, JComponent> pages = new HashMap<>();
	private final GameLibrary library;
	private AbstractPage<?> currentPage;

	public GameCenter(Game game)
	{
		this.game = game;
		setLayout(new BorderLayout());
		add(content, BorderLayout.CENTER);

		SW.get().getIssues().restore(game);

		// The library selects its first page while it is made.
		library = new GameLibrary(this, game);
		add(library, BorderLayout.WEST);

		game.addResourceListener(evt -> SwingUtilities.invokeLater(() -> resourceChanged(evt)));
	}

	/**
	 * The resource page shown last.
	 */
	public AbstractPage<?> getCurrentPage()
	{
		return currentPage;
	}

	public void switchToActors()
	{
		showTypePage(SWResourceTypes.actortype, "library.actortypes");
	}

	public void switchToScenes()
	{
		showTypePage(SWResourceTypes.scene, "library.scenes");
	}

	public void switchToBackgrounds()
	{
		showTypePage(SWResourceTypes.background, "library.backgrounds");
	}

	public void switchToFonts()
	{
		showTypePage(SWResourceTypes.font, "library.fonts");
	}

	public void switchToTilesets()
	{
		showTypePage(SWResourceTypes.tileset, "library.tilesets");
	}

	public void switchToSounds()
	{
		showTypePage(SWResourceTypes.sound, "library.sounds");
	}

	/**
	 * @param folder the name of the folder to show, or null for the top level
	 */
	public void switchToActorSnippets(String folder)
	{
		showSnippetPage(SnippetPage.Type.ACTOR, folder);
	}

	public void switchToSceneSnippets(String folder)
	{
		showSnippetPage(SnippetPage.Type.SCENE, folder);
	}

	public void switchToCodeSnippets(String folder)
	{
		showSnippetPage(SnippetPage.Type.ARBITRARY, folder);
	}

	public void switchToAddonPage(PageAddon addon)
	{
		show(page(addon, () -> new SidebarAddonPageWrapper(addon)));
	}

	/**
	 * Shows the pack's page and selects the pack in the library.
	 */
	public void switchToPackPage(Pack pack)
	{
		show(page(pack, () -> new GamePackPage(game, pack)));

		SourceListItem item = library == null ? null : library.getSourceListItemForPack(pack);
		if(item != null && library.getSourceList().getSelectedItem() != item)
		{
			library.getSourceList().setSelectedItem(item);
		}
	}

	private void showTypePage(ResourceType type, String nameKey)
	{
		show(page(type, () -> new ResourcePage(game, type, lang.get(nameKey))));
	}

	private void showSnippetPage(SnippetPage.Type type, String folder)
	{
		SnippetPage page = (SnippetPage) page(type, () -> new SnippetPage(game, type));
		show(page);
		page.selectFolderByName(folder);
	}

	private JComponent page(Object key, Supplier<JComponent> make)
	{
		return pages.computeIfAbsent(key, k -> make.get());
	}

	private void show(JComponent page)
	{
		if(page instanceof AbstractPage<?> resourcePage)
		{
			currentPage = resourcePage;
			resourcePage.refresh();
		}
		content.removeAll();
		content.add(page, BorderLayout.CENTER);
		content.revalidate();
		content.repaint();
	}

	private void resourceChanged(ResourceList.ResourceEvent<Resource> evt)
	{
		Resource r = evt.value();
		if(r instanceof Folder)
		{
			library.refreshFolders();
		}
		else if(r instanceof Pack pack)
		{
			library.refreshResourcePacks();
			if(evt.type() == ResourceList.EventType.VALUE_REMOVED && pages.remove(pack) == currentPage && currentPage != null)
			{
				switchToScenes();
				return;
			}
		}
		library.refreshCounts();
		if(currentPage != null)
		{
			currentPage.refresh();
		}
	}
}
