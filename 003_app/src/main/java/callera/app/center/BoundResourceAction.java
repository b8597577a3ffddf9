package callera.app.center;

import javax.swing.Action;

/**
 * A resource action bound to one listing: boundAction performs it on the listing's selection.
 */
public record BoundResourceAction(ResourceAction definition, Action boundAction, ResourceListing listing)
{
	/**
	 * Enables the bound action exactly when the action applies to the listing's selection.
	 */
	public void updateBoundActionState()
	{
		boundAction.setEnabled(definition.isEnabledFor(listing.getSelected()));
	}
}
