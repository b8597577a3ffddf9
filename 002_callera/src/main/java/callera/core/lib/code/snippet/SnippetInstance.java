package callera.core.lib.code.snippet;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import callera.core.lib.resource.Folder;

/**
 * A snippet attached to an actor, actor type or scene, with its own values for the snippet's
 * variables, by variable ID.
 */
public class SnippetInstance
{
	/**
	 * By the name of the snippet's folder, then by the snippet's name, ignoring case.
	 */
	public static final Comparator<SnippetInstance> categoryNameComparator = Comparator
		.comparing((SnippetInstance s) -> folderName(s.getSnippet()))
		.thenComparing(s -> s.getSnippet().getName().toLowerCase(Locale.ENGLISH));
	
	private final Snippet snippet;
	private final Map<Integer, Object> values = new HashMap<>();
	private boolean enabled = true;
	
	/**
	 * Starts with the snippet's default values.
	 */
	public SnippetInstance(Snippet snippet)
	{
		this.snippet = snippet;
		if(snippet != null)
		{
			for(Variable v : snippet.getVariables().values())
				values.put(v.getID(), v.getValue());
		}
	}
	
	private static String folderName(Snippet s)
	{
		Folder f = s.getParentFolder();
		return f == null ? "" : f.getName().toLowerCase(Locale.ENGLISH);
	}
	
	public Snippet getSnippet()
	{
		return snippet;
	}
	
	public Map<Integer, Object> getValues()
	{
		return values;
	}
	
	public Object getValue(int varID)
	{
		return values.get(varID);
	}
	
	public void setValue(int varID, Object value)
	{
		values.put(varID, value);
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
}
