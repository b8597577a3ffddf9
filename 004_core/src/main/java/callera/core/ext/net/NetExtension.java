package callera.core.ext.net;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import callera.core.api.Version;
import callera.core.ext.ExtensionDependency;
import callera.core.ext.ExtensionInfo;
import callera.core.util.ParsingHelper;

/**
 * An extension a repository offers, with every version it has.
 */
public class NetExtension
{
	/**
	 * One version and what it needs.
	 */
	public record NetVersion(Version version, List<ExtensionDependency> dependencies) {}

	public final String id;
	public final String name;
	public final String author;
	public final String description;
	public final String website;
	public final URL icon;
	/** The URL of the repository that offers it. */
	public final String repository;
	public final ExtensionInfo.ExtensionCategory cat;
	private final List<NetVersion> versions = new ArrayList<>();

	/**
	 * Reads one entry of a repository listing: id, name, author, description, website, icon (a
	 * URL, or a path under the repository), type ("game" or "toolset") and versions, each with a
	 * version and dependencies ("type:id:version").
	 */
	NetExtension(String repository, JSONObject o) throws Exception
	{
		this.repository = repository;
		this.id = o.getString("id");
		this.name = o.optString("name", id);
		this.author = o.optString("author", "");
		this.description = o.optString("description", "");
		this.website = o.optString("website", "");
		String iconPath = o.optString("icon", "");
		this.icon = iconPath.isEmpty() ? null : URI.create(repository + "/").resolve(iconPath).toURL();
		this.cat = o.optString("type", "toolset").equalsIgnoreCase("game") ? ExtensionInfo.ExtensionCategory.GAME : ExtensionInfo.ExtensionCategory.TOOLSET;
		JSONArray vs = o.optJSONArray("versions");
		for(int i = 0; vs != null && i < vs.length(); i++)
		{
			JSONObject v = vs.getJSONObject(i);
			List<ExtensionDependency> deps = new ArrayList<>();
			JSONArray ds = v.optJSONArray("dependencies");
			for(int j = 0; ds != null && j < ds.length(); j++)
			{
				deps.add(ExtensionDependency.parse(ds.getString(j)));
			}
			versions.add(new NetVersion(ParsingHelper.parseVersion(v.getString("version"), new Version(0, 0, 0)), deps));
		}
	}

	public List<NetVersion> getVersions()
	{
		return versions;
	}

	/**
	 * @return the entry of the version, or null when the repository does not have it
	 */
	public NetVersion getVersion(Version version)
	{
		for(NetVersion v : versions)
		{
			if(v.version().compareTo(version) == 0)
			{
				return v;
			}
		}
		return null;
	}
}
