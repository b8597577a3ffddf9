package callera.app.comp;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URI;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Loads an image from a web address in the background and, once loaded, shows it in the label,
 * scaled to fit the size. The label keeps what it shows until then, and when loading fails.
 */
public class DeferredImage
{
	private static final Logger log = Logger.getLogger(DeferredImage.class);

	public DeferredImage(String url, JLabel label, int width, int height)
	{
		Thread loader = new Thread(() ->
		{
			try
			{
				BufferedImage img = ImageIO.read(URI.create(url).toURL());
				if (img == null)
				{
					log.warn("Not an image: " + url);
					return;
				}
				double scale = Math.min(1.0, Math.min((double) width / img.getWidth(), (double) height / img.getHeight()));
				Image shown = scale < 1.0
					? img.getScaledInstance(Math.max(1, (int) (img.getWidth() * scale)), Math.max(1, (int) (img.getHeight() * scale)), Image.SCALE_SMOOTH)
					: img;
				SwingUtilities.invokeLater(() -> label.setIcon(new ImageIcon(shown)));
			}
			catch (IOException | IllegalArgumentException e)
			{
				log.warn("Could not load " + url + ": " + e.getMessage());
			}
		}, "DeferredImage");
		loader.setDaemon(true);
		loader.start();
	}
}
