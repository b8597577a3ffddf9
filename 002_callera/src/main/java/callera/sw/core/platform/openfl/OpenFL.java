package callera.sw.core.platform.openfl;

import java.io.File;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import callera.core.ExternalAppPaths;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.ext.engine.ExtensionInstance;
import callera.core.platform.config.BuildConfig;
import callera.sw.core.lib.game.Game;
import callera.sw.core.platform.android.AndroidPlatform;
import callera.sw.core.platform.haxe.HaxelibManager;
import callera.sw.core.platform.ios.IOSPlatform;

/**
 * The OpenFL project builds write for a game, in the game's folder of the workspace's generated
 * games (Locations.getHXProjectDir), and where the tools put what they build: under the app path
 * of project.xml, one folder per target, its programs in "bin".
 */
public final class OpenFL
{
	private OpenFL()
	{
	}

	/**
	 * The project folder; the other locations lie in it. Each project's LocationProvider
	 * (getProjectLocations) defines it.
	 */
	public static final LocationProvider.LocationKey PROJECT = LocationProvider.file("${openfl.project}");
	public static final LocationProvider.LocationKey SOURCE = LocationProvider.file("${openfl.project}/Source");
	public static final LocationProvider.LocationKey SOURCE_SCRIPTS = LocationProvider.file("${openfl.project}/Source/" + Locations.SCRIPTS_PACKAGE);
	public static final LocationProvider.LocationKey ASSETS = LocationProvider.file("${openfl.project}/Assets");
	public static final LocationProvider.LocationKey ASSETS_DATA = LocationProvider.file("${openfl.project}/Assets/data");
	public static final LocationProvider.LocationKey ASSETS_GRAPHICS = LocationProvider.file("${openfl.project}/Assets/graphics");
	public static final LocationProvider.LocationKey ASSETS_MUSIC = LocationProvider.file("${openfl.project}/Assets/music");
	public static final LocationProvider.LocationKey ASSETS_SFX = LocationProvider.file("${openfl.project}/Assets/sfx");
	public static final LocationProvider.LocationKey CONFIG = LocationProvider.file("${openfl.project}/Config");
	public static final LocationProvider.LocationKey TEMPLATES = LocationProvider.file("${openfl.project}/Templates");
	public static final LocationProvider.LocationKey IMAGES_ICON = LocationProvider.file("${openfl.project}/Images/icon");
	public static final LocationProvider.LocationKey IMAGES_SPLASH = LocationProvider.file("${openfl.project}/Images/splash");

	/**
	 * The locations of the game's project.
	 */
	public static LocationProvider getProjectLocations(Game game)
	{
		return new LocationProvider().set("openfl.project", StringUtils.stripEnd(Locations.getHXProjectDir(game), "/\\"));
	}

	/**
	 * The libraries builds of the game use, as development libraries of the haxelib repository
	 * of the workspace (Locations.WS_HAXELIB): each library the toolchain's "haxelib" component
	 * holds, then each enabled engine extension of the game that is a haxelib.
	 */
	public static HaxelibManager getHaxelibManager(Game game)
	{
		return new HaxelibManager(LocationProvider.DefaultLocations.getFile(Locations.WS_HAXELIB).toPath(), () ->
		{
			Map<String, Path> libs = new LinkedHashMap<>();

			if(ExternalAppPaths.getPath("haxelib") instanceof String toolchain && new File(toolchain).listFiles(File::isDirectory) instanceof File[] dirs)
			{
				for(File dir : dirs)
				{
					libs.put(dir.getName(), dir.toPath());
				}
			}

			for(ExtensionInstance e : game.getExtensionManager().getLoadedEnabledExtensions().values())
			{
				if(e.getEngineExtension().isHaxelib())
				{
					libs.put(e.getExtensionID(), e.getEngineExtension().getPath().toPath());
				}
			}

			return libs;
		});
	}

	/**
	 * The app path of project.xml, relative to the project folder: one for tests, one for debug
	 * builds and one for publishing, so that neither replaces what the others built.
	 */
	public static String getExportFolderName(Game game, BuildConfig buildConfig)
	{
		return "Export/" + (buildConfig.publishing ? "publish" : buildConfig.debug ? "debug" : "test");
	}

	/**
	 * The folder the tools build the target into.
	 */
	public static String getExportFolder(Game game, BuildConfig buildConfig)
	{
		return new File(Locations.getHXProjectDir(game), getExportFolderName(game, buildConfig) + "/" + buildConfig.platform.getBuildString()).getAbsolutePath();
	}

	/**
	 * The folder of the built program and its files.
	 */
	public static String getExportPath(Game game, BuildConfig buildConfig)
	{
		return getExportFolder(game, buildConfig) + File.separator + "bin";
	}

	/**
	 * What a build makes to be run or published: the program (an .exe on Windows, an .app on Mac
	 * and iOS), the page of a web build, the SWF of a Flash one, or Android's package.
	 */
	public static String getExportBinaryPath(Game game, BuildConfig buildConfig)
	{
		var platform = buildConfig.platform;
		String bin = getExportPath(game, buildConfig) + File.separator;

		if(platform.isAndroid())
		{
			return AndroidPlatform.getExportBinaryPath(game, buildConfig.publishing, AndroidPlatform.isApkBuild(buildConfig));
		}
		if(platform.isIOS())
		{
			// xcodebuild runs in the export folder with "-derivedDataPath DerivedData".
			String sdk = buildConfig instanceof IOSPlatform.IOSSimulatorBuildConfig ? "iphonesimulator" : "iphoneos";
			return getExportFolder(game, buildConfig) + "/DerivedData/Build/Products/" + (buildConfig.debug ? "Debug-" : "Release-") + sdk + "/" + game.getName() + ".app";
		}
		if(platform.isFlash())
		{
			return bin + game.getName() + ".swf";
		}
		if(!platform.isStandalone())
		{
			return bin + "index.html";
		}
		if(platform.isWindows())
		{
			return bin + game.getName() + ".exe";
		}
		if(platform.isMac())
		{
			return bin + game.getName() + ".app";
		}
		return bin + game.getName();
	}

	/**
	 * The compiled code a HashLink build runs.
	 */
	public static String getHashlinkDataPath(Game game, BuildConfig buildConfig)
	{
		return getExportPath(game, buildConfig) + File.separator + "hlboot.dat";
	}
}
