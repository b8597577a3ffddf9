package callera.sw.core.platform.ios;

import static com.callera.libimobiledevice.libimobiledevice_typed.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import com.callera.libimobiledevice.LibimobiledeviceException;
import com.callera.libimobiledevice.libimobiledevice_typed;

import callera.core.api.Version;
import callera.core.util.ParsingHelper;
import callera.core.platform.PlatformDeviceManager;

/**
 * The iOS devices connected to this machine (by USB or on the network), found through
 * libimobiledevice.
 */
public class IOSDeviceManager implements PlatformDeviceManager
{
	private static final Logger log = Logger.getLogger(IOSDeviceManager.class);

	private volatile Map<String, IOSDevice> connectedDevices;

	/**
	 * The devices, by UDID; looked for at the first call and on each refresh. None when the native
	 * libraries cannot be loaded.
	 */
	public Map<String, IOSDevice> getConnectedDevices()
	{
		if (connectedDevices == null)
			refresh();
		return connectedDevices;
	}

	@Override
	public synchronized void refresh()
	{
		Map<String, IOSDevice> devices = new LinkedHashMap<>();
		Libimobiledevice.load();
		if (Libimobiledevice.isLoaded())
		{
			List<String> udids = new ArrayList<>();
			// With no device at all the list call fails with IDEVICE_E_NO_DEVICE and leaves the list empty.
			idevice_get_device_list(udids);
			for (String udid : udids)
			{
				if (!devices.containsKey(udid))
				{
					try
					{
						devices.put(udid, readDevice(udid));
					}
					catch (LibimobiledeviceException | IOException e)
					{
						log.warn("Could not read the iOS device " + udid + ": " + e.getMessage());
					}
				}
			}
		}
		connectedDevices = Collections.unmodifiableMap(devices);
	}

	private static IOSDevice readDevice(String udid) throws IOException
	{
		try (AutoCleaner cleaner = new AutoCleaner())
		{
			var device = cleaner.newStruct("device", idevice_t::new, libimobiledevice_typed::idevice_free);
			Libimobiledevice.checkResult(idevice_new_with_options(device.in(), cstring(udid), CONNECTION_USBMUXD | CONNECTION_NETWORK),
				"Device with udid " + udid + " not found");
			var lockdown = cleaner.newStruct("lockdownd", lockdownd_client_t::new, libimobiledevice_typed::lockdownd_client_free);
			Libimobiledevice.checkResult(lockdownd_client_new_with_handshake(device, lockdown.in(), cstring("callera")), "Could not connect to lockdownd");

			Version runtime = ParsingHelper.parseVersion(Libimobiledevice.getLockdownValue(lockdown, null, "ProductVersion").toString(), Version.emptyVersion);
			return new IOSDevice(udid,
				Libimobiledevice.getLockdownValue(lockdown, null, "DeviceName").toString(),
				runtime,
				new IOSDevice.DeviceType(Libimobiledevice.getLockdownValue(lockdown, null, "CPUArchitecture").toString(), runtime));
		}
	}
}
