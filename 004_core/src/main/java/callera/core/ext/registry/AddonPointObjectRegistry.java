package callera.core.ext.registry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import callera.core.ext.addon.Addon;
import callera.core.ext.addon.AddonManager;

/**
 * The objects (such as listing nodes) registered for a project, to which the extensions' addons
 * of kind A add; new empty objects come from the supplier.
 */
public class AddonPointObjectRegistry<N, A extends Addon.AddonData>
{
	private final AddonManager addonManager;
	private final Supplier<N> factory;
	private final List<N> items = new CopyOnWriteArrayList<>();

	public AddonPointObjectRegistry(AddonManager addonManager, Supplier<N> factory)
	{
		this.addonManager = addonManager;
		this.factory = factory;
	}

	public AddonManager getAddonManager()
	{
		return addonManager;
	}

	public void registerItem(N item)
	{
		items.add(item);
	}

	public List<N> getItems()
	{
		return List.copyOf(items);
	}

	/**
	 * A new empty object, not registered.
	 */
	public N createItem()
	{
		return factory.get();
	}
}
