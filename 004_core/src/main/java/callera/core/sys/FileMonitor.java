/*
 * Keeps one watcher per project in a static map: watch creates it on first use, and close removes
 * and closes it. Each watcher registers the project folder and every folder below it. A daemon
 * thread then takes events, turns each into CREATED, DELETED or MODIFIED, registers newly created
 * folders and calls every listener. The folders map is written by registration and read by that
 * thread, so both lock it.
 */
package callera.core.sys;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

import callera.core.lib.IProject;

/**
 * Watches the folders of open projects, subfolders included, and tells the listeners of each
 * file created, changed or deleted there.
 */
public final class FileMonitor
{
	private static final Logger log = Logger.getLogger(FileMonitor.class);

	public enum Change { CREATED, MODIFIED, DELETED }

	public interface FileListener
	{
		/**
		 * Called on the monitor's thread.
		 */
		void fileChanged(Path file, Change change);
	}

	/**
	 * This map is read and written only inside watch and close, which are static synchronized and
	 * so share the class lock.
	 */
	private static final Map<IProject, FileMonitor> monitors = new HashMap<>();

	private final WatchService watcher;
	private final Map<WatchKey, Path> folders = new HashMap<>();
	/**
	 * A copy-on-write list lets watch add listeners while the monitor thread iterates over them
	 * without a lock.
	 */
	private final List<FileListener> listeners = new CopyOnWriteArrayList<>();

	private FileMonitor(Path root) throws IOException
	{
		watcher = FileSystems.getDefault().newWatchService();
		// If registering fails, the watch service is closed before the error is rethrown, with any
		// close failure attached as suppressed. The thread starts only after registering succeeds.
		try
		{
			register(root);
		}
		catch(IOException | RuntimeException e)
		{
			try
			{
				watcher.close();
			}
			catch(IOException x)
			{
				e.addSuppressed(x);
			}
			throw e;
		}
		Thread t = new Thread(this::run, "file-monitor-" + root.getFileName());
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Starts watching the project's folder, if it is not watched yet, and adds the listener.
	 */
	public static synchronized void watch(IProject project, FileListener listener) throws IOException
	{
		FileMonitor m = monitors.get(project);
		if(m == null)
		{
			// If the constructor throws, nothing is stored, so a later watch for the same project
			// tries again.
			monitors.put(project, m = new FileMonitor(project.getFile().toPath()));
		}
		m.listeners.add(listener);
	}

	/**
	 * Stops watching the project's folder.
	 */
	public static synchronized void close(IProject project)
	{
		FileMonitor m = monitors.remove(project);
		if(m != null)
		{
			try
			{
				// Closing the watch service makes take in run throw ClosedWatchServiceException,
				// which ends that monitor's thread.
				m.watcher.close();
			}
			catch(IOException e)
			{
				log.warn("Could not stop watching " + project.getName(), e);
			}
		}
	}

	private void register(Path root) throws IOException
	{
		Files.walkFileTree(root, new SimpleFileVisitor<>()
		{
			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException
			{
				synchronized(folders)
				{
					// Events name files relative to their folder, so each key is mapped to its
					// folder in order to resolve them to full paths.
					folders.put(dir.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_DELETE), dir);
				}
				return FileVisitResult.CONTINUE;
			}
		});
	}

	private void run()
	{
		try
		{
			while(true)
			{
				WatchKey key = watcher.take();
				Path dir;
				synchronized(folders)
				{
					dir = folders.get(key);
				}
				for(WatchEvent<?> event : key.pollEvents())
				{
					// OVERFLOW events carry no file name and are skipped, as are events for a key
					// no longer in the map.
					if(dir == null || event.kind() == StandardWatchEventKinds.OVERFLOW)
					{
						continue;
					}
					Path file = dir.resolve((Path) event.context());
					Change change = event.kind() == StandardWatchEventKinds.ENTRY_CREATE ? Change.CREATED
						: event.kind() == StandardWatchEventKinds.ENTRY_DELETE ? Change.DELETED : Change.MODIFIED;
					// A new folder is registered before listeners hear of it, so later changes
					// inside it are reported too.
					if(change == Change.CREATED && Files.isDirectory(file))
					{
						try
						{
							register(file);
						}
						catch(IOException e)
						{
							log.warn("Could not watch " + file, e);
						}
					}
					for(FileListener l : listeners)
					{
						// A failing listener is logged and the remaining listeners still run.
						try
						{
							l.fileChanged(file, change);
						}
						catch(RuntimeException e)
						{
							log.warn("File listener failed for " + file, e);
						}
					}
				}
				// A key must be reset to deliver further events. false means it is no longer
				// valid, for example because its folder was deleted, so its entry is dropped.
				if(!key.reset())
				{
					synchronized(folders)
					{
						folders.remove(key);
					}
				}
			}
		}
		catch(InterruptedException | ClosedWatchServiceException e)
		{
			// Reached when close shuts the watch service or the thread is interrupted.
			log.debug("File monitor stopped.");
		}
	}
}
