/*
 * Sets up the services a headless run needs and opens or closes a game project. prepareCallera
 * registers managers, fonts, task handling, platforms, data types and resource readers and writers
 * in SWC and the IO helpers, records version dependencies, then loads extensions in a task it
 * waits on. It must run before loadGame, which opens a game by name and returns the project that
 * became active; closeGame undoes the load.
 */
package callera.sw.cli;

import org.apache.commons.lang3.StringUtils;

import callera.app.lnf.Fonts;
import callera.app.main.AppCapabilities;
import callera.cli.CliTaskManager;
import callera.cli.CliUncaughtExceptionHandler;
import callera.core.BuildInfo;
import callera.core.SWC;
import callera.core.api.Version;
import callera.core.api.fs.Locations;
import callera.core.api.tasks.TaskManager;
import callera.core.datatypes.Types;
import callera.core.ext.ExtensionDependency;
import callera.core.ext.ExtensionDependencyManager;
import callera.core.ext.ExtensionManager;
import callera.core.ext.app.AppExtension;
import callera.core.lib.CoreResourceTypes;
import callera.core.lib.IProject;
import callera.core.lib.ProjectManager;
import callera.core.lib.ResourceType;
import callera.core.lib.ResourceTypes;
import callera.core.lib.io.AbstractReader;
import callera.core.lib.io.AbstractWriter;
import callera.core.lib.io.IOHelper;
import callera.core.sys.FileMonitor;
import callera.core.util.Util;
import callera.sw.core.ext.CoreEngineExtensionManager;
import callera.sw.core.ext.WorkspaceEngineExtensionManager;
import callera.sw.core.issues.SWIssueReaders;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.AbstractMbsWriter;
import callera.sw.core.lib.resource.MbsIOHelper;
import callera.sw.core.lib.resource.SWResourceTypes;
import callera.sw.core.platform.BuiltinPlatforms;
import callera.sw.core.tasks.OpenGameTask;

public class CliGameLoader
{
	public static void prepareCallera()
	{
		SWC.set(AppCapabilities.class, new AppCapabilities());
		ExtensionManager extensionManager = new ExtensionManager();
		SWC.set(ExtensionManager.class, extensionManager);

		SWC.set(CoreEngineExtensionManager.class, new CoreEngineExtensionManager());
		SWC.set(WorkspaceEngineExtensionManager.class, new WorkspaceEngineExtensionManager());
		
		// Created with null and filled in further down with version dependencies before being
		// bound to the extension manager.
		ExtensionDependencyManager extensionDependencyManager = new ExtensionDependencyManager(null);
		SWC.set(ExtensionDependencyManager.class, extensionDependencyManager);

		SWC.set(Fonts.class, new Fonts());

		SWIssueReaders.register();

		SWC.set(TaskManager.class, new CliTaskManager());
		
		CliUncaughtExceptionHandler uncaughtExceptionHandler = new CliUncaughtExceptionHandler();
		uncaughtExceptionHandler.registerExceptionHandler();
		SWC.set(Thread.UncaughtExceptionHandler.class, uncaughtExceptionHandler);

		BuiltinPlatforms.register();
		
		Types.get().addBasicTypes();
		
		CoreResourceTypes.registerTypes();
		SWResourceTypes.registerTypes();
		
		// These two ids get the readers of other types, in addition to the per-type registrations
		// in the loop below.
		IOHelper.registerReader("actor", SWResourceTypes.actortype.getReader());
		IOHelper.registerReader("music", SWResourceTypes.sound.getReader());

		for (ResourceType type : ResourceTypes.getTypes())
		{
			@SuppressWarnings("rawtypes")
			AbstractReader reader = type.getReader();

			@SuppressWarnings("rawtypes")
			AbstractWriter writer = type.getWriter();

			IOHelper.registerReader(type.getId(), reader);
			IOHelper.registerWriter(type.getId(), writer);

			// Writers of the Mbs kind are also registered with MbsIOHelper under the same id.
			if(writer instanceof AbstractMbsWriter)
			{
				MbsIOHelper.registerWriter(type.getId(), (AbstractMbsWriter<?>) writer);
			}
		}
		
		String javaVersion;
		
		// Cuts the version at the first _, - or +, so 1.8.0_292 becomes 1.8.0 and 17.0.2+8 becomes
		// 17.0.2 before it is parsed into a Version.
		javaVersion = Util.JAVA_VERSION;
		javaVersion = StringUtils.substringBefore(javaVersion, "_");
		javaVersion = StringUtils.substringBefore(javaVersion, "-");
		javaVersion = StringUtils.substringBefore(javaVersion, "+");
		
		int buildNum = BuildInfo.buildNumber;
		
		// A build number of 0 is replaced by the largest int, so the build dependency below
		// carries the highest possible version instead of 0.
		if (buildNum == 0)
		{
			buildNum = Integer.MAX_VALUE;
		}
		
		extensionDependencyManager.add(new ExtensionDependency(ExtensionDependency.Type.JAVA, "", new Version(javaVersion)));
		extensionDependencyManager.add(new ExtensionDependency(ExtensionDependency.Type.CALLERA, "", BuildInfo.formatVersion));
		extensionDependencyManager.add(new ExtensionDependency(ExtensionDependency.Type.STENCYLBUILD, "", new Version(buildNum, 0, 0)));
		
		extensionManager.bindDependencyManager(extensionDependencyManager);
		// Blocks until the extension class loader is updated and the extensions are loaded, in
		// that order, so both are done when prepareCallera returns.
		TaskManager.await("Loading Extensions", task -> 
        {
			extensionManager.updateExtensionClassLoader(task);
			extensionManager.loadExtensions(task);
        });
	}

	public static Game loadGame(String gamename)
	{
		// Trailing slashes and backslashes are stripped, so a location ending in / or \ gives the
		// same task URL as one without.
		String url = StringUtils.stripEnd(Locations.getGameLocation(gamename), "\\/");

		OpenGameTask openGameTask = new OpenGameTask(url);
		TaskManager.await(openGameTask);

		// Cli treats a null result as a project that was not found.
		return (Game) ProjectManager.getActiveProject();
	}

	public static void closeGame()
	{
		IProject project = ProjectManager.getActiveProject();
		// The closed hook runs first, while the project is still loaded; then file watching stops,
		// the project is unloaded and closed, and the image writer cache is cleared last.
		SWC.get(ExtensionManager.class).tryCallHook(project, AppExtension::onGameClosed);
		FileMonitor.close(project);
		project.unload();
		ProjectManager.closeProject(project);
		((Game) project).getGameImageWriter().clearCache();
	}
}
