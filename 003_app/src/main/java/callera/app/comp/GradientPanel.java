package callera.app.comp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import callera.app.lnf.Theme;

/**
 * A header bar: a title on a gradient.
 */
@SuppressWarnings("serial")
public class GradientPanel extends FlatPaintPanel
{
	public GradientPanel(String title)
	{
		this(title, FlatPaintPanel.BUTTON_BAR, null, 20);
	}

	/**
	 * @param borderColor the line under the bar, or null for none
	 * @param height the bar's preferred height
	 */
	public GradientPanel(String title, FlatPaintPanelStyle style, Color borderColor, int height)
	{
		super(style, true);
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(1, height));
		if (borderColor != null)
		{
			setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, borderColor));
		}

		JLabel label = UI.createSmallBoldLabel(title);
		label.setForeground(Theme.TEXT_COLOR);
		label.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 6));
		add(label, BorderLayout.CENTER);
	}
}
