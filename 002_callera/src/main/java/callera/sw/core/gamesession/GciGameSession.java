package callera.sw.core.gamesession;

import callera.core.platform.BuildRecord;
import callera.sw.core.lib.game.Game;

/**
 * The session of a game that was not launched from here but connected to the game interface
 * server on its own; it ends when that connection ends.
 */
public class GciGameSession extends GameSession
{
	public GciGameSession(Game game, BuildRecord buildRecord)
	{
		super(game, buildRecord);
	}
}
