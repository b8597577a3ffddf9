package callera.core.util;

/**
 * Where the installer keeps Callera's settings in the Windows registry (under HKEY_LOCAL_MACHINE).
 */
public final class WinRegistryHelper
{
	public static final String WIN_REGISTRY_LOC = "SOFTWARE\\Callera";

	private WinRegistryHelper()
	{
	}
}
