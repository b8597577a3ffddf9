/*
 * Finds a Visual Studio install with C++ tools on Windows, captures the environment its developer
 * command script produces, and caches it in static fields for merging into build environments.
 * checkVisualStudio runs the search once per process; addToEnvironment copies the cached variables
 * and prepends the cached PATH entries, so it has to follow a normal return from
 * checkVisualStudio. The search queries the bundled vswhere tool in several ways, and for a
 * suitable install it runs a batch helper around VsDevCmd.bat and parses its NAME=value output.
 * When nothing is installed the user may install the Build Tools through winget, after which the
 * search repeats.
 */
package callera.sw.core.platform;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;

import callera.core.DefaultComponents;
import callera.core.ExternalAppPaths;
import callera.core.api.Choice;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskManager;
import callera.core.loc.LanguagePack;
import callera.core.util.Environment;

public class VisualStudio {
	private static final LanguagePack lang = LanguagePack.get();
	/**
	 * Set only after a search returns normally, so later calls skip searching even when nothing
	 * usable was found.
	 */
	private static boolean visualStudioFound = false;
	private static Map<String, String> msvcEnvironment;
	private static String[] msvcEnvironmentPath;
	
	public static void checkVisualStudio(Task task) {
		if (!visualStudioFound) {
			// If the search throws (cancelled or missing C++ tools), the flag stays false and the
			// next call searches again.
			searchForVisualStudio(task);
			// If it wasn't successful, default to an empty environment
			// so that future calls don't have to check again
			if (msvcEnvironment == null) {
				msvcEnvironment = Map.of();
				msvcEnvironmentPath = new String[] {};
			}

			visualStudioFound = true;
		}
	}

	public static void addToEnvironment(Map<String, String> environment) {
		// msvcEnvironment is null until checkVisualStudio has returned normally, and putAll would
		// then throw.
		environment.putAll(msvcEnvironment);
		Environment.prependPaths(environment, msvcEnvironmentPath);
	}

	public static void reinstallVisualStudio() {
		// Declining cancels the task; accepting runs the installer but does not search again, so
		// the cached environment is left unchanged.
		TaskManager.runTask("Reinstall Visual Studio", task -> {
			if (task.prompt.showYesCancelPrompt(
				"Reinstall Visual Studio",
				"Do you want to reinstall Visual Studio?"
			) == Choice.YES) {
				installVisualStudio(task);
			} else {
				throw task.cancellation();
			}
		});
	}

	private static void installVisualStudio(Task task) {
		// winget has to be on PATH, and runAndWait blocks until the installer exits; the whole
		// override string reaches the installer as one argument.
		task.io.exeOnPath("winget").args(
			"install",
			"Microsoft.VisualStudio.2022.BuildTools",
			"--override",
			"--passive --wait --add Microsoft.VisualStudio.Workload.VCTools --includeRecommended",
			"--silent",
			"--accept-package-agreements",
			"--accept-source-agreements"
		).runAndWait();
	}

	private static boolean checkPath(String path) {
		// The empty check matters because splitting empty vswhere output gives one "" element:
		// "".split("\n") returns [""].
		return !path.isEmpty() && new File(path).exists();
	}

	public static void searchForVisualStudio(Task task) {
        ArrayList<String> missingTools = new ArrayList<>();

		DefaultComponents.requestComponents(task, "tools/vswhere");
		String vswhere = ExternalAppPaths.getPath("tools/vswhere");
		String[] paths;

		// First query: the latest install, prereleases included, that has the x86/x64 VC tools
		// component; only its first output line is used.
		paths = task.io.commandLine(vswhere,
			"-latest",
			"-prerelease",
			"-requires",
			"Microsoft.VisualStudio.Component.VC.Tools.x86.x64",
			"-property",
			"installationPath"
		).output().trim().split("\n");
		if (paths.length >= 1 && checkPath(paths[0])) {
			getBuildEnvironment(task, paths[0]);
			return;
		}

		paths = task.io.commandLine(vswhere,
			"-latest",
			"-prerelease",
			"-property",
			"installationPath"
		).output().trim().split("\n");
		// Installs lacking that component are recorded so the final error can list them.
		if (paths.length >= 1 && checkPath(paths[0])) {
			missingTools.addAll(Arrays.asList(paths));
		}

		paths = task.io.commandLine(vswhere,
			"-legacy",
			"-version",
			"[14.0]",
			"-property",
			"installationPath"
		).output().trim().split("\n");
		// A legacy 14.0 install is usable when both cl.exe and vcvarsall.bat exist under VC; the
		// method then returns without capturing an environment, so checkVisualStudio substitutes
		// an empty one.
		for (var path : paths) {
			if (checkPath(path)) {
				if (new File(path, "VC/bin/cl.exe").exists() && new File(path, "VC/vcvarsall.bat").exists()) {
					return;
				} else {
					missingTools.add(path);
				}
			}
		}

		paths = task.io.commandLine(
			vswhere,
			"-legacy",
			"-version",
			"[1.0,14.0)",
			"-property",
			"installationPath"
		).output().trim().split("\n");
		// Any older legacy install also ends the search without capturing an environment.
		if (paths.length >= 1 && checkPath(paths[0])) {
			return;
		}

		// Last query limits the search to the Build Tools product with the same VC component.
		paths = task.io.commandLine(
			vswhere,
			"-products",
			"Microsoft.VisualStudio.Product.BuildTools",
			"-latest",
			"-prerelease",
			"-requires",
			"Microsoft.VisualStudio.Component.VC.Tools.x86.x64",
			"-property",
			"installationPath"
		).output().trim().split("\n");
		if (paths.length >= 1 && checkPath(paths[0])) {
			getBuildEnvironment(task, paths[0]);
			return;
		}

        // With no installs at all the user is offered an install, after which the search reruns;
        // with installs lacking C++ tools the task fails listing them, one per line.
        if (missingTools.isEmpty()) {
            Choice choice = task.prompt.showYesCancelPrompt(
                "Visual Studio Required",
                "This feature requires Microsoft Visual Studio 2013 or above, or the Visual Studio Build Tools.<br/><br/>Would you like to install Visual Studio now?"
            );

            if (choice == Choice.YES) {
                task.runSubTask("Install Visual Studio", VisualStudio::installVisualStudio);
                searchForVisualStudio(task);
            } else {
                throw task.cancellation();
            }
        } else {
            throw task.failWithError(
				"Missing C++ Tools for Visual Studio",
				"The following Visual Studio installations were found, but don't include C++ tools:<br/>"
				+ StringUtils.join(missingTools.toArray(), "<br/>")
				+ "<br/><br/>Modify an installation to include the C++ tools."
			);
        }
	}

	private static void getBuildEnvironment(Task task, String installPath) {
		// Only variables whose lowercase name is in relevantVars are kept, stored under the name
		// as the script printed it.
		var envMap = new HashMap<String, String>();
		var relevantVars = Set.of(
			"path",
			"vcinstalldir",
			"windowssdkdir",
			"framework35version",
			"frameworkdir",
			"frameworkdir32",
			"frameworkversion",
			"frameworkversion32",
			"devenvdir",
			"include",
			"lib",
			"libpath"
		);
		// The inherited PATH, stripped of outer separators, is later cut out of the script's PATH
		// so only the entries the script added remain.
		var existingPath = StringUtils.strip(Environment.getPath(), File.pathSeparator);

		envMap.put("HXCPP_MSVC_CUSTOM", "true");

		var getEnv = LocationProvider.DefaultLocations.getLocation(Locations.INSTALL_FOLDER, "plaf", "bin", "get-env.bat");
		var vsDevCmd = installPath + "\\Common7\\Tools\\VsDevCmd.bat";
		task.io.commandLine(getEnv, vsDevCmd, "-arch=amd64", "-app_platform=Desktop", "-no_logo").processOutput((Consumer<String>) line -> {
			// Lines without '=' are skipped; splitting at the first '=' keeps any further '='
			// inside the value.
			int pos = line.indexOf("=");
			if (pos == -1) {
				return;
			}

			var name = line.substring(0, pos);
			var value = line.substring(pos + 1);
			var lowername = name.toLowerCase(Locale.ENGLISH);
			if (lowername.equals("path")) {
				// Example: existing "C:\A;C:\B" and script PATH "C:\VS\bin;C:\A;C:\B" give
				// "C:\VS\bin;" after replace, "C:\VS\bin" after strip, and then the single entry
				// C:\VS\bin.
				var addToPath = StringUtils.strip(value.replace(existingPath, ""), File.pathSeparator);
				msvcEnvironmentPath = addToPath.split(File.pathSeparator);
			} else if (relevantVars.contains(lowername)) {
				envMap.put(name, value);
			}
		}).runAndWait();

		// PATH is never put in this map; it lives separately in msvcEnvironmentPath, which
		// addToEnvironment prepends.
		msvcEnvironment = Map.copyOf(envMap);
	}
}
