package callera.core.ext.engine;

import java.util.ArrayList;
import java.util.List;

import callera.core.loc.LanguagePack;

/**
 * The services an engine extension offers, read from "services" in its info file as
 * comma-separated "id:class:label" entries.
 */
public final class ExtensionServices
{
	private ExtensionServices()
	{
	}

	/**
	 * One implementation (class) of a service (id); the label is what a chooser shows, a label
	 * "@key" showing the language pack's phrase for the key.
	 */
	public record ExtensionService(String id, String classname, String label)
	{
		@Override
		public String toString()
		{
			return label.startsWith("@") ? LanguagePack.get().get(label.substring(1)) : label;
		}
	}

	public static List<ExtensionService> parse(String services)
	{
		List<ExtensionService> list = new ArrayList<>();
		for(String s : services.split(","))
		{
			if(s.isBlank())
			{
				continue;
			}
			String[] p = s.trim().split(":", 3);
			list.add(new ExtensionService(p[0], p.length > 1 ? p[1] : p[0], p.length > 2 ? p[2] : p[p.length > 1 ? 1 : 0]));
		}
		return list;
	}
}
