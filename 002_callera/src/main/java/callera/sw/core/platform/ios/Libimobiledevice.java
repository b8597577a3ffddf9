/*
 * Loads the libimobiledevice native libraries, downloading the component first if it is missing,
 * and offers helpers that read lockdown values and turn nonzero result codes into exceptions. The
 * load result is cached as three states. Null means no attempt was made or the component is
 * unavailable, so a later call tries again. True means the libraries loaded, and false means
 * loading failed; in both cases later calls return at once.
 */
package callera.sw.core.platform.ios;

import com.dd.plist.NSObject;
import com.callera.libimobiledevice.LibimobiledeviceException;
import com.callera.libimobiledevice.LibimobiledeviceNativeLibs;
import com.callera.libimobiledevice.PlistUtil;
import com.callera.libimobiledevice.libimobiledevice_typed;

import java.io.IOException;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import callera.core.DefaultComponents;
import callera.core.ExternalAppPaths;
import callera.core.api.tasks.TaskManager;
import callera.core.api.tasks.TaskRunOption;
import callera.core.util.OS;

public class Libimobiledevice
{
	private static final Logger log = Logger.getLogger(Libimobiledevice.class);

	private static Boolean nativeLibLoadResult = null;

	public static void load()
	{
		if (nativeLibLoadResult != null)
			return;

		if (!ExternalAppPaths.hasPath("tools/libimobiledevice-native"))
		{
			// On the Swing event thread the component check runs directly; elsewhere a background
			// task downloads it and this call blocks until that task finishes.
			if (SwingUtilities.isEventDispatchThread())
			{
				// running in the UI event thread
				DefaultComponents.checkComponents("tools/libimobiledevice-native");
			}
			else
			{
				// we're not in the UI event thread, so defer to TaskManager
				TaskManager.runTask("Download libimobiledevice-native",
					task -> {
						DefaultComponents.requestComponents(task, "tools/libimobiledevice-native");
					}, TaskRunOption.RUN_IN_BACKGROUND).waitForResult();
			}
		}

		if (!ExternalAppPaths.hasPath("tools/libimobiledevice-native"))
		{
			// path didn't download for some reason, so bail and
			// leave nativeLibLoadResult as null without crashing
			return;
		}

		Path libsPath = Path.of(ExternalAppPaths.getPath("tools/libimobiledevice-native"));
		LibimobiledeviceNativeLibs.OS os =
			OS.isMacOSX() ? LibimobiledeviceNativeLibs.OS.MACOS :
			OS.isLinux() ? LibimobiledeviceNativeLibs.OS.LINUX :
			OS.isWindows() ? LibimobiledeviceNativeLibs.OS.WINDOWS :
			null;

		if (os == null)
		{
			// An unsupported OS throws and leaves the result null.
			throw new IllegalStateException();
		}

		try
		{
			LibimobiledeviceNativeLibs.load(libsPath, os);
			nativeLibLoadResult = true;
		}
		catch (Exception | UnsatisfiedLinkError ex)
		{
			log.error(ex.getMessage(), ex);
			nativeLibLoadResult = false;
		}
	}

	public static boolean isLoaded()
	{
		// Autoboxed true is Boolean.TRUE, so this is false both for null and for a failed load.
		return nativeLibLoadResult == Boolean.TRUE;
	}

	/**
	 * Fills the plist out-parameter, converts it to a Java plist, and throws with the key in the
	 * message on a nonzero result.
	 */
	static NSObject getLockdownValue(libimobiledevice_typed.lockdownd_client_t lockdown, String domain, String key) throws IOException
	{
		libimobiledevice_typed.plist_t plist = new libimobiledevice_typed.plist_t();
		checkResult(libimobiledevice_typed.lockdownd_get_value(lockdown,
			libimobiledevice_typed.cstring(domain), libimobiledevice_typed.cstring(key), plist.in()),
			"Couldn't get lockdown value: " + key);
		NSObject toReturn = PlistUtil.toJavaPlist(plist);
		return toReturn;
	}

	static void checkResult(int result, String message) throws LibimobiledeviceException
	{
		if (result != 0)
			throw new LibimobiledeviceException(result, message);
	}
}
