package callera.core.ext;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import callera.core.api.Version;
import callera.core.util.ParsingHelper;

/**
 * What an extension says about itself in the "info.txt" of its folder, a properties file:
 * id, name, description, author, website, version, type (game or toolset), main (the class of a
 * toolset extension), gameExtension (its per-project class), dependencies ("type:id:version",
 * comma separated), compatibility, autoIfdef, alwaysEnabled, haxelib and services
 * ("id:class:label", comma separated).
 */
public class ExtensionInfo
{
	public static final String INFO_FILE = "info.txt";

	public enum ExtensionCategory
	{
		/** An engine extension, used by games. */
		GAME,
		/** A toolset extension, running in the application. */
		TOOLSET;

		public ExtensionDependency.Type toExtensionDependencyType()
		{
			return this == GAME ? ExtensionDependency.Type.ENGINE : ExtensionDependency.Type.TOOLSET;
		}
	}

	private final Properties props;

	public ExtensionInfo(Properties props)
	{
		this.props = props;
	}

	/**
	 * Reads the info file of an extension folder; an extension with none has only its folder
	 * name as ID and name.
	 */
	public static ExtensionInfo read(File folder) throws IOException
	{
		Properties p = new Properties();
		File f = new File(folder, INFO_FILE);
		if(f.exists())
		{
			try(Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8))
			{
				p.load(r);
			}
		}
		p.putIfAbsent("id", folder.getName());
		return new ExtensionInfo(p);
	}

	public String get(String key, String defaultValue)
	{
		return props.getProperty(key, defaultValue).trim();
	}

	public String getId()
	{
		return get("id", "");
	}

	public String getName()
	{
		return get("name", getId());
	}

	public String getDescription()
	{
		return get("description", "");
	}

	public String getAuthor()
	{
		return get("author", "");
	}

	public String getWebsite()
	{
		return get("website", "");
	}

	public Version getVersion()
	{
		return ParsingHelper.parseVersion(get("version", "0.0.0"), new Version(0, 0, 0));
	}

	public ExtensionCategory getCategory()
	{
		return get("type", "toolset").equalsIgnoreCase("game") ? ExtensionCategory.GAME : ExtensionCategory.TOOLSET;
	}

	public boolean getUsesAutoIfdef()
	{
		return Boolean.parseBoolean(get("autoIfdef", "false"));
	}

	public List<ExtensionDependency> getDependencies()
	{
		List<ExtensionDependency> list = new ArrayList<>();
		for(String s : get("dependencies", "").split(","))
		{
			if(!s.isBlank())
			{
				list.add(ExtensionDependency.parse(s.trim()));
			}
		}
		return list;
	}
}
