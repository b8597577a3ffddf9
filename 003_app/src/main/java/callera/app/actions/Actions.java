package callera.app.actions;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The application's actions by key, as the action sets register them at start.
 */
public class Actions
{
	private final Map<String, SAction> actions = new LinkedHashMap<>();

	/**
	 * Registers the action under its key; a later action with the same key replaces it.
	 */
	public void add(SAction action)
	{
		actions.put(action.getKey(), action);
	}

	/**
	 * @return the action registered under the key, or null
	 */
	public SAction get(String key)
	{
		return actions.get(key);
	}

	public Collection<SAction> getAll()
	{
		return Collections.unmodifiableCollection(actions.values());
	}
}
