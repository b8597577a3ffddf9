/*
 * Tests FileMonitor on a real temp folder. FolderProject wraps the folder as an IProject, with
 * only its name and file locations usable; its other members throw, return null or do nothing.
 * Each test registers listeners with watch, makes changes, and uses await to drain the queue the
 * listener fills until a change for the expected path appears. close in finally stops watching the
 * project.
 */
package callera.core.sys;

import static org.assertj.core.api.Assertions.assertThat;

import java.beans.PropertyChangeListener;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.api.tasks.TaskDefinition;
import callera.core.ext.engine.ExtensionInstanceManager;
import callera.core.issues.Issues;
import callera.core.lib.IProject;
import callera.core.lib.ProjectLocations;
import callera.core.lib.ResourceList;
import callera.core.lib.resource.EditableResource;

class FileMonitorTest
{
	/**
	 * A project that is only a folder.
	 */
	private record FolderProject(Path folder) implements IProject
	{
		public String getName() { return folder.getFileName().toString(); }
		public void setName(String name) { throw new UnsupportedOperationException(); }
		public ProjectLocations getFiles() { return ProjectLocations.fromPath(folder.toString()); }
		public ResourceList getResources() { throw new UnsupportedOperationException(); }
		public Issues getIssues() { throw new UnsupportedOperationException(); }
		public <T> T module(Class<T> c) { return null; }
		public ExtensionInstanceManager<?> getExtensionManager() { throw new UnsupportedOperationException(); }
		public TaskDefinition getSaveTask(Set<EditableResource> toSave) { throw new UnsupportedOperationException(); }
		public void unload() { }
		public void addPropertyChangeListener(String name, PropertyChangeListener listener) { throw new UnsupportedOperationException(); }
	}

	/**
	 * Pairs the path and the kind of one reported change, so the queue keeps both.
	 */
	private record Seen(Path file, FileMonitor.Change change) {}

	@Test
	void seesFilesChangedInTheProjectFolderAndInNewSubfolders(@TempDir Path dir) throws Exception
	{
		Path scene = Files.writeString(dir.resolve("scene.xml"), "<scene/>");
		IProject project = new FolderProject(dir);
		LinkedBlockingQueue<Seen> seen = new LinkedBlockingQueue<>();
		FileMonitor.watch(project, (file, change) -> seen.add(new Seen(file, change)));
		try
		{
			Files.writeString(scene, "<scene id=\"1\"/>");
			// The file existed before watch was called, so the change must be MODIFIED, not
			// CREATED.
			assertThat(await(seen, scene)).isEqualTo(FileMonitor.Change.MODIFIED);

			Path sub = Files.createDirectory(dir.resolve("resources"));
			assertThat(await(seen, sub)).isEqualTo(FileMonitor.Change.CREATED);
			// The monitor starts watching a new folder when it sees it, so give it that moment.
			Thread.sleep(200);
			Path png = Files.write(sub.resolve("1.png"), new byte[] { 1 });
			// A new file written at once may be reported as created or as modified, so either kind
			// is accepted.
			assertThat(await(seen, png)).isIn(FileMonitor.Change.CREATED, FileMonitor.Change.MODIFIED);
		}
		finally
		{
			FileMonitor.close(project);
		}
	}

	@Test
	void aFailingListenerDoesNotStopLaterChanges(@TempDir Path dir) throws Exception
	{
		IProject project = new FolderProject(dir);
		LinkedBlockingQueue<Seen> seen = new LinkedBlockingQueue<>();
		FileMonitor.watch(project, (file, change) -> seen.add(new Seen(file, change)));
		// This second listener throws on every change, and the first listener must still hear both
		// files.
		FileMonitor.watch(project, (file, change) -> { throw new IllegalStateException("listener failed"); });
		try
		{
			Path first = Files.writeString(dir.resolve("a.txt"), "a");
			assertThat(await(seen, first)).isNotNull();
			Path second = Files.writeString(dir.resolve("b.txt"), "b");
			assertThat(await(seen, second)).isNotNull();
		}
		finally
		{
			FileMonitor.close(project);
		}
	}

	/**
	 * Polls in 100 ms steps for up to 20 seconds and returns the change kind for the given path.
	 * It returns null on timeout, which fails the callers' assertions.
	 */
	private static FileMonitor.Change await(LinkedBlockingQueue<Seen> seen, Path file) throws InterruptedException
	{
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
		while(System.nanoTime() < end)
		{
			Seen s = seen.poll(100, TimeUnit.MILLISECONDS);
			// Events for other paths are taken off the queue and dropped, so a later await cannot
			// see them.
			if(s != null && s.file().equals(file))
			{
				return s.change();
			}
		}
		return null;
	}
}
