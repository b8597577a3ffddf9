package callera.sw.core.gamesession;

import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

import callera.core.util.net.SocketServer;

/**
 * Answers Flash Player's socket policy requests on the policy port, so that Flash games may open
 * sockets to the game interface server. Where the port cannot be had (it is a privileged port on
 * most systems), Flash games ask the game interface server itself, which answers too.
 */
public class FlashPolicyServer
{
	private static final Logger log = Logger.getLogger(FlashPolicyServer.class);

	/**
	 * The port Flash Player asks first.
	 */
	private static final int POLICY_PORT = 843;

	private static final String REQUEST = "<policy-file-request/>";

	public FlashPolicyServer(String policy)
	{
		byte[] answer = policy.getBytes(StandardCharsets.UTF_8);
		try
		{
			new SocketServer(null, POLICY_PORT, false, true)
			{
				@Override
				public void receivedDataFromClient(SocketServerClient client, byte[] data)
				{
					if (new String(data, StandardCharsets.UTF_8).startsWith(REQUEST))
						sendDataToClient(client, answer);
					closeClientConnection(client);
				}

				@Override
				public void clientConnected(SocketServerClient client)
				{
				}

				@Override
				public void clientDisconnected(SocketServerClient client)
				{
				}
			};
		}
		catch (IllegalStateException e)
		{
			log.info("No Flash policy server on port " + POLICY_PORT + ": " + e.getMessage());
		}
	}
}
