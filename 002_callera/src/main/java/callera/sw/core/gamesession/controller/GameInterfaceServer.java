package callera.sw.core.gamesession.controller;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

import callera.core.CoreConfig;
import callera.core.SWC;
import callera.core.api.fs.Locations;
import callera.core.io.FileHelper;
import callera.core.io.Template;
import callera.core.lib.IProject;
import callera.core.lib.ProjectManager;
import callera.core.platform.PlatformManager;
import callera.core.util.ParsingHelper;
import callera.core.util.net.NetHelper;
import callera.core.util.net.SocketServer;
import callera.sw.app.ext.SWExtensionInstance;
import callera.sw.core.Session;
import callera.sw.core.gamesession.FlashPolicyServer;
import callera.sw.core.gamesession.GameSession;
import callera.sw.core.gamesession.GameSessionManager;
import callera.sw.core.gamesession.GciGameSession;
import callera.sw.core.lib.game.Game;
import callera.sw.core.platform.openfl.GameAssets;

public class GameInterfaceServer extends SocketServer
{
	private static final Logger log = Logger.getLogger(GameInterfaceServer.class);

	public static GameInterfaceServer load()
	{
		if (SWC.get(GameInterfaceServer.class) instanceof GameInterfaceServer server)
			return server;

		InetAddress gciHost = CoreConfig.LOCALHOST_ONLY_TESTING.get() ? InetAddress.getLoopbackAddress() : null;
		GameInterfaceServer server = new GameInterfaceServer(gciHost);
		SWC.set(GameInterfaceServer.class, server);
		return server;
	}

	private String policy;

	public GameInterfaceServer(InetAddress host)
	{
		super(host, 18525, true, false);

		policy = "";

		var ctx = new Template.TemplateContext();
		ctx.put("DOMAIN", "localhost");
		ctx.put("PORT", String.valueOf(getPort()));

		this.policy = Template.process("policy-file.xml", ctx).trim() + "\u0000";

		new FlashPolicyServer(policy);
	}

	@Override
	protected boolean acceptsWebsocketConnectionFromOrigin(String origin)
	{
		// Websockets can be created from many locations on the web, so we have to check the origin to ensure that
		// it is coming from Callera.

		String ipv4 = NetHelper.getLocalIpv4Address();

		boolean localHostOrigin = origin.equals("http://localhost:18524");
		boolean localIPOrigin = origin.equals("http://" + ipv4 + ":18524");

		return localHostOrigin || localIPOrigin;
	}

	private IdentityHashMap<SocketServerClient, SocketDataParser> socketParsers = new IdentityHashMap<>();

	@Override
	public void receivedDataFromClient(SocketServerClient socket, byte[] data)
	{
		var sdp = socketParsers.get(socket);

		if (sdp == null)
		{
			sdp = new SocketDataParser();
			socketParsers.put(socket, sdp);
		}

		// Here we do a bit of manual sniffing of the data in an attempt to work
		// with Flash sockets as well. The first message they send us funnels through
		// this but everything after is parsed normally.

		if (!sdp.acceptedFirstMessage)
		{
			sdp.acceptedFirstMessage = true;

			// Handle Adobe Flash policy files.

			String test = new String(data, StandardCharsets.UTF_8);
			if (data.length == 23 && test.equals("<policy-file-request/>\u0000"))
			{
				sendDataToClient(socket, policy.getBytes(StandardCharsets.UTF_8));
				return;
			}
		}

		sdp.processData(data);

		if (!sdp.hasRegistered && sdp.hasNewPackets())
		{
			var p = sdp.getPacket();
			if ("Client-Registration".equals(p.header.get("Content-Type")))
			{
				sdp.hasRegistered = true;

				if (ProjectManager.noProjectOpened())
				{
					log.warn("Running a game outside of Callera. No game is open, so refusing game controller connection.");
					closeClientConnection(socket);
					return;
				}

				if (!p.header.containsKey("Project-Name"))
				{
					log.warn("A game with an old format is running. To enable game controller connection, please rebuild the game.");
					closeClientConnection(socket);
					return;
				}

				String projectName = p.header.get("Project-Name");
				Game namedGame = null;
				for (IProject project: ProjectManager.getOpenedProjects())
				{
					if (project instanceof Game game)
					{
						if (projectName.equals(project.getName()))
						{
							namedGame = game;
							break;
						}
					}
				}

				if (namedGame == null)
				{
					log.warn(
						String.format("Refusing game controller connection. \"%s\" wanted to connect, but a game with that name is not open in Callera.",
							p.header.get("Project-Name")));
					closeClientConnection(socket);
					return;
				}

				GameSession liveSession = null;

				if (p.header.containsKey("Attach-To-Session"))
				{
					liveSession = GameSessionManager.getLiveSession(
						ParsingHelper.parseInt(p.header.get("Attach-To-Session"), -1));
				}

				if (liveSession == null)
				{
					// We need to check to make sure the game we are
					// connecting to has been built by the user as a game to be run
					// from within Callera. To do so, we need to compare the build
					// record through the socket against what is currently
					// displayed.

					var buildRecordString = p.header.get("Build-Record");
					var buildTimeString = p.header.get("Build-Time");

					if (!buildRecordString.startsWith(Locations.getHXProjectDir(namedGame)))
					{
						// This is a file from somewhere on disk which just happens to have
						// the same game name. Reject the connection.
						log.error("Refusing GCI connection from a game that isn't currently open in Callera: " + buildRecordString);
						closeClientConnection(socket);
						return;
					}

					var brFile = namedGame.files.getBuildRecord(buildRecordString);

					if (!brFile.exists())
					{
						log.error("Build record no longer exists: " + buildRecordString);
						closeClientConnection(socket);
						return;
					}

					Element brXml = null;
					try
					{
						brXml = FileHelper.readXMLFromFile(brFile).getDocumentElement();
					}
					catch (IOException e)
					{
						log.error("Can't parse build record from socket: " + buildRecordString, e);
						closeClientConnection(socket);
						return;
					}

					var platform = PlatformManager.platformFromBuildString(brXml.getAttribute("platform"));

					if (platform == null)
					{
						log.error("Unrecognized platform: " + brXml.getAttribute("platform"));
						closeClientConnection(socket);
						return;
					}

					var scannedBuildRecord = platform.createBuildRecord();
					scannedBuildRecord.readFromElement(brXml);

					if (scannedBuildRecord.getBuildTime() != ParsingHelper.parseLong(buildTimeString, -1L))
					{
						log.error("Running game refers to an old build record");
						closeClientConnection(socket);
						return;
					}

					liveSession = new GciGameSession(namedGame, scannedBuildRecord);
					GameSessionManager.startedSession(liveSession);
				}

				var newClient = new GCIClient();
				newClient.setGameSession(liveSession);
				newClient.setSocket(socket);
				liveSession.setGciClient(newClient);

				log.info("Client associated with game session: " + newClient);

				clients.put(socket, newClient);
				gsClientMap.put(liveSession, newClient);

				for (var l: clientConnectionListeners)
					l.clientConnected(newClient);

				sendStatusToClient(newClient, Status.CONNECTED);

				if (Session.instance().isGCIAutoupdateEnabled())
				{
					sendAssetToClient(newClient, "config/game-config.json", AssetType.TEXT,
						GameAssets.generateGameConfig(namedGame, liveSession.getBuildRecord(), false)
							.getBytes(StandardCharsets.UTF_8));
				}

				sendStatusToClient(newClient, Status.ASSETS_READY);
			}
		}

		while (sdp.hasNewPackets())
		{
			var p = sdp.getPacket();

			var listeners = clients.getOrDefault(socket, new GCIClient()).getMessageListeners();

			if (listeners != null)
			{
				for (var l : listeners)
					l.packetReceived(p);
			}
		}
	}

	@Override
	public void clientConnected(SocketServerClient socket)
	{

	}

	@Override
	public void clientDisconnected(SocketServerClient socket)
	{
		GCIClient client = clients.remove(socket);

		if (client != null)
		{
			gsClientMap.remove(client.getGameSession());

			// We only kill game sessions that were started by GCI.
			if (client.getGameSession() instanceof GciGameSession)
				GameSessionManager.endedSession(client.getGameSession());

			for (var l : clientConnectionListeners)
				l.clientDisconnected(client);
		}

		socketParsers.remove(socket);
	}

	private IdentityHashMap<SocketServerClient, GCIClient> clients = new IdentityHashMap<>();
	private IdentityHashMap<GameSession, GCIClient> gsClientMap = new IdentityHashMap<>();

	public Collection<GCIClient> getGCIClients()
	{
		return clients.values();
	}

	public GCIClient getClientForSession(GameSession session)
	{
		return gsClientMap.get(session);
	}

	// --- Connection Listeners -----------------------------------------------+

	private List<ClientConnectionListener> clientConnectionListeners = new ArrayList<>();

	public interface ClientConnectionListener
	{
		public void clientConnected(GCIClient client);
		public void clientDisconnected(GCIClient client);
	}

	public void addConnectionsListener(ClientConnectionListener l)
	{
		clientConnectionListeners.add(l);
	}

	public void removeConnectionsListener(ClientConnectionListener l)
	{
		clientConnectionListeners.remove(l);
	}

	// --- Asset Sending ------------------------------------------------------+

	private byte[] generateAssetHeader(ContentType type, String assetID, AssetType assetType, byte[] data)
	{
		return generateHTTPHeader(null, new String[]{
			"Content-Type", type.naturalName,
			"Asset-ID", assetID,
			"Asset-Type", assetType.name(),
			"Content-Length", String.valueOf(data.length)
		});
	}

	private byte[] generateCommandHeader(Command command, byte[] data)
	{
		Map<String, String> header = new LinkedHashMap<>();
		header.put("Content-Type", ContentType.COMMAND.naturalName);
		header.put("Command-Action", command.action);
		header.put("Content-Length", data == null ? "0" : String.valueOf(data.length));
		command.populateHeader(header);

		return generateHTTPHeader(null, header);
	}

	private byte[] generateStatusHeader(Status status)
	{
		return generateHTTPHeader(null, new String[]{
			"Content-Type", ContentType.STATUS.naturalName,
			"Status", status.naturalName,
			"Content-Length", "0"
		});
	}

	private byte[] createPacket(byte[] header, byte[] data)
	{
		// A missing payload is sent as an empty one, matching its "0" content length.
		if (data == null)
			data = ArrayUtils.EMPTY_BYTE_ARRAY;

		byte[] message = new byte[4 + header.length + data.length];
		putInt(message, 0, header.length);
		System.arraycopy(header, 0, message, 4, header.length);
		System.arraycopy(data, 0, message, header.length + 4, data.length);

		return message;
	}

	public void sendCommand(Command command)
	{
		var data = command.getData();
		var header = generateCommandHeader(command, data);
		var packet = createPacket(header, data);

		log.info("Sending command to game: " + command);

		sendDataToAllClients(packet);
	}

	public void sendAsset(String id, AssetType assetType, byte[] data)
	{
		byte[] header = generateAssetHeader(ContentType.MODIFIED_ASSET, id, assetType, data);
		byte[] packet = createPacket(header, data);

		log.info("Sending reloaded asset to game: " + id);

		sendDataToAllClients(packet);
	}

	public void sendDynamicAsset(String id, AssetType assetType, Function<GCIClient, byte[]> generator)
	{
		sendDynamicAsset(client -> id, assetType, generator);
	}

	/**
	 * Sends each client the asset as made for it; a client it cannot be made for (no data, such as
	 * a sound without the bytes of the client's format) is left out.
	 */
	public void sendDynamicAsset(Function<GCIClient, String> idGen, AssetType assetType, Function<GCIClient, byte[]> dataGen)
	{
		for (GCIClient client : clients.values())
		{
			var id = idGen.apply(client);
			var data = dataGen.apply(client);

			if (data == null)
			{
				log.error("Failed to reload asset " + id + " for configuration " + client.getGameSession().getBuildRecord().getPlatform().getBuildString());
				continue;
			}

			byte[] header = generateAssetHeader(ContentType.MODIFIED_ASSET, id, assetType, data);
			byte[] packet = createPacket(header, data);

			log.info("Sending reloaded asset to game: " + id);

			sendDataToClient(client.getSocket(), packet);
		}
	}

	public void sendAssetToClient(GCIClient client, String id, AssetType assetType, byte[] data)
	{
		byte[] header = generateAssetHeader(ContentType.MODIFIED_ASSET, id, assetType, data);
		byte[] packet = createPacket(header, data);

		log.info("Sending reloaded asset to game: " + id);

		sendDataToClient(client.getSocket(), packet);
	}

	public void sendCommandToClient(GCIClient client, Command command)
	{
		byte[] data = command.getData();
		byte[] header = generateCommandHeader(command, data);
		byte[] packet = createPacket(header, data);

		log.info("Sending command to game: " + command);

		sendDataToClient(client.getSocket(), packet);
	}

	public void sendStatusToClient(GCIClient client, Status status)
	{
		byte[] data = ArrayUtils.EMPTY_BYTE_ARRAY;
		byte[] header = generateStatusHeader(status);
		byte[] packet = createPacket(header, data);

		log.info("Sending status to game: " + status);

		sendDataToClient(client.getSocket(), packet);
	}

	public void sendToClient(GCIClient client, String type, Map<String, String> header, byte[] data)
	{
		header.put("Content-Type", type);
		header.put("Content-Length", data == null ? "0" : String.valueOf(data.length));

		byte[] headerBytes = generateHTTPHeader(null, header);

		log.info("Sending " + type + " to game");

		sendDataToClient(client.getSocket(), createPacket(headerBytes, data));
	}

	public void send(String type, Map<String, String> header, byte[] data)
	{
		header.put("Content-Type", type);
		header.put("Content-Length", data == null ? "0" : String.valueOf(data.length));

		byte[] headerBytes = generateHTTPHeader(null, header);

		log.info("Sending " + type + " to game");

		sendDataToAllClients(createPacket(headerBytes, data));
	}

	// --- Asset Reloading + Commands -----------------------------------------+

	public static enum ContentType
	{
		MODIFIED_ASSET,
		NEW_ASSET,
		REMOVED_ASSET,
		COMMAND,
		STATUS;

		final String naturalName = GameInterfaceServer.enumToNatural(this);
	}

	public static enum AssetType
	{
		BINARY,
		IMAGE,
		SOUND,
		TEXT
	}

	public static enum Status
	{
		CONNECTED,
		ASSETS_READY;

		final String naturalName = GameInterfaceServer.enumToNatural(this);
	}

	private static String enumToNatural(Enum<?> e)
	{
		return WordUtils.capitalizeFully(e.name().replaceAll("_", " "));
	}

	// --- Commands -----------------------------------------------------------+

	public void sendGameConfig()
	{
		sendDynamicAsset("config/game-config.json", AssetType.TEXT,
			(client) -> ResourcePackager.getTextData(GameAssets.generateGameConfig(
				(Game) ProjectManager.getProject(),
				client.getGameSession().getBuildRecord(),
				false
			)));
	}

	public void sendExtensionGameConfig(SWExtensionInstance ext)
	{
		sendDynamicAsset("config/ext-" + ext.getExtensionID() + ".xml", AssetType.TEXT,
			(client) -> {
				try
				{
					String extConfig = GameAssets.generateExtensionConfig(
						(Game) ProjectManager.getProject(),
						ext,
						client.getGameSession().getBuildRecord().getPlatform().getBuildString());

					return ResourcePackager.getTextData(extConfig);
				}
				catch (IOException | GameAssets.ExtensionGameDataConfigException e)
				{
					log.error(e.getMessage(), e);
					return null;
				}
			});
	}

	public void refreshClient(GCIClient client)
	{
		sendGameConfig();
		sendCommandToClient(client, new ResetGameCommand());
	}

	public static abstract class Command
	{
		public final String action;

		public Command(String action)
		{
			this.action = WordUtils.capitalizeFully(action);
		}

		protected abstract void populateHeader(Map<String, String> header);

		protected byte[] getData()
		{
			return ArrayUtils.EMPTY_BYTE_ARRAY;
		}

		@Override
		public String toString()
		{
			return action;
		}
	}
	
	public static class ResetGameCommand extends Command
	{
		public ResetGameCommand()
		{
			super("Reset");
		}
		
		@Override
		protected void populateHeader(Map<String, String> header)
		{

		}
	}
	
	public static class GotoSceneCommand extends Command
	{
		int sceneID;
		
		public GotoSceneCommand(int sceneID)
		{
			super("Load Scene");
			this.sceneID = sceneID;
		}
		
		@Override
		protected void populateHeader(Map<String, String> header) {
			header.put("Scene-ID", String.valueOf(sceneID));
		}
	}
	
	public static class CrashGameCommand extends Command
	{
		public CrashGameCommand()
		{
			super("Crash");
		}
		
		@Override
		protected void populateHeader(Map<String, String> header)
		{

		}
	}
}
