package callera.sw.app.forge;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JComponent;

import callera.core.loc.LanguagePack;

/**
 * Buttons drawn at the top right corner of a part of a resource page, for its author: here one,
 * "Edit", which calls the part's edit(). The part paints the overlay (paint) after its own face,
 * and the overlay takes the part's clicks on its buttons.
 */
public class EditOverlay
{
	protected static final LanguagePack lang = LanguagePack.get();

	private static final int HEIGHT = 18;
	private static final int GAP = 4;

	/**
	 * A button: its text, whether it is shown, and what a click does.
	 */
	protected record Button(String text, BooleanSupplier shown, Runnable action) {}

	private final JComponent target;
	private final List<Button> buttons;
	private final List<Rectangle> bounds = new ArrayList<>();

	public <T extends JComponent & EditOverlayable> EditOverlay(T target)
	{
		this(target, List.of(new Button(lang.get("forge.overlay.edit"), () -> true, target::edit)));
	}

	protected EditOverlay(JComponent target, List<Button> buttons)
	{
		this.target = target;
		this.buttons = buttons;

		MouseAdapter mouse = new MouseAdapter()
		{
			@Override
			public void mouseMoved(MouseEvent e)
			{
				target.setCursor(Cursor.getPredefinedCursor(buttonAt(e) >= 0 ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
			}

			@Override
			public void mousePressed(MouseEvent e)
			{
				int i = buttonAt(e);
				if (i >= 0)
				{
					buttons.get(i).action().run();
				}
			}
		};
		target.addMouseListener(mouse);
		target.addMouseMotionListener(mouse);
	}

	private int buttonAt(MouseEvent e)
	{
		for (int i = 0; i < bounds.size(); i++)
		{
			if (bounds.get(i) != null && buttons.get(i).shown().getAsBoolean() && bounds.get(i).contains(e.getPoint()))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Draws the buttons that are shown, one under the other at the top right corner (so they keep
	 * clear of content centred in the part).
	 */
	public void paint(Graphics2D g)
	{
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		FontMetrics fm = g.getFontMetrics();
		int y = GAP;
		bounds.clear();
		for (Button b : buttons)
		{
			if (!b.shown().getAsBoolean())
			{
				bounds.add(null);
				continue;
			}
			int w = fm.stringWidth(b.text()) + 12;
			Rectangle r = new Rectangle(target.getWidth() - GAP - w, y, w, HEIGHT);
			bounds.add(r);
			g.setColor(new Color(0, 0, 0, 150));
			g.fillRoundRect(r.x, r.y, r.width, r.height, HEIGHT, HEIGHT);
			g.setColor(Color.WHITE);
			g.drawString(b.text(), r.x + 6, r.y + (HEIGHT + fm.getAscent() - fm.getDescent()) / 2);
			y += HEIGHT + GAP;
		}
	}
}
