package callera.app.comp;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JPanel;

import callera.app.lnf.DerivedColor;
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
	 * The upper row of a command bar split in two rows, and the lower one in the application's
	 * colour, whose light links (the sort links of the online listings) stand out on it.
	 */
	public static final FlatPaintPanelStyle COMMAND_BAR_UPPER = new FlatPaintPanelStyle(Theme.COMMAND_BAR_START, Theme.LIGHT_BG_COLOR);
	public static final FlatPaintPanelStyle COMMAND_BAR_LOWER = new FlatPaintPanelStyle(Theme.APP_COLOR, Theme.APP_COLOR);
	/**
	 * A bar guiding a new user, in the application's colour.
	 */
	public static final FlatPaintPanelStyle GUIDE_BAR = new FlatPaintPanelStyle(Theme.GUIDE_BAR_START, Theme.GUIDE_BAR_END);

	private static final Map<String, FlatPaintPanelStyle> NAMED_STYLES = new ConcurrentHashMap<>();

	private FlatPaintPanelStyle style;
	private final boolean vertical;

	/**
	 * A bar in a style the theme names: under FlatLaf the keys Callera.NAME.startColor and
	 * Callera.NAME.endColor, else the command bar's colours.
	 */
	public FlatPaintPanel(String styleName, boolean vertical)
	{
		this(NAMED_STYLES.computeIfAbsent(styleName, name -> new FlatPaintPanelStyle(
			DerivedColor.defaultOrProperty(Theme.COMMAND_BAR_START, "Callera." + name + ".startColor"),
			DerivedColor.defaultOrProperty(Theme.COMMAND_BAR_END, "Callera." + name + ".endColor"))), vertical);
	}

	/**
	 * @param vertical true for a horizontal bar, whose gradient runs from top to bottom
	 */
	public FlatPaintPanel(FlatPaintPanelStyle style, boolean vertical)
	{
		this.style = style;
		this.vertical = vertical;
		setBackground(style.start());
	}

	/**
	 * Paints the bar in these colours instead of its style's.
	 */
	public void setGradient(Color start, Color end)
	{
		style = new FlatPaintPanelStyle(start, end);
		setBackground(start);
		repaint();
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
