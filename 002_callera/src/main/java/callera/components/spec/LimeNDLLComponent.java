package callera.components.spec;

import callera.components.Component;
import callera.components.OnlineComponents;

/**
 * A native library of Lime, built for one target from one state of Lime's native project (named
 * by its hash), fetched into Lime's ndll folder.
 */
public class LimeNDLLComponent extends Component
{
	/**
	 * Lime's native libraries, by their path in the ndll folder. The debug builds of the hxcpp
	 * ones have their own files; HashLink's serve both.
	 */
	public enum LimeNdll
	{
		WINDOWS_X64("Windows64/lime.ndll", "WINDOWS_X64_DEBUG"),
		MACOS_X64("Mac64/lime.ndll", "MACOS_X64_DEBUG"),
		MACOS_ARM64("MacArm64/lime.ndll", "MACOS_ARM64_DEBUG"),
		LINUX_X64("Linux64/lime.ndll", "LINUX_X64_DEBUG"),
		ANDROID_ARMV7("Android/liblime-v7.so", "ANDROID_ARMV7_DEBUG"),
		ANDROID_ARM64("Android/liblime-64.so", "ANDROID_ARM64_DEBUG"),
		ANDROID_X64("Android/liblime-x86_64.so", "ANDROID_X64_DEBUG"),
		IOS_ARM64("iPhone/liblime.iphoneos-64.a", "IOS_ARM64_DEBUG"),
		IOS_SIM_X64("iPhone/liblime.iphonesim-64.a", "IOS_SIM_X64_DEBUG"),
		WINDOWS_X64_HL("Windows64/lime.hdll", null),
		MACOS_X64_HL("Mac64/lime.hdll", null),
		LINUX_X64_HL("Linux64/lime.hdll", null),

		WINDOWS_X64_DEBUG("Windows64/lime-debug.ndll", null),
		MACOS_X64_DEBUG("Mac64/lime-debug.ndll", null),
		MACOS_ARM64_DEBUG("MacArm64/lime-debug.ndll", null),
		LINUX_X64_DEBUG("Linux64/lime-debug.ndll", null),
		ANDROID_ARMV7_DEBUG("Android/liblime-debug-v7.so", null),
		ANDROID_ARM64_DEBUG("Android/liblime-debug-64.so", null),
		ANDROID_X64_DEBUG("Android/liblime-debug-x86_64.so", null),
		IOS_ARM64_DEBUG("iPhone/liblime-debug.iphoneos-64.a", null),
		IOS_SIM_X64_DEBUG("iPhone/liblime-debug.iphonesim-64.a", null);

		private final String artifact;
		private final String debugVariant;

		LimeNdll(String artifact, String debugVariant)
		{
			this.artifact = artifact;
			this.debugVariant = debugVariant;
		}

		/**
		 * The file's path in the ndll folder, with '/' separators.
		 */
		public String artifact()
		{
			return artifact;
		}

		/**
		 * The library debug builds link instead; itself when debug builds use the same file.
		 */
		public LimeNdll asDebug()
		{
			return debugVariant == null ? this : valueOf(debugVariant);
		}
	}

	private final LimeNdll ndll;
	private final Source source;

	public LimeNDLLComponent(LimeNdll ndll, String projectHash)
	{
		this.ndll = ndll;
		this.source = new Source(new SourceInfo(
			OnlineComponents.getServerAddress() + "lime-ndll/" + projectHash + "/" + ndll.artifact(),
			"lime " + ndll.artifact()));
	}

	@Override
	public Source getSource()
	{
		return source;
	}

	@Override
	public String getInstallPath()
	{
		return ndll.artifact();
	}
}
