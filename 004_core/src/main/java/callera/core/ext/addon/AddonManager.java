package callera.core.ext.addon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The addons of a project's extensions, gathered per addon point, with listeners per point.
 */
public class AddonManager
{
	/**
	 * What the addons add at one point, by their owner.
	 */
	public static class PointContributions<T extends Addon.AddonData>
	{
		private final Map<Object, T> contributions;

		PointContributions(Map<Object, T> contributions)
		{
			this.contributions = contributions;
		}

		public Set<Map.Entry<Object, T>> getContributions()
		{
			return contributions.entrySet();
		}
	}

	private final List<Addon> addons = new CopyOnWriteArrayList<>();
	private final Map<Addon.AddonPoint<?>, List<Runnable>> listeners = new HashMap<>();

	public void registerAddon(Addon addon)
	{
		addons.add(addon);
		changed(addon);
	}

	public void unregisterAddon(Addon addon)
	{
		if(addons.remove(addon))
		{
			changed(addon);
		}
	}

	public <T extends Addon.AddonData> PointContributions<T> getAddonsAtPoint(Addon.AddonPoint<T> point)
	{
		Map<Object, T> map = new LinkedHashMap<>();
		for(Addon a : addons)
		{
			T d = a.getAddon(point);
			if(d != null)
			{
				map.put(a.getOwner(), d);
			}
		}
		return new PointContributions<>(map);
	}

	/**
	 * The listener runs whenever an addon with data at the point comes or goes.
	 */
	public synchronized void listenForChangesAtPoint(Addon.AddonPoint<?> point, Runnable listener)
	{
		listeners.computeIfAbsent(point, p -> new CopyOnWriteArrayList<>()).add(listener);
	}

	/**
	 * Forgets every addon and every listener.
	 */
	public synchronized void clearExtensionPoints()
	{
		addons.clear();
		listeners.clear();
	}

	private void changed(Addon addon)
	{
		List<Runnable> toRun = new ArrayList<>();
		synchronized(this)
		{
			for(Addon.AddonPoint<?> p : addon.getAll().keySet())
			{
				toRun.addAll(listeners.getOrDefault(p, List.of()));
			}
		}
		toRun.forEach(Runnable::run);
	}
}
