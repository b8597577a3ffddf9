/*
 * Renders column headers by reusing this one label. Each getTableCellRendererComponent call sets
 * the text, font and colour; paintComponent then fills a gradient and draws the separator lines
 * before the label paints its text. The font comes from the table given to the constructor, not
 * from the table passed in each call.
 */
package callera.app.comp;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import callera.app.lnf.Gradient;
import callera.app.lnf.Theme;

/**
 * A column header on a light gradient with a separator at its right edge, in the table's font.
 */
@SuppressWarnings("serial")
public class ITunesTableHeaderRenderer extends DefaultTableCellRenderer
{
	private final JTable table;

	public ITunesTableHeaderRenderer(JTable table)
	{
		this.table = table;
		setHorizontalAlignment(SwingConstants.LEFT);
		setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
		// Non-opaque, so the label's own painting does not clear the gradient filled before it.
		setOpaque(false);
	}

	@Override
	public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		setText(value == null ? "" : value.toString());
		// The font is one point smaller than the table's font, for example 12 becomes 11.
		setFont(table.getFont().deriveFont(table.getFont().getSize2D() - 1));
		setForeground(Theme.TEXT_COLOR);
		return this;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setPaint(new Gradient(Theme.LIGHT_BG_COLOR3, Theme.LIGHT_BG_COLOR).createVerticalGradient(0, getHeight()));
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.setColor(Theme.BORDER_COLOR);
		// Draws the bottom line, then the right-edge line that separates this column from the
		// next.
		g2.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
		g2.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight());
		g2.dispose();
		super.paintComponent(g);
	}
}
