package callera.app.center;

import callera.core.lib.resource.Resource;

/**
 * What an action on resources is, apart from a listing it is bound to.
 */
public interface ResourceAction
{
	/**
	 * Important actions also get a button on the page.
	 */
	boolean isImportant();

	/**
	 * Makes something new (green button).
	 */
	boolean isCreative();

	/**
	 * Deletes or removes (red button).
	 */
	boolean isDestructive();

	/**
	 * @param selected the listing's selection, or null
	 */
	boolean isEnabledFor(Resource selected);
}
