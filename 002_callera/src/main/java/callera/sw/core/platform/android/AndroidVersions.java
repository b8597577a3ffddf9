package callera.sw.core.platform.android;

import java.util.ArrayList;
import java.util.List;

import callera.core.api.Version;

/**
 * The Android versions a game may target or need, by API level.
 */
public final class AndroidVersions
{
	/**
	 * The oldest SDK build-tools the Android build works with.
	 */
	public static final Version MIN_ANDROID_SDK_BUILD_TOOLS_VERSION = new Version(34, 0, 0);

	/**
	 * API level, release and name of each version known here, oldest first.
	 */
	private static final Object[][] KNOWN = {
		{ 16, "4.1", "Jelly Bean" }, { 17, "4.2", "Jelly Bean" }, { 18, "4.3", "Jelly Bean" },
		{ 19, "4.4", "KitKat" }, { 21, "5.0", "Lollipop" }, { 22, "5.1", "Lollipop" },
		{ 23, "6.0", "Marshmallow" }, { 24, "7.0", "Nougat" }, { 25, "7.1", "Nougat" },
		{ 26, "8.0", "Oreo" }, { 27, "8.1", "Oreo" }, { 28, "9", "Pie" }, { 29, "10", null },
		{ 30, "11", null }, { 31, "12", null }, { 32, "12L", null }, { 33, "13", null },
		{ 34, "14", null }, { 35, "15", null }, { 36, "16", null }
	};

	private AndroidVersions()
	{
	}

	/**
	 * Every known version, oldest first.
	 */
	public static List<AndroidVersion> getAllVersions()
	{
		List<AndroidVersion> versions = new ArrayList<>();
		for (Object[] v : KNOWN)
			versions.add(new AndroidVersion((Integer) v[0]));
		return versions;
	}

	/**
	 * A version by its code, which is its API level (as the game file stores it). Versions are
	 * equal when their codes are.
	 */
	public static class AndroidVersion
	{
		public final int code;

		public AndroidVersion(int code)
		{
			this.code = code;
		}

		public static AndroidVersion fromAPI(int api)
		{
			return new AndroidVersion(api);
		}

		public int getAPI()
		{
			return code;
		}

		/**
		 * As "Android 5.0 (Lollipop)", or "API 40" for a level not known here.
		 */
		public String getSimpleName()
		{
			for (Object[] v : KNOWN)
			{
				if ((Integer) v[0] == code)
					return "Android " + v[1] + (v[2] == null ? "" : " (" + v[2] + ")");
			}
			return "API " + code;
		}

		@Override
		public String toString()
		{
			String name = getSimpleName();
			return name.startsWith("API ") ? name : name + ", API " + code;
		}

		@Override
		public boolean equals(Object o)
		{
			return o instanceof AndroidVersion v && v.code == code;
		}

		@Override
		public int hashCode()
		{
			return code;
		}
	}
}
