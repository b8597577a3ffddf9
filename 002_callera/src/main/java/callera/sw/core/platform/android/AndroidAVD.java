package callera.sw.core.platform.android;

/**
 * An Android virtual device (an emulator set up in the SDK), by its name, with the device adb
 * sees while the emulator runs it.
 */
public class AndroidAVD
{
	private final String id;
	private final String abiType;
	private final AndroidDevice device;

	public AndroidAVD(String id, String abiType, AndroidDevice device)
	{
		this.id = id;
		this.abiType = abiType;
		this.device = device;
	}

	public String getId()
	{
		return id;
	}

	/**
	 * The native ABI of its system image, as "x86_64".
	 */
	public String getAbiType()
	{
		return abiType;
	}

	/**
	 * @return the running emulator's device, or null when it does not run
	 */
	public AndroidDevice getDevice()
	{
		return device;
	}

	/**
	 * @return the running emulator's serial, or null when it does not run
	 */
	public String getDeviceId()
	{
		return device == null ? null : device.getId();
	}
}
