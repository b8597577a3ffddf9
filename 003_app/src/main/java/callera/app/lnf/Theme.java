package callera.app.lnf;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The editor's shared colours. Under FlatLaf each follows the key of the active theme (see
 * themes/FlatLaf.properties); the classic look keeps the values given here.
 */
public final class Theme
{
	private static final Logger log = Logger.getLogger(Theme.class);

	private static final List<Runnable> loaders = new ArrayList<>();

	private Theme() {}

	public static final ThemeColor TEXT_COLOR = new ThemeColor(0x2A2A2A, "Label.foreground");
	public static final ThemeColor TEXT_COLOR_FADED = new ThemeColor(0x7A7A7A, "Label.disabledForeground");
	public static final ThemeColor TEXT_COLOR_WARNING = new ThemeColor(0xB36B00, "labelWarning");

	public static final ThemeColor BG_COLOR = new ThemeColor(0xC8C8C8, "Callera.background");
	public static final ThemeColor LIGHT_BG_COLOR = new ThemeColor(0xE6E6E6, "Callera.lightBackground");
	public static final ThemeColor LIGHT_BG_COLOR3 = new ThemeColor(0xEFEFEF, "Callera.lightBackground3");
	public static final ThemeColor EDITOR_BG_COLOR = new ThemeColor(0xF7F7F7, "Callera.editorBackground");
	public static final ThemeColor BORDER_COLOR = new ThemeColor(0x9A9A9A, "Callera.borderColor");
	public static final ThemeColor LIGHT_BG_COLOR2 = new ThemeColor(0xDADADA, "Callera.lightBackground2");
	public static final ThemeColor DARK_BG_COLOR = new ThemeColor(0xB4B4B4, "Callera.darkBackground");
	public static final ThemeColor NEUTRAL_BG_COLOR = new ThemeColor(0xD8D8D8, "Callera.neutralBackground");
	public static final ThemeColor SCENE_CANVAS_BG = new ThemeColor(0x808080, "Callera.sceneCanvasBackground");
	public static final ThemeColor DIALOG_BORDER = new ThemeColor(0x5A5A5A, "Callera.dialogBorder");

	/**
	 * The application's own colour, and a lighter one for lists on it.
	 */
	public static final ThemeColor APP_COLOR = new ThemeColor(0x3B4A5A, "Callera.appColor");
	public static final ThemeColor APP_COLOR2 = new ThemeColor(0xECEFF2, "Callera.appColor2");
	public static final ThemeColor GUIDE_BAR_START = new ThemeColor(0x4F7FB3, "Callera.guideBar.startColor");
	public static final ThemeColor GUIDE_BAR_END = new ThemeColor(0x3B6594, "Callera.guideBar.endColor");

	public static final ThemeColor RED_START = new ThemeColor(0xD9534C, "Callera.red.startColor");
	public static final ThemeColor RED_END = new ThemeColor(0xB0352F, "Callera.red.endColor");

	public static final ThemeColor SEARCH_BACKGROUND = new ThemeColor(0xFFFFFF, "TextField.background");
	public static final ThemeColor SEARCH_FOREGROUND = new ThemeColor(0x2A2A2A, "TextField.foreground");

	public static final ThemeColor BUTTON_BAR_START = new ThemeColor(0xEDEDED, "Callera.buttonBar.startColor");
	public static final ThemeColor BUTTON_BAR_END = new ThemeColor(0xD4D4D4, "Callera.buttonBar.endColor");
	public static final ThemeColor COMMAND_BAR_START = new ThemeColor(0xF2F2F2, "Callera.commandBar.startColor");
	public static final ThemeColor COMMAND_BAR_END = new ThemeColor(0xDDDDDD, "Callera.commandBar.endColor");

	public static final ThemeColor FLOATING_PANEL_BG_COLOR = new ThemeColor(0x3C3F41, "Callera.floatingPanel.background");
	public static final ThemeColor FLOATING_PANEL_TEXT_COLOR = new ThemeColor(0xE0E0E0, "Callera.floatingPanel.foreground");
	public static final ThemeColor FLOATING_PANEL_FIELD_BG_COLOR = new ThemeColor(0x2B2B2B, "Callera.floatingPanel.fieldBackground");
	public static final ThemeColor FLOATING_PANEL_FIELD_BORDER_COLOR = new ThemeColor(0x5E6060, "Callera.floatingPanel.fieldBorderColor");
	public static final ThemeColor FLOATING_PANEL_HEADER_BG_COLOR = new ThemeColor(0x4B4F52, "Callera.floatingPanel.headerBackground");
	public static final ThemeColor FLOATING_PANEL_HEADER_TEXT_COLOR = new ThemeColor(0xFFFFFF, "Callera.floatingPanel.headerForeground");

	static void register(Runnable loader)
	{
		synchronized (loaders)
		{
			loaders.add(loader);
		}
	}

	/**
	 * Registers code that recomputes colours of its own each time the theme's colours reload.
	 */
	public static void registerColorLoader(Runnable loader)
	{
		register(loader);
	}

	/**
	 * Sets every theme colour from the look and feel now installed, then runs the registered
	 * loaders.
	 */
	public static void reloadColors()
	{
		List<Runnable> copy;
		synchronized (loaders)
		{
			copy = new ArrayList<>(loaders);
		}
		copy.forEach(Runnable::run);
	}

	/**
	 * A component painted in a plain colour keeps it when the theme changes; this reports such a
	 * colour where a theme colour is expected.
	 */
	public static void ensureThemeColor(Color color)
	{
		if (Lnf.USE_FLATLAF && color != null && !(color instanceof DynamicColor))
		{
			log.warn("Not a theme colour, it will not follow theme changes: " + color);
		}
	}
}
