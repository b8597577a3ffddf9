/*
 * Renders each store category with its title from HomePageListModel.phrases and an icon loaded
 * from the type's lower-case name.
 */
package callera.sw.app.forge;

import java.awt.Image;
import java.util.Locale;

import callera.app.comp.list.AbstractListIcon;
import callera.app.io.IconLoader;
import callera.app.lists.AbstractItemRenderer;

/**
 * Renders a category of the online store: its icon (res/forge/types/TYPE.png) and its title.
 */
public class HomePageItemRenderer extends AbstractItemRenderer<HomePageListModel.Type>
{
	public HomePageItemRenderer(int w, int h, int iconWidth, int iconHeight)
	{
		super(w, h, iconWidth, iconHeight);
	}

	public String formatText(Object value)
	{
		// Casts the value to Type, so a value of any other class throws.
		return HomePageListModel.phrases.get((HomePageListModel.Type) value);
	}

	@Override
	public Image fetchIcon(HomePageListModel.Type type)
	{
		// Loads the icon on each call; SOUND, for example, gives res/forge/types/sound.png,
		// prerendered without an overlay.
		return icon.prerenderIcon(IconLoader.loadIcon("res/forge/types/" + type.name().toLowerCase(Locale.ENGLISH) + ".png").getImage(), AbstractListIcon.OverlayIcon.NONE);
	}
}
