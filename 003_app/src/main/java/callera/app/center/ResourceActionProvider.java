package callera.app.center;

import java.util.List;

/**
 * A project module that makes the resource actions for a listing.
 */
public interface ResourceActionProvider
{
	List<BoundResourceAction> installActions(ResourceListing listing);
}
