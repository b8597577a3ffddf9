package callera.app.comp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;

import callera.app.lnf.Lnf;

/**
 * A button that may sit in a row of buttons joined into one bar. Style 1, 2 and 3 are the left,
 * middle and right button of such a row; the others stand alone, style 6 as a toolbar button.
 * FlatLaf paints it as a plain button; the classic look paints the joined shape itself.
 */
@SuppressWarnings("serial")
public class GroupButton extends JButton
{
	static final int GROUP_SINGLE = 0;
	static final int GROUP_LEFT = 1;
	static final int GROUP_CENTER = 2;
	static final int GROUP_RIGHT = 3;

	private final int grouping;
	private int targetHeight = -1;

	public GroupButton(int style)
	{
		grouping = groupingOf(style);

		if (Lnf.USE_FLATLAF)
		{
			if (style == 6)
			{
				putClientProperty("JButton.buttonType", "toolBarButton");
			}
		}
		else
		{
			setContentAreaFilled(false);
			setBorderPainted(false);
			setFocusPainted(false);
			setRolloverEnabled(true);
			GroupButtonStyles.tgDefaultStyle.apply(this);
		}
	}

	static int groupingOf(int style)
	{
		return style >= GROUP_LEFT && style <= GROUP_RIGHT ? style : GROUP_SINGLE;
	}

	/**
	 * Fixes the preferred height; the width stays the content's.
	 */
	public void setTargetHeight(int height)
	{
		targetHeight = height;
		revalidate();
	}

	@Override
	public Dimension getPreferredSize()
	{
		Dimension d = super.getPreferredSize();
		if (targetHeight > 0 && !isPreferredSizeSet())
		{
			d.height = targetHeight;
		}
		return d;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		if (!Lnf.USE_FLATLAF)
		{
			paintClassicBackground(g, this, grouping);
		}
		super.paintComponent(g);
	}

	static void paintClassicBackground(Graphics g, AbstractButton b, int grouping)
	{
		GroupButtonStyle style = GroupButtonStyles.tgDefaultStyle;
		ButtonModel model = b.getModel();

		Color background = !b.isEnabled() ? style.plainBackground
			: model.isPressed() || model.isSelected() ? style.selectedBackground
			: model.isRollover() ? style.hoverBackground
			: style.plainBackground;
		Color border = model.isRollover() && b.isEnabled() ? style.hoveredBorderColor : style.plainBorderColor;

		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		paintShapedBackground(g2, b, grouping, style.plainBackground, background, border, border != style.plainBorderColor, 8);
		g2.dispose();
	}

	/**
	 * Fills the button's shape in its row: rounded on the outer corners only, so joined buttons
	 * form one bar. The outline leaves out the right edge of a left or middle button, which its
	 * right neighbour draws, unless fullBorder asks for the whole outline (hover, focus). A light
	 * line from the plain background runs along the top inside.
	 */
	public static void paintShapedBackground(Graphics2D g, JComponent c, int grouping, Color plainBackground,
		Color background, Color borderColor, boolean fullBorder, int arc)
	{
		int w = c.getWidth() - 1;
		int h = c.getHeight() - 1;

		Shape shape;
		switch (grouping)
		{
			case GROUP_LEFT -> shape = new RoundRectangle2D.Float(0, 0, w + arc, h, arc, arc);
			case GROUP_CENTER -> shape = new Rectangle2D.Float(0, 0, w + arc, h);
			case GROUP_RIGHT -> shape = new RoundRectangle2D.Float(-arc, 0, w + arc, h, arc, arc);
			default -> shape = new RoundRectangle2D.Float(0, 0, w, h, arc, arc);
		}

		Shape clip = g.getClip();
		if (fullBorder || grouping == GROUP_SINGLE || grouping == GROUP_RIGHT)
		{
			g.clipRect(0, 0, w + 1, h + 1);
		}
		else
		{
			g.clipRect(0, 0, w, h + 1);
		}

		g.setColor(background);
		g.fill(shape);

		g.setColor(plainBackground.brighter());
		g.drawLine(arc / 2, 1, w - arc / 2, 1);

		g.setColor(borderColor);
		g.draw(shape);
		if (fullBorder && (grouping == GROUP_LEFT || grouping == GROUP_CENTER))
		{
			g.drawLine(w, 0, w, h);
		}

		g.setClip(clip);
	}
}
