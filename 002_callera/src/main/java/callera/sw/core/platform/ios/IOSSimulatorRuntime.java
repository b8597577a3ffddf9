package callera.sw.core.platform.ios;

import java.io.File;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import callera.core.api.ShortVersion;
import callera.core.api.Version;
import callera.core.io.PlistHelper;

/**
 * An iOS system the simulator can run, from its .simruntime bundle; its identifier ends in the
 * version, as "com.apple.CoreSimulator.SimRuntime.iOS-17-2".
 */
public class IOSSimulatorRuntime
{
	public final String identifier;
	public final Version version;

	public IOSSimulatorRuntime(String identifier, Version version)
	{
		this.identifier = identifier;
		this.version = version;
	}

	/**
	 * @return the runtime, or null when the bundle's Info.plist names none
	 */
	public static IOSSimulatorRuntime fromFile(File bundle)
	{
		if (PlistHelper.fromFile(new File(bundle, "Contents/Info.plist")) instanceof NSDictionary info
			&& info.get("CFBundleIdentifier") instanceof NSObject id)
		{
			String identifier = id.toString();
			String version = identifier.substring(identifier.lastIndexOf('.') + 1).replaceFirst("^iOS-", "").replace('-', '.');
			return new IOSSimulatorRuntime(identifier, ShortVersion.parseVersion(version));
		}
		return null;
	}
}
