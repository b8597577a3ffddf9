package callera.sw.core.gamesession.controller;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import callera.core.util.net.SocketServer.SocketServerClient;
import callera.sw.core.gamesession.GameSession;

/**
 * A running game connected to the game interface server, with the session it belongs to. Its
 * listeners hear every packet the game sends after it registered.
 */
public class GCIClient
{
	/**
	 * Hears the packets a connected game sends.
	 */
	public interface MessageListener
	{
		void packetReceived(SocketDataParser.Packet packet);
	}

	private final List<MessageListener> messageListeners = new CopyOnWriteArrayList<>();
	private GameSession gameSession;
	private SocketServerClient socket;

	public List<MessageListener> getMessageListeners()
	{
		return messageListeners;
	}

	public GameSession getGameSession()
	{
		return gameSession;
	}

	public void setGameSession(GameSession gameSession)
	{
		this.gameSession = gameSession;
	}

	public SocketServerClient getSocket()
	{
		return socket;
	}

	public void setSocket(SocketServerClient socket)
	{
		this.socket = socket;
	}

	@Override
	public String toString()
	{
		return "GCIClient[" + (socket == null ? "" : socket.getAddress()) + ", " + gameSession + "]";
	}
}
