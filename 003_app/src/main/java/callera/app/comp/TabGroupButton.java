/*
 * Draws a toggle button as one segment of a tab-like group. The grouping constant tells
 * GroupButton.paintShapedBackground which shape to draw: single, or the left, centre or right
 * piece. On each paint the GroupButtonStyle picks border, background and text colours from the
 * model's rollover, pressed and selected states. The style is applied at construction, after each
 * look-and-feel update, and when switchToTheme swaps it.
 */
package callera.app.comp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JToggleButton;

import callera.core.util.OS;

@SuppressWarnings("serial")
public class TabGroupButton extends JToggleButton
{
	public static final int GROUP_SINGLE = 0;
	public static final int GROUP_LEFT = 1;
	public static final int GROUP_CENTER = 2;
	public static final int GROUP_RIGHT = 3;

	private final int grouping;
	private GroupButtonStyle style;
	private final String name;

	/**
	 * The toggle-button constructor calls this before style is assigned, hence the null check.
	 * Later calls reapply the style, since a look-and-feel update resets the button's properties.
	 */
	@Override
	public void updateUI()
	{
		super.updateUI();
		if (this.style != null)
		{
			this.style.apply(this);
		}
	}

	/**
	 * Corner arc passed to the shape painter. It is 15 until switchToTheme sets it to 8.
	 */
	private int arc = 15;

	public TabGroupButton(int grouping, String name)
	{
		super(name);

		this.name = name;
		this.grouping = grouping;
		// The style returned by apply is the one kept for painting.
		this.style = GroupButtonStyles.tgDefaultStyle.apply(this);

		// The height is fixed while the width stays the computed preferred width. Under macOS
		// styling it is 20 pixels; otherwise it is 23, with 3-pixel top and bottom and 10-pixel
		// side margins.
		if (OS.isMacOSXForStyling())
		{
			setPreferredSize(new Dimension(getPreferredSize().width, 20));
		}
		else
		{
			setMargin(new Insets(3, 10, 3, 10));
			setPreferredSize(new Dimension(getPreferredSize().width, 23));
		}

		setRolloverEnabled(true);
		setContentAreaFilled(false);
		setBorderPainted(false);
		setFocusPainted(false);
	}

	@Override
	public String getName()
	{
		return name;
	}

	public void switchToTheme(GroupButtonStyle style)
	{
		this.style = style.apply(this);
		this.arc = 8;
	}

	@Override
	public void paintComponent(Graphics g)
	{
		// A hovered, unselected button gets the hover border. Focus shows only on a standalone
		// button, never on a grouped piece. Any border other than the plain colour, compared by
		// equals, asks for a full border.
		boolean isFocused = isFocusOwner() || isFocusCycleRoot();

		Color borderColor;
		if (getModel().isRollover() && !getModel().isSelected())
		{
			borderColor = style.hoveredBorderColor;
		}
		else if (isFocused && grouping == GROUP_SINGLE)
		{
			borderColor = style.focusedBorderColor;
		}
		else
		{
			borderColor = style.plainBorderColor;
		}

		boolean fullBorder = !borderColor.equals(style.plainBorderColor);

		// Hover wins over pressed, but only while unselected; selected or pressed gives the
		// selected colours. The foreground is set here because it depends on the same state.
		Color backgroundColor;
		if (getModel().isRollover() && !getModel().isSelected())
		{
			backgroundColor = style.hoverBackground;
			setForeground(style.textColor);
		}
		else if (getModel().isPressed() || getModel().isSelected())
		{
			backgroundColor = style.selectedBackground;
			setForeground(style.selectedTextColor);
		}
		else
		{
			backgroundColor = style.plainBackground;
			setForeground(style.textColor);
		}

		// Shape painting uses a copy so the antialiasing hint stays off the text painting. The
		// text is then painted one pixel lower and the offset undone.
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		GroupButton.paintShapedBackground(g2d, this, grouping, style.plainBackground, backgroundColor, borderColor, fullBorder, arc);

		g2d.dispose();

		g.translate(0, 1);
		super.paintComponent(g);
		g.translate(0, -1);
	}
}
