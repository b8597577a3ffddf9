package callera.app.center;

import callera.core.loc.LanguagePack;

/**
 * A page of the game center.
 */
public interface Page
{
	String getPageName();

	/**
	 * Deletes the selected item, as the Delete key on the page's list asks.
	 */
	default void delete()
	{
	}

	/**
	 * The text an empty list of the page shows.
	 */
	default String getCreateText()
	{
		return LanguagePack.get().get("library.empty.folder");
	}
}
