package callera.sw.core.platform.ios;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import callera.core.io.PlistHelper;

/**
 * A kind of device the simulator can show, from its .simdevicetype bundle: its identifier and
 * name from Info.plist, the architectures it runs from the profile.
 */
public class IOSSimulatorDeviceType
{
	private final String identifier;
	private final String name;
	private final List<String> supportedArchs;

	public IOSSimulatorDeviceType(String identifier, String name, List<String> supportedArchs)
	{
		this.identifier = identifier;
		this.name = name;
		this.supportedArchs = supportedArchs;
	}

	/**
	 * @return the device type, or null when the bundle's Info.plist names none
	 */
	public static IOSSimulatorDeviceType fromFile(File bundle)
	{
		if (!(PlistHelper.fromFile(new File(bundle, "Contents/Info.plist")) instanceof NSDictionary info)
			|| info.get("CFBundleIdentifier") == null)
		{
			return null;
		}
		List<String> archs = new ArrayList<>();
		if (PlistHelper.fromFile(new File(bundle, "Contents/Resources/profile.plist")) instanceof NSDictionary profile
			&& profile.get("supportedArchs") instanceof NSArray array)
		{
			for (NSObject arch : array.getArray())
				archs.add(arch.toString());
		}
		String name = info.get("CFBundleName") instanceof NSObject n ? n.toString() : bundle.getName().replace(".simdevicetype", "");
		return new IOSSimulatorDeviceType(info.get("CFBundleIdentifier").toString(), name, archs);
	}

	public String getIdentifier()
	{
		return identifier;
	}

	public String getName()
	{
		return name;
	}

	public boolean isTablet()
	{
		return name.startsWith("iPad");
	}

	public List<String> getSupportedArchs()
	{
		return supportedArchs;
	}
}
