package callera.sw.core.platform.android;

import java.util.ArrayList;
import java.util.List;

import callera.core.api.fs.LocationProvider;
import callera.core.util.OS;

/**
 * The Android NDK releases that can be downloaded for the build, as archives of the Android
 * repository (see {@link AndroidSDK#REPOSITORY}).
 */
public class AndroidNDK
{
	/**
	 * The release the build is made with, offered first.
	 */
	public static final String defaultNdkRev = "r21e";

	/**
	 * The releases, newest first, and whether each names its archives with "-x86_64" (the releases
	 * before r23 do, for 64-bit hosts).
	 */
	private static final Object[][] RELEASES = {
		{ "r27c", false }, { "r26d", false }, { "r25c", false }, { "r23c", false }, { "r21e", true }
	};

	/**
	 * A release, by its revision name, as "r21e".
	 */
	public static class NDKVersion
	{
		public final String revId;

		public NDKVersion(String revId)
		{
			this.revId = revId;
		}

		@Override
		public String toString()
		{
			return "Android NDK " + revId;
		}
	}

	/**
	 * A release's archive for this machine.
	 */
	public static class NDKDownload
	{
		public final NDKVersion version;
		public final boolean x86_64;

		public NDKDownload(NDKVersion version, boolean x86_64)
		{
			this.version = version;
			this.x86_64 = x86_64;
		}

		@Override
		public String toString()
		{
			return version.toString();
		}
	}

	/**
	 * The releases with a zip archive for this machine's system: on macOS only the releases
	 * before r23, whose later releases come as disk images.
	 */
	public List<NDKDownload> getAvailableNdksForDownload()
	{
		List<NDKDownload> downloads = new ArrayList<>();
		for (Object[] release : RELEASES)
		{
			boolean x86_64 = (Boolean) release[1];
			if (!OS.isMacOSX() || x86_64)
				downloads.add(new NDKDownload(new NDKVersion((String) release[0]), x86_64));
		}
		return downloads;
	}

	/**
	 * As "https://dl.google.com/android/repository/android-ndk-r21e-linux-x86_64.zip"; it unpacks
	 * to the folder "android-ndk-r21e".
	 */
	public static String getUrlForAndroidNdk(NDKVersion version, boolean x86_64)
	{
		String os = OS.isWindows() ? "windows" : OS.isMacOSX() ? "darwin" : "linux";
		return LocationProvider.DefaultLocations.getLocation(AndroidSDK.REPOSITORY)
			+ "android-ndk-" + version.revId + "-" + os + (x86_64 ? "-x86_64" : "") + ".zip";
	}
}
