package callera.app.comp;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

import callera.app.lnf.Gradient;
import callera.app.lnf.Theme;

/**
 * A bar painted in one of the editor's bar styles, as a gradient across its thickness.
 */
@SuppressWarnings("serial")
public class FlatPaintPanel extends JPanel
{
	public record FlatPaintPanelStyle(Color start, Color end)
	{
	}

	public static final FlatPaintPanelStyle BUTTON_BAR = new FlatPaintPanelStyle(Theme.BUTTON_BAR_START, Theme.BUTTON_BAR_END);
	public static final FlatPaintPanelStyle LIGHT_BUTTON_BAR = new FlatPaintPanelStyle(Theme.LIGHT_BG_COLOR3, Theme.LIGHT_BG_COLOR);
	public static final FlatPaintPanelStyle COMMAND_BAR = new FlatPaintPanelStyle(Theme.COMMAND_BAR_START, Theme.COMMAND_BAR_END);
	/**
	 * The upper and lower half of a command bar split in two rows.
	 */
	public static final FlatPaintPanelStyle COMMAND_BAR_UPPER = new FlatPaintPanelStyle(Theme.COMMAND_BAR_START, Theme.LIGHT_BG_COLOR);
	public static final FlatPaintPanelStyle COMMAND_BAR_LOWER = new FlatPaintPanelStyle(Theme.LIGHT_BG_COLOR, Theme.COMMAND_BAR_END);
	/**
	 * A bar guiding a new user, in the application's colour.
	 */
	public static final FlatPaintPanelStyle GUIDE_BAR = new FlatPaintPanelStyle(Theme.GUIDE_BAR_START, Theme.GUIDE_BAR_END);

	private final FlatPaintPanelStyle style;
	private final boolean vertical;

	/**
	 * @param vertical true for a horizontal bar, whose gradient runs from top to bottom
	 */
	public FlatPaintPanel(FlatPaintPanelStyle style, boolean vertical)
	{
		this.style = style;
		this.vertical = vertical;
		setBackground(style.start());
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Gradient gradient = new Gradient(style.start(), style.end());
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setPaint(vertical
			? gradient.createVerticalGradient(0, getHeight())
			: gradient.createHorizontalGradient(0, getWidth()));
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.dispose();
	}
}
