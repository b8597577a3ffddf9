package callera.sw.core.gamesession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Keeps the sessions of the games running now, by id. A launched game is told its session's id
 * through a launch parameter, and names it when it connects to the game interface server.
 */
public final class GameSessionManager
{
	private static final Logger log = Logger.getLogger(GameSessionManager.class);

	/**
	 * The launch parameter that carries the session id to the game.
	 */
	private static final String SESSION_ID_PARAMETER = "gciSession";

	private static final Map<Integer, GameSession> liveSessions = new ConcurrentHashMap<>();

	private GameSessionManager()
	{
	}

	public static void setGameSessionIdParameter(GameSession session, Map<String, String> launchParameters)
	{
		launchParameters.put(SESSION_ID_PARAMETER, String.valueOf(session.getId()));
	}

	public static void startedSession(GameSession session)
	{
		liveSessions.put(session.getId(), session);
		log.info("Started: " + session);
	}

	/**
	 * Ends the session, whether or not it was started.
	 */
	public static void endedSession(GameSession session)
	{
		if (liveSessions.remove(session.getId()) != null)
			log.info("Ended: " + session);
		session.end();
	}

	/**
	 * @return the running session of that id, or null
	 */
	public static GameSession getLiveSession(int id)
	{
		return liveSessions.get(id);
	}
}
