package callera.sw.core.platform.android;

/**
 * A device (phone, tablet or running emulator) adb sees, by its serial.
 */
public class AndroidDevice
{
	private final String id;
	private final int sdk;
	private final String primaryAbi;

	public AndroidDevice(String id, int sdk, String primaryAbi)
	{
		this.id = id;
		this.sdk = sdk;
		this.primaryAbi = primaryAbi;
	}

	public String getId()
	{
		return id;
	}

	/**
	 * The API level of its system.
	 */
	public int getSdk()
	{
		return sdk;
	}

	/**
	 * The native ABI its system prefers, as "arm64-v8a".
	 */
	public String getPrimaryAbi()
	{
		return primaryAbi;
	}
}
