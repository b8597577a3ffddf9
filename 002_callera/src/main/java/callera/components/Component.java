package callera.components;

import java.util.Locale;

/**
 * A file the program fetches from the components server when a build needs it: where it comes
 * from, and where it goes, relative to the folder it is installed into.
 */
public abstract class Component
{
	/**
	 * The machines components are made for.
	 */
	public enum Platform
	{
		WINDOWS_X86_64,
		MAC_X86_64,
		MAC_AARCH64,
		LINUX_X86_64,
		LINUX_AARCH64;

		/**
		 * The platform of this machine, by the name and architecture of the running system.
		 */
		public static Platform fromCurrentHost()
		{
			String os = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);
			boolean arm = System.getProperty("os.arch", "").equals("aarch64");

			if(os.startsWith("windows"))
			{
				return WINDOWS_X86_64;
			}
			if(os.startsWith("mac"))
			{
				return arm ? MAC_AARCH64 : MAC_X86_64;
			}
			return arm ? LINUX_AARCH64 : LINUX_X86_64;
		}

		public boolean isWindows()
		{
			return this == WINDOWS_X86_64;
		}

		public boolean isMacOS()
		{
			return this == MAC_X86_64 || this == MAC_AARCH64;
		}

		public boolean isLinux()
		{
			return this == LINUX_X86_64 || this == LINUX_AARCH64;
		}
	}

	/**
	 * What is known of a component's file before it is fetched.
	 */
	public static final class SourceInfo
	{
		public final String url;

		/**
		 * The name the user is shown when asked to download it.
		 */
		public final String descriptiveFilename;

		public SourceInfo(String url, String descriptiveFilename)
		{
			this.url = url;
			this.descriptiveFilename = descriptiveFilename;
		}
	}

	/**
	 * Where a component's file is fetched from.
	 */
	public static final class Source
	{
		private final SourceInfo info;

		public Source(SourceInfo info)
		{
			this.info = info;
		}

		public SourceInfo getSourceInfo()
		{
			return info;
		}
	}

	public abstract Source getSource();

	/**
	 * The path of the file in the folder it is installed into, with '/' separators.
	 */
	public abstract String getInstallPath();
}
