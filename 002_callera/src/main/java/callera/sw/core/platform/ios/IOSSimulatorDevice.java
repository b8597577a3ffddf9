package callera.sw.core.platform.ios;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.dd.plist.NSDictionary;

import callera.core.io.PlistHelper;
import callera.sw.core.platform.xcode.XCode;

/**
 * A simulated device set up in the simulator, from its folder (which holds device.plist and its
 * data): its UDID, kind of device and iOS runtime.
 */
public class IOSSimulatorDevice
{
	public enum DeviceState
	{
		CREATING, SHUTDOWN, BOOTING, BOOTED, SHUTTING_DOWN, UNKNOWN
	}

	public final String id;
	public final File bundle;
	public final IOSSimulatorDeviceType deviceType;
	public final IOSSimulatorRuntime runtime;

	public IOSSimulatorDevice(String id, File bundle, IOSSimulatorDeviceType deviceType, IOSSimulatorRuntime runtime)
	{
		this.id = id;
		this.bundle = bundle;
		this.deviceType = deviceType;
		this.runtime = runtime;
	}

	/**
	 * @return the device, or null when its device.plist is missing or names a device type or
	 *     runtime not among those given
	 */
	public static IOSSimulatorDevice fromFile(File folder, Map<String, IOSSimulatorDeviceType> deviceTypes, Map<String, IOSSimulatorRuntime> runtimes)
	{
		if (PlistHelper.fromFile(new File(folder, "device.plist")) instanceof NSDictionary plist
			&& plist.get("UDID") != null && plist.get("deviceType") != null && plist.get("runtime") != null
			&& deviceTypes.get(plist.get("deviceType").toString()) instanceof IOSSimulatorDeviceType type
			&& runtimes.get(plist.get("runtime").toString()) instanceof IOSSimulatorRuntime runtime)
		{
			return new IOSSimulatorDevice(plist.get("UDID").toString(), folder, type, runtime);
		}
		return null;
	}

	/**
	 * The state the simulator gives now ("simctl list devices").
	 */
	public DeviceState getState()
	{
		try
		{
			JSONObject devices = new JSONObject(XCode.xcrun("simctl", "list", "-j", "devices").quiet().output()).getJSONObject("devices");
			for (String runtimeId : devices.keySet())
			{
				var list = devices.getJSONArray(runtimeId);
				for (int i = 0; i < list.length(); i++)
				{
					JSONObject device = list.getJSONObject(i);
					if (id.equals(device.optString("udid")))
						return DeviceState.valueOf(device.optString("state").toUpperCase(Locale.ROOT).replace(' ', '_'));
				}
			}
		}
		catch (IOException | JSONException | IllegalArgumentException e)
		{
			return DeviceState.UNKNOWN;
		}
		return DeviceState.UNKNOWN;
	}
}
