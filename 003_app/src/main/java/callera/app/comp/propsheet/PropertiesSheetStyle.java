package callera.app.comp.propsheet;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.UIManager;

import callera.app.lnf.Lnf;
import callera.app.lnf.Theme;

/**
 * How the editors of a property sheet look.
 */
public record PropertiesSheetStyle(Color foreground, Color background)
{
	/**
	 * The theme's text on the editor background.
	 */
	public static final PropertiesSheetStyle DEFAULT = new PropertiesSheetStyle(Theme.TEXT_COLOR, Theme.EDITOR_BG_COLOR);

	/**
	 * Gives an editor component the style's colours and the look and feel's text font. Under
	 * FlatLaf the theme's own colours are kept.
	 */
	public void applyTo(JComponent c)
	{
		if (!Lnf.USE_FLATLAF)
		{
			c.setForeground(foreground);
			c.setBackground(background);
		}
		if (UIManager.getFont("TextField.font") != null)
		{
			c.setFont(UIManager.getFont("TextField.font"));
		}
	}
}
