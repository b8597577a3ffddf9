/*
 * Replaces four colours of the standard source-list scheme with theme colours. Active and inactive
 * backgrounds are the same, so focus leaves the background unchanged. Being ThemeColor instances,
 * they follow theme reloads.
 */
package callera.app.lnf;

import com.explodingpixels.macwidgets.SourceListStandardColorScheme;

import java.awt.Color;

/**
 * The standard source list look on the theme's light background.
 */
public class SourceListLightColorScheme extends SourceListStandardColorScheme
{
	@Override
	public Color getActiveBackgroundColor()
	{
		return Theme.LIGHT_BG_COLOR;
	}

	@Override
	public Color getInactiveBackgroundColor()
	{
		return Theme.LIGHT_BG_COLOR;
	}

	@Override
	public Color getUnselectedItemTextColor()
	{
		return Theme.TEXT_COLOR;
	}

	@Override
	public Color getCategoryTextColor()
	{
		return Theme.TEXT_COLOR_FADED;
	}
}
