/*
 * Loads a game project from its folder of XML files into a Game model. readGameData parses
 * game.xml and snippets/list.xml into a GameFileData and checks the project name against the
 * folder name. read builds the Game from the root attributes and child sections of game.xml and
 * from scenes/scenes.xml. loadResources then adds the snippets and the entries of
 * resources/data.xml and resolves them, so callers run the three in that order. The pack and
 * snippet helpers accept an id mapping to renumber ids, and remapPackIds and remapSnippetIds apply
 * the same mapping directly to XML elements.
 */
package callera.sw.core.lib.game;

import java.awt.Color;
import java.awt.Point;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.jbox2d.collision.PolygonDef;
import org.jbox2d.common.Vec2;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.core.api.ShortVersion;
import callera.core.api.VerificationHelper;
import callera.core.api.Version;
import callera.core.api.tasks.Task;
import callera.core.ext.engine.ExtensionInstanceManager.ExtensionInstanceState;
import callera.core.io.FileHelper;
import callera.core.io.XmlHelper;
import callera.core.io.attribute.AttributeValues;
import callera.core.lib.CoreResourceTypes;
import callera.core.lib.IProject;
import callera.core.lib.ResourceType;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.snippet.BehaviorEvent;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.Snippet.SnippetType;
import callera.core.lib.code.snippet.Variable;
import callera.core.lib.io.IOHelper;
import callera.core.lib.resource.EditableResource;
import callera.core.lib.resource.Folder;
import callera.core.lib.resource.Pack;
import callera.core.lib.resource.Resource;
import callera.core.lib.resource.ResourceBucket;
import callera.core.lib.resource.ResourceBucket.BucketMap;
import callera.core.util.ParsingHelper;
import callera.sw.core.lib.actorgroup.ActorGroup;
import callera.sw.core.lib.atlas.Atlas;
import callera.sw.core.lib.bundle.AppStore;
import callera.sw.core.lib.bundle.BundleInfo;
import callera.sw.core.lib.bundle.WindowsStoreBundleInfo;
import callera.sw.core.lib.game.Game.AppType;
import callera.sw.core.lib.game.Game.Orientation;
import callera.sw.core.lib.game.Game.Scale;
import callera.sw.core.lib.game.Game.ScaleMode;
import callera.sw.core.lib.game.Game.ScaleSettings;
import callera.sw.core.lib.game.compat.GameCompat;
import callera.sw.core.lib.game.compat.PlatformLibrary;
import callera.sw.core.lib.input.IControl;
import callera.sw.core.lib.resource.SWResourceBuckets;
import callera.sw.core.lib.resource.SWResourceTypes;
import callera.sw.core.lib.scene.SceneModel;
import callera.sw.core.lib.scene.ScenesWriter;
import callera.sw.core.lib.shapes.ShapeEntry;
import callera.sw.core.lib.snippet.SWSnippetType;
import callera.sw.core.lib.snippet.SnippetsWriter;
import callera.sw.core.lib.tileset.AutotileFormat;
import callera.sw.core.platform.android.AndroidVersions.AndroidVersion;

/**
 * Stateless holder of static read functions; the only shared state is the logger, and every result
 * is written into the Game or Element passed in.
 */
public final class GameFileReader
{
	private static final Logger log = Logger.getLogger(GameFileReader.class);
	
	/**
	 * Tag names of the snippet child elements that loadSnippet checks; any other child tag is read
	 * as a variable.
	 */
	public static final String SNIPPET_SNIPPETS_KEY = "snippet";
	public static final String SNIPPET_BLOCKS_KEY = "blocks";
	public static final String SNIPPET_EVENTS_KEY = "events";

	/**
	 * Parsed root elements of game.xml and snippets/list.xml with the project locations, carried
	 * from readGameData to read and then loadResources without reparsing.
	 */
	public static final class GameFileData
	{
		public final Element gameFile;
		public final Element snippetsFile;
		public final GameLocations files;

		public GameFileData(Element gameFile, Element snippetsFile, GameLocations files)
		{
			this.gameFile = gameFile;
			this.snippetsFile = snippetsFile;
			this.files = files;
		}
	}

	/**
	 * Parses both root XML files, preferring backups through FileHelper, and fails with
	 * IOException only when the stored name differs from the folder name and the folder name is
	 * not a valid game name.
	 */
	public static GameFileData readGameData(String gameLocation)
		throws IOException
	{
		GameLocations files = GameLocations.fromGamePath(gameLocation);
		Document doc = FileHelper.readXMLFromFileWithBackup(files.getLocation("game.xml"));
		Element gameFile = doc.getDocumentElement();

		// Make sure folder is named the same as the project
		String folderName = FilenameUtils.getBaseName(gameLocation);
		// The folder's base name is the reference: for a location ending in "MyGame" the stored
		// name must equal "MyGame".
		String name = XmlHelper.readString(gameFile, "name");

		if(!name.equals(folderName))
		{
			// A mismatched but valid folder name only logs a warning; read later takes the game's
			// name from the folder itself.
			if(!VerificationHelper.isValidGameName(folderName))
			{
				String msg = "Your game name ("
					+ name
					+ ") does not match its folder name ("
					+ folderName
					+ ") and the latter is not a valid name. Please rename the folder to match the game name.";
				throw new IOException(msg);
			}

			else
			{
				String msg = "Your game name ("
					+ name
					+ ") does not match its folder name ("
					+ folderName
					+ "). Changing game name.";
				log.warn(msg);
				name = folderName;
			}
		}

		// Early loading for snippets
		doc = FileHelper.readXMLFromFileWithBackup(files.getLocation("snippets", "list.xml"));
		Element snippetsFile = doc.getDocumentElement();
		// Both roots are returned unprocessed; read and loadSnippets consume them later.
		return new GameFileData(gameFile, snippetsFile, files);
	}

	/**
	 * Builds the Game from the parsed game.xml root: plain settings first, then child sections
	 * looked up by tag, then scales, bundles, keys, scenes and atlases, then finishLoading, and
	 * game attributes last.
	 */
	public static Game read(Task task, GameFileData data)
	{
		Game game = new Game(task, data.files, false);
		Element root = data.gameFile;
		Element e;
		NodeList itemList;
		
		// The name comes from the project folder, not from the XML, matching the folder check in
		// readGameData.
		game.setName(data.files.getFile().getName());
		
		game.orientation = Orientation.fromValue(XmlHelper.readInt(root, "orientation", 0));
		game.defaultFramerate = XmlHelper.readInt(root, "defaultFramerate", 60);
		game.accelFramerate = XmlHelper.readInt(root, "accelFramerate", 0);
		game.appType = AppType.fromValue(XmlHelper.readInt(root, "appType", 0));
		game.scaleModeWeb = ScaleMode.fromValue(XmlHelper.readInt(root, "scaleModeWeb", 0));
		game.scaleModeDesktop = ScaleMode.fromValue(XmlHelper.readInt(root, "scaleModeDesktop", 0));
		game.scaleModeIOS = ScaleMode.fromValue(XmlHelper.readInt(root, "scaleModeIOS", 0));
		game.scaleModeAndroid = ScaleMode.fromValue(XmlHelper.readInt(root, "scaleModeAndroid", 0));
		game.iosLaunchScreenScaleMode = ScaleMode.fromValue(XmlHelper.readInt(root, "iosLaunchScaleMode", 0));
		// Integer settings are mapped to enums through fromValue, with 0 as the fallback when an
		// attribute is absent.
		game.iosLaunchScreenBackground = XmlHelper.readIntColor(root, "iosLaunchBackground", Color.BLACK);
		game.defaultProjectScale = Scale.X1;
		// Fall back to numeric scale values
		try
		{
			// If fromName rejects either string with IllegalArgumentException, both scales are
			// re-read as float values that default to 1, so one bad value resets both to the
			// numeric path.
			game.webScale = Scale.fromName(XmlHelper.readString(root, "webScale"));
			game.desktopScale = Scale.fromName(XmlHelper.readString(root, "desktopScale"));
		}
		catch (IllegalArgumentException e1)
		{
			game.webScale = Scale.fromValue(XmlHelper.readFloat(root, "webScale", 1f));
			game.desktopScale = Scale.fromValue(XmlHelper.readFloat(root, "desktopScale", 1f));
		}
		// defaultProjectScale stays X1 unless the attribute is present; it is checked against the
		// enabled project scales further down.
		if (root.hasAttribute("defaultProjectScale"))
		{
			game.defaultProjectScale = Scale.fromName(XmlHelper.readString(root, "defaultProjectScale"));
		}
		game.startInFullScreenDesktop = XmlHelper.readBool(root, "startInFullScreenDesktop");
		game.startInFullScreenWeb = XmlHelper.readBool(root, "startInFullScreenWeb");
		game.forceHiResAssets = XmlHelper.readBool(root, "forceHiResAssets", true);
		game.iosRootSDK = ShortVersion.parseVersion(XmlHelper.readString(root, "simulatorOS", "4.3"));
		game.iosTargetSDK = ShortVersion.parseVersion(XmlHelper.readString(root, "simulatorTargetOS", "4.3"));
		// Android versions fall back to the codes of API 21 (minimum) and API 35 (target) when the
		// attributes are missing.
		game.androidMinVersion = new AndroidVersion(XmlHelper.readInt(root, "androidMinVersion", AndroidVersion.fromAPI(21).code));
		game.androidTargetVersion = new AndroidVersion(XmlHelper.readInt(root, "androidTargetVersion", AndroidVersion.fromAPI(35).code));
		game.disableBackButton = XmlHelper.readBool(root, "disableBackButton");
		game.autoRotate = XmlHelper.readBool(root, "autoRotate");
		game.multitouch = XmlHelper.readBool(root, "multitouch");
		game.borderThickness = XmlHelper.readInt(root, "borderThickness", 2);
		game.barWidth = XmlHelper.readInt(root, "barWidth", 120);
		game.barHeight = XmlHelper.readInt(root, "barHeight", 8);
		game.barLocation = XmlHelper.readInt(root, "barLocation", 0);
		game.barOffsetX = XmlHelper.readInt(root, "barOffsetX", 0);
		game.barOffsetY = XmlHelper.readInt(root, "barOffsetY", 0);
		game.splashStyle = XmlHelper.readInt(root, "splashStyle", 0);
		// Only splash styles 0 to 3 are kept; for example a stored 5 or -1 becomes 0.
		if(game.splashStyle > 3 || game.splashStyle < 0)
		{
			game.splashStyle = 0;
		}
		game.barOffsetXPhone = XmlHelper.readInt(root, "barOffsetXPhone", 0);
		game.barOffsetYPhone = XmlHelper.readInt(root, "barOffsetYPhone", 0);
		game.barScalePhone = XmlHelper.readFloat(root, "barScalePhone", 1f);
		game.barOffsetXTablet = XmlHelper.readInt(root, "barOffsetXTablet", 0);
		game.barOffsetYTablet = XmlHelper.readInt(root, "barOffsetYTablet", 0);
		game.barScaleTablet = XmlHelper.readFloat(root, "barScaleTablet", 2f);
		// Each color falls back to the value the new Game already holds, so a missing attribute
		// keeps the constructor's default.
		game.backgroundColor = XmlHelper.readIntColor(root, "backgroundColor", game.backgroundColor);
		game.barColor = XmlHelper.readIntColor(root, "barColor", game.barColor);
		game.barBackgroundColor = XmlHelper.readIntColor(root, "barBackgroundColor", game.barBackgroundColor);
		game.borderColor = XmlHelper.readIntColor(root, "borderColor", game.borderColor);
		game.authorURL = XmlHelper.readString(root, "authorURL");
		game.lockURL = XmlHelper.readString(root, "lockURL");
		game.setScreenWidth(XmlHelper.readInt(root, "width"));
		game.setScreenHeight(XmlHelper.readInt(root, "height"));
		game.physicsMode = XmlHelper.readInt(root, "physicsMode", 0);
		game.setKit(XmlHelper.readBool(root, "kit"));
		game.atlasBindingDefault = XmlHelper.readBool(root, "atlasBindingDefault");
		game.bindAllAtlasesDefault = XmlHelper.readBool(root, "bindAllAtlasesDefault");
		XmlHelper.readString(root, "format");
		game.setDescription(XmlHelper.readString(root, "desc"));
		// An unparsable or missing format string gives Version.emptyVersion, which fails the 2.0.0
		// test below and is stored as is.
		Version formatVersion = ParsingHelper.parseVersion(XmlHelper.readString(root, "format"), Version.emptyVersion);
		// Files labelled 2.0.0 are upgraded by the newest feature they contain, checked newest
		// first: haxeExtras gives 3.1.0, else androidTargetVersion gives 3.0.0, else physicsMode
		// gives 2.2.0.
		if(formatVersion.equals(new Version(2, 0, 0)))
		{
			// Check for 3.x features
			if(root.hasAttribute("haxeExtras"))
			{
				formatVersion = new Version(3, 1, 0);
			}
			else if(root.hasAttribute("androidTargetVersion"))
			{
				formatVersion = new Version(3, 0, 0);
			}
			else if(root.hasAttribute("physicsMode"))
			{
				formatVersion = new Version(2, 2, 0);
			}
		}
		game.setFormatVersion(formatVersion);
		game.setAuthor(XmlHelper.readString(root, "author"));
		game.setGameID(XmlHelper.readInt(root, "gameid"));
		game.setOnlineID(XmlHelper.readInt(root, "onlineID", -1));
		XmlHelper.readInt(root, "engine");
		// 3.0 scene IDs
		game.setDefaultScene(formatVersion.getMajor() >= 3
			? XmlHelper.readInt(root, "defaultSceneID", 0)
			: XmlHelper.readInt(root, "default", 0));
		game.preloaderClass = XmlHelper.readString(root, "preloaderClass");
		// An empty preloaderClass means the file uses the numeric preloaderstyle, which GameCompat
		// turns into a class name.
		if(game.preloaderClass.isEmpty())
		{
			int preloaderStyle = XmlHelper.readInt(root, "preloaderstyle", 0);
			game.preloaderClass = GameCompat.preloaderClassFromStyle(preloaderStyle);
		}
		game.swfLoc = XmlHelper.readString(root, "swfloc");
		game.swfX = XmlHelper.readInt(root, "swfX", 0);
		game.swfY = XmlHelper.readInt(root, "swfY", 0);
		game.swfWidth = XmlHelper.readInt(root, "swfWidth", 0);
		game.swfHeight = XmlHelper.readInt(root, "swfHeight", 0);
		game.cwsName = XmlHelper.readString(root, "cws-name");
		game.cwsDesc = XmlHelper.readString(root, "cws-desc");
		game.cwsVersion = XmlHelper.readString(root, "cws-version");
		game.cwsIcon16 = XmlHelper.readString(root, "cws-icon16");
		game.cwsIcon128 = XmlHelper.readString(root, "cws-icon128");
		game.antialias = XmlHelper.readBool(root, "antialias");
		game.pixelsnap = XmlHelper.readBool(root, "pixelsnap");
		game.telemetry = XmlHelper.readBool(root, "telemetry");
		game.hxcppDebugger = XmlHelper.readBool(root, "hxcppDebugger");
		game.hxcppDebugLink = XmlHelper.readBool(root, "hxcppDebugLink", true);
		game.disposeImages = XmlHelper.readBool(root, "disposeImages", false);
		// Formats up to 4.1.0 default to drawing to layers
		if (root.hasAttribute("drawToLayers"))
		{
			game.drawToLayers = XmlHelper.readBool(root, "drawToLayers", false);
		}
		else
		{
			// Without the attribute, the format decides: 4.0.0 or 4.1.0 gives true, while 4.2.0
			// gives false.
			game.drawToLayers = formatVersion.compareTo(new Version(4, 1, 0)) <= 0;
		}
		game.haxeExtras = XmlHelper.readString(root, "haxeExtras");
		game.openflExtras = XmlHelper.readString(root, "openflExtras");

		// Indexes the direct child elements by tag name; a repeated tag keeps its last element,
		// and a missing tag yields null, which every section reader below returns early on.
		itemList = root.getChildNodes();
		HashMap<String, Element> map = new HashMap<>();
		for(int i = 0; i < itemList.getLength(); ++i)
		{
			if(itemList.item(i) instanceof Element)
			{
				e = (Element)itemList.item(i);
				map.put(e.getTagName(), e);
			}
		}

		// Groups, collision groups, input keys and shapes fill collections held by the Game and do
		// not depend on each other.
		readGroups(game, map.get("groups"));
		readCollisionGroups(game, map.get("cgroups"));
		readInputMap(game, map.get("input"));
		readShapes(game, map.get("collisions"));

		// Held here but parsed only at the end of read, after finishLoading, with the game passed
		// as context.
		Element attributes = map.get("attributes");

		readAttributeCategories(game, map.get("attcats"));
		readPacks(game, map.get("packs"));
		readProperties(game, map.get("props"));
		readFolders(game, map.get("folders"));
		readExtensions(task, game, map.get("exts"));
		readAutotileFormats(game, map.get("autotileFormats"));
		readLibraries(game, map.get("libraries"));

		// The projectScales layout gives each target its own element; any target element missing
		// there yields an empty ScaleSettings.
		if(map.containsKey("projectScales"))
		{
			game.projectScales = readNewScales(map.get("projectScales"));
			game.webScales = readNewScales(map.get("webScales"));
			game.desktopScales = readNewScales(map.get("desktopScales"));
			game.iOSScales = readNewScales(map.get("iOSScales"));
			game.androidScales = readNewScales(map.get("androidScales"));
		}

		else if(map.containsKey("scales"))
		{
			// The single legacy list applies to every target; each readScales call builds a
			// separate ScaleSettings, so later edits to one target do not touch the others.
			game.projectScales = readScales(map.get("scales"));
			game.webScales = readScales(map.get("scales"));
			game.desktopScales = readScales(map.get("scales"));
			game.iOSScales = readScales(map.get("scales"));
			game.androidScales = readScales(map.get("scales"));
		}

		else
		{
			// With no scale data, only X1 is enabled on each target's existing settings.
			game.projectScales.setScale(Scale.X1, true);
			game.webScales.setScale(Scale.X1, true);
			game.desktopScales.setScale(Scale.X1, true);
			game.iOSScales.setScale(Scale.X1, true);
			game.androidScales.setScale(Scale.X1, true);
		}
		// If the default scale is not enabled in the project, the largest enabled project scale
		// replaces it.
		if (!game.projectScales.isScaleEnabled(game.defaultProjectScale))
		{
			game.defaultProjectScale = game.projectScales.getMaxScale();
		}
		// Each target is restricted to scales the project enables, so a target cannot keep a scale
		// the project has turned off.
		game.webScales.limitToEnabledScales(game.projectScales);
		game.desktopScales.limitToEnabledScales(game.projectScales);
		game.iOSScales.limitToEnabledScales(game.projectScales);
		game.androidScales.limitToEnabledScales(game.projectScales);

		// A root bundleID attribute marks the flat legacy layout; otherwise bundles come from the
		// bundles element.
		if(root.hasAttribute("bundleID"))
		{
			readLegacyBundles(game, root);
		}
		else
		{
			readBundles(game, map.get("bundles"));
		}
		// Every store ends up with a bundle entry; stores missing from the file get empty
		// defaults, with the Windows Store getting its own bundle type.
		for(AppStore store : AppStore.values())
		{
			if(!game.bundles.containsKey(store))
			{
				if(store == AppStore.WINDOWS_STORE)
				{
					game.bundles.put(store, new WindowsStoreBundleInfo());
				}
				else
				{
					game.bundles.put(store, new BundleInfo());
				}
			}
		}

		// Signing keys live in a keys element when present; otherwise the same attributes are read
		// from the root.
		Element keyRoot = map.containsKey("keys") ? map.get("keys") : root;

		game.p12 = XmlHelper.readString(keyRoot, "p12");
		game.p12Password = XmlHelper.readString(keyRoot, "p12pwd");
		game.mobileProvisionStore = XmlHelper.readString(keyRoot, "prov-store");
		game.mobileProvisionAdHoc = XmlHelper.readString(keyRoot, "prov-adhoc");
		game.iosTeamID = XmlHelper.readString(keyRoot, "iosTeamID");
		game.androidCert = XmlHelper.readString(keyRoot, "androidCert");
		game.androidPassword = XmlHelper.readString(keyRoot, "androidPassword");
		game.androidAlias = XmlHelper.readString(keyRoot, "androidAlias");

		// GameCompat receives lookup functions instead of the element, so the same mappings work
		// for the root and for keyRoot.
		game.oldData = GameCompat.readData(
			GameCompat.dataMappings,
			root::hasAttribute,
			root::getAttribute);

		game.oldApiKeys = GameCompat.readData(
			GameCompat.apiKeyMappings,
			keyRoot::hasAttribute,
			keyRoot::getAttribute);

		// Scenes come from a separate file and are added as resources before atlases and
		// finishLoading run.
		readScenes(task, game);
		readAtlases(game, map.get("atlases"));
		game.finishLoading(task);
		// Game attribute values are parsed after finishLoading, once scenes and atlases are in
		// place.
		readGameAttributes(game, attributes);
		return game;
	}

	/**
	 * Reads a pack with its ids unchanged.
	 */
	public static Pack readPack(IProject project, Element e)
	{
		return readPack(project, e, null);
	}

	/**
	 * Builds a Pack from its id, name, description, online id and two comma-list id arrays, filed
	 * under the resource and snippet buckets.
	 */
	public static Pack readPack(IProject project, Element e, BucketMap<Map<Integer, Integer>> idMap)
	{
		int id = XmlHelper.readInt(e, "id");
		String name = XmlHelper.readString(e, "name");
		String description = XmlHelper.readString(e, "desc");
		int onlineID = XmlHelper.readInt(e, "oid", -1);
		// Resources
		BucketMap<int[]> resources = new BucketMap<>();
		int[] resourceIds = XmlHelper.readIntArray(e, "resources");
		int[] snippetIds = XmlHelper.readIntArray(e, "snippets");
		resources.put(SWResourceBuckets.RESOURCE_IDS, resourceIds);
		resources.put(SWResourceBuckets.SNIPPET_IDS, snippetIds);

		// With a mapping, the pack id uses the pack bucket, and each bucket in the mapping
		// rewrites its id array in place; buckets with no array here are skipped.
		if(idMap != null)
		{
			id = IOHelper.remap(id, idMap, CoreResourceTypes.pack.getIdBucket());
			for(ResourceBucket bucket : idMap.buckets())
			{
				Map<Integer, Integer> idMapBucket = idMap.get(bucket);
				int[] idArray = resources.get(bucket);
				if(idArray == null) continue;
				for(int i = 0; i < idArray.length; i++)
				{
					// Ids absent from the mapping keep their value; for example with 4 mapped to
					// 9, [4, 5] becomes [9, 5].
					idArray[i] = idMapBucket.getOrDefault(idArray[i], idArray[i]);
				}
			}
		}
		return new Pack(project, name, description, id, resources, onlineID);
	}

	/**
	 * Renumbers a pack element in the XML itself, using the same bucket rules as readPack, and
	 * writes the lists back as comma-joined strings.
	 */
	public static void remapPackIds(Element e, BucketMap<Map<Integer, Integer>> idMap)
	{
		BucketMap<int[]> resources = new BucketMap<>();
		int[] resourceIds = XmlHelper.readIntArray(e, "resources");
		int[] snippetIds = XmlHelper.readIntArray(e, "snippets");
		resources.put(SWResourceBuckets.RESOURCE_IDS, resourceIds);
		resources.put(SWResourceBuckets.SNIPPET_IDS, snippetIds);

		// The id attribute is rewritten directly on the element by IOHelper; the lists follow
		// below.
		IOHelper.remapAttr(e, "id", idMap, CoreResourceTypes.pack.getIdBucket());

		for(ResourceBucket bucket : idMap.buckets())
		{
			Map<Integer, Integer> idMapBucket = idMap.get(bucket);
			int[] idArray = resources.get(bucket);
			if(idArray == null) continue;
			for(int i = 0; i < idArray.length; i++)
			{
				idArray[i] = idMapBucket.getOrDefault(idArray[i], idArray[i]);
			}
		}

		// The written lists are the arrays read above, rewritten in place by the loop through
		// their bucket entries.
		e.setAttribute("resources", StringUtils.join(resourceIds, ','));
		e.setAttribute("snippets", StringUtils.join(snippetIds, ','));
	}

	/**
	 * Reads the newer scale format, where each child names a scale and says whether it is enabled;
	 * a null element gives default settings.
	 */
	private static ScaleSettings readNewScales(Element e)
	{
		ScaleSettings s = new ScaleSettings();

		if(e == null)
		{
			return s;
		}

		NodeList itemList = e.getChildNodes();
		for(int i = 0; i < itemList.getLength(); ++i)
		{
			if(itemList.item(i) instanceof Element)
			{
				Element child = (Element)itemList.item(i);
				String name = XmlHelper.readString(child, "name");
				boolean enabled = XmlHelper.readBool(child, "enabled");
				s.setScale(Scale.fromName(name), enabled);
			}
		}

		return s;
	}

	/**
	 * Reads the legacy scale list, where listing a scale's name enables it; a null element or one
	 * with no element children gives default settings.
	 */
	private static ScaleSettings readScales(Element e)
	{
		ScaleSettings s = new ScaleSettings();

		if(e == null)
		{
			return s;
		}

		NodeList itemList = e.getChildNodes();
		if(itemList == null)
		{
			return s;
		}

		int numOfScales = 0;

		for(int i = 0; i < itemList.getLength(); ++i)
		{
			if(itemList.item(i) instanceof Element)
			{
				++numOfScales;
			}
		}

		if (numOfScales == 0)
		{
			return s;
		}

		for(int i = 0; i < itemList.getLength(); ++i)
		{
			if(itemList.item(i) instanceof Element)
			{
				Element child = (Element)itemList.item(i);
				String name = XmlHelper.readString(child, "name");
				s.setScale(Scale.fromName(name), true);
			}
		}

		return s;
	}

	/**
	 * Each child element becomes a Folder through Folder.createNewFolder and is added to the
	 * game's resources in document order.
	 */
	private static void readFolders(Game game, Element e)
	{
		if(e == null)
		{
			return;
		}

		NodeList itemList = e.getChildNodes();
		for(int i = 0; i < itemList.getLength(); ++i)
		{
			if(itemList.item(i) instanceof Element)
			{
				Element child = (Element)itemList.item(i);
				Folder folder = Folder.createNewFolder(game, child);
				game.addResource(folder);
			}
		}
	}

	/**
	 * Collects the extension states of all children into one map keyed by id, then hands the whole
	 * map to the extension manager in a single call.
	 */
	private static void readExtensions(Task task, Game game, Element e)
	{
		if(e == null)
		{
			return;
		}
		HashMap<String, ExtensionInstanceState> model = new HashMap<>();
		NodeList itemList = e.getChildNodes();

		for(int i = 0; i < itemList.getLength(); ++i)
		{
			if(itemList.item(i) instanceof Element)
			{
				Element child = (Element) itemList.item(i);
				String ID = XmlHelper.readString(child, "id");
				boolean enabled = XmlHelper.readBool(child, "enabled");
				String version = XmlHelper.readString(child, "version", "");
				String source = XmlHelper.readString(child, "source", "");
				// Map the legacy extension ID to its full ID
				if(ID.equals("label"))
				{
					ID = "com.callera.label";
				}
				// A repeated id replaces the earlier entry, so the last element wins.
				model.put(ID, new ExtensionInstanceState(ID, enabled, version, source));
			}
		}

		game.getExtensionManager().setExtensions(task, model);
	}

	/**
	 * Fills the game's shape map from polygon children, keyed by their id; other shape tags are
	 * ignored.
	 */
	private static void readShapes(Game game, Element e)
	{
		if(e == null)
		{
			return;
		}

		Map<Integer, ShapeEntry> shapes = game.getShapeMap();

		NodeList itemList = e.getChildNodes();
		for(int i = 0; i < itemList.getLength(); ++i)
		{
			if(itemList.item(i) instanceof Element)
			{
				Element mask = (Element)itemList.item(i);

				int maskID = XmlHelper.readInt(mask, "id");
				String eName = XmlHelper.readString(mask, "name");
				String shapeType = mask.getTagName();

				// Only polygons are read; circles are skipped
				if(shapeType.equals("poly"))
				{
					// Points are "#"-separated "x,y" pairs; for example "0,0#1,0#1,1" gives three
					// vertices, and a malformed number throws NumberFormatException.
					String[] pts = XmlHelper.readString(mask, "pts").split("#");
					PolygonDef poly = new PolygonDef();
					for(int j = 0; j < pts.length; ++j)
					{
						String[] pt = pts[j].split(",");
						float px = Float.parseFloat(pt[0]);
						float py = Float.parseFloat(pt[1]);
						poly.addVertex(new Vec2(px, py));
					}

					// A false return is only logged with the shape name; the polygon is still
					// adjusted and stored.
					if(!poly.ensureCorrectVertexDirection())
					{
						log.warn("Had to flip poly: " + eName);
					}

					// The polygon is normalized before it is stored, so the map holds only
					// adjusted geometry.
					poly.ensureVertexBounds(0.0f, 1.0f, 0.01f);
					poly.ensureNoZeroLengthEdges();
					shapes.put(maskID, new ShapeEntry(maskID, eName, poly));
				}
			}
		}
	}

	/**
	 * Creates one IControl resource per key element, each with an id and a list of virtual key
	 * codes.
	 */
	private static void readInputMap(Game game, Element root)
	{
		if(root == null)
		{
			return;
		}

		NodeList itemList = root.getChildNodes();
		Element e;
		ArrayList<Integer> vks;
		int id;
		// The fallback counter starts at 0 and advances only when an id fails to parse, so keys
		// without numeric ids get 0, 1, 2 and so on in order.
		int nextId = 0;
		for (int i = 0; i < itemList.getLength(); ++i)
		{
			if (itemList.item(i) instanceof Element
				&& (e = (Element)itemList.item(i)).getTagName().equals("key"))
			{
				vks = new ArrayList<>();
				int vk = XmlHelper.readInt(e, "vk");
				String name = XmlHelper.readString(e, "name");

				// Keys without a numeric ID get sequential ones
				try
				{
					id = Integer.parseInt(XmlHelper.readString(e, "id"));
				}
				catch(NumberFormatException ex)
				{
					id = nextId;
					nextId++;
				}

				try
				{
					// An entry that fails to parse jumps to the fallback, which appends the single
					// vk code; entries parsed before it stay in the list. An empty string splits
					// to one empty entry and so yields just vk.
					String[] list = XmlHelper.readString(e, "vks").split(",");
					for (String k : list)
					{
						vks.add(Integer.valueOf(k.trim()));
					}
				}
				catch(NumberFormatException ex)
				{
					vks.add(Integer.valueOf(vk));
				}

				game.addResource(new IControl(game, name, vks, id));
			}
		}
	}

	/**
	 * Copies each p element's name and value into the game's kit property map, keeping values as
	 * strings; a repeated name overwrites.
	 */
	private static void readProperties(Game game, Element root)
	{
		if(root == null)
		{
			return;
		}

		HashMap<String, Object> props = game.getKitProperties();
		NodeList itemList = root.getChildNodes();
		Element e;

		for(int i = 0; i < itemList.getLength(); ++i)
		{
			if(itemList.item(i) instanceof Element && (e = (Element)itemList.item(i)).getTagName().equals("p"))
			{
				String name = XmlHelper.readString(e, "name");
				String value = XmlHelper.readString(e, "value");
				props.put(name, value);
			}
		}
	}

	/**
	 * Fills the actor group map from group elements, keyed by id, so a repeated id replaces the
	 * earlier group.
	 */
	private static void readGroups(Game game, Element root)
	{
		if(root == null)
		{
			return;
		}

		HashMap<Integer, ActorGroup> groups = game.getActorGroups();
		NodeList itemList = root.getChildNodes();
		Element e;

		for(int i = 0; i < itemList.getLength(); ++i)
		{
			if(itemList.item(i) instanceof Element && (e = (Element)itemList.item(i)).getTagName().equals("group"))
			{
				int id = XmlHelper.readInt(e, "id");
				String name = XmlHelper.readString(e, "name");
				String desc = XmlHelper.readString(e, "desc");

				groups.put(id, new ActorGroup(id, name, desc));
			}
		}
	}

	/**
	 * Appends one CollisionGroup per cgroup element, holding the two group ids g1 and g2, in
	 * document order.
	 */
	private static void readCollisionGroups(Game game, Element root)
	{
		if(root == null)
		{
			return;
		}

		ArrayList<CollisionGroup> groups = game.getCollisionGroups();
		NodeList itemList = root.getChildNodes();
		Element e;

		for(int i = 0; i < itemList.getLength(); ++i)
		{
			if(itemList.item(i) instanceof Element && (e = (Element)itemList.item(i)).getTagName().equals("cgroup"))
			{
				int g1 = XmlHelper.readInt(e, "g1");
				int g2 = XmlHelper.readInt(e, "g2");

				groups.add(new CollisionGroup(g1, g2));
			}
		}
	}

	/**
	 * Reads each child as a GameAttribute whose type comes from its tag name and whose value is
	 * parsed for that type.
	 */
	private static void readGameAttributes(Game game, Element e)
	{
		if(e == null)
		{
			return;
		}

		HashMap<Integer, GameAttribute> map = game.getAttributes();
		// The value reader gets the game under the "GameContext" key; readVariable passes the same
		// context.
		Map<String, Object> context = Map.of("GameContext", game);

		NodeList itemList = e.getChildNodes();
		for(int i = 0; i < itemList.getLength(); ++i)
		{
			if(itemList.item(i) instanceof Element)
			{
				Element attribute = (Element)itemList.item(i);

				AttributeType type = game.getAttributeTypes().fromTag(attribute.getTagName());
				// The id is required: a missing or non-numeric id throws NumberFormatException,
				// while a bad cid falls back to -1.
				int ID = Integer.parseInt(attribute.getAttribute("id"));
				int categoryID = ParsingHelper.parseInt(attribute.getAttribute("cid"), -1);
				String name = attribute.getAttribute("name");
				Object v = AttributeValues.readValueFromXML(attribute, "value", type, context);

				map.put(ID, new GameAttribute(game, ID, categoryID, name, type, v));
			}
		}
	}

	/**
	 * Fills the attribute category map from cat elements, keyed by id.
	 */
	private static void readAttributeCategories(Game game, Element root)
	{
		if(root == null)
		{
			return;
		}

		HashMap<Integer, AttributeCategory> map = game.getAttributeCategories();
		NodeList itemList = root.getChildNodes();
		Element e;

		for(int i = 0; i < itemList.getLength(); ++i)
		{
			if(itemList.item(i) instanceof Element && (e = (Element)itemList.item(i)).getTagName().equals("cat"))
			{
				int ID = XmlHelper.readInt(e, "id");
				String name = XmlHelper.readString(e, "name");

				map.put(ID, new AttributeCategory(ID, name));
			}
		}
	}

	/**
	 * Builds the four store bundles from flat root attributes used by older files.
	 */
	private static void readLegacyBundles(Game game, Element root)
	{
		if(root == null)
		{
			return;
		}

		BundleInfo iosBundle = new BundleInfo();
		BundleInfo macBundle = new BundleInfo();
		BundleInfo androidBundle = new BundleInfo();
		WindowsStoreBundleInfo windowsBundle = new WindowsStoreBundleInfo();

		// Missing values take placeholder defaults such as a generic bundle id, version 1.0.0 and
		// name "My Game".
		String bundleID = XmlHelper.readString(root, "bundleID", "com.yourcompany.gamename");
		String macBundleID = XmlHelper.readString(root, "macBundleID", "com.yourcompany.gamename");
		String windowsBundleID = XmlHelper.readString(root, "windowsBundleID");
		String windowsAppName = XmlHelper.readString(root, "windowsAppName");

		String bundleVersion = XmlHelper.readString(root, "bundleVersion", "1.0.0");
		int internalVersion = XmlHelper.readInt(root, "internalVersion", 1);
		int internalVersionIOS = XmlHelper.readInt(root, "internalVersionIOS", 1);

		String appName = XmlHelper.readString(root, "appName", "My Game");
		String windowsAuthor = XmlHelper.readString(root, "windowsAuthor");

		Color metroColor = XmlHelper.readIntColor(root, "metroColor", Color.DARK_GRAY);

		// iOS, Mac and Android share appName and, apart from Mac, one bundle id; Windows reads its
		// own id and name.
		androidBundle.appName = macBundle.appName = iosBundle.appName = appName;
		windowsBundle.appName = windowsAppName;

		androidBundle.id = iosBundle.id = bundleID;
		macBundle.id = macBundleID;
		windowsBundle.id = windowsBundleID;

		macBundle.version = iosBundle.version = androidBundle.version = windowsBundle.version = bundleVersion;

		// Mac and iOS take internalVersionIOS, while Android takes internalVersion.
		macBundle.internalVersion = iosBundle.internalVersion = internalVersionIOS;
		androidBundle.internalVersion = internalVersion;

		windowsBundle.author = windowsAuthor;
		windowsBundle.metroColor = metroColor;

		game.bundles.put(AppStore.MAC_APP_STORE, macBundle);
		game.bundles.put(AppStore.APP_STORE, iosBundle);
		game.bundles.put(AppStore.GOOGLE_PLAY, androidBundle);
		game.bundles.put(AppStore.WINDOWS_STORE, windowsBundle);
	}

	/**
	 * Each child names its store, and that store parses its own bundle from the child; a repeated
	 * store overwrites the earlier one.
	 */
	private static void readBundles(Game game, Element e)
	{
		if(e == null)
		{
			return;
		}

		NodeList itemList = e.getChildNodes();

		for(int i = 0; i < itemList.getLength(); i++)
		{
			if(itemList.item(i) instanceof Element)
			{
				Element child = (Element) itemList.item(i);
				AppStore store = AppStore.fromName(XmlHelper.readString(child, "store"));

				game.bundles.put(store, store.readBundle(child));
			}
		}
	}

	/**
	 * Reads pack elements with ids unchanged and adds each as a resource.
	 */
	private static void readPacks(Game game, Element root)
	{
		if(root == null)
		{
			return;
		}

		NodeList itemList = root.getChildNodes();
		Element e;

		for(int i = 0; i < itemList.getLength(); ++i)
		{
			if(itemList.item(i) instanceof Element && (e = (Element)itemList.item(i)).getTagName().equals("pack"))
			{
				Pack p = readPack(game, e);
				game.addResource(p);
			}
		}
	}

	/**
	 * Fills the atlas map from atlas elements, keyed by id.
	 */
	private static void readAtlases(Game game, Element root)
	{
		if(root == null)
		{
			return;
		}

		HashMap<Integer, Atlas> atlases = game.getAtlases();
		NodeList itemList = root.getChildNodes();
		Element e;

		for(int i = 0; i < itemList.getLength(); ++i)
		{
			if(itemList.item(i) instanceof Element && (e = (Element)itemList.item(i)).getTagName().equals("atlas"))
			{
				String name = XmlHelper.readString(e, "name");
				String description = XmlHelper.readString(e, "desc");
				int atlasID = XmlHelper.readInt(e, "id");
				// The start attribute takes precedence, and allScenes is read only when start is
				// absent.
				boolean everyScene = e.hasAttribute("start")
					? XmlHelper.readBool(e, "start")
					: XmlHelper.readBool(e, "allScenes");
				boolean pvr = XmlHelper.readBool(e, "pvr");
				// A missing dirty flag counts as true.
				boolean dirty = XmlHelper.readBool(e, "dirty", true);
				int resize = XmlHelper.readInt(e, "resize", 0);
				int target = XmlHelper.readInt(e, "target", 0);

				atlases.put(atlasID, new Atlas(game, atlasID, name, description, everyScene, pvr, resize, target, dirty));
			}
		}
	}

	/**
	 * Builds each autotile format's table of corner sets indexed by flag value.
	 */
	private static void readAutotileFormats(Game game, Element root)
	{
		if(root == null)
		{
			return;
		}

		Map<Integer, AutotileFormat> autotileMap = game.getAutotileFormats();
		// getElementsByTagName searches all descendants, not just direct children, so nested
		// format elements are read too.
		NodeList formats = root.getElementsByTagName("format");

		for(int i = 0; i < formats.getLength(); ++i)
		{
			Element format = (Element)formats.item(i);
			String name = format.getAttribute("name");
			int ID = Integer.parseInt(format.getAttribute("id"));
			int across = Integer.parseInt(format.getAttribute("across"));
			int down = Integer.parseInt(format.getAttribute("down"));
			// Slots 0 to 255; any flag not listed stays null, and a flag outside this range throws
			// ArrayIndexOutOfBoundsException.
			AutotileFormat.Corners[] allCorners = new AutotileFormat.Corners[256];
			NodeList autotiles = format.getElementsByTagName("autotile");

			for(int j = 0; j < autotiles.getLength(); ++j)
			{
				Element autotile = (Element)autotiles.item(j);
				// corners holds four space-separated "x,y" points, read in order into one Corners
				// object.
				String[] cornerStrings = autotile.getAttribute("corners").split(" ");
				AutotileFormat.Corners corners = new AutotileFormat.Corners(
					readPoint(cornerStrings[0]),
					readPoint(cornerStrings[1]),
					readPoint(cornerStrings[2]),
					readPoint(cornerStrings[3]));

				// Flags are comma-separated values or inclusive ranges; for example "0-3,7" stores
				// the same Corners in slots 0, 1, 2, 3 and 7.
				for(String range : autotile.getAttribute("flag").split(","))
				{
					if(range.contains("-"))
					{
						int low = Integer.parseInt(range.split("-")[0]);
						int high = Integer.parseInt(range.split("-")[1]);

						for(int k = low; k <= high; ++k)
						{
							allCorners[k] = corners;
						}
					}
					else
					{
						allCorners[Integer.parseInt(range)] = corners;
					}
				}
			}

			autotileMap.put(ID, new AutotileFormat(name, ID, across, down, allCorners));
		}
	}

	/**
	 * Parses "x,y" into a Point; for example "3,4" gives (3, 4).
	 */
	private static Point readPoint(String s)
	{
		String[] parts = s.split(",");
		return new Point(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
	}

	/**
	 * Adds a SceneModel resource for each child of scenes.xml, with id, name and description only.
	 */
	private static void readScenes(Task task, Game game)
	{
		Document doc;
		try
		{
			doc = FileHelper.readXMLFromFile(game.getFile("scenes", "scenes.xml"));
		}
		catch(IOException ex)
		{
			log.error(ex.getMessage(), ex);
			// If the file cannot be read, the error is logged and the scenes document is rebuilt,
			// so loading carries on.
			doc = ScenesWriter.rebuildScenes(task, game);
		}

		Element root = doc.getDocumentElement();

		NodeList itemList = root.getChildNodes();
		Element e;
		for(int i = 0; i < itemList.getLength(); ++i)
		{
			if(itemList.item(i) instanceof Element && (e = (Element)itemList.item(i)) != null)
			{
				int sceneID = XmlHelper.readInt(e, "id");
				String name = XmlHelper.readString(e, "name");
				String desc = XmlHelper.readString(e, "desc");

				SceneModel model = new SceneModel(game, sceneID,  name, desc);

				game.addResource(model);
			}
		}
	}

	/**
	 * Fills the library map from library elements, keyed by id, which defaults to -1.
	 */
	private static void readLibraries(Game game, Element root)
	{
		if(root == null)
		{
			return;
		}

		HashMap<Integer,PlatformLibrary> libraries = game.getLibraries();
		NodeList itemList = root.getChildNodes();
		Element e;

		for(int i = 0; i < itemList.getLength(); ++i)
		{
			if(itemList.item(i) instanceof Element && (e = (Element)itemList.item(i)).getTagName().equals("library"))
			{
				int id = XmlHelper.readInt(e, "id", -1);
				String name = XmlHelper.readString(e, "name");
				String fileName = XmlHelper.readString(e, "fileName");
				String type = XmlHelper.readString(e, "type");
				String imports = XmlHelper.readString(e, "imports");

				libraries.put(id, new PlatformLibrary(id, name, null, fileName, type, imports));
			}
		}
	}

	/**
	 * Loads snippets first, then the resources in data.xml, then attributes, then resolves
	 * non-snippet resources before snippets, and finally marks the game as resolved.
	 */
	public static void loadResources(Game game, GameFileData data)
	{
		loadSnippets(game, data);

		try
		{
			// An IOException here is logged and the rest still runs, so attributes load and
			// resolution happens even without data.xml.
			Document doc = FileHelper.readXMLFromFile(game.getLocation("resources", "data.xml"));
			Element root = doc.getDocumentElement();
			NodeList itemList = root.getChildNodes();

			Element e;
			Resource r;

			for(int i = 0; i < itemList.getLength(); ++i)
			{
				if(itemList.item(i) instanceof Element && (e = (Element)itemList.item(i)) != null)
				{
					int elementID = Integer.parseInt(e.getAttribute("id"));
					String elementName = e.getAttribute("name");
					String type = e.getTagName();

					r = IOHelper.read(game, elementID, type, elementName, e);
					// IOHelper.read returns null for an element it cannot build; that element is
					// logged and skipped.
					if(r != null)
					{
						game.addResource(r);
					}
					else
					{
						log.warn("Couldn't initialize: " + elementName);
					}
				}
			}
		}
		catch(IOException e)
		{
			log.error(e.getMessage(), e);
		}

		game.loadAttributes();

		// Resolve other resources that may have depended on each other
		for(EditableResource r : game.getResourcesOfArbitraryType(EditableResource.class))
		{
			// Snippets are excluded here and resolved in the next loop, after every other resource
			// has resolved.
			if(!(r instanceof Snippet))
			{
				r.resolve();
			}
		}

		// And then resolve snippets
		for(Snippet s : game.getResources(Snippet.class))
		{
			s.resolve();
		}

		// Set only after both resolve passes have finished.
		game.resourcesResolved = true;
	}

	/**
	 * Turns each child of the snippets list into a Snippet with ids unchanged, loads its source
	 * and adds it as a resource.
	 */
	private static void loadSnippets(Game game, GameFileData data)
	{
		Element e;
		NodeList itemList = data.snippetsFile.getChildNodes();

		// For each snippet, read in its source code
		for(int i = 0; i < itemList.getLength(); ++i)
		{
			if(itemList.item(i) instanceof Element && (e = (Element)itemList.item(i)) != null)
			{
				Snippet currSnippet = loadSnippet(game, e, null);
				// Source is attached before the snippet is added, so it enters the game with its
				// code already set.
				currSnippet.setSource(SnippetsWriter.loadSource(currSnippet), true);
				game.addResource(currSnippet);
			}
		}

	}

	/**
	 * Builds a Snippet from its list element; with a mapping, the snippet id and any parent id are
	 * renumbered.
	 */
	public static Snippet loadSnippet(Game game, Element e, BucketMap<Map<Integer, Integer>> idMap)
	{
		int elementID = XmlHelper.readInt(e, "id");
		String elementName = XmlHelper.readString(e, "name");
		String classname = XmlHelper.readString(e, "class");
		int drawOrder = XmlHelper.readInt(e, "drawOrder");
		String description = XmlHelper.readString(e, "description");
		String type = XmlHelper.readString(e, "type");

		SnippetType snippetType;
		// The type is uppercased with the English locale, so "actor" matches ACTOR; an unknown
		// type leaves the snippet type null.
		switch(type.toUpperCase(Locale.ENGLISH))
		{
			case "ACTOR":
				snippetType = SWSnippetType.ACTOR;
				break;
			case "SCENE":
				snippetType = SWSnippetType.SCENE;
				break;
			case "ARBITRARY":
				snippetType = SWSnippetType.ARBITRARY;
				break;
			default:
				snippetType = null;
		}
		SnippetType stype = snippetType;

		String packageName = XmlHelper.readString(e, "package");
		boolean designMode = false;
		boolean arbitraryMode = false;
		boolean attachedEvent = false;
		// The category defaults to -2; only values of 0 or more are turned into a folder below.
		int elementCategory = XmlHelper.readInt(e, "category", -2);

		designMode = XmlHelper.readBool(e, "design");
		arbitraryMode = XmlHelper.readBool(e, "arbitrary");
		attachedEvent = XmlHelper.readBool(e, "attachedevent");

		ResourceType parentResourceType = null;
		int parentResourceId = -1;

		if(attachedEvent)
		{
			if(stype == SWSnippetType.SCENE)
			{
				parentResourceType = SWResourceTypes.scene;
				// The parent id is the text after the first underscore of the name; for example
				// "x_12" gives 12, and a name without an underscore throws
				// ArrayIndexOutOfBoundsException.
				parentResourceId = Integer.parseInt(elementName.split("_")[1]);
			}

			else if(stype == SWSnippetType.ACTOR)
			{
				parentResourceType = SWResourceTypes.actortype;
				parentResourceId = Integer.parseInt(elementName.split("_")[1]);
			}
		}

		boolean shared = XmlHelper.readBool(e, "shared");
		int onlineID = XmlHelper.readInt(e, "oid", -1);

		// A trailing dot is trimmed, so "scripts." becomes "scripts", and a qualified class such
		// as "scripts.Walk" keeps only "Walk".
		if(packageName.endsWith("."))
		{
			packageName = StringUtils.substringBeforeLast(packageName, ".");
		}

		if(classname.contains("."))
		{
			classname = StringUtils.substringAfterLast(classname, ".");
		}

		// Design-mode snippets with no package are placed in "scripts".
		if(designMode && packageName.equals(""))
		{
			packageName = "scripts";
		}

		if(idMap != null)
		{
			elementID = IOHelper.remap(elementID, idMap, SWResourceTypes.snippet.getIdBucket());
			// The parent id is remapped only when one was found; an attached arbitrary snippet
			// keeps -1 and a null parent type.
			if(parentResourceId != -1)
			{
				parentResourceId = IOHelper.remap(parentResourceId, idMap, parentResourceType.getIdBucket());
			}
		}

		Snippet currSnippet = new Snippet(
			game,
			elementID,
			elementName,
			classname,
			elementCategory,
			description,
			shared,
			onlineID,
			drawOrder,
			stype,
			attachedEvent,
			parentResourceType,
			parentResourceId,
			designMode,
			arbitraryMode,
			packageName);

		// A category of 0 or more is turned into a folder that lists the snippet's id and becomes
		// its parent folder.
		if(elementCategory >= 0)
		{
			Folder f = GameCompat.convertCategoryToFolder(game, elementCategory);
			f.getChildren().add(elementID);
			currSnippet.setParentFolder(f);
		}

		NodeList fieldList = e.getChildNodes();
		Element field;
		for(int j = 0; j < fieldList.getLength(); ++j)
		{
			if(fieldList.item(j) instanceof Element && (field = (Element) fieldList.item(j)) != null)
			{
				String tag = field.getTagName();

				// Snippet child elements are skipped; blocks go to handleBlocks with the same
				// mapping, and events become BehaviorEvents keyed by id.
				if(tag.equals(SNIPPET_SNIPPETS_KEY))
				{
					continue;
				}

				if(tag.equals(SNIPPET_BLOCKS_KEY))
				{
					currSnippet.handleBlocks(field, idMap);
				}

				else if(tag.equals(SNIPPET_EVENTS_KEY))
				{
					NodeList flist = field.getChildNodes();
					Element f;
					for(int k = 0; k < flist.getLength(); ++k)
					{
						if(flist.item(k) instanceof Element && (f = (Element) flist.item(k)) != null)
						{
							int ID = XmlHelper.readInt(f, "id");
							int order = XmlHelper.readInt(f, "order");
							String internalName = XmlHelper.readString(f, "name");
							String displayName = XmlHelper.readString(f, "displayName");
							// repeats and enabled default to true when absent.
							boolean repeats = XmlHelper.readBool(f, "repeats", true);
							boolean enabled = XmlHelper.readBool(f, "enabled", true);

							currSnippet.getEvents().put(ID, new BehaviorEvent(ID, displayName, internalName, repeats, order, enabled));
						}
					}
				}

				// Any other element is read as a variable
				else
				{
					// Every other child tag is parsed as a variable and stored by its id, so a
					// repeated id replaces the earlier variable.
					Variable var = readVariable(game, field);
					currSnippet.getVariables().put(var.getID(), var);
				}
			}
		}

		return currSnippet;
	}

	/**
	 * Renumbers a snippet element in the XML itself: its id, the parent ids embedded in
	 * attached-event attributes, design-mode class names, and the block ids under blocks.
	 */
	public static void remapSnippetIds(Element e, BucketMap<Map<Integer, Integer>> idMap)
	{
		// The old id is read before remapAttr rewrites it, because the design-mode branch searches
		// the class attributes for the old value.
		int oldId = Integer.parseInt(e.getAttribute("id"));

		IOHelper.remapAttr(e, "id", idMap, SWResourceTypes.snippet.getIdBucket());

		if(XmlHelper.readBool(e, "attachedevent"))
		{
			// Get the ID portion from the generated name
			String elementName = XmlHelper.readString(e, "name");
			String type = XmlHelper.readString(e, "type");
			// Only lowercase "actor" and "scene" match here, unlike loadSnippet, which uppercases
			// the type first.
			if(type.equals("actor") || type.equals("scene"))
			{
				// Taken from the name as in loadSnippet; for example "x_12" gives 12, which is
				// then replaced in each listed attribute.
				int oldParentResourceId = Integer.parseInt(elementName.split("_")[1]);
				ResourceBucket oldIdBucket = type.equals("actor")
					? SWResourceTypes.actortype.getIdBucket()
					: SWResourceTypes.scene.getIdBucket();

				// Every attribute that carries the parent id is rewritten with the bucket that
				// matches the type.
				IOHelper.remapInAttr(e, "name", oldParentResourceId, idMap, oldIdBucket);
				IOHelper.remapInAttr(e, "class", oldParentResourceId, idMap, oldIdBucket);
				IOHelper.remapInAttr(e, "classname", oldParentResourceId, idMap, oldIdBucket);
				if(type.equals("actor"))
				{
					IOHelper.remapInAttr(e, "actorid", oldParentResourceId, idMap, oldIdBucket);
				}
				else
				{
					IOHelper.remapInAttr(e, "sceneid", oldParentResourceId, idMap, oldIdBucket);
				}
			}
		}
		else if(e.getAttribute("design").equals("true"))
		{
			// Design-mode class names carry the snippet's own id, so they are remapped with the
			// snippet bucket.
			IOHelper.remapInAttr(e, "class", oldId, idMap, SWResourceTypes.snippet.getIdBucket());
			IOHelper.remapInAttr(e, "classname", oldId, idMap, SWResourceTypes.snippet.getIdBucket());
		}
		// Runs for every snippet, whichever branch above was taken; each direct block child has
		// its blockID renumbered.
		if(XmlHelper.child(e, "blocks") instanceof Element blocks)
		{
			for(Element block : XmlHelper.children(blocks))
			{
				IOHelper.remapAttr(block, "blockID", idMap, SWResourceTypes.customblock.getIdBucket());
			}
		}
	}

	/**
	 * Builds a Variable from one field element whose tag name selects its attribute type.
	 */
	public static Variable readVariable(Game game, Element field)
	{
		AttributeType attributeType = game.getAttributeTypes().fromTag(field.getTagName());

		int ID = XmlHelper.readInt(field, "id");
		String fieldName = XmlHelper.readString(field, "name");
		String fullName = XmlHelper.readString(field, "fullname");
		String desc = XmlHelper.readString(field, "desc");
		String dropdown = XmlHelper.readString(field, "dropdown");
		// The default is parsed only for types that hold a value; otherwise the value is null.
		Object value = attributeType.holdsValue()
			? AttributeValues.readValueFromXML(field, "default", attributeType, Map.of("GameContext", game))
			: null;
		boolean isHidden = XmlHelper.readBool(field, "hidden");
		int order = XmlHelper.readInt(field, "order", 0);

		return new Variable(ID, order, fieldName, fullName, desc, attributeType, value, isHidden, dropdown);
	}
}
