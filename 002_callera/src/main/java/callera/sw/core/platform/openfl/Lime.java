/*
 * Prepares the lime haxelib for building. It writes the lime config file from a template and app
 * settings, downloads prebuilt native libraries (NDLLs) for the host and the build targets, and
 * rebuilds the lime command-line tools when their sources change. prepareForBuilding is the entry
 * point: it works out the required NDLL set, calls getNDLLs, then calls rebuildTools whether or
 * not downloads were needed. Both of those keep file-tree snapshots beside the files they manage
 * and compare them with freshly indexed trees, so work is done only for files that are missing or
 * differ from the last recorded state. The NDLL snapshot is named after determineLimeProjectHash,
 * which ties downloaded binaries to the current lime project sources.
 */
package callera.sw.core.platform.openfl;

import fsindexer.diff.TreeDiff;
import fsindexer.filter.PathFilter;
import fsindexer.tree.FileTreeSnapshot;
import fsindexer.tree.IndexedFileTree;
import fsindexer.tree.SnapshotFileState;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

import callera.components.Component;
import callera.components.OnlineComponents;
import callera.components.spec.LimeNDLLComponent;
import callera.components.spec.LimeNDLLComponent.LimeNdll;
import callera.core.CoreConfig;
import callera.core.DefaultComponents;
import callera.core.ExternalAppPaths;
import callera.core.api.Choice;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.api.tasks.Task;
import callera.core.io.FileHelper;
import callera.core.io.Template;
import callera.core.io.scan.SimpleScanner;
import callera.core.platform.config.BuildConfig;
import callera.core.util.Util;
import callera.sw.app.tasks.buildgame.BuildErrorsWindow;
import callera.sw.core.Session;
import callera.sw.core.platform.android.AndroidToolchain;
import callera.sw.core.platform.haxe.Haxe;
import callera.sw.core.platform.haxe.HaxeCompilerScanner;

public class Lime
{
	private static final Logger log = Logger.getLogger(Lime.class);

	/**
	 * Target keys for the set passed to getRequiredNDLLSetForPlatformWithTargets;
	 * prepareForBuilding derives them from the build config's platform flags.
	 */
	public static final String TARGET_WINDOWS = "target_windows";
	public static final String TARGET_MAC = "target_mac";
	public static final String TARGET_LINUX = "target_linux";
	public static final String TARGET_ANDROID = "target_android";
	public static final String TARGET_IOS = "target_ios";
	public static final String TARGET_HASHLINK = "target_hashlink";
	public static final String TARGET_CPPIA = "target_cppia";

	/**
	 * Fills the lime_config.xml template and writes it to .lime_config.xml under the workspace
	 * preferences location. This is the same file that setLimeConfigPathInEnvironment points
	 * LIME_CONFIG at.
	 */
	public static void writeLimeConfig() throws IOException
	{
		var ctx = new Template.TemplateContext();

		ctx.put("JAVA_HOME", fs(Session.instance().getJavaHome()));
		ctx.put("ANDROID_NDK", fs(LocationProvider.DefaultLocations.getLocation(AndroidToolchain.ANDROID_NDK_PATH)));
		ctx.put("ANDROID_SDK", fs(LocationProvider.DefaultLocations.getLocation(AndroidToolchain.ANDROID_SDK_PATH)));

		// The proxy element is emitted only when both host and port are set. A null username or
		// password becomes an empty attribute, and every value is XML-escaped because it sits
		// inside attribute quotes.
		if(!CoreConfig.PROXY_HOST.get().isEmpty() && !CoreConfig.PROXY_PORT.get().isEmpty())
		{
			ctx.put("PROXY", "<config:proxy user=\"" + StringEscapeUtils.escapeXml10(StringUtils.defaultString(CoreConfig.PROXY_AUTH_USERNAME.get())) + "\" password=\"" + StringEscapeUtils.escapeXml10(StringUtils.defaultString(CoreConfig.PROXY_AUTH_PASSWORD.get())) + "\" host=\"" + StringEscapeUtils.escapeXml10(CoreConfig.PROXY_HOST.get()) + "\" port=\"" + StringEscapeUtils.escapeXml10(CoreConfig.PROXY_PORT.get()) + "\" />");
		}
		else
		{
			ctx.put("PROXY", "");
		}

		// Runs before the pathOrBlank lookups below, which read paths for these same component
		// keys.
		DefaultComponents.checkComponents(new String[] {
			"runtimes/hashlink",
			"runtimes/nodejs",
			"tools/closure-compiler",
			"tools/ios-deploy",
			"tools/webify",
			"tools/yuicompressor",
		});

		ctx.put("PATH_CLOSURE_COMPILER", pathOrBlank("tools/closure-compiler"));
		ctx.put("PATH_HASHLINK", pathOrBlank("runtimes/hashlink"));
		ctx.put("PATH_IOS_DEPLOY", pathOrBlank("tools/ios-deploy", "/bin/ios-deploy"));
		// Example: if the nodejs runtime resolves to /opt/node, this yields /opt/node/node, with
		// Util.asExe applied to the executable name.
		ctx.put("PATH_NODEJS_BIN", pathOrBlank("runtimes/nodejs", "/" + Util.asExe("node")));
		ctx.put("PATH_WEBIFY", pathOrBlank("tools/webify"));
		ctx.put("PATH_YUI_COMPRESSOR", pathOrBlank("tools/yuicompressor"));

		var limeConfig = Template.process("lime_config.xml", ctx);

		var url = LocationProvider.DefaultLocations.getLocation(Locations.WS_PREFS, ".lime_config.xml");
		FileHelper.writeStringToFile(url, limeConfig);
	}

	public static void setLimeConfigPathInEnvironment(Map<String, String> environment)
	{
		// Trailing slashes and backslashes are stripped so the join has exactly one separator,
		// e.g. "prefs/" becomes "prefs/.lime_config.xml".
		var prefs = StringUtils.stripEnd(LocationProvider.DefaultLocations.getLocation(Locations.WS_PREFS), "/\\");
		environment.put("LIME_CONFIG", prefs + "/.lime_config.xml");
	}

	/**
	 * Turns Windows separators into forward slashes, e.g. C:\jdk becomes C:/jdk.
	 */
	private static String fs(String s)
	{
		return s.replace('\\', '/');
	}

	/**
	 * Returns the registered path for the key, or an empty string when none is known, so the
	 * template never receives null.
	 */
	private static String pathOrBlank(String pathKey)
	{
		String path = ExternalAppPaths.getPath(pathKey);
		if(path != null)
		{
			return path;
		}
		return "";
	}

	/**
	 * Like the one-argument form, but the suffix is appended only when a path exists; a missing
	 * path yields an empty string rather than the bare suffix.
	 */
	private static String pathOrBlank(String pathKey, String append)
	{
		String path = ExternalAppPaths.getPath(pathKey);
		if(path != null)
		{
			return path + append;
		}
		return "";
	}

	/**
	 * NDLL downloads are attempted only when lime's project/lib.txt exists. The required set
	 * combines the host's own build-tool NDLL with the NDLLs for each target whose platform flag
	 * is set. getNDLLs is called with the prompt enabled and no download folder, so it uses its
	 * temporary default.
	 */
	public static void prepareForBuilding(Task task, Haxe.HaxeEnvironment haxeEnv, BuildConfig buildConfig)
	{
		if(shouldDownloadNdlls())
		{
			Component.Platform currentHost = Component.Platform.fromCurrentHost();

			Set<String> targets = new HashSet<>();
			if(buildConfig.platform.isAndroid())
			{
				targets.add(TARGET_ANDROID);
			}
			if(buildConfig.platform.isIOS())
			{
				targets.add(TARGET_IOS);
			}
			if(buildConfig.platform.isHashlink())
			{
				targets.add(TARGET_HASHLINK);
			}
			if(buildConfig.platform.isWindows())
			{
				targets.add(TARGET_WINDOWS);
			}
			if(buildConfig.platform.isMac())
			{
				targets.add(TARGET_MAC);
			}
			if(buildConfig.platform.isLinux())
			{
				targets.add(TARGET_LINUX);
			}

			Set<LimeNdll> requiredNDLLs = new HashSet<>();
			requiredNDLLs.addAll(getRequiredNDLLSetForBuildTools(currentHost));
			requiredNDLLs.addAll(getRequiredNDLLSetForPlatformWithTargets(currentHost, targets, buildConfig.debug));

			getNDLLs(task, requiredNDLLs, null, true);
		}

		rebuildTools(task, haxeEnv);
	}

	/**
	 * The presence of project/lib.txt in the lime haxelib decides whether prebuilt NDLLs are
	 * fetched.
	 */
	private static boolean shouldDownloadNdlls()
	{
		var limePath = Path.of(ExternalAppPaths.getPath("haxelib/lime")).toAbsolutePath();
		var libsFile = limePath.resolve("project/lib.txt");
		return Files.exists(libsFile);
	}

	/**
	 * Hashes the lime project folder through an index file kept inside that folder. It excludes
	 * obj, tools, the index itself and a few other files. The result names the NDLL snapshot and
	 * is passed to each download component in getNDLLs.
	 */
	public static String determineLimeProjectHash() throws IOException
	{
		var limePath = Path.of(ExternalAppPaths.getPath("haxelib/lime")).toAbsolutePath();

		var projectFolder = limePath.resolve("project");
		var projectIndexPath = projectFolder.resolve("project.index");

		var excludeFilter = PathFilter.fromExcludePredicate((String path) ->
		{
			if(path.equals("obj"))
			{
				return true;
			}
			if(path.equals("tools"))
			{
				return true;
			}
			if(path.equals("project.index"))
			{
				// Skip index file
				return true;
			}
			if(path.equals("BuildHashlink.xml"))
			{
				return true;
			}
			if(path.equals("README.md"))
			{
				return true;
			}
			if(path.endsWith(".DS_Store"))
			{
				return true;
			}

			// Direct children of lib/ are skipped, except "custom" and xml files
			if(path.startsWith("lib/") && path.indexOf('/', 4) == -1)
			{
				return !path.endsWith("/custom")
					&& !path.endsWith(".xml");
			}

			return false;
		});
		var sourceTree = IndexedFileTree.loadWithFilter(projectFolder, projectIndexPath, excludeFilter);

		return sourceTree.getRoot().getHash();
	}

	/**
	 * Selects the single NDLL the lime tools need on the host itself; a host outside these four
	 * cases gets an empty set.
	 */
	public static Set<LimeNdll> getRequiredNDLLSetForBuildTools(Component.Platform platform)
	{
		Set<LimeNdll> requiredNDLLs = new HashSet<>();
		if(platform == Component.Platform.WINDOWS_X86_64)
		{
			requiredNDLLs.add(LimeNdll.WINDOWS_X64);
		}
		else if(platform == Component.Platform.MAC_X86_64)
		{
			requiredNDLLs.add(LimeNdll.MACOS_X64);
		}
		else if(platform == Component.Platform.MAC_AARCH64)
		{
			requiredNDLLs.add(LimeNdll.MACOS_ARM64);
		}
		else if(platform == Component.Platform.LINUX_X86_64)
		{
			requiredNDLLs.add(LimeNdll.LINUX_X64);
		}
		return requiredNDLLs;
	}

	/**
	 * Desktop NDLLs are added for an explicit desktop target, or for cppia when the host runs that
	 * desktop OS; a macOS target needs both architectures. Hashlink NDLLs follow the host
	 * platform. With debug set, each entry is replaced by its debug variant, e.g. {WINDOWS_X64}
	 * becomes {WINDOWS_X64.asDebug()}, returned as an unmodifiable copy; otherwise the mutable set
	 * is returned.
	 */
	public static Set<LimeNdll> getRequiredNDLLSetForPlatformWithTargets(Component.Platform platform, Set<String> targets, boolean debug)
	{
		Set<LimeNdll> requiredNDLLs = new HashSet<>();
		if(targets.contains(TARGET_WINDOWS) || (targets.contains(TARGET_CPPIA) && platform.isWindows()))
		{
			requiredNDLLs.add(LimeNdll.WINDOWS_X64);
		}
		if(targets.contains(TARGET_MAC) || (targets.contains(TARGET_CPPIA) && platform.isMacOS()))
		{
			requiredNDLLs.addAll(List.of(LimeNdll.MACOS_X64, LimeNdll.MACOS_ARM64));
		}
		if(targets.contains(TARGET_LINUX) || (targets.contains(TARGET_CPPIA) && platform.isLinux()))
		{
			requiredNDLLs.add(LimeNdll.LINUX_X64);
		}
		if(targets.contains(TARGET_ANDROID))
		{
			requiredNDLLs.addAll(List.of(LimeNdll.ANDROID_ARMV7, LimeNdll.ANDROID_ARM64, LimeNdll.ANDROID_X64));
		}
		if(targets.contains(TARGET_IOS))
		{
			requiredNDLLs.addAll(List.of(LimeNdll.IOS_ARM64, LimeNdll.IOS_SIM_X64));
		}
		if(targets.contains(TARGET_HASHLINK))
		{
			if(platform == Component.Platform.WINDOWS_X86_64)
			{
				requiredNDLLs.add(LimeNdll.WINDOWS_X64_HL);
			}
			else if(platform == Component.Platform.MAC_X86_64)
			{
				requiredNDLLs.add(LimeNdll.MACOS_X64_HL);
			}
			else if(platform == Component.Platform.MAC_AARCH64)
			{
				requiredNDLLs.add(LimeNdll.MACOS_X64_HL);
			}
			else if(platform == Component.Platform.LINUX_X86_64)
			{
				requiredNDLLs.add(LimeNdll.LINUX_X64_HL);
			}
		}

		if(debug)
		{
			var debugVariants = new ArrayList<LimeNdll>();
			for(var ndll : requiredNDLLs)
			{
				debugVariants.add(ndll.asDebug());
			}
			return Set.copyOf(debugVariants);
		}
		return requiredNDLLs;
	}

	/**
	 * Downloads each required NDLL that is missing from lime's ndll folder or appears in the diff
	 * against the snapshot for the current project hash, then writes that snapshot. A null
	 * setDownloadsPath selects a temporary folder and downloads are not preserved; a caller-given
	 * folder keeps them. Any IOException fails the task.
	 */
	public static void getNDLLs(Task task, Set<LimeNdll> requiredNDLLs, Path setDownloadsPath, boolean showPrompt)
	{
		try
		{
			var projectHash = Lime.determineLimeProjectHash();

			var limePath = Path.of(ExternalAppPaths.getPath("haxelib/lime"));
			var ndllFolder = limePath.resolve("ndll");
			var ndllIndexPath = ndllFolder.resolve("ndll.index");
			// The snapshot name carries the project hash. After the lime project sources change,
			// no snapshot file exists yet, so the comparison below starts from an empty snapshot.
			var ndllSnapshotPath = ndllFolder.resolve("ndll-" + projectHash + ".snapshot");

			task.returnIfCanceled();

			// Index and snapshot files live in the same folder and are excluded so they never show
			// up as NDLL changes.
			var ndllFilter = PathFilter.fromExcludePredicate(Pattern.compile("^.*\\.(index|snapshot)$").asMatchPredicate());
			var ndllTree = IndexedFileTree.loadWithFilter(ndllFolder, ndllIndexPath, ndllFilter);
			var ndllSnapshot = Files.exists(ndllSnapshotPath) ? FileTreeSnapshot.readFrom(ndllSnapshotPath) : FileTreeSnapshot.empty();
			var diff = TreeDiff.compare(ndllSnapshot, ndllTree);

			List<Component> components = new ArrayList<>();
			for(var requiredNDLL : requiredNDLLs)
			{
				var ndllPath = ndllFolder.resolve(requiredNDLL.artifact());
				// Artifact names serve both as file names in the ndll folder and as keys in the
				// diff results.
				if(!Files.exists(ndllPath) || diff.results.containsKey(requiredNDLL.artifact()))
				{
					components.add(new LimeNDLLComponent(requiredNDLL, projectHash));
				}
			}

			if(!components.isEmpty())
			{
				var preserveDownloads = setDownloadsPath != null;

				var ndllDownloadPath = setDownloadsPath;
				if(ndllDownloadPath == null)
				{
					ndllDownloadPath = Path.of(LocationProvider.DefaultLocations.getLocation(Locations.CALLERA_TEMP, "lime-ndlls"));
				}

				// The prompt is skipped when auto-download is enabled. Any answer other than YES
				// cancels the task before anything is fetched.
				if(showPrompt && !(boolean)CoreConfig.PREFS_AUTODOWNLOAD.get())
				{
					if(task.prompt.promptToDownload("The following files need to be downloaded:", components.stream().map((component) -> component.getSource().getSourceInfo().descriptiveFilename).toList()) != Choice.YES)
					{
						throw task.cancellation();
					}
				}

				OnlineComponents.retrieveOnlineComponents(task, components, ndllDownloadPath, preserveDownloads, ndllFolder);

				task.returnIfCanceled();

				// Rescanned so the states recorded below reflect the files the download just
				// wrote.
				ndllTree.rescan();

				var snapshotFiles = ndllSnapshot.getFileMap();
				// Only artifacts with no snapshot entry yet are added; existing entries are left
				// untouched before the snapshot is written back to its hash-named file.
				for(var requiredNDLL : requiredNDLLs)
				{
					if(!snapshotFiles.containsKey(requiredNDLL.artifact()))
					{
						snapshotFiles.put(requiredNDLL.artifact(), SnapshotFileState.fromIndexFile(ndllTree.get(requiredNDLL.artifact())));
					}
				}

				task.returnIfCanceled();

				ndllSnapshot.writeTo(ndllSnapshotPath);
			}
		}
		catch(IOException e)
		{
			throw task.failWithError(e);
		}
	}

	/**
	 * Rebuilds lime's tools.n with haxe, but only when the tool sources, the hxp sources or the
	 * built output differ from their stored snapshots. Snapshots are written only after a
	 * successful build, so a failed or canceled rebuild keeps the old snapshots and the next call
	 * tries again.
	 */
	public static void rebuildTools(Task task, Haxe.HaxeEnvironment haxeEnv)
	{
		haxeEnv.setupIfNeeded(task);

		try
		{
			var limePath = haxeEnv.getHaxelibManager().getHaxelibDevPath("lime");
			var hxpSourcePath = haxeEnv.getHaxelibManager().getHaxelibDevPath("hxp").resolve("src");
			var indexPath = limePath.resolve("tools/tools.index");
			var sourceSnapshotPath = limePath.resolve("tools/tools.src.snapshot");
			var outputSnapshotPath = limePath.resolve("tools/tools.bin.snapshot");
			var hxpSourceIndexPath = limePath.resolve("tools/hxp.index");
			var hxpSourceSnapshotPath = limePath.resolve("tools/hxp.snapshot");

			// One index covers both the tool sources and the output file; the two subtrees below
			// split it by membership in outputFiles.
			var tree = IndexedFileTree.loadWithFilter(limePath, indexPath,
				PathFilter.builder()
					.addFiles(
						"tools/tools.n",
						"tools/tools.hxml",
						"tools/CommandLineTools.hx"
					)
					.addFolders(
						"src/lime/tools",
						"tools/platforms"
					)
					.build()
			);
			var hxpSourceTree = IndexedFileTree.load(hxpSourcePath, hxpSourceIndexPath);

			var outputFiles = Set.of(
				"tools/tools.n"
			);
			var sourceTree = tree.subTree(PathFilter.fromExcludePredicate(outputFiles::contains));
			var outputTree = tree.subTree(PathFilter.fromIncludePredicate(outputFiles::contains));

			var sourceSnapshot = FileTreeSnapshot.readFrom(sourceSnapshotPath);
			var outputSnapshot = FileTreeSnapshot.readFrom(outputSnapshotPath);
			var hxpSourceSnapshot = FileTreeSnapshot.readFrom(hxpSourceSnapshotPath);

			var sourceDiff = TreeDiff.compare(sourceTree, sourceSnapshot).results;
			var hxpSourceDiff = TreeDiff.compare(hxpSourceTree, hxpSourceSnapshot).results;
			var outputDiff = TreeDiff.compare(outputTree, outputSnapshot).results;

			// Nothing has changed since the last successful rebuild, so the existing tools.n is
			// kept.
			if(sourceDiff.isEmpty() && hxpSourceDiff.isEmpty() && outputDiff.isEmpty())
			{
				return;
			}

			var toolsExePath = limePath.resolve("tools/tools.n");
			// Deleted first so the existence check after the build proves this run produced the
			// file, rather than a stale copy.
			Files.deleteIfExists(toolsExePath);

			log.info("Rebuilding lime tools");

			try(var scope = task.scope())
			{
				scope.fork("Rebuild Lime tools", (rebuildLimeTask) ->
				{
					var workingDir = limePath.resolve("tools");
					var haxeScanner = new HaxeCompilerScanner(null, workingDir);

					rebuildLimeTask.io.exeOnPath("haxe")
						.args("tools.hxml")
						.workingDir(workingDir)
						.environment(haxeEnv.getEnvironment())
						.processOutput(new SimpleScanner(haxeScanner))
						.runAndWait();

					var errors = haxeScanner.haxeErrorResults();
					// Warnings alone do not fail the rebuild; a single non-warning result shows
					// all results in a build errors window.
					if(!errors.isEmpty() && errors.stream().anyMatch(result -> !result.isWarning()))
					{
						throw rebuildLimeTask.failWithNotification(() -> new BuildErrorsWindow(null, errors));
					}

					if(!Files.exists(toolsExePath))
					{
						throw rebuildLimeTask.failWithError("Failed to rebuild lime tools", "");
					}

					try
					{
						// Rescanned after the build so the output snapshot records the new
						// tools.n.
						tree.rescan();

						sourceTree.writeSnapshot(sourceSnapshotPath);
						outputTree.writeSnapshot(outputSnapshotPath);
						hxpSourceTree.writeSnapshot(hxpSourceSnapshotPath);
					}
					catch(IOException e)
					{
						throw rebuildLimeTask.failWithError(e);
					}
				});
				// Blocks until the forked rebuild finishes, so callers see either rebuilt tools or
				// a failure.
				scope.join();
			}
		}
		catch(IOException e)
		{
			throw task.failWithError(e);
		}
	}
}
