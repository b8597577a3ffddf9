package callera.sw.core.platform.ios;

import callera.core.api.Version;

/**
 * An iOS device connected to this machine, as its lockdown service describes it.
 */
public class IOSDevice
{
	/**
	 * The kind of device, as the architectures its apps may be built for.
	 */
	public static class DeviceType
	{
		public final String[] architectures;

		/**
		 * @param cpuArchitecture the device's CPU, as "arm64e"; a 64-bit device runs 32-bit apps
		 *     up to iOS 10
		 */
		public DeviceType(String cpuArchitecture, Version iosRuntime)
		{
			boolean runs32Bit = iosRuntime.getMajor() < 11;
			this.architectures = cpuArchitecture.startsWith("arm64")
				? (runs32Bit ? new String[] { "arm64", "armv7" } : new String[] { "arm64" })
				: cpuArchitecture.startsWith("armv7") ? new String[] { "armv7" } : new String[] { cpuArchitecture };
		}
	}

	public final String uuid;
	public final String name;
	public final Version iosRuntime;
	public final DeviceType type;

	public IOSDevice(String uuid, String name, Version iosRuntime, DeviceType type)
	{
		this.uuid = uuid;
		this.name = name;
		this.iosRuntime = iosRuntime;
		this.type = type;
	}
}
