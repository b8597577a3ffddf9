package callera.core.ext;

import java.util.Objects;

import callera.core.api.Version;
import callera.core.util.ParsingHelper;

/**
 * A need for something at a least version: an extension, or the Java, Callera or build it runs on.
 */
public class ExtensionDependency
{
	public enum Type
	{
		JAVA, CALLERA, STENCYLBUILD, TOOLSET, ENGINE;

		/**
		 * Whether this names an extension that can be downloaded.
		 */
		public boolean isExtensionType()
		{
			return this == TOOLSET || this == ENGINE;
		}
	}

	public final Type type;
	public final String id;
	public final Version version;

	public ExtensionDependency(Type type, String id, Version version)
	{
		this.type = type;
		this.id = id;
		this.version = version;
	}

	/**
	 * Reads "type:id:version", as in "engine:com.example.ext:1.2.0" or "java::17".
	 */
	public static ExtensionDependency parse(String s)
	{
		String[] parts = s.split(":", 3);
		if(parts.length != 3)
		{
			throw new IllegalArgumentException("Not a dependency (type:id:version): " + s);
		}
		return new ExtensionDependency(Type.valueOf(parts[0].trim().toUpperCase()), parts[1].trim(),
			ParsingHelper.parseVersion(parts[2].trim(), new Version(0, 0, 0)));
	}

	/**
	 * Whether the other, a thing that is there, meets this need.
	 */
	public boolean isSatisfiedBy(ExtensionDependency available)
	{
		return available.type == type && available.id.equals(id) && available.version.compareTo(version) >= 0;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof ExtensionDependency d && d.type == type && d.id.equals(id) && Objects.equals(d.version, version);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(type, id, version);
	}

	@Override
	public String toString()
	{
		return id + "-" + version;
	}
}
