/*
 * A transparent Swing tile that draws its own rounded, dashed outline around a centred, faded
 * label. A mouse press reports to the CreateNewListener with empty metadata. Mouse enter and exit
 * set the hover flag that paintComponent reads to pick the fill colour, and each change repaints.
 */
package callera.app.lists.create;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import callera.app.lnf.Theme;

/**
 * A dashed tile that asks its listener for a new item when clicked.
 */
@SuppressWarnings("serial")
public class CreateNewPanel extends JPanel
{
	private static final int ARC_SIZE = 15;

	private final JLabel label;
	private boolean over;

	public CreateNewPanel(CreateNewListener listener, String text)
	{
		super(new BorderLayout());
		// paintComponent never calls super, so only the rounded shape is filled and the corners
		// outside it show the parent.
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		setPreferredSize(new Dimension(160, 60));

		label = new JLabel(text, SwingConstants.CENTER);
		label.setForeground(Theme.TEXT_COLOR_FADED);
		add(label, BorderLayout.CENTER);

		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseEntered(MouseEvent e)
			{
				over = true;
				repaint();
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				over = false;
				repaint();
			}

			@Override
			public void mousePressed(MouseEvent e)
			{
				// This fires on press rather than click, so no release is needed; the empty
				// metadata means the tile offers one kind of item.
				listener.addAddon("");
			}
		});
	}

	public void setLabelFont(Font font)
	{
		label.setFont(font);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		// A copy keeps the antialiasing hint and the dashed stroke off the Graphics shared with
		// the label; it is disposed at the end.
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(over ? Theme.BG_COLOR : Theme.EDITOR_BG_COLOR);
		// The 2-pixel inset on each side keeps the 2-pixel stroke inside the bounds. At the
		// preferred 160x60 the shape spans 156x56 from (2,2).
		g2d.fillRoundRect(2, 2, getWidth() - 4, getHeight() - 4, ARC_SIZE, ARC_SIZE);
		g2d.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 15f, new float[] { 7f, 7f }, 1.5f));
		g2d.setColor(Theme.BORDER_COLOR);
		g2d.drawRoundRect(2, 2, getWidth() - 4, getHeight() - 4, ARC_SIZE, ARC_SIZE);
		g2d.dispose();
	}
}
