package callera.sw.app.lists.game;

import java.awt.Image;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import callera.app.comp.list.AbstractListIcon;
import callera.app.io.IconLoader;
import callera.app.lists.AbstractItemRenderer;
import callera.core.api.fs.Locations;
import callera.core.lib.ProjectLocations;
import callera.core.util.gfx.ImageUtil;

/**
 * Shows a game of the workspace by its name and logo (the big logo if there is one, the default
 * game icon if neither exists). Logos are read once and kept until clearCache.
 */
public class GameItemRenderer extends AbstractItemRenderer<String>
{
	private static final Map<String, Image> cache = new HashMap<>();

	private final int iconWidth;
	private final int iconHeight;

	public GameItemRenderer(int w, int h, int iconWidth, int iconHeight)
	{
		super(w, h, iconWidth, iconHeight);
		this.iconWidth = iconWidth;
		this.iconHeight = iconHeight;
	}

	/**
	 * Forgets every logo read, so changed logos show on the next paint.
	 */
	public static synchronized void clearCache()
	{
		cache.clear();
	}

	@Override
	public Image fetchIcon(String gameName)
	{
		synchronized(GameItemRenderer.class)
		{
			return cache.computeIfAbsent(gameName + "@" + iconWidth + "x" + iconHeight, k -> icon.prerenderIcon(
				ImageUtil.downsize(readLogo(gameName), iconWidth, iconHeight), AbstractListIcon.OverlayIcon.NONE));
		}
	}

	private static Image readLogo(String gameName)
	{
		ProjectLocations files = ProjectLocations.fromPath(Locations.getGameLocation(gameName));
		for(ProjectLocations.Location l : new ProjectLocations.Location[] { ProjectLocations.LOGO_FILE_BIG, ProjectLocations.LOGO_FILE })
		{
			File f = files.getFile(l);
			if(f.isFile())
				return new ImageIcon(f.getAbsolutePath()).getImage();
		}
		return IconLoader.loadIcon("res/dialogs/game/icon_default.png").getImage();
	}
}
