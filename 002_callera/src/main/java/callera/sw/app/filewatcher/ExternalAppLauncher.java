package callera.sw.app.filewatcher;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import callera.app.doc.AbstractEditorComponent;
import callera.core.CoreConfig;
import callera.core.api.tasks.Task;
import callera.core.util.OS;
import callera.core.util.gfx.ImageUtil;
import callera.sw.app.editors.animation.AnimationEditor;
import callera.sw.app.editors.font.BitmapFontPage;
import callera.sw.app.editors.tileset.TilesetPage;
import callera.sw.core.lib.animation.EditableAnimation;
import callera.sw.core.lib.animation.Frame;
import callera.sw.core.lib.background.EditableBackground;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.SWEditableResource;
import callera.sw.core.lib.sprite.EditableSprite;
import callera.sw.core.lib.tileset.EditableTile;
import callera.sw.core.util.gfx.SpriteUtil;

/**
 * Opens files in the external programs the preferences name (image editor, code editor), and ends
 * outside processes. Images sent to the image editor are written to a folder that is watched while
 * the sending editor is open: each time the program saves one, it is read back into the editor.
 */
public final class ExternalAppLauncher
{
	private static final Logger log = Logger.getLogger(ExternalAppLauncher.class);

	private ExternalAppLauncher() {}

	/**
	 * Edits the frames (at the game's default scale) in the image editor. A saved frame is put
	 * back into its animation at every enabled scale, and the editor's document is marked dirty.
	 *
	 * @param animPanel the list showing the frames, repainted after a change; may be null
	 * @param model the sprite, background or tile whose animation holds the frames
	 * @param parent the editor page; watching stops once it is no longer shown
	 */
	public static void sendToImageEditor(AnimationEditor animPanel, Frame[] frames, Object model, Component parent)
	{
		Map<String, BufferedImage> images = new HashMap<>();
		Map<String, Frame> byName = new HashMap<>();
		for(int i = 0; i < frames.length; i++)
		{
			if(frames[i] != null && frames[i].getImage() != null)
			{
				String name = "frame-" + i + ".png";
				images.put(name, ImageUtil.getBufferedImage(frames[i].getImage()));
				byName.put(name, frames[i]);
			}
		}

		send(images, parent, (name, img) ->
		{
			Frame frame = byName.get(name);
			updateFrame(frame, img, model);
			if(animPanel != null)
			{
				animPanel.repaint();
			}
			parent.repaint();
			markDirty(parent);
		});
	}

	/**
	 * Edits a whole picture (a font's letters, a tileset's sheet) in the image editor. A saved font
	 * image replaces the one on the font page; a saved sheet is offered to the tileset's import
	 * dialog.
	 */
	public static void sendToImageEditor(BufferedImage img, Object model, Component parent)
	{
		Map<String, BufferedImage> images = new HashMap<>();
		images.put((model instanceof SWEditableResource r ? r.getName().replaceAll("[^\\w-]", "_") : "image") + ".png", img);

		send(images, parent, (name, edited) ->
		{
			if(parent instanceof BitmapFontPage fontPage)
			{
				fontPage.updateImage(watchedFile(parent, name));
				markDirty(parent);
			}
			else if(parent instanceof TilesetPage tilesetPage)
			{
				// The second event runs while the import dialog the first one opens is shown.
				SwingUtilities.invokeLater(() -> tilesetPage.importSheet(false));
				SwingUtilities.invokeLater(() -> tilesetPage.setImportDialogImage(edited));
			}
		});
	}

	private static final Map<Component, Path> folders = new HashMap<>();

	private static String watchedFile(Component parent, String name)
	{
		synchronized(folders)
		{
			return folders.get(parent).resolve(name).toString();
		}
	}

	/**
	 * Writes the images to a new folder, opens them, and calls back on the event thread with each
	 * image the program saves there, until the parent is no longer shown.
	 */
	private static void send(Map<String, BufferedImage> images, Component parent, BiConsumer<String, BufferedImage> changed)
	{
		if(images.isEmpty())
		{
			return;
		}

		try
		{
			Path folder = Files.createTempDirectory("callera-edit");
			List<File> files = new ArrayList<>();
			for(Map.Entry<String, BufferedImage> e : images.entrySet())
			{
				File f = folder.resolve(e.getKey()).toFile();
				ImageIO.write(e.getValue(), "png", f);
				f.deleteOnExit();
				files.add(f);
			}
			folder.toFile().deleteOnExit();
			synchronized(folders)
			{
				folders.put(parent, folder);
			}

			WatchService watcher = FileSystems.getDefault().newWatchService();
			folder.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);
			Thread t = new Thread(() -> watch(watcher, folder, images.keySet(), parent, changed), "image-editor-watch");
			t.setDaemon(true);
			t.start();

			openInImageEditor(files);
		}
		catch(IOException e)
		{
			log.error("Could not send the image to the image editor", e);
		}
	}

	private static void watch(WatchService watcher, Path folder, java.util.Set<String> names, Component parent, BiConsumer<String, BufferedImage> changed)
	{
		try(watcher)
		{
			while(parent == null || parent.isDisplayable())
			{
				WatchKey key = watcher.poll(1, TimeUnit.SECONDS);
				if(key == null)
				{
					continue;
				}
				for(WatchEvent<?> event : key.pollEvents())
				{
					if(event.context() instanceof Path p && names.contains(p.toString()))
					{
						// Programs write in steps; the file is read once they are done.
						Thread.sleep(300);
						BufferedImage img = read(folder.resolve(p).toFile());
						if(img != null)
						{
							SwingUtilities.invokeLater(() -> changed.accept(p.toString(), img));
						}
					}
				}
				key.reset();
			}
		}
		catch(InterruptedException | ClosedWatchServiceException e)
		{
			Thread.currentThread().interrupt();
		}
		catch(IOException e)
		{
			log.warn("Stopped watching " + folder, e);
		}
		finally
		{
			synchronized(folders)
			{
				folders.remove(parent, folder);
			}
		}
	}

	private static BufferedImage read(File file)
	{
		try
		{
			return ImageUtil.readRasterImage(file);
		}
		catch(IOException e)
		{
			log.debug("Could not read " + file + " yet", e);
			return null;
		}
	}

	/**
	 * Puts the image into the frame, and rescaled copies into the frames at the same place in the
	 * other enabled scales; the resource is then written on the next save.
	 */
	private static void updateFrame(Frame frame, BufferedImage img, Object model)
	{
		List<EditableAnimation> animations = new ArrayList<>();
		SWEditableResource resource = null;
		if(model instanceof EditableSprite sprite)
		{
			animations.addAll(sprite.getAnimations());
			resource = sprite;
		}
		else if(model instanceof EditableBackground bg)
		{
			animations.add(bg.getAnimation());
			resource = bg;
		}
		else if(model instanceof EditableTile tile)
		{
			animations.add(tile.getAnimation());
			resource = tile.getParent();
		}

		frame.setImage(img);
		for(EditableAnimation a : animations)
		{
			Game.Scale defaultScale = a.getGame().defaultProjectScale;
			int index = a.indexOf(frame, defaultScale);
			if(index == -1)
			{
				continue;
			}
			for(Game.Scale scale : a.getGame().projectScales.getEnabledScales())
			{
				if(scale != defaultScale && a.getFrame(index, scale) instanceof Frame scaled)
				{
					scaled.setImage(SpriteUtil.rescaleImage(img, scale, defaultScale));
				}
			}
		}
		if(resource != null)
		{
			resource.markAsMustWrite();
		}
	}

	private static void markDirty(Component parent)
	{
		Component c = parent;
		while(c != null && !(c instanceof AbstractEditorComponent))
		{
			c = c.getParent();
		}
		if(c instanceof AbstractEditorComponent editor && editor.getDocument() != null)
		{
			editor.getDocument().markAsDirty();
		}
	}

	/**
	 * The image editor of the preferences (ext.imageeditor 1 with a path), or the program the
	 * system opens PNG files with.
	 */
	private static void openInImageEditor(List<File> files) throws IOException
	{
		String path = CoreConfig.IMAGE_EDITOR_PATH.getOrDefault("");
		if(CoreConfig.IMAGE_EDITOR.getOrDefault(0) != 0 && !path.isEmpty())
		{
			launch(path, files.stream().map(File::getAbsolutePath).toList());
		}
		else
		{
			for(File f : files)
			{
				openWithSystem(f);
			}
		}
	}

	/**
	 * Opens the file in the code editor of the preferences (ext.codeeditor other than 0, with a
	 * path), at the line where the editor takes one; else in the program the system opens it with.
	 */
	public static void openInCodeEditor(File file, int line)
	{
		try
		{
			String path = CoreConfig.CODE_EDITOR_PATH.getOrDefault("");
			if(CoreConfig.CODE_EDITOR.getOrDefault(0) != 0 && !path.isEmpty())
			{
				boolean vscode = new File(path).getName().toLowerCase().startsWith("code");
				launch(path, vscode ? List.of("--goto", file.getAbsolutePath() + ":" + line) : List.of(file.getAbsolutePath()));
			}
			else
			{
				openWithSystem(file);
			}
		}
		catch(IOException e)
		{
			log.error("Could not open " + file + " in the code editor", e);
		}
	}

	/**
	 * Ends every running process of the program with that name (without ".exe").
	 */
	public static void killProcess(Task task, String name)
	{
		ProcessHandle.allProcesses()
			.filter(ph -> ph.info().command().map(c -> isProgram(c, name)).orElse(false))
			.forEach(ph ->
			{
				log.info("Ending " + name + " (" + ph.pid() + ")");
				ph.destroy();
			});
	}

	private static boolean isProgram(String command, String name)
	{
		String file = new File(command).getName();
		return file.equals(name) || file.equalsIgnoreCase(name + ".exe");
	}

	private static void launch(String program, List<String> args) throws IOException
	{
		List<String> cmd = new ArrayList<>();
		if(OS.isMacOSX() && program.endsWith(".app"))
		{
			cmd.addAll(List.of("open", "-a", program));
		}
		else
		{
			cmd.add(program);
		}
		cmd.addAll(args);
		new ProcessBuilder(cmd).start();
	}

	private static void openWithSystem(File f) throws IOException
	{
		if(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
		{
			Desktop.getDesktop().open(f);
		}
		else if(OS.isMacOSX())
		{
			new ProcessBuilder("open", f.getAbsolutePath()).start();
		}
		else if(OS.isWindows())
		{
			new ProcessBuilder("cmd", "/c", "start", "", f.getAbsolutePath()).start();
		}
		else
		{
			new ProcessBuilder("xdg-open", f.getAbsolutePath()).start();
		}
	}
}
