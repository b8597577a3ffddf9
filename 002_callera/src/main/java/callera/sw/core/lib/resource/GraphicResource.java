package callera.sw.core.lib.resource;

import java.util.EnumSet;

import callera.sw.core.lib.game.Game;

/**
 * A resource made of pictures that are kept once per asset scale.
 */
public interface GraphicResource extends SWResource
{
	/**
	 * Makes the pictures of each given scale that has none from those of the game's default
	 * scale, to be written on the next save.
	 */
	void ensureScaledImagesExist(EnumSet<Game.Scale> scales);
}
