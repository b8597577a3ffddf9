package callera.sw.core.util;

/**
 * Addresses of the Callera website that the program opens in a browser.
 */
public final class Addresses
{
	private Addresses()
	{
	}

	/**
	 * The page where a game published online is played, by its game ID.
	 */
	public static String getGameURL(int gameID)
	{
		return "https://www.toolsite.example/games/play/" + gameID + "/";
	}
}
