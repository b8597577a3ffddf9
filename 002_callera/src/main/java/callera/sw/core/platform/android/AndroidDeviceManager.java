package callera.sw.core.platform.android;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import callera.core.api.fs.LocationProvider;
import callera.core.api.tasks.Task;
import callera.core.platform.PlatformDeviceManager;
import callera.core.util.ParsingHelper;
import callera.core.util.ProcessHelper;

/**
 * The Android devices connected now, as adb of the configured SDK lists them.
 */
public class AndroidDeviceManager implements PlatformDeviceManager
{
	private static final Logger log = Logger.getLogger(AndroidDeviceManager.class);

	private volatile Map<String, AndroidDevice> connectedDevices;

	/**
	 * @param platform the platform the devices are for; adb alone tells about them
	 */
	public AndroidDeviceManager(AndroidPlatform platform)
	{
	}

	/**
	 * The devices ready for use, by serial; looked for at the first call and on each refresh.
	 */
	public Map<String, AndroidDevice> getConnectedDevices()
	{
		if (connectedDevices == null)
			refresh();
		return connectedDevices;
	}

	@Override
	public synchronized void refresh()
	{
		Map<String, AndroidDevice> old = connectedDevices == null ? Map.of() : connectedDevices;
		Map<String, AndroidDevice> devices = new LinkedHashMap<>();
		String adb = LocationProvider.DefaultLocations.getLocation(AndroidToolchain.ADB_PATH);
		for (String line : adb(adb, null, "devices").split("\\R"))
		{
			// "<serial>\t<state>"; only devices in the state "device" can be used.
			String[] parts = line.trim().split("\\s+");
			if (parts.length < 2 || !parts[1].equals("device"))
				continue;
			String id = parts[0];
			AndroidDevice device = old.get(id);
			if (device == null)
			{
				int sdk = ParsingHelper.parseInt(adb(adb, id, "shell", "getprop", "ro.build.version.sdk").trim(), 0);
				device = new AndroidDevice(id, sdk, adb(adb, id, "shell", "getprop", "ro.product.cpu.abi").trim());
			}
			devices.put(id, device);
		}
		connectedDevices = Collections.unmodifiableMap(devices);
	}

	private static String adb(String adb, String deviceId, String... args)
	{
		return AndroidPlatform.adbCmd(adb, deviceId, args).quiet().onError(e -> log.warn("adb: " + e.getMessage())).output();
	}

	/**
	 * Waits until the device is connected and ready.
	 */
	public void waitForDevice(Task task, String id)
	{
		task.setTaskState("Waiting for device " + id + "...");
		String adb = LocationProvider.DefaultLocations.getLocation(AndroidToolchain.ADB_PATH);
		AndroidPlatform.adbCmd(task, adb, id, "wait-for-device").quiet().runAndWait();
		while (!getConnectedDevices().containsKey(id))
		{
			task.sleep(500);
			refresh();
		}
	}
}
