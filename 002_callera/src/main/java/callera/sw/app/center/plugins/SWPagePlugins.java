package callera.sw.app.center.plugins;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.apache.log4j.Logger;

import callera.app.center.AbstractPage;
import callera.app.center.PagePlugin;
import callera.app.center.PagePluginProvider;
import callera.app.center.PreviewPanel;
import callera.app.comp.util.FileDropHelper;
import callera.core.io.FileHelper;
import callera.core.util.gfx.ImageUtil;

/**
 * The plugins of the game center's pages: a PNG dropped on a page's list is handed to the page,
 * as a picture carrying a resource (an exported resource) or as a plain picture.
 */
public class SWPagePlugins implements PagePluginProvider
{
	private static final Logger log = Logger.getLogger(SWPagePlugins.class);

	@Override
	public List<PagePlugin> installPlugins(AbstractPage<?> page)
	{
		return List.of(new ImageDropPlugin(page));
	}

	private static final class ImageDropPlugin implements PagePlugin
	{
		private final AbstractPage<?> page;

		ImageDropPlugin(AbstractPage<?> page)
		{
			this.page = page;
		}

		@Override
		public void initActions()
		{
			// No actions of its own.
		}

		@Override
		public void listInitialized()
		{
			FileDropHelper.installFileDropHandler(page.getList(), this::dropped);
		}

		private void dropped(File... files)
		{
			for(File file : files)
			{
				if(!file.getName().toLowerCase().endsWith(".png"))
				{
					continue;
				}
				try
				{
					byte[] png = Files.readAllBytes(file.toPath());
					BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
					String metadata = ImageUtil.readMetadataFromPNG(new ByteArrayInputStream(png));
					if(metadata == null || metadata.isEmpty())
						page.dropPlainImage(image, file.getAbsolutePath(), false);
					else
						page.dropImage(image, FileHelper.readXMLFromBase64String(metadata).getDocumentElement(), false);
				}
				catch(IOException e)
				{
					log.error("Could not read the dropped picture " + file, e);
				}
			}
		}

		@Override
		public void addPopupMenuActions(JPopupMenu popup)
		{
			// Nothing for the popup menu.
		}

		@Override
		public void addTitlePanelButtons(JPanel titlePanel)
		{
			// Nothing for the title bar.
		}

		@Override
		public void addPreviewPanelButtons(PreviewPanel previewPanel)
		{
			// Nothing for the preview bar.
		}
	}
}
