package callera.core.api.fs;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Named locations on disk. A location's value may hold ${name} parts, which are filled in from the
 * location with that key, then from a value given to {@link #define}, then from the environment.
 * A name found in none of them stays as written.
 */
public final class LocationProvider
{
	public static final LocationProvider DefaultLocations = new LocationProvider();

	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");

	private final Map<String, LocationKey> keys = new ConcurrentHashMap<>();
	private final Map<String, String> defined = new ConcurrentHashMap<>();

	private enum Kind
	{
		CONSTANT, LOOKUP, DEFERRED, FILE
	}

	/**
	 * A location. A constant always keeps its value; a lookup or deferred location takes a value
	 * defined under its key instead of its default, unless that value is empty (a setting left
	 * blank).
	 */
	public static final class LocationKey
	{
		private final String key;
		private final Kind kind;
		private final String value;
		private final Supplier<String> supplier;
		private volatile String supplied;
		private volatile boolean computed;

		private LocationKey(String key, Kind kind, String value, Supplier<String> supplier)
		{
			this.key = key;
			this.kind = kind;
			this.value = value;
			this.supplier = supplier;
		}

		public String key()
		{
			return key;
		}

		/**
		 * The name under which Config stores this location ("path." and the key).
		 */
		public String sessionKey()
		{
			return "path." + key;
		}

		private String raw(LocationProvider provider)
		{
			if (kind != Kind.CONSTANT && kind != Kind.FILE && provider.defined.get(key) instanceof String definedValue && !definedValue.isEmpty())
				return definedValue;
			if (kind == Kind.DEFERRED)
			{
				// Computed once, on first use.
				synchronized (this)
				{
					if (!computed)
					{
						supplied = supplier.get();
						computed = true;
					}
				}
				return supplied;
			}
			return value;
		}
	}

	private static LocationKey register(LocationKey key)
	{
		DefaultLocations.keys.put(key.key, key);
		return key;
	}

	public static LocationKey constant(String key, String value)
	{
		return register(new LocationKey(key, Kind.CONSTANT, value, null));
	}

	public static LocationKey lookup(String key, String defaultValue)
	{
		return register(new LocationKey(key, Kind.LOOKUP, defaultValue, null));
	}

	public static LocationKey deferred(String key, Supplier<String> supplier)
	{
		return register(new LocationKey(key, Kind.DEFERRED, null, supplier));
	}

	/**
	 * A location with no key of its own, such as a file inside another location.
	 */
	public static LocationKey file(String value)
	{
		return new LocationKey(null, Kind.FILE, value, null);
	}

	public static void define(String key, String value)
	{
		DefaultLocations.defined.put(key, value);
	}

	/**
	 * Defines a value in this provider alone, such as the root of one project's files.
	 */
	public LocationProvider set(String key, String value)
	{
		defined.put(key, value);
		return this;
	}

	/**
	 * The location's path with every ${name} filled in, followed by the given parts, each after a
	 * separator.
	 */
	public String getLocation(LocationKey key, String... parts)
	{
		String location = expand(key.raw(this));
		if (location == null)
			return null;
		StringBuilder sb = new StringBuilder(location);
		for (String part : parts)
			sb.append(File.separator).append(part);
		return sb.toString();
	}

	public File getFile(LocationKey key, String... parts)
	{
		return new File(getLocation(key, parts));
	}

	private String expand(String text)
	{
		if (text == null)
			return null;
		Matcher m = VARIABLE.matcher(text);
		StringBuilder sb = new StringBuilder();
		while (m.find())
		{
			String name = m.group(1);
			String value;
			if (DefaultLocations.keys.get(name) instanceof LocationKey key)
				value = getLocation(key);
			else if (defined.get(name) instanceof String definedValue)
				value = expand(definedValue);
			else
				value = System.getenv(name);
			m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
