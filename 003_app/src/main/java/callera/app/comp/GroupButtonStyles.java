package callera.app.comp;

import java.awt.Color;

import callera.app.lnf.Theme;

public final class GroupButtonStyles
{
	private GroupButtonStyles() {}

	/**
	 * Follows the theme's colours; the selected button takes the darker background.
	 */
	public static final GroupButtonStyle tgDefaultStyle = new GroupButtonStyle(
		Theme.LIGHT_BG_COLOR3, Theme.EDITOR_BG_COLOR, Theme.BG_COLOR,
		Theme.BORDER_COLOR, Theme.TEXT_COLOR_FADED, new Color(0x3D7BC8),
		Theme.TEXT_COLOR, Theme.TEXT_COLOR);

	/**
	 * The subcategory buttons of a palette: light until selected, then the theme's blue with white
	 * text.
	 */
	public static final GroupButtonStyle scDefaultStyle = new GroupButtonStyle(
		Theme.LIGHT_BG_COLOR3, Theme.EDITOR_BG_COLOR, new Color(0x3D7BC8),
		Theme.BORDER_COLOR, Theme.TEXT_COLOR_FADED, new Color(0x3D7BC8),
		Theme.TEXT_COLOR, Color.WHITE);

	/**
	 * Grey buttons whose selection is blue with white text.
	 */
	public static final GroupButtonStyle tgGrayBlueStyle = new GroupButtonStyle(
		new Color(0xE4E4E4), new Color(0xF0F0F0), new Color(0x3D7BC8),
		new Color(0x9A9A9A), new Color(0x6F6F6F), new Color(0x3D7BC8),
		new Color(0x2A2A2A), Color.WHITE);
}
