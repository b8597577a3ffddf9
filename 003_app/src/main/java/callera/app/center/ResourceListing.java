package callera.app.center;

import callera.core.lib.resource.Pack;
import callera.core.lib.resource.Resource;

/**
 * Something showing resources with one selected, which resource actions act on.
 */
public interface ResourceListing
{
	/**
	 * @return the selected resource, or null
	 */
	Resource getSelected();

	void setSelected(Resource r);

	/**
	 * @return the pack whose contents are listed, or null outside a pack
	 */
	Pack getPack();
}
