package callera.sw.core.platform.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.api.tasks.Task;
import callera.core.io.FileHelper;
import callera.core.platform.PlatformDeviceManager;
import callera.core.util.ProcessHelper;

/**
 * The Android virtual devices set up on this machine, read from the AVD folder (ANDROID_AVD_HOME,
 * or "avd" under ANDROID_EMULATOR_HOME or ~/.android), each with its running emulator, if any.
 */
public class AndroidAVDManager implements PlatformDeviceManager
{
	private static final Logger log = Logger.getLogger(AndroidAVDManager.class);

	private final AndroidPlatform platform;
	/** The AVD name of each running emulator, by serial. */
	private final Map<String, String> emulatorAvds = new ConcurrentHashMap<>();
	private volatile Map<String, AndroidAVD> avds;

	public AndroidAVDManager(AndroidPlatform platform)
	{
		this.platform = platform;
	}

	/**
	 * Every AVD, by name, whether it runs or not; looked for at the first call and on each
	 * refresh.
	 */
	public Map<String, AndroidAVD> getConnectedDevices()
	{
		if (avds == null)
			refresh();
		return avds;
	}

	@Override
	public synchronized void refresh()
	{
		Map<String, AndroidDevice> running = new LinkedHashMap<>();
		String adb = LocationProvider.DefaultLocations.getLocation(AndroidToolchain.ADB_PATH);
		for (AndroidDevice device : platform.getDevices().getConnectedDevices().values())
		{
			if (!device.getId().startsWith("emulator-"))
				continue;
			// "adb emu avd name" answers with the name, then "OK".
			String name = emulatorAvds.computeIfAbsent(device.getId(), id ->
				AndroidPlatform.adbCmd(adb, id, "emu", "avd", "name").quiet().onError(ProcessHelper.PRINT_ERRORS).output().split("\\R")[0].trim());
			running.put(name, device);
		}
		emulatorAvds.keySet().retainAll(platform.getDevices().getConnectedDevices().keySet());

		Map<String, AndroidAVD> found = new LinkedHashMap<>();
		for (File ini : FileHelper.listFilesSimple(getAvdFolder()))
		{
			String name = ini.getName();
			if (!name.endsWith(".ini"))
				continue;
			name = name.substring(0, name.length() - ".ini".length());
			String path = readPath(ini);
			File avdFolder = path != null ? new File(path) : new File(getAvdFolder(), name + ".avd");
			String abi = readProperties(new File(avdFolder, "config.ini")).getProperty("abi.type", "");
			found.put(name, new AndroidAVD(name, abi, running.get(name)));
		}
		avds = Collections.unmodifiableMap(found);
	}

	private static File getAvdFolder()
	{
		if (System.getenv("ANDROID_AVD_HOME") instanceof String home)
			return new File(home);
		if (System.getenv("ANDROID_EMULATOR_HOME") instanceof String home)
			return new File(home, "avd");
		return LocationProvider.DefaultLocations.getFile(Locations.USER_HOME, ".android", "avd");
	}

	/**
	 * The "path" value of an AVD's ini file, taken as written, with no escapes.
	 */
	private static String readPath(File ini)
	{
		try
		{
			for (String line : Files.readAllLines(ini.toPath()))
			{
				int eq = line.indexOf('=');
				if (eq > 0 && line.substring(0, eq).trim().equals("path"))
					return line.substring(eq + 1).trim();
			}
		}
		catch (IOException e)
		{
			log.warn("Could not read " + ini + ": " + e.getMessage());
		}
		return null;
	}

	private static Properties readProperties(File file)
	{
		Properties props = new Properties();
		if (file.isFile())
		{
			try (InputStream in = new FileInputStream(file))
			{
				props.load(in);
			}
			catch (IOException e)
			{
				log.warn("Could not read " + file + ": " + e.getMessage());
			}
		}
		return props;
	}

	/**
	 * Starts the emulator with the AVD; it goes on running after the task.
	 */
	public void launchAVD(Task task, AndroidAVD avd)
	{
		task.setTaskState("Starting emulator " + avd.getId() + "...");
		ProcessHelper.command(LocationProvider.DefaultLocations.getLocation(AndroidToolchain.EMULATOR_PATH))
			.args("-avd", avd.getId())
			.quietOutput()
			.onError(e -> { throw task.failWithError("Could not start the Android emulator", e.getMessage(), e); })
			.runAsync();
	}

	/**
	 * Waits until the AVD's emulator runs and its system has booted.
	 */
	public void waitForAVD(Task task, AndroidAVD avd)
	{
		task.setTaskState("Waiting for emulator " + avd.getId() + "...");
		String adb = LocationProvider.DefaultLocations.getLocation(AndroidToolchain.ADB_PATH);
		while (true)
		{
			task.returnIfCanceled();
			platform.getDevices().refresh();
			refresh();
			if (getConnectedDevices().get(avd.getId()) instanceof AndroidAVD current && current.getDevice() != null
				&& AndroidPlatform.adbCmd(adb, current.getDeviceId(), "shell", "getprop", "sys.boot_completed").onError(ProcessHelper.PRINT_ERRORS).quiet().output().trim().equals("1"))
			{
				return;
			}
			task.sleep(1000);
		}
	}
}
