package callera.sw.app.lists.game;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.w3c.dom.Element;

import callera.app.lists.AbstractListModel;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.io.FileHelper;

/**
 * The names of the games in the workspace's games folder (folders holding a game.xml), kits left
 * out, sorted by name. Names are compared ignoring case, as the folders of a case-insensitive file
 * system would clash.
 */
@SuppressWarnings("serial")
public class GameListModel extends AbstractListModel<String>
{
	public GameListModel()
	{
		refresh();
	}

	/**
	 * For a subclass that fills the list once its own fields are set.
	 */
	protected GameListModel(boolean load)
	{
		if(load)
			refresh();
	}

	@Override
	public void refresh()
	{
		clear();

		File[] folders = LocationProvider.DefaultLocations.getFile(Locations.WS_GAMES).listFiles(File::isDirectory);
		if(folders == null)
			return;

		Arrays.sort(folders, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));

		for(File folder : folders)
		{
			File gameFile = new File(folder, "game.xml");
			if(!gameFile.isFile())
				continue;

			boolean hasKitFile = new File(folder, "kit.xml").isFile();
			Element root = null;
			try
			{
				root = FileHelper.readXMLFromFile(gameFile).getDocumentElement();
			}
			catch(IOException | RuntimeException e)
			{
				// Unreadable: a kit if it has a kit file, else a game.
			}

			boolean kit = root != null ? "true".equals(root.getAttribute("kit")) : hasKitFile;
			if(accept(kit, root != null, hasKitFile))
				addElement(folder.getName());
		}
	}

	/**
	 * Whether the list shows a folder that is a kit or not, has a readable game.xml or not, and
	 * has a kit.xml or not.
	 */
	protected boolean accept(boolean kit, boolean readable, boolean hasKitFile)
	{
		return !kit;
	}

	@Override
	public boolean contains(Object name)
	{
		for(int i = 0; i < getSize(); i++)
		{
			if(getElementAt(i).equalsIgnoreCase(String.valueOf(name)))
				return true;
		}
		return false;
	}
}
