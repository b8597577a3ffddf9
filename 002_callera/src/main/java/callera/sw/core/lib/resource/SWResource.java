package callera.sw.core.lib.resource;

import java.awt.Image;
import java.io.File;

import callera.core.lib.resource.Resource;
import callera.sw.core.lib.game.Game;

/**
 * A resource of a game: it has a picture for the game center, a folder of its own files, and can
 * come from or go to the online store.
 */
public interface SWResource extends Resource
{
	default Game getGame()
	{
		return (Game) getProject();
	}

	Image getThumbnail();

	/**
	 * Whether it was shared to the online store.
	 */
	boolean isShared();

	void markAsShared(boolean shared);

	/**
	 * Its ID in the online store, -1 when it has none.
	 */
	int getOnlineID();

	void setOnlineID(int onlineID);

	/**
	 * The folder its files lie in.
	 */
	File getPath();

	/**
	 * The picture kept for it in its folder, ID.png.
	 */
	default File getThumbnailFile()
	{
		return new File(getPath(), getID() + ".png");
	}
}
