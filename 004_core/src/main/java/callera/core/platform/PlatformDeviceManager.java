package callera.core.platform;

/**
 * Keeps the list of a platform's devices (phones, emulators) that games can be launched on.
 */
public interface PlatformDeviceManager
{
	/**
	 * Looks for the devices again.
	 */
	void refresh();
}
