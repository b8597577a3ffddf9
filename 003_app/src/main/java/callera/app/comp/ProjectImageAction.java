package callera.app.comp;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.apache.log4j.Logger;

import callera.app.comp.dg.MessageDialog;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.lib.IProject;
import callera.core.lib.io.GameImageWriter;
import callera.core.loc.LanguagePack;
import callera.core.util.gfx.ImageUtil;

/**
 * Chooses one of the project's own pictures (by its name, see GameImageWriter) from an image file
 * and shows it in a label. A picked picture is held by the project's image writer at once, so
 * previews see it; it is written with the project once cacheIfModified has marked it.
 */
@SuppressWarnings("serial")
public class ProjectImageAction extends AbstractAction
{
	private static final Logger log = Logger.getLogger(ProjectImageAction.class);
	private static final LanguagePack lang = LanguagePack.get();

	private final IProject project;
	private final JLabel label;
	private final int width;
	private final int height;
	private final Runnable onChange;

	private String name;
	private String defaultDataPath;
	private BufferedImage image;
	private boolean modified;

	public ProjectImageAction(IProject project, JLabel label)
	{
		this(project, label, -1, -1, null);
	}

	/**
	 * @param onChange run after the user picked a picture
	 */
	public ProjectImageAction(IProject project, JLabel label, Runnable onChange)
	{
		this(project, label, -1, -1, onChange);
	}

	/**
	 * The label shows the picture scaled to fit the size.
	 */
	public ProjectImageAction(IProject project, JLabel label, int width, int height)
	{
		this(project, label, width, height, null);
	}

	private ProjectImageAction(IProject project, JLabel label, int width, int height, Runnable onChange)
	{
		super(lang.get("image.choose"));
		this.project = project;
		this.label = label;
		this.width = width;
		this.height = height;
		this.onChange = onChange;
	}

	/**
	 * The picture shown while the project has none of this name, as a path under the install
	 * folder. Set it before setGameImage.
	 */
	public void setDefaultDataPath(String defaultDataPath)
	{
		this.defaultDataPath = defaultDataPath;
	}

	/**
	 * Edits the project's picture of this name and shows it.
	 */
	public void setGameImage(String name)
	{
		this.name = name;
		image = writer().getImage(name);
		modified = false;
		BufferedImage shown = image;
		if (shown == null && defaultDataPath != null)
		{
			File file = LocationProvider.DefaultLocations.getFile(Locations.INSTALL_FOLDER, defaultDataPath);
			try
			{
				shown = file.exists() ? ImageUtil.readRasterImage(file) : null;
			}
			catch (IOException e)
			{
				log.warn("Could not read " + file + ": " + e.getMessage());
			}
		}
		show(shown);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		File file = Prompt.showOpenImageChooser(lang.get("image.choose"));
		if (file == null)
		{
			return;
		}

		BufferedImage picked;
		try
		{
			picked = ImageUtil.readRasterImage(file);
		}
		catch (IOException ex)
		{
			log.error("Could not read " + file, ex);
			picked = null;
		}
		if (picked == null)
		{
			MessageDialog.showErrorDialog(lang.get("image.error"), file.getName());
			return;
		}

		image = picked;
		modified = true;
		writer().cacheImage(image, name, false);
		show(image);
		if (onChange != null)
		{
			onChange.run();
		}
	}

	/**
	 * Removes the picture; its file goes with the next save.
	 */
	public void clear()
	{
		image = null;
		modified = false;
		writer().cacheImageRemoval(name);
		show(null);
	}

	/**
	 * Marks a newly picked picture to be written with the project.
	 */
	public void cacheIfModified()
	{
		if (modified && image != null)
		{
			writer().cacheImage(image, name, true);
			modified = false;
		}
	}

	private GameImageWriter writer()
	{
		return project.module(GameImageWriter.class);
	}

	private void show(BufferedImage img)
	{
		if (img == null)
		{
			label.setIcon(null);
			return;
		}

		Image shown = img;
		if (width > 0 && height > 0 && (img.getWidth() > width || img.getHeight() > height))
		{
			double scale = Math.min((double) width / img.getWidth(), (double) height / img.getHeight());
			shown = img.getScaledInstance(Math.max(1, (int) (img.getWidth() * scale)), Math.max(1, (int) (img.getHeight() * scale)), Image.SCALE_SMOOTH);
		}
		label.setIcon(new ImageIcon(shown));
	}
}
