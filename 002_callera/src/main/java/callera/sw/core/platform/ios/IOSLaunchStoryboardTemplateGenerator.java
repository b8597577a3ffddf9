package callera.sw.core.platform.ios;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Supplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

import callera.app.comp.dg.MessageDialog;
import callera.core.io.FileHelper;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.game.Game;

/**
 * Draws templates for the image the iOS launch screen shows: an image of the size the launch
 * screen is made for, with the part of it each kind of device shows under the scale mode outlined,
 * so the important content can be kept where every device shows it.
 */
public class IOSLaunchStoryboardTemplateGenerator
{
	private static final Logger log = Logger.getLogger(IOSLaunchStoryboardTemplateGenerator.class);
	private static final LanguagePack lang = LanguagePack.get();

	/** Screens in portrait pixels, the largest first, whose size the template takes. */
	private static final Object[][] PHONES = {
		{ "iPhone Pro Max", 1290, 2796 }, { "iPhone", 1179, 2556 }, { "iPhone 11", 828, 1792 },
		{ "iPhone 8 Plus", 1242, 2208 }, { "iPhone SE", 750, 1334 }
	};
	private static final Object[][] TABLETS = {
		{ "iPad Pro 12.9\"", 2048, 2732 }, { "iPad Pro 11\"", 1668, 2388 }, { "iPad", 1620, 2160 },
		{ "iPad mini", 1488, 2266 }
	};
	private static final Color[] COLORS = { Color.RED, Color.BLUE, new Color(0, 140, 0), Color.MAGENTA, Color.ORANGE };

	/**
	 * What a template is drawn for.
	 */
	public record MobileDeviceSplashInfo(Game.Orientation orientation, Game.AppType appType, Game.ScaleMode scaleMode)
	{
	}

	/**
	 * Draws the template: for tablet-only games the tablets', otherwise the phones'. Scale modes
	 * that fill the screen crop the image to each device's shape; without scaling each device
	 * shows its own size of it; the others show all of it.
	 */
	public static BufferedImage generate(Game.Orientation orientation, Game.AppType appType, Game.ScaleMode scaleMode) throws IOException
	{
		Object[][] devices = appType == Game.AppType.TABLET_ONLY ? TABLETS : PHONES;
		boolean landscape = orientation == Game.Orientation.LANDSCAPE;
		int width = (Integer) devices[0][landscape ? 2 : 1];
		int height = (Integer) devices[0][landscape ? 1 : 2];

		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, width / 30));
		g.setStroke(new BasicStroke(Math.max(2, width / 300f)));

		Rectangle common = new Rectangle(0, 0, width, height);
		for (int i = 0; i < devices.length; i++)
		{
			int w = (Integer) devices[i][landscape ? 2 : 1];
			int h = (Integer) devices[i][landscape ? 1 : 2];
			Rectangle shown = switch (scaleMode)
			{
				case NO_SCALING -> new Rectangle((width - w) / 2, (height - h) / 2, w, h);
				case FULLSCREEN, SCALE_TO_FIT_FILL, SCALE_TO_FIT_FULLSCREEN ->
				{
					// The image is scaled to cover the screen, so the screen's shape is cut from it.
					double scale = Math.min((double) width / w, (double) height / h);
					int sw = (int) Math.round(w * scale), sh = (int) Math.round(h * scale);
					yield new Rectangle((width - sw) / 2, (height - sh) / 2, sw, sh);
				}
				default -> new Rectangle(0, 0, width, height);
			};
			common = common.intersection(shown);
			g.setColor(COLORS[i % COLORS.length]);
			g.drawRect(shown.x, shown.y, shown.width - 1, shown.height - 1);
			g.drawString((String) devices[i][0], shown.x + width / 60, shown.y + (i + 1) * width / 25);
		}
		g.setColor(new Color(0, 0, 0, 24));
		g.fill(common);
		g.dispose();
		return img;
	}

	/**
	 * Asks where to save a template for the settings the supplier gives, saves it there and shows
	 * it in the file manager.
	 */
	public static class GeneratorAction extends AbstractAction
	{
		private final Supplier<MobileDeviceSplashInfo> info;

		public GeneratorAction(Supplier<MobileDeviceSplashInfo> info)
		{
			super(lang.get("mobile.settings.splash.template"));
			this.info = info;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			MobileDeviceSplashInfo settings = info.get();
			FileDialog dialog = new FileDialog((Frame) null, lang.get("mobile.settings.splash.template"), FileDialog.SAVE);
			dialog.setFile("launch-template-" + (settings.appType() == Game.AppType.TABLET_ONLY ? "ipad" : "iphone") + "-" + settings.orientation().code + ".png");
			dialog.setVisible(true);
			dialog.dispose();
			if (dialog.getFile() == null)
				return;

			File file = new File(dialog.getDirectory(), StringUtils.appendIfMissing(dialog.getFile(), ".png"));
			try
			{
				ImageIO.write(generate(settings.orientation(), settings.appType(), settings.scaleMode()), "png", file);
				FileHelper.revealInExplorer(file, FileHelper.RevealAction.SELECT);
			}
			catch (IOException ex)
			{
				log.error(ex.getMessage(), ex);
				MessageDialog.showErrorDialog(lang.get("globals.error"), ex.getMessage());
			}
		}
	}
}
