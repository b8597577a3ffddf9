/*
 * Defines OpenFL platforms that each offer one test, one debug test and one publish configuration,
 * all made once in the constructor from the platform's ID and kept for the platform's lifetime.
 * The load methods hand those same objects to the menu trees and the publish list.
 * ZipGamePublisher compresses a build's output into a temporary zip, lets the user choose where it
 * goes, then deletes the temporary file.
 */
package callera.sw.core.platform.openfl;

import java.io.File;
import java.util.List;

import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.api.pnodes.DefaultBranch;
import callera.core.api.pnodes.DefaultLeaf;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.io.ArchiveHelper;
import callera.core.io.Loader;
import callera.core.loc.LanguagePack;
import callera.core.platform.LocalExporter;
import callera.core.platform.config.BuildConfig;
import callera.core.platform.config.LaunchConfig;
import callera.core.platform.config.PublishConfig;
import callera.core.platform.config.QuickTestConfig;
import callera.sw.core.lib.game.Game;
import callera.sw.core.platform.LaunchConfigurations;

/**
 * A platform with one way to test, the same in debug, and one way to publish, listed under one
 * category. Its name, icon and configs are found by its ID.
 */
public abstract class SimpleOpenFLPlatform extends OpenFLPlatform
{
	private static final LanguagePack lang = LanguagePack.get();

	private final PublishCategory category;
	private final QuickTestConfig test;
	private final QuickTestConfig testDebug;
	private final PublishConfig export;

	protected SimpleOpenFLPlatform(String id, PublishCategory category)
	{
		// The name and icon come from the ID: for ID x, the language key is "build.platform.x" and
		// the image is "res/global/platform/x.png".
		super(lang.get("build.platform." + id), id, Loader.getImage("res/global/platform/" + id + ".png", false));
		this.category = category;

		LaunchConfig launch = new LaunchConfig(this, getName());
		// Both test configs share one LaunchConfig. Test sets neither BuildConfig flag, testDebug
		// sets only the third and export sets only the second.
		test = new QuickTestConfig(this, getName(), new BuildConfig(this, false, false), launch);
		testDebug = new QuickTestConfig(this, LaunchConfigurations.asDebug("build.platform." + id), new BuildConfig(this, false, true), launch);
		export = new PublishConfig(this, lang.get("menu.file.export." + id), new BuildConfig(this, true, false));
	}

	@Override
	public void loadStandardLaunchConfiguration(DefaultBranch root)
	{
		root.addItem(new DefaultLeaf(test.getName(), test));
	}

	@Override
	public void loadDebugLaunchConfigurations(DefaultBranch root)
	{
		root.addItem(new DefaultLeaf(testDebug.getName(), testDebug));
	}

	@Override
	public void loadPublishConfigs(List<PublishConfig> list, PublishCategory category)
	{
		// Only the category given to the constructor gets the export config; for any other
		// category the list is left unchanged.
		if(category == this.category)
		{
			list.add(export);
		}
	}

	/**
	 * Puts the build's folder into a zip archive where the user chooses: the folder itself under
	 * the game's name, or only its files.
	 */
	public static class ZipGamePublisher extends TaskDefinition implements LocalExporter
	{
		private final Game game;
		private final OpenFLBuildRecord buildRecord;
		private final boolean inFolder;
		private File exportedFile;

		public ZipGamePublisher(Game game, OpenFLBuildRecord buildRecord, boolean inFolder)
		{
			super("Publish " + game.getName());
			this.game = game;
			this.buildRecord = buildRecord;
			this.inFolder = inFolder;
		}

		@Override
		public void runTask(Task task)
		{
			// The folder holding the file the build made to be run.
			File bin = new File(buildRecord.getBinFilePath()).getParentFile();
			File zip = LocationProvider.DefaultLocations.getFile(Locations.CALLERA_TEMP, game.getName() + ".zip");

			task.setTaskState("Compressing " + game.getName());
			ArchiveHelper.FileMap files = new ArchiveHelper.FileMap();
			if(inFolder)
			{
				// Places the whole folder in the archive under one entry named after the game.
				files.put(game.getName(), bin.toPath());
			}
			else
			{
				for(File f : bin.listFiles())
				{
					files.put(f.getName(), f.toPath());
				}
			}
			task.io.createZIPFile(zip.getAbsolutePath(), files);

			// The temporary zip is deleted once chooseLocation returns.
			exportedFile = new File(task.io.chooseLocation(zip.getAbsolutePath(), game.getName(), ".zip"));
			task.io.delete(zip);
		}

		@Override
		public File getExportedFile()
		{
			// Null until runTask has finished.
			return exportedFile;
		}
	}
}
