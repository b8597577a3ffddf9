package callera.sw.app.util.mbs;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.lib.ProjectLocations;
import callera.core.loc.LanguagePack;
import callera.sw.app.main.SW;
import callera.sw.core.lib.font.EditableFont;
import callera.sw.core.lib.font.FontWriter;
import callera.sw.core.lib.game.Game;
import callera.test.Edt;
import callera.test.Harness;

class MbsExplorerTest
{
	/** Open MBS, then a double click on the list's entry; the rows of the tree that replaces the list, all expanded. */
	private static List<String> open(MBSTools explorer, String entry)
	{
		Edt.run(() -> Edt.findMenuItem(explorer.getJMenuBar(), "Open MBS").doClick());
		JList<?> list = Edt.find(explorer, JList.class);
		Edt.run(() ->
		{
			for(int i = 0; i < list.getModel().getSize(); i++)
				if(entry.equals(list.getModel().getElementAt(i)))
					list.setSelectedIndex(i);
			Rectangle cell = list.getCellBounds(list.getSelectedIndex(), list.getSelectedIndex());
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 2, cell.y + 2, 2, false, MouseEvent.BUTTON1));
		});
		JTree tree = Edt.find(explorer, JTree.class);
		assertThat(tree).as("the tree of " + entry).isNotNull();
		return Edt.call(() ->
		{
			List<String> rows = new ArrayList<>();
			for(int i = 0; i < tree.getRowCount(); i++)
			{
				tree.expandRow(i);
				rows.add(tree.getPathForRow(i).getLastPathComponent().toString());
			}
			return rows;
		});
	}

	/**
	 * Tools > MBS Explorer lists the game's .mbs caches, those a save writes and the font
	 * descriptions a build writes, and shows one as a tree of its objects; a font's description
	 * is read from the fonts cache, the default font's too (it was looked for among the others).
	 */
	@Test
	void theExplorerListsTheGamesMbsFilesAndShowsOneAsATree() throws Exception
	{
		Harness.startGui();
		Game game = Harness.openGameInGui(Harness.SAMPLE);
		EditableFont font = new EditableFont(game, game.getNextResourceID(EditableFont.class), "Plain");
		Edt.run(() -> game.addResource(font));
		Harness.saveGameInGui();
		// the font descriptions a build writes into the cache
		FontWriter.convertFontHX(font, Game.Scale.X1);
		FontWriter.convertBitmapFontMbs(LocationProvider.DefaultLocations.getFile(Locations.INSTALL_FOLDER, "data", "fonts", "default-font.fnt").toPath(),
			game.getFile(ProjectLocations.CACHE, "fonts", "default-font.fnt.mbs").toPath());

		Edt.clickLater(Edt.call(() -> Edt.findMenuItem(SW.get().getJMenuBar(), LanguagePack.get().get("menu.tools.mbsexplorer"))));
		MBSTools explorer = Edt.waitForWindow(MBSTools.class, w -> true);
		Edt.run(() -> Edt.findMenuItem(explorer.getJMenuBar(), "Open MBS").doClick());
		JList<?> list = Edt.find(explorer, JList.class);
		String fontEntry = File.separator + "font-" + font.getID() + ".fnt.mbs";
		String data = File.separator + "resources" + File.separator + "data.mbs";
		assertThat(Edt.call(() -> { List<Object> items = new ArrayList<>(); for(int i = 0; i < list.getModel().getSize(); i++) items.add(list.getModel().getElementAt(i)); return items; }))
			.contains(data, File.separator + "scenes" + File.separator + "0.mbs", File.separator + "snippets" + File.separator + "list.mbs",
				fontEntry, File.separator + "default-font.fnt.mbs");

		assertThat(open(explorer, data)).contains("name: Hero", "name: Sky", "name: Plain");
		assertThat(open(explorer, fontEntry)).anyMatch(r -> r.startsWith("lineHeight: "));
		assertThat(open(explorer, File.separator + "default-font.fnt.mbs")).anyMatch(r -> r.startsWith("lineHeight: "));
		Edt.run(explorer::dispose);
	}
}
