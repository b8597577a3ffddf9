/*
 * A NotifierMap backed by a new HashMap of its own.
 */
package callera.core.api.struct;

import java.util.HashMap;

public class NotifierHashMap<K, V> extends NotifierMap.Wrapper<K, V>
{
	public NotifierHashMap()
	{
		super(new HashMap<>());
	}
}
