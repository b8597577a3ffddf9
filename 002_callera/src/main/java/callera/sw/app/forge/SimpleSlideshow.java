/*
 * Keeps the screenshot IDs in the order of the given map, plus a map of downloaded pictures that a
 * background task fills while the event thread reads it. A mouse press moves the index current
 * forward or back with wrap-around. paintComponent draws the picture loaded for that index, or a
 * placeholder text until it arrives.
 */
package callera.sw.app.forge;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import callera.app.lnf.Theme;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.api.tasks.TaskManager;
import callera.core.api.tasks.TaskRunOption;
import callera.core.loc.LanguagePack;

/**
 * A resource's screenshots, one at a time: a click on the right half shows the next, on the left
 * half the previous. The pictures are downloaded in the background and shown fitted to the
 * component, or at their own size (for pixel fonts) when fit is false.
 */
public class SimpleSlideshow extends JComponent
{
	private static final Logger log = Logger.getLogger(SimpleSlideshow.class);
	private static final LanguagePack lang = LanguagePack.get();

	private final List<Integer> ids;
	/**
	 * The loading task writes this map while painting reads it, hence a concurrent map; an ID
	 * stays absent when its picture could not be read.
	 */
	private final Map<Integer, Image> images = new ConcurrentHashMap<>();
	private final boolean fit;
	/**
	 * Index into ids, from 0 to ids.size() - 1; it stays 0 and is never read for a picture when
	 * there are no screenshots.
	 */
	private int current;

	/**
	 * @param urls the address of each screenshot, by image ID, in the order shown
	 */
	public SimpleSlideshow(Map<Integer, String> urls, boolean fit)
	{
		this.ids = new ArrayList<>(urls.keySet());
		this.fit = fit;

		if (!ids.isEmpty())
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			addMouseListener(new MouseAdapter()
			{
				@Override
				public void mousePressed(MouseEvent e)
				{
					// Adding size - 1 modulo size steps back without going negative: with 3
					// screenshots a left click at 0 gives (0 + 2) % 3 = 2, and a right click at 2
					// gives (2 + 1) % 3 = 0.
					current = (current + (e.getX() < getWidth() / 2 ? ids.size() - 1 : 1)) % ids.size();
					repaint();
				}
			});
			TaskManager.runTask(new TaskDefinition("Loading Forge screenshots")
			{
				@Override
				public void runTask(Task task)
				{
					for (Map.Entry<Integer, String> e : urls.entrySet())
					{
						try
						{
							Image img = ImageIO.read(URI.create(e.getValue()).toURL());
							if (img != null)
							{
								images.put(e.getKey(), img);
							}
						}
						catch (IOException | IllegalArgumentException ex)
						{
							log.warn("Could not load screenshot " + e.getValue() + ": " + ex.getMessage());
						}
						// Repaints after every address, loaded or not, so the shown screenshot
						// appears as soon as its own picture is in.
						SwingUtilities.invokeLater(SimpleSlideshow.this::repaint);
					}
				}
			}, TaskRunOption.RUN_IN_BACKGROUND);
		}
	}

	public int getNumImages()
	{
		return ids.size();
	}

	/**
	 * The ID of the screenshot shown; -1 when there is none.
	 */
	public int getImageID()
	{
		return ids.isEmpty() ? -1 : ids.get(current);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, fit ? RenderingHints.VALUE_INTERPOLATION_BILINEAR : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		g2.setColor(Theme.TEXT_COLOR);
		FontMetrics fm = g2.getFontMetrics();

		Image img = ids.isEmpty() ? null : images.get(ids.get(current));
		if (ids.isEmpty() || img == null)
		{
			String text = lang.get(ids.isEmpty() ? "forge.spec.screenshot.none" : "share.loading");
			g2.drawString(text, (getWidth() - fm.stringWidth(text)) / 2, getHeight() / 2);
		}
		else
		{
			int w = img.getWidth(null);
			int h = img.getHeight(null);
			// The bottom 20 pixels are kept for the counter: in a 400 by 300 component an 800 by
			// 400 picture gets min(0.5, 280 / 400) = 0.5 and is drawn 400 by 200 at (0, 40).
			double scale = fit ? Math.min((double) getWidth() / w, (double) (getHeight() - 20) / h) : 1;
			int dw = (int) (w * scale);
			int dh = (int) (h * scale);
			g2.drawImage(img, (getWidth() - dw) / 2, (getHeight() - 20 - dh) / 2, dw, dh, null);

			String text = (current + 1) + " / " + ids.size();
			g2.setColor(new Color(0xDDDDDD));
			g2.drawString(text, (getWidth() - fm.stringWidth(text)) / 2, getHeight() - 5);
		}
		g2.dispose();
	}
}
