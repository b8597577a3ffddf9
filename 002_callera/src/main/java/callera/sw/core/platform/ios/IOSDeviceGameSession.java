package callera.sw.core.platform.ios;

import callera.core.platform.BuildRecord;
import callera.sw.core.gamesession.GameSession;
import callera.sw.core.lib.game.Game;

/**
 * The session of a game running on an iOS device; the device's log relay runs on its executor
 * and stops when the session ends.
 */
public class IOSDeviceGameSession extends GameSession
{
	public IOSDeviceGameSession(Game game, BuildRecord buildRecord)
	{
		super(game, buildRecord);
	}
}
