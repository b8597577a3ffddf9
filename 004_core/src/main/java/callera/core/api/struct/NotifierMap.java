/*
 * Wrapper sends each change made through it to fire, which passes a MapEvent to every listener at
 * once or, while a beginChanging call is still open, only marks the map changed. Removals through
 * the entry-set iterator fire events too.
 */
package callera.core.api.struct;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A map that tells its listeners when a value is added or removed. Between beginChanging and
 * finishChanging, single events are held back and one MAP_CHANGED event is sent at the end.
 */
public interface NotifierMap<K, V> extends Map<K, V>
{
	enum EventType { VALUE_ADDED, VALUE_REMOVED, MAP_CHANGED }

	final class MapEvent<V>
	{
		public final EventType type;
		public final V value;

		public MapEvent(EventType type, V value)
		{
			this.type = type;
			this.value = value;
		}
	}

	interface MapListener<V>
	{
		void mapChanged(MapEvent<V> event);
	}

	void addListener(MapListener<V> listener);

	void removeListener(MapListener<V> listener);

	void beginChanging();

	void finishChanging();

	/**
	 * Backs a NotifierMap with any map.
	 */
	class Wrapper<K, V> extends AbstractMap<K, V> implements NotifierMap<K, V>
	{
		private final Map<K, V> map;
		private final CopyOnWriteArrayList<MapListener<V>> listeners = new CopyOnWriteArrayList<>();
		/**
		 * Depth of nested beginChanging calls; events are held back while it is above zero.
		 */
		private int changing;
		/**
		 * Set when an event was held back, so finishChanging sends MAP_CHANGED only if something
		 * changed.
		 */
		private boolean changed;

		public Wrapper(Map<K, V> map)
		{
			this.map = map;
		}

		@Override
		public V get(Object key)
		{
			return map.get(key);
		}

		@Override
		public boolean containsKey(Object key)
		{
			return map.containsKey(key);
		}

		@Override
		public int size()
		{
			return map.size();
		}

		@Override
		public V put(K key, V value)
		{
			// Checked before put because put's null result can't tell a new key from a key that
			// mapped to null.
			boolean had = map.containsKey(key);
			V old = map.put(key, value);
			// Values compare by identity: storing the same object fires nothing, while a replaced
			// value, even an equal one, fires VALUE_REMOVED with the old value then VALUE_ADDED
			// with the new.
			if(had && old != value)
			{
				fire(EventType.VALUE_REMOVED, old);
			}
			if(!had || old != value)
			{
				fire(EventType.VALUE_ADDED, value);
			}
			return old;
		}

		@Override
		public V remove(Object key)
		{
			// A missing key returns null with no event; the check keeps removal of a key mapped to
			// null firing.
			if(!map.containsKey(key))
			{
				return null;
			}
			V old = map.remove(key);
			fire(EventType.VALUE_REMOVED, old);
			return old;
		}

		@Override
		public void clear()
		{
			if(map.isEmpty())
			{
				return;
			}
			map.clear();
			fire(EventType.MAP_CHANGED, null);
		}

		@Override
		public Set<Entry<K, V>> entrySet()
		{
			return new AbstractSet<>()
			{
				@Override
				public Iterator<Entry<K, V>> iterator()
				{
					Iterator<Entry<K, V>> it = map.entrySet().iterator();
					return new Iterator<>()
					{
						private Entry<K, V> last;

						@Override
						public boolean hasNext()
						{
							return it.hasNext();
						}

						@Override
						public Entry<K, V> next()
						{
							return last = it.next();
						}

						@Override
						public void remove()
						{
							V value = last.getValue();
							it.remove();
							fire(EventType.VALUE_REMOVED, value);
						}
					};
				}

				@Override
				public int size()
				{
					return map.size();
				}
			};
		}

		@Override
		public void addListener(MapListener<V> listener)
		{
			listeners.add(listener);
		}

		@Override
		public void removeListener(MapListener<V> listener)
		{
			listeners.remove(listener);
		}

		@Override
		public void beginChanging()
		{
			changing++;
		}

		@Override
		public void finishChanging()
		{
			// Only the outermost finish sends, and extra finishes at zero are ignored: begin,
			// begin, put, finish leaves one open and sends nothing; the next finish sends
			// MAP_CHANGED.
			if(changing > 0 && --changing == 0 && changed)
			{
				changed = false;
				send(new MapEvent<>(EventType.MAP_CHANGED, null));
			}
		}

		private void fire(EventType type, V value)
		{
			if(changing > 0)
			{
				changed = true;
				return;
			}
			send(new MapEvent<>(type, value));
		}

		private void send(MapEvent<V> event)
		{
			// The listener list is copy-on-write, so a listener may remove itself while being
			// told.
			for(MapListener<V> l : listeners)
			{
				l.mapChanged(event);
			}
		}
	}
}
