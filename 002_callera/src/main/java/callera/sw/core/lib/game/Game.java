/*
 * Holds the whole editor-side state of one game project: settings, actor and collision groups,
 * collision shapes, atlases, store bundles and the resource list, plus the engine extension and
 * the block and event registries built from it. The constructor wires up the extension managers
 * and, when the project is new, seeds the default groups, shapes, atlases and controls.
 * finishLoading must run once the data is in place, to attach listeners, cache images and run
 * extension hooks. Deleting a resource from the list triggers handleDeleteResource, which clears
 * references and queues file removal as stubs that removeDeletedResources runs later. Duplication
 * goes through duplicate, which copies the files of each kind; nested enums and ScaleSettings
 * describe asset scales, scale modes, orientation and app type.
 */
package callera.sw.core.lib.game;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.log4j.Logger;
import org.jbox2d.collision.PolygonDef;
import org.jbox2d.common.Vec2;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.app.center.PagePluginProvider;
import callera.app.center.ResourceActionProvider;
import callera.app.doc.IWorkspace;
import callera.core.CoreConfig;
import callera.core.SWC;
import callera.core.api.ShortVersion;
import callera.core.api.Version;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.api.struct.NotifierHashMap;
import callera.core.api.struct.NotifierMap;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.ext.ExtensionDependencyManager;
import callera.core.ext.addon.AddonManager;
import callera.core.ext.engine.CompositeEngineExtensionManager;
import callera.core.ext.engine.DeclaredEngineExtensionManager;
import callera.core.ext.engine.EngineExtension;
import callera.core.ext.engine.EngineExtensionManager;
import callera.core.ext.engine.ExtensionInstanceManager;
import callera.core.ext.registry.AddonPointObjectRegistry;
import callera.core.io.FileHelper;
import callera.core.io.XmlWriter;
import callera.core.issues.Issues;
import callera.core.lib.IProject;
import callera.core.lib.Named;
import callera.core.lib.ProjectManager;
import callera.core.lib.Reference;
import callera.core.lib.ResourceList;
import callera.core.lib.ResourceType;
import callera.core.lib.ResourceTypes;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.attribute.AttributeTypes;
import callera.core.lib.code.customblock.CustomBlock;
import callera.core.lib.code.design.Definition;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.SnippetInstance;
import callera.core.lib.code.snippet.Variable;
import callera.core.lib.io.GameImageWriter;
import callera.core.lib.resource.EditableResource;
import callera.core.lib.resource.Folder;
import callera.core.lib.resource.Resource;
import callera.core.lib.resource.ResourceBucket;
import callera.core.loc.ExtensionLanguagePack;
import callera.core.loc.LanguagePack;
import callera.core.util.CollectionHelper;
import callera.core.util.Environment;
import callera.core.util.gfx.ImageUtil;
import callera.sw.app.center.plugins.SWPagePlugins;
import callera.sw.app.center.plugins.SWResourceActions;
import callera.sw.app.editors.game.atlas.AtlasSceneMap;
import callera.sw.app.editors.snippet.designer.EventTree;
import callera.sw.app.editors.snippet.designer.EventsAddon;
import callera.sw.app.editors.snippet.designer.SnippetRemappingHelper;
import callera.sw.app.editors.snippet.designer.palette.tree.BlockListRegister;
import callera.sw.app.editors.snippet.designer.palette.tree.PaletteAddon;
import callera.sw.app.editors.snippet.designer.palette.tree.PaletteNode;
import callera.sw.app.ext.SWExtensionInstance;
import callera.sw.core.ext.CoreEngineExtensionManager;
import callera.sw.core.ext.WorkspaceEngineExtensionManager;
import callera.sw.core.lib.actorgroup.ActorGroup;
import callera.sw.core.lib.actortype.IActorType;
import callera.sw.core.lib.animation.EditableAnimation;
import callera.sw.core.lib.atlas.Atlas;
import callera.sw.core.lib.atlas.AtlasResource;
import callera.sw.core.lib.attribute.SWAttributeTypes;
import callera.sw.core.lib.background.EditableBackground;
import callera.sw.core.lib.bundle.AppStore;
import callera.sw.core.lib.bundle.BundleInfo;
import callera.sw.core.lib.bundle.WindowsStoreBundleInfo;
import callera.sw.core.lib.font.EditableFont;
import callera.sw.core.lib.game.compat.GameCompat;
import callera.sw.core.lib.game.compat.PlatformLibrary;
import callera.sw.core.lib.input.IControl;
import callera.sw.core.lib.resource.SWResourceBuckets;
import callera.sw.core.lib.resource.SWResourceTypes;
import callera.sw.core.lib.scene.SceneModel;
import callera.sw.core.lib.scene.SceneTileCombiner;
import callera.sw.core.lib.shapes.ShapeEntry;
import callera.sw.core.lib.snippet.SWSnippetType;
import callera.sw.core.lib.snippet.SnippetsWriter;
import callera.sw.core.lib.snippet.designer.Definitions;
import callera.sw.core.lib.sound.ISoundClip;
import callera.sw.core.lib.sprite.EditableSprite;
import callera.sw.core.lib.tileset.AutotileFormat;
import callera.sw.core.lib.tileset.EditableTile;
import callera.sw.core.lib.tileset.EditableTileset;
import callera.sw.core.platform.android.AndroidVersions;
import callera.sw.core.platform.haxe.Haxe;
import callera.sw.core.platform.haxe.HaxelibManager;
import callera.sw.core.platform.hxcpp.HXCPP;
import callera.sw.core.platform.ios.IOSLaunchStoryboardTemplateGenerator;
import callera.sw.core.platform.openfl.Lime;
import callera.sw.core.platform.openfl.OpenFL;
import callera.sw.core.tasks.SaveGameTask;

/**
 * Besides its own fields, a Game works as a registry of submodules keyed by class (see
 * registerModule and module), and it registers itself and its image writer there during
 * construction.
 */
public final class Game implements IProject
{
	private static final Logger log = Logger.getLogger(Game.class);
	private static final LanguagePack lang = LanguagePack.get();

	/**
	 * Casts whatever project is active, so it throws ClassCastException when that project is not a
	 * Game and returns null when no project is active.
	 */
	public @Deprecated static Game getActiveGame()
	{
		return (Game) ProjectManager.getActiveProject();
	}

	/**
	 * Format stamped on every new Game as its formatVersion; loaded projects have it replaced
	 * through setFormatVersion, and checkCollisionGroupIndices compares against it.
	 */
	public static final Version GAME_FORMAT = new Version(4, 1, 0);

	// Smaller things
	
	private int ID;
	/**
	 * Changing the name through setName also moves the project folder, so this field and the
	 * location in files stay in step.
	 */
	private String name;
	private String description;
	private Version formatVersion;
	/**
	 * Starts at -1 and, like onlineID, only changes through its setter.
	 */
	private int gameID;
	private int onlineID;
	private boolean isKit;
	
	/**
	 * Project folder layout; every file path in this class, from scene data to resource images, is
	 * resolved through it.
	 */
	public final GameLocations files;
	/**
	 * One instance per class key: registerModule throws when a key is already present, and module
	 * casts the stored value to the requested type without checking it.
	 */
	private final Map<Class<?>, Object> submodules;

	/**
	 * Attribute categories keyed by ID; a new project starts with only the default category.
	 */
	private final HashMap<Integer, AttributeCategory> attributeCategories;
	/**
	 * Game attributes keyed by their own ID, so adding one with an existing ID replaces the older
	 * entry.
	 */
	private final HashMap<Integer, GameAttribute> attributes;
	/**
	 * Pairs of actor group IDs; the five built-in groups are always present, which is what lets
	 * the default pairs refer to them.
	 */
	private final ArrayList<CollisionGroup> cgroups;
	/**
	 * Actor groups keyed by ID, always seeded with the five built-in groups whether the project is
	 * new or loaded.
	 */
	private final HashMap<Integer, ActorGroup> groups;
	/**
	 * Central resource list; deletions and additions on it reach handleCreateResource and
	 * handleDeleteResource once finishLoading has attached its listener.
	 */
	private ResourceList masterPack;
	public boolean resourcesResolved;
	private final HashMap<Integer, PlatformLibrary> libraries;
	private final HashMap<String, Object> gameKitProps;
	/**
	 * Collision shapes keyed by ID; the map notifies listeners, and the listener added in
	 * finishLoading disposes the tile combination table whenever it changes.
	 */
	private final NotifierHashMap<Integer, ShapeEntry> shapes;
	/**
	 * Autotile formats keyed by ID; getAutotileFormat returns null for an unknown ID.
	 */
	private final HashMap<Integer, AutotileFormat> autotileFormats;
	private final Issues issues;

	/**
	 * The engine extension with key "com.callera"; the palette and events trees and the language
	 * strings are all read from its folder.
	 */
	private final EngineExtension engine;
	
	//Game properties
	private int width;
	private int height;
	public int physicsMode;
	public String haxeExtras;
	public String openflExtras;
	private String author;

	/**
	 * Property name fired through pcs when setDefaultScene changes the default scene.
	 */
	public static final String DEFAULT_SCENE = "DEFAULT_SCENE";
	/**
	 * Scene ID used as the default; it is set to 0 when the last scene is deleted.
	 */
	private int defaultScene;

	
	//Mobile export-related
	
	public Color backgroundColor;
	public Color barColor;
	public Color barBackgroundColor;
	public Color borderColor;
	public int borderThickness;

	public int barWidth;
	public int barHeight;	
	public int barLocation;
	public int barOffsetX;
	public int barOffsetY;
	
	public int barOffsetXPhone;
	public int barOffsetYPhone;
	public float barScalePhone;
	public int barOffsetXTablet;
	public int barOffsetYTablet;
	public float barScaleTablet;
	
	public String lockURL;
	public String authorURL;
	public int splashStyle;

	/**
	 * Per-target sets of enabled asset scales; new projects enable only X1 in each of them.
	 */
	public ScaleSettings projectScales;
	public ScaleSettings webScales;
	public ScaleSettings desktopScales;
	public ScaleSettings iOSScales;
	public ScaleSettings androidScales;

	public Scale webScale;
	public Scale desktopScale;
	public Scale defaultProjectScale;

	public ScaleMode scaleModeWeb;
	public ScaleMode scaleModeDesktop;
	public ScaleMode scaleModeIOS;
	public ScaleMode scaleModeAndroid;

	public boolean startInFullScreenWeb;
	public boolean startInFullScreenDesktop;
	public boolean forceHiResAssets;
	/**
	 * Bundle info per app store; for a new project every AppStore gets one, with the Windows store
	 * getting the WindowsStoreBundleInfo subtype that getWindowsBundle casts to.
	 */
	public final HashMap<AppStore, BundleInfo> bundles;
	
	public Orientation orientation;
	public int defaultFramerate;
	public int accelFramerate;
	public AppType appType;

	//iOS launch screen
	public ScaleMode iosLaunchScreenScaleMode;
	public Color iosLaunchScreenBackground;
	
	//Build-related
	
	public Version iosRootSDK;
	public Version iosTargetSDK;
	public AndroidVersions.AndroidVersion androidMinVersion;
	public AndroidVersions.AndroidVersion androidTargetVersion;
	public boolean disableBackButton;
	public boolean autoRotate;
	public boolean multitouch;
	
	//Atlases
	
	public final HashMap<Integer, Atlas> atlases;
	public boolean atlasBindingDefault;
	public boolean bindAllAtlasesDefault;
	/**
	 * Writes and caches project images such as icons, joystick graphics and splash screens, and is
	 * registered as a module under its own class.
	 */
	private GameImageWriter gameImageWriter;
	/**
	 * Built lazily by getAtlasSceneMap; isAtlasSceneMapLoaded reports whether that has happened
	 * yet.
	 */
	private AtlasSceneMap atlasSceneMap;
	public final SceneTileCombiner sceneTileCombiner;
	
	//Web-related - embed, etc.
	
	public Map<String, String> oldApiKeys;
	public Map<String, String> oldData;
	
	public String swfLoc;
	public int swfX;
	public int swfY;	
	public int swfWidth;
	public int swfHeight;
	public String preloaderClass;
	
	//Desktop / app distribution settings
	
	public String cwsName;
	public String cwsDesc;
	public String cwsVersion;
	public String cwsIcon16;
	public String cwsIcon128;
	
	//Mobile distribution settings

	public String p12;
	public String p12Password;
	public String mobileProvisionStore;
	public String mobileProvisionAdHoc;
	public String iosTeamID;
	
	public String androidCert;
	public String androidPassword;
	public String androidAlias;

	//Extensions and block registries
	private final ExtensionDependencyManager extensionDependencyManager;
	/**
	 * Per-project extension instances, created from the composite engine extension manager with
	 * SWExtensionInstance as the factory.
	 */
	private final ExtensionInstanceManager<SWExtensionInstance> extensions;
	private final AddonManager addonManager;
	private final BlockListRegister blockListRegister;
	private final AttributeTypes attributeTypes;
	private final AddonPointObjectRegistry<EventTree.EventsNode, EventsAddon> eventListingRegister;
	private final AddonPointObjectRegistry<PaletteNode, PaletteAddon> paletteListingRegister;
	private final Definitions definitions;
	private final PaletteNode calleraBehaviorPalette;
	private final EventTree.EventsNode calleraBehaviorEvents;

	//Haxe Environment stuff
	private HaxelibManager haxelibManager;

	//Haxe compilation-related
	public boolean antialias;
	public boolean pixelsnap;
	public boolean telemetry;
	public boolean hxcppDebugger;
	public boolean hxcppDebugLink;
	public boolean disposeImages;
	public boolean drawToLayers;
    
    /**
     * Builds a brand-new project through the name constructor, which passes isNew as true and so
     * seeds all defaults, then overwrites the basic settings. Kit projects additionally get zero
     * gravity on both axes in their kit properties.
     */
    public static Game createNew(
    	Task task,
        String gameName,
        String gameDescription,
        int width,
        int height,
        boolean isKit
    ) {
    	Game game = new Game(task, gameName);
        game.name = gameName;
        game.description = gameDescription;
        game.width = width;
        game.height = height;
        game.isKit = isKit;
        if(isKit)
        {
        	game.gameKitProps.put("phys.gravx", 0);
        	game.gameKitProps.put("phys.gravy", 0);
        }
        
		game.defaultProjectScale = Scale.X1;

		return game;
    }
    
	/**
	 * Resolves the game folder from the name and treats the project as new, so all default content
	 * is created.
	 */
	public Game(Task task, String gameName) {
		this(task, GameLocations.fromGamePath(Locations.getGameLocation(gameName)), true);
	}
    
	/**
	 * The main constructor: plain fields first, then modules, extension managers, the engine,
	 * registries and finally the default content. When isNew is false, only the built-in groups
	 * and the resource list are created here; all other content is expected to come from the
	 * loader before finishLoading runs.
	 */
	public Game(Task task, GameLocations files, boolean isNew) {
		this.ID = -1;
		this.name = "";
		this.description = "";
		this.formatVersion = GAME_FORMAT;
		this.gameID = -1;
		this.onlineID = -1;
		this.isKit = false;
		this.submodules = new HashMap<>();
		this.attributeCategories = new HashMap<>();
		this.attributes = new HashMap<>();
		this.cgroups = new ArrayList<>();
		this.groups = new HashMap<>();
		this.libraries = new HashMap<>();
		this.gameKitProps = new HashMap<>();
		this.shapes = new NotifierHashMap<>();
		this.autotileFormats = new HashMap<>();
		this.issues = new Issues(this);
		this.width = 640;
		this.height = 480;
		this.physicsMode = 0;
		this.haxeExtras = "";
		this.openflExtras = "";
		this.author = "";
		this.defaultScene = 0;
		this.backgroundColor = new Color(0x121212);
		this.barColor = new Color(0x888888);
		this.barBackgroundColor = new Color(0x444444);
		this.borderColor = new Color(0x444444);
		this.borderThickness = 2;
		this.barWidth = 120;
		this.barHeight = 8;
		this.barLocation = 0;
		this.barOffsetX = 0;
		this.barOffsetY = 0;
		this.barOffsetXPhone = 0;
		this.barOffsetYPhone = 0;
		this.barScalePhone = 1.0f;
		this.barOffsetXTablet = 0;
		this.barOffsetYTablet = 0;
		this.barScaleTablet = 2.0f;
		this.lockURL = "";
		this.authorURL = "";
		this.splashStyle = 0;
		this.projectScales = new ScaleSettings();
		this.webScales = new ScaleSettings();
		this.desktopScales = new ScaleSettings();
		this.iOSScales = new ScaleSettings();
		this.androidScales = new ScaleSettings();
		this.webScale = Scale.X1;
		this.desktopScale = Scale.X1;
		this.defaultProjectScale = Scale.X1;
		this.scaleModeWeb = ScaleMode.NO_SCALING;
		this.scaleModeDesktop = ScaleMode.NO_SCALING;
		this.scaleModeIOS = ScaleMode.NO_SCALING;
		this.scaleModeAndroid = ScaleMode.NO_SCALING;
		this.startInFullScreenWeb = false;
		this.startInFullScreenDesktop = false;
		this.forceHiResAssets = true;
		this.bundles = new HashMap<>();
		this.orientation = Orientation.PORTRAIT;
		this.defaultFramerate = 60;
		this.accelFramerate = 0;
		this.appType = AppType.UNIVERSAL;
		this.iosLaunchScreenScaleMode = ScaleMode.NO_SCALING;
		this.iosLaunchScreenBackground = Color.BLACK;
		this.iosRootSDK = new ShortVersion("0.0");
		this.iosTargetSDK = new ShortVersion("0.0");
		this.androidMinVersion = AndroidVersions.AndroidVersion.fromAPI(21);
		this.androidTargetVersion = AndroidVersions.AndroidVersion.fromAPI(35);
		this.disableBackButton = false;
		this.autoRotate = false;
		this.multitouch = true;
		this.atlases = new HashMap<>();
		this.atlasBindingDefault = false;
		this.bindAllAtlasesDefault = false;
		this.oldApiKeys = new HashMap<>();
		this.oldData = new HashMap<>();
		this.swfLoc = "";
		this.swfX = 0;
		this.swfY = 0;
		this.swfWidth = 0;
		this.swfHeight = 0;
		this.preloaderClass = "com.callera.loader.CalleraPreloader";
		this.cwsName = "Name";
		this.cwsDesc = "Description";
		this.cwsVersion = "1.0";
		this.cwsIcon16 = "";
		this.cwsIcon128 = "";
		this.p12 = "";
		this.p12Password = "";
		this.mobileProvisionStore = "";
		this.mobileProvisionAdHoc = "";
		this.iosTeamID = "";
		this.androidCert = "";
		this.androidPassword = "";
		this.androidAlias = "";
		this.antialias = true;
		this.pixelsnap = false;
		this.telemetry = false;
		this.hxcppDebugger = false;
		this.hxcppDebugLink = false;
		this.disposeImages = false;
		this.drawToLayers = false;
		// Pending deferred deletions; filled by handleDeleteResource and emptied by
		// removeDeletedResources and unload.
		this.toDelete = new HashSet<>();

		// Registers the game under its own class so module(Game.class) returns it; a second
		// registration under the same class would throw IllegalStateException.
		this.registerModule(Game.class, this);
		// The folder layout is assigned before GameImageWriter is created, as that writer is given
		// this game.
		this.files = files;
		this.gameImageWriter = new GameImageWriter(this);
		// pcs is created here, before any call that can reach setDefaultScene and fire a change.
		pcs = new PropertyChangeSupport(this);
		this.registerModule(GameImageWriter.class, gameImageWriter);

		// Engine extension
		this.extensionDependencyManager = new ExtensionDependencyManager(SWC.get(ExtensionDependencyManager.class));
		// The core and workspace extension managers are shared instances from SWC and are loaded
		// for each game that is built.
		CoreEngineExtensionManager coreEngineExtensionManager = SWC.get(CoreEngineExtensionManager.class);
		coreEngineExtensionManager.load(task);
		WorkspaceEngineExtensionManager workspaceEngineExtensionManager = SWC.get(WorkspaceEngineExtensionManager.class);
		workspaceEngineExtensionManager.load(task);
		// The local and declared managers are per project, read from the game's engine-extensions
		// folder and its .cache/declared-engine-extensions folder.
		EngineExtensionManager localEngineExtensionManager = new EngineExtensionManager(files.getFile("engine-extensions"));
		localEngineExtensionManager.reload(task);
		DeclaredEngineExtensionManager declaredEngineExtensionManager = new DeclaredEngineExtensionManager(files.getFile(".cache", "declared-engine-extensions"));
		declaredEngineExtensionManager.reload(task);

		// All four managers are merged into one composite, and only that composite is bound to the
		// dependency manager and used to find the engine.
		EngineExtensionManager engineExtensionManager = CompositeEngineExtensionManager.createAndLoad(task,
			declaredEngineExtensionManager,
			localEngineExtensionManager,
			coreEngineExtensionManager,
			workspaceEngineExtensionManager
		);
		engineExtensionManager.bindDependencyManager(task, extensionDependencyManager);
		// The engine must resolve here. The language pack load below and both XML loaders
		// dereference it without a null check, so a missing "com.callera" extension fails with a
		// NullPointerException.
		this.engine = engineExtensionManager.getExtensions().get("com.callera");
		// Adds the engine's language strings from its lang folder into the shared LanguagePack
		// under the engine's prefix.
		ExtensionLanguagePack.loadIntoLanguagePack(
			new File(engine.getPath(), "lang"),
            engine.getLangPrefix(),
            LanguagePack.get()
		);
		this.addonManager = new AddonManager();
		
		// Extension instances are created through SWExtensionInstance::new, using both the
		// composite manager and this project's dependency manager.
		this.extensions = new ExtensionInstanceManager<>(this, engineExtensionManager, extensionDependencyManager, SWExtensionInstance::new);
		// The block list register is created before the palette and events trees are read, and
		// both reads depend on engine having been set above.
		this.blockListRegister = new BlockListRegister(this);
		this.calleraBehaviorPalette = loadCalleraBehaviorPalette();
		this.calleraBehaviorEvents  = loadCalleraBehaviorEvents();

		// Init attribute registry with some basic types.
		this.attributeTypes = new SWAttributeTypes(this);
		SWAttributeTypes.initialize(this.attributeTypes);

		// Each registry gets a supplier for fresh root nodes bound to this game, and then receives
		// the core behavior tree read from the engine.
		this.eventListingRegister = new AddonPointObjectRegistry<>(this.addonManager, () -> new EventTree.EventsNode(this));
		this.paletteListingRegister = new AddonPointObjectRegistry<>(this.addonManager, () -> new PaletteNode(this));
		this.eventListingRegister.registerItem(calleraBehaviorEvents);
		this.paletteListingRegister.registerItem(calleraBehaviorPalette);

		this.definitions = new Definitions(this);
		this.registerModule(PagePluginProvider.class, new SWPagePlugins());
		this.registerModule(ResourceActionProvider.class, new SWResourceActions());
		// Load up extension instances
		this.extensions.setExtensions(task, Map.of());
		// Created last among the modules because it takes this game as it is at this point.
		this.sceneTileCombiner = new SceneTileCombiner(this);

		// The defaults below apply only to new projects; loaded ones get their bundles, scales,
		// atlases and categories from their saved data.
		if(isNew)
		{
			for(AppStore store : AppStore.values())
			{
				// Every app store gets a bundle, with the Windows store using the subtype that
				// getWindowsBundle later casts to.
				bundles.put(store, store == AppStore.WINDOWS_STORE ? new WindowsStoreBundleInfo() : new BundleInfo());
			}
			
			projectScales.setScale(Scale.X1, true);

			webScales.setScale(Scale.X1, true);
			desktopScales.setScale(Scale.X1, true);
			
			iOSScales.setScale(Scale.X1, true);
			androidScales.setScale(Scale.X1, true);

			// The array index becomes the atlas ID, giving IDs 0, 1, 2 and 3 for "Main Atlas"
			// through "Atlas 4".
			for(int i=0;i<DEFAULT_ATLASES.length;++i)
			{
				int atlasID = i;
				String atlasName = DEFAULT_ATLASES[i];
				atlases.put(atlasID, new Atlas(this, atlasID, atlasName, "", true, false, 0, 0, true));
			}
		
			this.ID = -1;
			attributeCategories.put(AttributeCategory.DEFAULT_CATEGORY.getID(), AttributeCategory.DEFAULT_CATEGORY);
		}

		// The five built-in groups are added for new and loaded projects alike, so they are
		// present before checkCollisionGroupIndices validates the pairs.
		groups.put(ActorGroup.REGION_GROUP.getID(), ActorGroup.REGION_GROUP);
		groups.put(ActorGroup.PLAYER_GROUP.getID(), ActorGroup.PLAYER_GROUP);
		groups.put(ActorGroup.TILE_GROUP.getID(), ActorGroup.TILE_GROUP);
		groups.put(ActorGroup.DOODADS_GROUP.getID(), ActorGroup.DOODADS_GROUP);
		groups.put(ActorGroup.ACTOR_GROUP.getID(), ActorGroup.ACTOR_GROUP);
		
		if(isNew)
		{
			// Default collision pairs: player with tile, actor with tile and actor with actor.
			cgroups.add(new CollisionGroup(ActorGroup.PLAYER_GROUP.getID(), ActorGroup.TILE_GROUP.getID()));
			cgroups.add(new CollisionGroup(ActorGroup.ACTOR_GROUP.getID(), ActorGroup.TILE_GROUP.getID()));			
			cgroups.add(new CollisionGroup(ActorGroup.ACTOR_GROUP.getID(), ActorGroup.ACTOR_GROUP.getID()));
			
			// The shapes below are polygons on a unit tile, with coordinates from 0 to 1 and
			// halves at .5.
			PolygonDef square = new PolygonDef();
			square.addVertex(new Vec2(0, 0));
			square.addVertex(new Vec2(0, 1));
			square.addVertex(new Vec2(1, 1));
			square.addVertex(new Vec2(1, 0));
			
			PolygonDef rectU = new PolygonDef();
			rectU.addVertex(new Vec2(0, 0));
			rectU.addVertex(new Vec2(0, .5f));
			rectU.addVertex(new Vec2(1, .5f));
			rectU.addVertex(new Vec2(1, 0));
			
			PolygonDef rectD = new PolygonDef();
			rectD.addVertex(new Vec2(0, .5f));
			rectD.addVertex(new Vec2(0, 1));
			rectD.addVertex(new Vec2(1, 1));
			rectD.addVertex(new Vec2(1, .5f));
			
			PolygonDef rectR = new PolygonDef();
			rectR.addVertex(new Vec2(.5f, 0));
			rectR.addVertex(new Vec2(.5f, 1));
			rectR.addVertex(new Vec2(1,  1));
			rectR.addVertex(new Vec2(1,  0));
			
			PolygonDef rectL = new PolygonDef();
			rectL.addVertex(new Vec2(0, 0));
			rectL.addVertex(new Vec2(0,  1));
			rectL.addVertex(new Vec2(.5f,  1));
			rectL.addVertex(new Vec2(.5f,  0));
			
			PolygonDef tri45L = new PolygonDef();
			tri45L.addVertex(new Vec2(1, 0));
			tri45L.addVertex(new Vec2(0, 1));
			tri45L.addVertex(new Vec2(1, 1));
			
			PolygonDef tri45R = new PolygonDef();
			tri45R.addVertex(new Vec2(0, 0));
			tri45R.addVertex(new Vec2(0, 1));
			tri45R.addVertex(new Vec2(1, 1));
			
			PolygonDef tri45LI = new PolygonDef();
			tri45LI.addVertex(new Vec2(0, 0));
			tri45LI.addVertex(new Vec2(0, 1));
			tri45LI.addVertex(new Vec2(1, 0));
			
			PolygonDef tri45RI = new PolygonDef();
			tri45RI.addVertex(new Vec2(0, 0));
			tri45RI.addVertex(new Vec2(1, 1));
			tri45RI.addVertex(new Vec2(1, 0));
			
			PolygonDef tri30L = new PolygonDef();
			tri30L.addVertex(new Vec2(0, .5f));
			tri30L.addVertex(new Vec2(0, 1));
			tri30L.addVertex(new Vec2(1, 1));
			
			PolygonDef tri30R = new PolygonDef();
			tri30R.addVertex(new Vec2(0, 1));
			tri30R.addVertex(new Vec2(1, 1));
			tri30R.addVertex(new Vec2(1, .5f));
			
			PolygonDef tri302L = new PolygonDef();
			tri302L.addVertex(new Vec2(0, 0));
			tri302L.addVertex(new Vec2(0, 1));
			tri302L.addVertex(new Vec2(1, 1));
			tri302L.addVertex(new Vec2(1, .5f));
	
			PolygonDef tri302R = new PolygonDef();
			tri302R.addVertex(new Vec2(0, .5f));
			tri302R.addVertex(new Vec2(0, 1));
			tri302R.addVertex(new Vec2(1, 1));
			tri302R.addVertex(new Vec2(1, 0));
			
			PolygonDef tri30LI = new PolygonDef();
			tri30LI.addVertex(new Vec2(0, 0));
			tri30LI.addVertex(new Vec2(0, .5f));
			tri30LI.addVertex(new Vec2(1, 0));
			
			PolygonDef tri30RI = new PolygonDef();
			tri30RI.addVertex(new Vec2(0, 0));
			tri30RI.addVertex(new Vec2(1, .5f));
			tri30RI.addVertex(new Vec2(1, 0));
	
			PolygonDef tri302LI = new PolygonDef();
			tri302LI.addVertex(new Vec2(0, 0));
			tri302LI.addVertex(new Vec2(0, 1));
			tri302LI.addVertex(new Vec2(1, .5f));
			tri302LI.addVertex(new Vec2(1, 0));

			PolygonDef tri302RI = new PolygonDef();
			tri302RI.addVertex(new Vec2(0, 0));
			tri302RI.addVertex(new Vec2(0, .5f));
			tri302RI.addVertex(new Vec2(1, 1));
			tri302RI.addVertex(new Vec2(1, 0));
			
			PolygonDef tri60L = new PolygonDef();
			tri60L.addVertex(new Vec2(0, 0));
			tri60L.addVertex(new Vec2(0, 1));
			tri60L.addVertex(new Vec2(.5f, 1));
			
			PolygonDef tri60R = new PolygonDef();
			tri60R.addVertex(new Vec2(.5f, 1));
			tri60R.addVertex(new Vec2(1, 1));
			tri60R.addVertex(new Vec2(1, 0));
			
			PolygonDef tri602L = new PolygonDef();
			tri602L.addVertex(new Vec2(0, 0));
			tri602L.addVertex(new Vec2(0, 1));
			tri602L.addVertex(new Vec2(1, 1));
			tri602L.addVertex(new Vec2(.5f, 0));
	
			PolygonDef tri602R = new PolygonDef();
			tri602R.addVertex(new Vec2(.5f, 0));
			tri602R.addVertex(new Vec2(0, 1));
			tri602R.addVertex(new Vec2(1, 1));
			tri602R.addVertex(new Vec2(1, 0));
			
			PolygonDef tri60LI = new PolygonDef();
			tri60LI.addVertex(new Vec2(0, 0));
			tri60LI.addVertex(new Vec2(0, 1));
			tri60LI.addVertex(new Vec2(.5f, 0));
			
			PolygonDef tri60RI = new PolygonDef();
			tri60RI.addVertex(new Vec2(.5f, 0));
			tri60RI.addVertex(new Vec2(1, 1));
			tri60RI.addVertex(new Vec2(1, 0));
	
			PolygonDef tri602LI = new PolygonDef();
			tri602LI.addVertex(new Vec2(0, 0));
			tri602LI.addVertex(new Vec2(0, 1));
			tri602LI.addVertex(new Vec2(.5f, 1));
			tri602LI.addVertex(new Vec2(1, 0));
	
			PolygonDef tri602RI = new PolygonDef();
			tri602RI.addVertex(new Vec2(0, 0));
			tri602RI.addVertex(new Vec2(.5f, 1));
			tri602RI.addVertex(new Vec2(1, 1));
			tri602RI.addVertex(new Vec2(1, 0));

			// IDs are handed out in sequence, so the 25 entries below get IDs 0 through 24 in the
			// order of the lines, and getNextShapeID continues from there.
			int shapeID = 0;
	
			shapes.put(shapeID, new ShapeEntry(shapeID, "Square",        square));shapeID++;
			shapes.put(shapeID, new ShapeEntry(shapeID, "Rect Up",       rectU)); shapeID++;
			shapes.put(shapeID, new ShapeEntry(shapeID, "Rect Down",     rectD)); shapeID++;
			shapes.put(shapeID, new ShapeEntry(shapeID, "Rect Left",     rectL)); shapeID++;
			shapes.put(shapeID, new ShapeEntry(shapeID, "Rect Right",    rectR)); shapeID++;
			shapes.put(shapeID, new ShapeEntry(shapeID, "Tri 45R",       tri45R)); shapeID++;
			shapes.put(shapeID, new ShapeEntry(shapeID, "Tri 45L",       tri45L)); shapeID++;
			shapes.put(shapeID, new ShapeEntry(shapeID, "Tri 45R Inv",   tri45LI)); shapeID++;
			shapes.put(shapeID, new ShapeEntry(shapeID, "Tri 45L Inv",   tri45RI)); shapeID++;
			shapes.put(shapeID, new ShapeEntry(shapeID, "Tri 30R",       tri30R)); shapeID++;
			shapes.put(shapeID, new ShapeEntry(shapeID, "Tri 30L",       tri30L)); shapeID++;
			shapes.put(shapeID, new ShapeEntry(shapeID, "Tri 30-2R",     tri302R)); shapeID++;
			shapes.put(shapeID, new ShapeEntry(shapeID, "Tri 30-2L",     tri302L)); shapeID++;
			shapes.put(shapeID, new ShapeEntry(shapeID, "Tri 30R Inv",   tri30RI)); shapeID++;
			shapes.put(shapeID, new ShapeEntry(shapeID, "Tri 30L Inv",   tri30LI)); shapeID++;
			shapes.put(shapeID, new ShapeEntry(shapeID, "Tri 30-2R Inv",  tri302RI)); shapeID++;
			shapes.put(shapeID, new ShapeEntry(shapeID, "Tri 30-2L Inv",  tri302LI)); shapeID++;
			shapes.put(shapeID, new ShapeEntry(shapeID, "Tri 60R",        tri60R)); shapeID++;
			shapes.put(shapeID, new ShapeEntry(shapeID, "Tri 60L",        tri60L)); shapeID++;
			shapes.put(shapeID, new ShapeEntry(shapeID, "Tri 60-2R",      tri602R)); shapeID++;
			shapes.put(shapeID, new ShapeEntry(shapeID, "Tri 60-2L",      tri602L)); shapeID++;
			shapes.put(shapeID, new ShapeEntry(shapeID, "Tri 60R Inv",    tri60RI)); shapeID++;
			shapes.put(shapeID, new ShapeEntry(shapeID, "Tri 60L Inv",    tri60LI)); shapeID++;
			shapes.put(shapeID, new ShapeEntry(shapeID, "Tri 60-2R Inv",  tri602RI)); shapeID++;
			shapes.put(shapeID, new ShapeEntry(shapeID, "Tri 60-2L Inv",  tri602LI)); shapeID++;
		}

		// The resource list is built with two arrays of buckets, the first with the ID buckets and
		// the second with the name buckets.
		masterPack = ResourceList.createList(
			new ResourceBucket[]{
				SWResourceBuckets.RESOURCE_IDS,
				SWResourceBuckets.SCENE_IDS,
				SWResourceBuckets.SNIPPET_IDS,
				SWResourceBuckets.CONTROL_IDS
			},
			new ResourceBucket[]{
				SWResourceBuckets.RESOURCE_NAMES,
				SWResourceBuckets.CONTROL_NAMES
			}
		);
		// The list reports its problems into this game's Issues.
		masterPack.setIssues(issues);
		
		if(isNew)
		{
        	// New projects start with seven controls, each given a name, a key code and an index
        	// from 0 to 6 in the order of the lines.
        	addResource(new IControl(this, "up",	   		38, 0));
        	addResource(new IControl(this, "down",        	40, 1));
        	addResource(new IControl(this, "left",    		37, 2));
        	addResource(new IControl(this, "right",  		39, 3));
        	addResource(new IControl(this, "action1",  		90, 4));
        	addResource(new IControl(this, "action2",  		88, 5));
        	addResource(new IControl(this, "enter",   		10, 6));
		}
	}
	
	/**
	 * Finish loading this project.
	 */
	public void finishLoading(Task task) {
		// The shape listener is added only now, so filling the shape map during loading neither
		// clears the tile combination table nor sets shapesOrTilesetsDirty.
		this.shapes.addListener(this::shapesUpdated);
		this.checkCollisionGroupIndices();

		// Caches the master icon from the resource folder only when it is not yet cached.
		gameImageWriter.cacheResourceIfMissing("res/mobile/icon.png", "master-icon");
		
		String[] joystickNames = new String[]{"inner-joystick", "outer-joystick"};
		// For each joystick graphic the @4x image is cached if missing; if any enabled scale lacks
		// its file in the project, cacheImage is called once with the @4x image and the scale loop
		// stops.
		for(String name : joystickNames)
		{
			gameImageWriter.cacheDataIfMissing("data/joystick/" + name + "@4x.png", name + "@4x");
			for(Scale scale : projectScales.getEnabledScales())
			{
				if(!files.getFile(name + scale.getSuffix() + ".png").exists())
				{
					gameImageWriter.cacheImage(gameImageWriter.getImage(name + "@4x"), name + "@4x", true);
					break;
				}
			}
		}

		// Runs the splash screen conversion on every load; it does nothing for a device whose
		// storyboard image file already exists.
		updateSplashScreenToStoryboard();

		// Run extension hooks to add additional data to the game
		this.extensions.getLoadedEnabledExtensions().values().forEach(ext -> {
			ext.loadAdditionalGameData(this);
		});
		GameCompat.transferDataToExtensions(task, this);

		// React to resources being added to or removed from the project
		masterPack.addResourceListener(evt -> {
			if(evt.type() == ResourceList.EventType.VALUE_ADDED) {
				this.handleCreateResource(evt.value());
			} else if(evt.type() == ResourceList.EventType.VALUE_REMOVED) {
				this.handleDeleteResource(evt.value());
			}
		});
		// Block providers for attributes, game attributes and custom extensions are registered
		// once the extensions and their data are in place.
		blockListRegister.registerAttributeProviders();
		blockListRegister.registerGameAttributeProviders();
		blockListRegister.registerCustomExtensionProviders();
	}

	@Override
	public GameLocations getFiles() {
		return this.files;
	}

	@Override
	public TaskDefinition getSaveTask(Set<EditableResource> toSave) {
		return new SaveGameTask(toSave, this);
	}

	/**
	 * Reads palette.xml from the engine folder into a new node; on IOException the error is logged
	 * and an empty node is returned.
	 */
	private PaletteNode loadCalleraBehaviorPalette() {
		PaletteNode pn = new PaletteNode(this);
		try
		(InputStream is = Files.newInputStream(engine.getPath().toPath().resolve("palette.xml")))
		{
			Document doc = FileHelper.readXMLFromStream(is);
			Element root = doc.getDocumentElement();
			pn.readFromXML(root, engine);
		} catch(IOException e) {
			log.error(e.getMessage(), e);
		}
		return pn;
	}

	/**
	 * Reads events.xml from the engine folder; if reading fails, el stays null and that null value
	 * is what reaches readFromXML.
	 */
	private EventTree.EventsNode loadCalleraBehaviorEvents() {
		EventTree.EventsNode e = new EventTree.EventsNode(this);
		Element el = null;
		try
		(InputStream is = Files.newInputStream(this.engine.getPath().toPath().resolve("events.xml")))
		{
			Document doc = FileHelper.readXMLFromStream(is);
			el = doc.getDocumentElement();
		} catch(IOException ex) {
			log.error(ex.getMessage(), ex);
		}
		e.readFromXML(el, engine);
		return e;

	}
	
	/*
	 * Releases everything this game holds on to.
	 */
	@Override
	public void unload() {
		// Tears down registries and extension state, detaches the shape listener added in
		// finishLoading, drops the tile combination table, unloads the resource list, and discards
		// any deletions still pending without running them.
		this.addonManager.clearExtensionPoints();
		this.blockListRegister.unregisterAllProviders();
		this.definitions.unload();
		this.attributeTypes.dispose();
		this.extensions.dispose();
		this.shapes.removeListener(this::shapesUpdated);
		this.sceneTileCombiner.disposeCombinationTable();
		this.masterPack.unload();
		this.toDelete.clear();
	}

	/**
	 * Removes attached event snippets whose resource no longer exists.
	 */
	public void orphanedEventCheck() {
		// Iterates over an array copy, because removeResource changes the snippet collection while
		// the loop is running.
		for(Snippet s : getResources(Snippet.class).toArray(new Snippet[0])) {
			if(s.isAttachedEvent() && s.getAttachedResource() == null) {
				log.warn(s.getAttachedResourceType().getLabel() + " no longer exists. Removing related events: " + s.getAttachedResourceId());
				this.removeResource(s);
			}
		}
	}

	/**
	 *	Converts the previously-used splash screen images into the new storyboard
	 * 	based ones, or generates defaults when none exist.
	 */
	public void updateSplashScreenToStoryboard() {
		// iPhone Splash
		{
		
			// Each device is handled only when its storyboard image file is missing. Sources are
			// tried in order: the largest old splash image, then the education image, then an
			// image generated from the template.
			File iphoneSplash = files.getFile("iphone-splash-sb.png");
			if(!iphoneSplash.exists())
			{
				File iosSplashOld1 = files.getFile("ios-splash.png");
				File iosSplashOld2 = files.getFile("ios-splash6p.png");
				File iosSplashOld3 = files.getFile("ios-splashx.png");
				
				//If any of these files exist, we should use the largest of the files.
				//If none exist, we should create a new, default file
				if(iosSplashOld1.exists() || iosSplashOld2.exists() || iosSplashOld3.exists())
				{
					// A file wins only if it is strictly larger in both width and height than the
					// best so far: a 750x1334 file beats a 640x960 one, but a file that is wider
					// and not taller does not.
					File largestSplash = null;
					Dimension largestDimension = new Dimension(0, 0);
					
					//Compare each until we find the largest
					for(File f : new File[] { iosSplashOld1, iosSplashOld2, iosSplashOld3 })
					{
						Dimension d = ImageUtil.readPNGImageSize(f);
						if(d.getWidth() > largestDimension.getWidth() &&
						   d.getHeight() > largestDimension.getHeight())
						{
							largestDimension = d;
							largestSplash = f;
						}
					}

					try {
						BufferedImage img = ImageUtil.readRasterImage(largestSplash);
						// Landscape games have portrait-shaped old splashes rotated before
						// caching.
						img = fixOrientation(orientation, img);
						gameImageWriter.cacheImage(img, "iphone-splash-sb", true);
					} catch(IOException e)
					{
						log.error(e.getMessage(), e);
					}
				}
				else
				{
					try {
						if(CoreConfig.EDUCATION_MODE.get())
						{
							// In education mode the image for the current orientation is tried
							// first, then the generic one.
							File eduFile = LocationProvider.DefaultLocations.getFile(Locations.INSTALL_FOLDER, "data", "edu", "media", "iphone-splash-" + orientation.code + ".png");
							if(!eduFile.exists())
							{
								eduFile = LocationProvider.DefaultLocations.getFile(Locations.INSTALL_FOLDER, "data", "edu", "media", "iphone-splash.png");
							}
							if(eduFile.exists()) {
								BufferedImage img = ImageUtil.readRasterImage(eduFile);
								gameImageWriter.cacheImage(img, "iphone-splash-sb", true);
							}
						}

						// Caching the education image above makes the entry dirty, so the
						// generated template is used only when no education image was cached.
						if(!gameImageWriter.isDirty("iphone-splash-sb"))
						{
							BufferedImage img = IOSLaunchStoryboardTemplateGenerator.generate(orientation, AppType.PHONE_ONLY, iosLaunchScreenScaleMode);
							gameImageWriter.cacheImage(img, "iphone-splash-sb", true);
						}
					} catch(IOException ex) {
						log.error(ex.getMessage(), ex);
					}
				}
			}
		}
		
		// iPad Splash
		{
			// The iPad follows the same steps, except that there is only one old image and the
			// template is generated for tablets.
			File ipadSplash = files.getFile("ipad-splash-sb.png");
			if(!ipadSplash.exists())
			{
				File ipadSplashOld = files.getFile("ipad-splash.png");
				if(ipadSplashOld.exists())
				{
					try {
						BufferedImage img = ImageUtil.readRasterImage(ipadSplashOld);
						img = fixOrientation(orientation, img);
						gameImageWriter.cacheImage(img, "ipad-splash-sb", true);
					} catch(IOException e)
					{
						log.error(e.getMessage(), e);
					}
				}
				else
				{
					try {
						if(CoreConfig.EDUCATION_MODE.get())
						{
							File eduFile = LocationProvider.DefaultLocations.getFile(Locations.INSTALL_FOLDER, "data", "edu", "media", "ipad-splash-" + orientation.code + ".png");
							if(!eduFile.exists())
							{
								eduFile = LocationProvider.DefaultLocations.getFile(Locations.INSTALL_FOLDER, "data", "edu", "media", "ipad-splash.png");
							}
							if(eduFile.exists()) {
								BufferedImage img = ImageUtil.readRasterImage(eduFile);
								gameImageWriter.cacheImage(img, "ipad-splash-sb", true);
							}
						}

						if(!gameImageWriter.isDirty("ipad-splash-sb"))
						{
							BufferedImage img = IOSLaunchStoryboardTemplateGenerator.generate(orientation, AppType.TABLET_ONLY, iosLaunchScreenScaleMode);
							gameImageWriter.cacheImage(img, "ipad-splash-sb", true);
						}
					} catch(IOException ex) {
						log.error(ex.getMessage(), ex);
					}
				}
			}
		}
	}

	//Rotates portrait images for landscape games
	private BufferedImage fixOrientation(Orientation orientation, BufferedImage img)
	{
		// Rotates only when the game is landscape and the image is taller than wide: a 768x1024
		// image becomes 1024x768, while square or already wide images come back unchanged.
		if(orientation == Orientation.LANDSCAPE && img.getHeight() > img.getWidth())
		{
			return ImageUtil.rotateCW90(img);
		}
		
		return img;
	}
	
	private void checkCollisionGroupIndices() {
		// Valid group IDs run from 0 to just below the value CollectionHelper.nextID gives for the
		// groups map with a start of 1.
		int maxID = CollectionHelper.nextID(groups, 1);
		List<CollisionGroup> toRemove = new ArrayList<>();

		// Projects saved with a format older than 3.1.0 get the player-tile and actor-tile pairs
		// added if they are missing, before the range check.
		if(formatVersion.compareTo(new Version(3, 1, 0)) < 0) {
			CollectionHelper.addIfMissing(cgroups,
				new CollisionGroup(
					ActorGroup.PLAYER_GROUP.getID(),
					ActorGroup.TILE_GROUP.getID()
				)
			);
			CollectionHelper.addIfMissing(cgroups,
				new CollisionGroup(
					ActorGroup.ACTOR_GROUP.getID(),
					ActorGroup.TILE_GROUP.getID()
				)
			);
		}
			
		for(CollisionGroup cg : cgroups)
		{
			int g1 = cg.getGroup1();
			int g2 = cg.getGroup2();
			
			// Any pair with a group ID that is negative or not below maxID is logged and dropped.
			if(g1 < 0 || g1 >= maxID || g2 < 0 || g2 >= maxID)
			{
				log.error("Collision group index out of bounds: " + g1 + " and " + g2 + ".");
				toRemove.add(cg);
			}
		}
		
		// Removals happen after the loop, so the list is not changed while it is being iterated.
		for(CollisionGroup cg : toRemove)
		{
			cgroups.remove(cg);
		}
	}
	
	public void loadAttributes()
	{
		// The getter and setter block lists are put into changing mode around the loop, so the
		// blocks for every attribute are added as one batch, and each attribute gets both a getter
		// and a setter block.
		definitions.getVariableGetGameBlocks().beginChanging();
		definitions.getVariableSetGameBlocks().beginChanging();

		for(GameAttribute a : attributes.values())
		{
			callera.sw.core.lib.snippet.designer.Definitions.createGameVarGetter(a);
			callera.sw.core.lib.snippet.designer.Definitions.createGameVarSetter(a);
		}
		
		definitions.getVariableGetGameBlocks().finishChanging();
		definitions.getVariableSetGameBlocks().finishChanging();
	}
	
	public ResourceList getResources() {
		return this.masterPack;
	}

	/**
	 * Whether a new resource of the type may take the name: none of its kind has it yet (case
	 * ignored).
	 */
	public boolean canAddResourceWithName(ResourceType type, String name) {
		// The unique-name helper returns the requested name unchanged only when it is free, so any
		// other result means the name is taken.
		return masterPack.getUniqueName(type, name, ResourceList.UniqueNamePhrasing.NEW).equals(name);
	}

	/**
	 * Ignores resources that are not editable.
	 */
	private void handleCreateResource(Resource resource) {
		if(!(resource instanceof EditableResource)) {
			return;
		}

		// The check runs after the scene joins the list, so a size of 1 means this is the only
		// scene and it becomes the default.
		if(resource instanceof SceneModel scene && this.getResources(SceneModel.class).size() == 1) {
			log.debug("Marking as default scene: " + scene.getID());
			this.setDefaultScene(scene.getID());
		}
	}

	/**
	 * Runs for each editable resource removed from the list: it fixes up defaults and references
	 * right away and queues the file removal as a ResourceStub.
	 */
	private void handleDeleteResource(Resource resource) {
		if(!(resource instanceof EditableResource)) {
			return;
		}

		// Deleting an atlas member updates the memory use of its atlas and marks the atlas dirty,
		// if the atlas still exists.
		if(resource instanceof AtlasResource ar)
		{
			Atlas a = this.getAtlases().get(ar.getAtlasID());
			if(a != null) {
				a.memoryUsageUpdated();
				a.markAsDirty();
			}
		}		

		if(resource instanceof SceneModel scene)
		{
			if(scene.getID() == getDefaultScene())
			{
				// When the default scene goes away, the first scene in the backward-sorted list of
				// remaining scenes takes over, or 0 when none remain.
				List<SceneModel> remainingScenes = CollectionHelper.sortBackward(getResources(SceneModel.class));
				if(!remainingScenes.isEmpty())
				{
					this.setDefaultScene(remainingScenes.get(0).getID());
				}
				else
				{
					this.setDefaultScene(0);
				}
			}
			
			// The scene's png preview is deleted at once, unlike the queued file removal below.
			FileHelper.delete(files.getFile("scenes", scene.getID() + ".png"));

			//Remove scene event snippet
			Snippet eventSnippet = this.getResource(Snippet.class, scene.getEventSnippetID());
			if(eventSnippet != null)
			{
				log.info("Removing... " + eventSnippet);
				this.removeResource(eventSnippet);
			}

			log.info("End Removing scene-specific snippets from " + scene);
		}
		else if(resource instanceof Snippet snippet && snippet.isDesignMode()) {
			// Design-mode snippets take their issues, custom blocks and definitions out of the
			// project.
			snippet.disposeIssues();
			Snippet.unloadCustomBlocksFromProject(this, snippet);
			Snippet.unloadDefinitionsFromProject(this, snippet);
		}
		
		if(resource instanceof IActorType act)
		{
			// Deleting an actor type also removes its sprite and its event snippet, each through a
			// nested call to removeResource.
			EditableSprite sprite = this.getResource(EditableSprite.class, act.getSpriteID());
			if(sprite != null)
			{
				this.removeResource(sprite);
			}
			
			//Remove actor type event snippet
			Snippet eventSnippet = this.getResource(Snippet.class, act.getEventSnippetID());
			if(eventSnippet != null)
			{
				this.removeResource(eventSnippet);
			}
		}

		// Any snippet variable whose type holds a resource reference of the deleted resource's
		// kind, and whose value points at the deleted ID, is reset to its type's initialization
		// value.
		for(Snippet snip : this.getResources(Snippet.class))
		{
			for(int ID : snip.getVariables().keySet())
			{
				Variable var = snip.getVariables().get(ID);
				AttributeType atype = var.getType();
					
				if(!atype.holdsValue())
				{
					continue;
				}
					
				ResourceType rtype = atype.getResourceType();
					
				if(rtype != null && rtype.getResourceClass().isAssignableFrom(resource.getClass()))
				{
					if(((Reference) var.getValue()).asInt() == resource.getID())
					{
						var.setValue(atype.value().getInitializationValue());								
					}
				}
			}
		}

		// Scenes and actor types that are not open in the workspace are told about the deletion
		// here.
		Set<EditableResource> openResources = SWC.get(IWorkspace.class).getAllOpenedResources();
		for(SceneModel sceneModel : this.getResources(SceneModel.class))
		{
			if(!openResources.contains(sceneModel))
			{
				sceneModel.resourceDeleted(resource);
			}
		}
		for(IActorType actorType : this.getResources(IActorType.class))
		{
			if(!openResources.contains(actorType))
			{
				actorType.resourceDeleted(resource);
			}
		}
		
		int resourceID = resource.getID();
		Object[] args;
		Runnable r;
		if(resource instanceof EditableSprite s)
		{
			int numAnimations = s.getAnimations().size();
			args = new Object[] { numAnimations };
			r = () -> {
				String loc = files.getLocation("resources") + File.separator;

				for(int i = 0; i < numAnimations; i++)
				{
					String picLoc =
						loc +
						resourceID +
						"-";
					
					picLoc += i;
					
					picLoc += ".png";

					FileHelper.delete(new File(picLoc));

					for(Scale scale : Scale.values())
					{
						FileHelper.delete(new File(loc + resourceID + "-" + i + scale.getSuffix() + ".png"));
					}
				}
			};
			
			for(IActorType type : this.getResources(IActorType.class))
			{
				// Actor types whose sprite is the deleted one, and those with no sprite at all,
				// are left with a null sprite.
				if(type.getSprite() == null || type.getSprite().getID() == s.getID())
				{
					type.setSprite(null);
				}
			}
		} else if(resource instanceof EditableBackground b) {
			// Backgrounds use the same file naming as sprites, with one file per animation frame
			// and scale.
			int numAnimations = b.getAnimation().getNumFrames();
			args = new Object[] { numAnimations };
			r = () -> {
				String loc = files.getLocation("resources") + File.separator;

				for(int i = 0; i < numAnimations; i++)
				{
					String picLoc =
						loc +
						resourceID +
						"-";
					
					picLoc += i;
										
					picLoc += ".png";

					FileHelper.delete(new File(picLoc));

					for(Scale scale : Scale.values())
					{
						FileHelper.delete(new File(loc + resourceID + "-" + i + scale.getSuffix() + ".png"));
					}
				}					
			};
		} else if(resource instanceof ISoundClip s) {
			// Sounds are stored as an mp3 and an ogg file named after the resource ID, and both
			// are removed.
			args = new Object[0];
			r = () -> {
				FileHelper.delete(files.getFile("resources", resourceID + ".mp3"));
				FileHelper.delete(files.getFile("resources", resourceID + ".ogg"));
			};
		} else if(resource instanceof EditableTileset t) {
			// Deleting a tileset removes no files here; it only sets shapesOrTilesetsDirty.
			shapesOrTilesetsDirty = true;
			args = new Object[0];
			r = () -> {};
		} else {
			args = new Object[0];
			r = () -> {};
		}

		// Every deletion gets a new stub; because the Runnable and the args array differ each
		// time, the record's equality never merges two stubs.
		this.toDelete.add(new ResourceStub(
			resource.getID(),
			resource.getClass(),
			r,
			args
		));
	}

	public void removeDeletedResources() {
		// Stubs run in the set's iteration order, which is not tied to the order of deletion, and
		// the set is cleared afterwards so each action runs once.
		for(ResourceStub stub : this.toDelete) {
			stub.performDelete();
		}
		this.toDelete.clear();
	}

	/**
	 * Duplicates a resource and moves the copy into the given folder.
	 *
	 * @return The resource copy.
	 * @see #duplicate(EditableResource, int)
	 */
	public EditableResource duplicate(EditableResource original, Folder intoFolder)
	{
		// An attach ID of -1 marks a copy that is not bound to a new owner.
		EditableResource copy = this.duplicate(original, -1);
		this.moveResource(copy, intoFolder);
		return copy;
	}

	private EditableResource duplicate(EditableResource original, int attachID) {
		// The copy gets a fresh ID in its resource type and a unique name built with the DUPLICATE
		// phrasing before the type-specific handling, which needs the new ID for its file names.
		EditableResource copy = original.copy();

		int ID = this.getNextResourceID(copy.getResourceType());
		copy.setID(ID);

		String copyName = this.getUniqueResourceName(
			copy.getResourceType(),
			original.getName(),
			ResourceList.UniqueNamePhrasing.DUPLICATE
		);
		copy.setName(copyName);

		// Snippet, scene and actor type are exclusive branches, while the tileset, background,
		// sound and font checks are separate, so a copy matching several of those gets each
		// handler.
		if(copy instanceof Snippet copiedSnippet) {
			this.handleCopySnippet((Snippet) original, copiedSnippet, attachID);
		} else if(copy instanceof SceneModel copiedScene) {
			this.handleCopyScene((SceneModel) original, copiedScene);
		} else if(copy instanceof IActorType copyActor) {
			this.handleCopyActorType((IActorType) original, copyActor);
		}

		if(copy instanceof EditableTileset copyTileset) {
			this.handleCopyTileset((EditableTileset) original, copyTileset);
		}
		if(copy instanceof EditableBackground copyBackground) {
			this.handleCopyBackground((EditableBackground) original, copyBackground);
		}
		if(copy instanceof ISoundClip copySound) {
			this.handleCopySound((ISoundClip) original, copySound);
		}
		if(copy instanceof EditableFont copyFont) {
			this.handleCopyFont((EditableFont) original, copyFont);
		}
		
		// The copy joins the resource list only after its files and child resources are in place.
		this.addResource(copy);

		return copy;
	}

	private void handleCopySnippet(Snippet original, Snippet copy, int attachID) {
		int ID = copy.getID();
		// Attached event snippets are renamed after their new owner: with an attachID of 9, an
		// actor event becomes ActorEvents_9. Arbitrary snippets keep their package and append the
		// new ID, so class Foo copied as ID 57 becomes Foo_57; any other snippet becomes
		// Design_57_57.
		if(copy.isAttachedEvent() && copy.getAttachedResourceType() == SWResourceTypes.actortype) {
			copy.setPackageName("scripts");
			copy.setClassName("ActorEvents_" + attachID);
			copy.setName("ActorEvents_" + attachID);
		}
		else if(copy.isAttachedEvent() && copy.getAttachedResourceType() == SWResourceTypes.scene) {
			copy.setPackageName("scripts");
			copy.setClassName("SceneEvents_" + attachID);
			copy.setName("SceneEvents_" + attachID);
		}
		else if(copy.getType() == SWSnippetType.ARBITRARY) {
			copy.setPackageName(original.getPackageName());
			copy.setClassName(original.getClassName() + "_" + ID);
		}
		else {
			copy.setPackageName("scripts");
			copy.setClassName("Design_" + ID + "_" + ID);
		}

		// Old-to-new ID maps for custom blocks and snippets, keyed by their ID buckets; the
		// remapping helper uses them to rewrite the copied XML.
		ResourceBucket.BucketMap<Map<Integer, Integer>> idMap = new ResourceBucket.BucketMap<>();
		Map<Integer, Integer> snippetIDMap = new HashMap<>();
		Map<Integer, Integer> customBlockIDMap = new HashMap<>();
		idMap.put(SWResourceTypes.customblock.getIdBucket(), customBlockIDMap);
		idMap.put(SWResourceTypes.snippet.getIdBucket(), snippetIDMap);

		// For a designed snippet to work as a copy, all the custom block and
		// receiver IDs must be rebound to fresh copies.
		if(copy.isDesignMode()) {
			// A design-mode copy gets its own custom blocks and receivers: each block is copied
			// under a new ID with tag "custom-<id>" and added as a resource, and the old-to-new
			// IDs are recorded for the receivers and the XML.
			snippetIDMap.put(original.getID(), ID);
			copy.getCustomBlocks().clear();
			copy.getCustomReceivers().clear();
			for(Map.Entry<Integer, CustomBlock> entry : original.getCustomBlocks().entrySet()) {
				CustomBlock originalCB = entry.getValue();

				CustomBlock copyCB = originalCB.copy();
				int nextID = this.getNextResourceID(CustomBlock.class);
				copyCB.setID(nextID);
				this.addResource(copyCB);
				copyCB.getSpec().tag = "custom-" + nextID;
				copyCB.setParentSnippet(copy);

				customBlockIDMap.put(originalCB.getID(), nextID);
				copy.getCustomBlocks().put(copyCB.getID(), copyCB);
			}
			for(Map.Entry<Integer, Snippet.Receiver> entry : original.getCustomReceivers().entrySet()) {
				Snippet.Receiver originalReceiver = entry.getValue();
				// Receivers whose custom block was not copied are left out of the copy.
				Integer newCustomBlockID = customBlockIDMap.get(originalReceiver.customBlockID());
				if(newCustomBlockID == null) {
					// If it's gone, it's gone, forget the receiver too
					continue;
				}

				Definition defCopy = Definition.nullableCopyOf(originalReceiver.def());
				if(defCopy != null) {
					defCopy.customBlockID = newCustomBlockID;
					// The definition tag is rebuilt with the new block ID while keeping its kind:
					// a definition with ID 3 bound to new block 80 becomes "receiver-3-80", or
					// "ureceiver-3-80" when the original tag did not start with "receiver".
					if(originalReceiver.def().tag.startsWith("receiver")) {
						defCopy.tag = "receiver-" + originalReceiver.def().ID + "-" + newCustomBlockID;
					}
					else {
						defCopy.tag = "ureceiver-" + originalReceiver.def().ID + "-" + newCustomBlockID;
					}
				}

				Snippet.Receiver copyReceiver = new Snippet.Receiver(
					originalReceiver.mounted(),
					originalReceiver.ID(),
					newCustomBlockID,
					defCopy
				);
				copy.getCustomReceivers().put(entry.getKey(), copyReceiver);
			}
			// Definitions are loaded into the copy and then into the project after all blocks and
			// receivers are rebound.
			copy.loadDefinitions();
			Snippet.loadDefinitionsIntoProject(getProject(), copy);
		}

		// Do a basic file copy to duplicate this. For a designed snippet,
		// then edit the snippet file to remap the IDs used by the original.
		try {
			// The source file is copied as it is; for design mode the copied XML is then remapped
			// to the new IDs, written back and set as the snippet source. An IOException is logged
			// and the copy keeps its remaining state.
			File newLoc = new File(SnippetsWriter.getSourceLocation(this, copy));
			FileUtils.copyFile(new File(SnippetsWriter.getSourceLocation(this, original)), newLoc);
			if(copy.isDesignMode()) {
				Document doc = FileHelper.readXMLFromFile(newLoc);
				Element root = doc.getDocumentElement();
				SnippetRemappingHelper.remapSnippetElement(idMap, doc, root, false);
				FileHelper.writeXMLToFile(doc, newLoc);
				copy.setSource(XmlWriter.toString(root), true);
			}
		}
		catch(IOException ex) {
			log.error(ex.getMessage(), ex);
		}
	}

	private  void handleCopyScene(SceneModel original, SceneModel copy) {
		//Copy the scene event snippet, if there is one.
		if(original.getEventSnippetID() != -1) {
			Snippet originalEvents = this.getResource(Snippet.class, original.getEventSnippetID());
			EditableResource copiedEvents = this.duplicate(originalEvents, copy.getID());
			copy.setEventSnippetID(copiedEvents.getID());
		}

		try {
			// Scene data is copied byte for byte, while the header file is copied and then has its
			// id, name and eventsnippetid attributes rewritten to those of the copy.
			FileUtils.copyFile(this.files.getSceneDataFile(original.getID()), this.files.getSceneDataFile(copy.getID()));

			File newHeader;
			FileUtils.copyFile(this.files.getSceneHeaderFile(original.getID()), newHeader = this.files.getSceneHeaderFile(copy.getID()));
			Document doc = FileHelper.readXMLFromFile(newHeader);
			Element el = doc.getDocumentElement();
			el.setAttribute("id", String.valueOf(copy.getID()));
			el.setAttribute("name", copy.getName());
			el.setAttribute("eventsnippetid", String.valueOf(copy.getEventSnippetID()));
			FileHelper.writeXMLToFile(doc, newHeader);
		} catch(IOException ex) {
			log.error(ex.getMessage(), ex);
		}
	}
	
	private void handleCopyActorType(IActorType original, IActorType copy) {
		// The actor's sprite is copied under a new sprite ID, given the actor's name and attached
		// to the copy before its image files are copied.
		EditableSprite sprite = copy.getSprite().copy();
		sprite.setID(this.getNextResourceID(EditableSprite.class));
		sprite.setName(copy.getName());
		sprite.resetAnimID();
		copy.setSprite(sprite);
		this.addResource(sprite);

		//Copy scaled animation frames
		for(EditableAnimation anim : original.getSprite().getAnimations())
		{
			for(Scale scale : this.projectScales.getEnabledScales()) 
			{
				try
				{
					String folder = this.files.getLocation("resources") + File.separator;
					
					File oldFile = new File(
						folder + File.separator +
						original.getSprite().getID() + "-" +
						anim.getID() + 
						scale.getSuffix() + ".png"
					);
					
					File newFile = new File(
						folder + File.separator +
						copy.getSprite().getID() + "-" +
						anim.getID() + 
						scale.getSuffix() + ".png"
					);
					
					if(oldFile.exists())
					{
						FileUtils.copyFile(oldFile, newFile);
					}
				}
				catch(IOException ex)
				{
					log.warn("Failed to copy scale " + scale + " for animation " + anim.getName() + ".", ex);
				}
			}				
		}

		// The actor's event snippet is duplicated with the new actor's ID as attach ID.
		if(original.getEventSnippetID() != -1) {
			Snippet originalSnippet = this.getResource(Snippet.class, original.getEventSnippetID());

			EditableResource copiedSnippet = this.duplicate(originalSnippet, copy.getID());
			copy.setEventSnippetID(copiedSnippet.getID());
		}
	}
	
	private void handleCopyTileset(EditableTileset original, EditableTileset copy) {
		for(Scale scale : this.projectScales.getEnabledScales())
		{
			try {
				String folder = this.files.getLocation("resources") + File.separator;
				File oldFile = new File(
					folder + File.separator +
					original.getID() +
					scale.getSuffix() + ".png"
				);
				
				File newFile = new File(
					folder + File.separator +
					copy.getID() +
					scale.getSuffix() + ".png"
				);
				
				if(oldFile.exists())
				{
					FileUtils.copyFile(oldFile, newFile);
				}
				
				//Copy animated and autotile tile files
				
				for(EditableTile tile : original.getTiles())
				{
					if(tile.getAnimation().getNumFrames() <= 1 && !tile.isAutotile())
					{
						continue;
					}
					
					oldFile = new File(
						folder + File.separator +
						original.getID() + "-" +
						tile.getID() +
						scale.getSuffix() + ".png"
					);
					
					newFile = new File(
						folder + File.separator +
						copy.getID() + "-" +
						tile.getID() +
						scale.getSuffix() + ".png"
					);
					
					if(oldFile.exists())
					{
						FileUtils.copyFile(oldFile, newFile);
					}				
				}
			}
			catch(IOException ex)
			{
				// A failure skips the rest of that scale, including the remaining tiles, and the
				// next scale is still tried.
				log.warn("Failed to copy scale " + scale + " for tile.", ex);
			}				
		}
	}
	
	/**
	 * Copies every frame file for each enabled scale, named <id>-<frame><suffix>.png, then marks
	 * the copy's disk and cache state as clean.
	 */
	private void handleCopyBackground(EditableBackground original, EditableBackground copy) {
		//Copy scaled background animation frames
		EditableAnimation backAnim = original.getAnimation();
		for(Scale scale : this.projectScales.getEnabledScales())
		{
			for(int i = 0; i < backAnim.getNumFrames(); i++)
			{
				try 
				{
					String folder = this.files.getLocation("resources") + File.separator;
					
					File oldFile = new File(
						folder + File.separator +
						original.getID() + "-" + i + scale.getSuffix() + ".png"
					);
					
					File newFile = new File(
						folder + File.separator +
						copy.getID() + "-" + i + scale.getSuffix() + ".png"
					);
					
					if(oldFile.exists())
					{
						FileUtils.copyFile(oldFile, newFile);				
					}
				}
				catch(IOException ex)
				{
					log.warn("Failed to copy scale " + scale + " for background.", ex);
				}
			}				
		}
		
		copy.markDiskAsClean();
		copy.markCacheAsClean();
	}
	
	/**
	 * Reads any existing mp3 and ogg files of the original into the copy and marks the copy as
	 * must-write, so its audio is written under its own ID.
	 */
	private void handleCopySound(ISoundClip original, ISoundClip copy) {
		try
		{
			File mp3File = this.files.getFile("resources", original.getID() + ".mp3");
			if(mp3File.exists())
			{
				byte[] bytes = FileUtils.readFileToByteArray(mp3File);
				copy.setBytesMP3(bytes);
			}
			
			File oggFile = this.files.getFile("resources", original.getID() + ".ogg");
			if(oggFile.exists())
			{
				byte[] bytes = FileUtils.readFileToByteArray(oggFile);
				copy.setBytesOGG(bytes);
			}

			copy.markAsMustWrite();
		}
		catch (IOException e)
		{
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Fonts copy no files here; they are only marked as must-write.
	 */
	private void handleCopyFont(EditableFont original, EditableFont copy) {
		copy.markAsMustWrite();
	}
	
	/**
	 * Set by shape changes, tileset deletions and markTilesetShapesDirty; nothing in this class
	 * clears it.
	 */
	public boolean shapesOrTilesetsDirty = false;

	/**
	 * Any change event from the shape map discards the tile combination table and sets the dirty
	 * flag.
	 */
	private void shapesUpdated(NotifierMap.MapEvent<ShapeEntry> event) {
		sceneTileCombiner.disposeCombinationTable();
	    shapesOrTilesetsDirty = true;
	}

	public void markTilesetShapesDirty() {
		shapesOrTilesetsDirty = true;
	}

	public HashMap<Integer, GameAttribute> getAttributes() {
		return attributes;
	}

	/**
	 * Removes only the map entry; blocks created for the attribute by loadAttributes are not
	 * touched here.
	 */
	public void removeAttribute(GameAttribute a) {
		attributes.remove(a.getID());
	}
	
	public void addAttribute(GameAttribute a) {
		attributes.put(a.getID(), a);
	}
	
	public HashMap<Integer, AttributeCategory> getAttributeCategories() {
		return attributeCategories;
	}
	
	/**
	 * Collects resources from every registered type whose class is ofClass or a subtype of it,
	 * sorts them by ID and casts them; the result of Stream.toList cannot be modified.
	 */
	public <T> List<T> getResourcesOfArbitraryType(Class<T> ofClass) {
		return ResourceTypes.getTypes().stream()
			.filter(rt -> ofClass.isAssignableFrom(rt.getResourceClass()))
			.map(masterPack::getResources)
			.flatMap(Collection::stream)
			.sorted(resourceIDComparator)
			.<T>map(ofClass::cast)
			.toList();
	}
	
	public List<AtlasResource> getAllAtlasResources() {
		return getResourcesOfArbitraryType(AtlasResource.class);
	}

	/**
	 * Orders resources by ID, ascending.
	 */
	public final static Comparator<Resource> resourceIDComparator = (r1, r2) ->
		new CompareToBuilder()
		.append(r1.getID(), r2.getID())
		.toComparison();
	public final static Comparator<Resource> resourceNameComparator = Named::compareTo;
	
	public Map<Integer, ShapeEntry> getShapeMap() {
		return shapes;
	}
	
	/**
	 * Returns only snippets of the given type that are not attached event snippets.
	 */
	public Collection<Snippet> getUnattachedSnippetsOfType(Snippet.SnippetType type) {
		ArrayList<Snippet> list = new ArrayList<Snippet>();
		
		for(Snippet s: getResources(Snippet.class))
		{
			if(s.isAttachedEvent())
				continue;
			
			if(s.getType() == type)
				list.add(s);
		}
		
		return list;
	}
	
	/**
	 * Returns the first snippet whose full class name matches regardless of case, or null when
	 * none matches.
	 */
	public Snippet getSnippetByClassname(String classname) {
		for(Snippet s : getResources(Snippet.class))
		{
			if(s.getFullClassName().equalsIgnoreCase(classname))
			{
				return s;
			}
		}
		
		return null;
	}
	
	public int getNextShapeID()
	{
		return CollectionHelper.nextID(shapes);
	}

	public int getDefaultScene()
	{
		return defaultScene;
	}

	/**
	 * A change event is fired only when the value actually changes.
	 */
	public void setDefaultScene(int defaultScene)
	{
	    int oldDefaultScene = this.defaultScene;
		this.defaultScene = defaultScene;
		if(oldDefaultScene != defaultScene) {
			pcs.firePropertyChange(DEFAULT_SCENE, oldDefaultScene, defaultScene);
		}
	}
	
	public void addGroup(ActorGroup g) {
		groups.put(g.getID(), g);
	}
	
	public void removeGroup(ActorGroup g) {
		groups.remove(g.getID());
	}
	
	public void clearGroups() {
		groups.clear();
	}
	
	/**
	 * True when any group other than the given one already has this exact name; the comparison is
	 * case-sensitive.
	 */
	public boolean containsGroup(ActorGroup group, String name) {
		for(ActorGroup g : groups.values())
		{
			if(!g.equals(group) && g.getName().equals(name))
			{
				return true;
			}
		}
		return false;
	}
	
	public HashMap<Integer, ActorGroup> getActorGroups() {
		return groups;
	}

	/**
	 * Iterates over the collision groups, removing invalids.
	 */
	public void cleanupCollisionGroups() {
		ArrayList<CollisionGroup> toRemove = new ArrayList<CollisionGroup>();
		
		for(CollisionGroup cg : cgroups)
		{
			int g1 = cg.getGroup1();
			int g2 = cg.getGroup2();
			
			if(!groups.containsKey(g1) || !groups.containsKey(g2))
			{
				toRemove.add(cg);
			}
		}
		
		for(CollisionGroup cg : toRemove)
		{
			cgroups.remove(cg);
		}
	}

	public void addCollisionGroup(CollisionGroup g) {
		cgroups.add(g);
	}
	
	public void clearCollisionGroups(){
		cgroups.clear();
	}
	
	public boolean containsCollisionGroup(CollisionGroup g){
		
		// Membership relies on CollisionGroup's own equality.
		return cgroups.contains(g);
	}

	public EngineExtension getEngine() {
		return engine;
	}
	
	// Smaller things
	public int getID() {
		return ID;
	}

	public void setID(int id) {
		this.ID = id;
	}

	public int getOnlineID() {
		return onlineID;
	}

	public void setOnlineID(int id) {
		this.onlineID = id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
		// The new name also moves the project folder to the game location for that name.
		files.moveTo(Locations.getGameLocation(name));
	}

	public Image getIcon() {
		return null;
	}

	public Game getProject() {
		return this;
	}

	public Version getFormatVersion() {
		return formatVersion;
	}

	public void setFormatVersion(Version formatVersion) {
		this.formatVersion = formatVersion;
	}
	
	public int getScreenHeight() {
		return height;
	}
	
	public int getScreenWidth() {
		return width;
	}
	
	public void setScreenWidth(int width) {
		this.width = width;
	}
	
	public void setScreenHeight(int height) {
		this.height = height;
	}
	
	public int getWebScaledWidth() {
		// Truncates toward zero: width 640 at X15 gives 960, while 333 at X15 gives 499.5 and so
		// 499.
		return (int) (width * webScale.value);
	}
	
	public int getWebScaledHeight() {
		return (int) (height * webScale.value);
	}

	public boolean isKit() {
		return isKit;
	}
	
	public void setKit(boolean isKit) {
		this.isKit = isKit;
	}

	
	public int getGameID() {
		return gameID;
	}

	public void setGameID(int ID) {
		this.gameID = ID;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

    public ArrayList<CollisionGroup> getCollisionGroups() {
        return cgroups;
    }
	
	public HashMap<String, Object> getKitProperties() {
		return gameKitProps;
	}
	
	public HashMap<Integer, PlatformLibrary> getLibraries() {
		return libraries;
	}
	
	public HashMap<Integer, Atlas> getAtlases() {
		return atlases;
	}
	
	public Atlas getAtlas(int id) {
		return atlases.get(id);
	}
	
	public Map<Integer, AutotileFormat> getAutotileFormats() {
		return autotileFormats;
	}
	
	public AutotileFormat getAutotileFormat(int id) {
		return autotileFormats.get(id);
	}

	/**
	 * Collects atlas resources of any type whose atlas ID matches, sorted by resource ID.
	 */
	public ArrayList<EditableResource> getResourcesForAtlas(int atlasID)
	{
	    ArrayList<EditableResource> resources = new ArrayList<>();
	    for(AtlasResource r : getAllAtlasResources()) {
	        if(r.getAtlasID() == atlasID) {
	            resources.add((EditableResource) r);
	        }
	    }
	    return resources;
	}
	
	/**
	 * Actor behaviors list each actor type with at least one instance of the snippet; scene
	 * behaviors list each scene whose snippet map has the snippet's ID as a key; any other type
	 * gives an empty list.
	 */
	public List<EditableResource> getResourcesForBehavior(Snippet s) {
		ArrayList<EditableResource> l = new ArrayList<EditableResource>();

		if(s.getType() == SWSnippetType.ACTOR) {
			for(IActorType actor : getResources(IActorType.class)) {
				for(SnippetInstance i : actor.getSnippets().values()) {
					if(i.getSnippet().getID() == s.getID()) {
						l.add(actor);
						break;
					}
				}
			}
		} else if(s.getType() == SWSnippetType.SCENE) {
			for(SceneModel scene : getResources(SceneModel.class)) {
				if(scene == null) {
					continue;
				}

				for(int id : scene.getSnippets().keySet()) {
					if(id == s.getID()) {
						l.add(scene);
						break;
					}
				}
			}
		}

		return l;
	}

	@Override
	public <T> T module(Class<T> submoduleClass) {
		// Returns null when nothing is registered for the class.
		return (T) this.submodules.get(submoduleClass);
	}

	public <T> void registerModule(Class<T> submoduleClass, T submodule) {
		if(this.submodules.containsKey(submoduleClass)) {
			throw new IllegalStateException("Game \"" + name + "\" already has module \"" + submoduleClass.getSimpleName() + "\" registered.");
		}
		this.submodules.put(submoduleClass, submodule);
	}

    public AddonManager getAddonManager() {
    	return addonManager;
    }

	@Override
	public ExtensionInstanceManager<SWExtensionInstance> getExtensionManager() {
		return extensions;
	}

	public BlockListRegister getBlockListRegister() {
		return blockListRegister;
	}

	public AttributeTypes getAttributeTypes() {
		return this.attributeTypes;
	}

	public AddonPointObjectRegistry<EventTree.EventsNode, EventsAddon> getEventListingRegister() {
		return eventListingRegister;
	}

	public AddonPointObjectRegistry<PaletteNode, PaletteAddon> getPaletteListingRegister() {
		return paletteListingRegister;
	}

	public Definitions getDefinitions() {
		return definitions;
	}

	/**
	 * Created on first use and kept for the life of the game.
	 */
	public HaxelibManager getHaxelibManager() {
		if(haxelibManager == null) {
			haxelibManager = OpenFL.getHaxelibManager(this);
		}
		return haxelibManager;
	}

	/** Get the Haxe environment for this game */
	public Haxe.HaxeEnvironment getHaxeEnvironment() {
		// A new environment is built on every call; when it loads, it sets the hxcpp and lime
		// config paths and puts the install folder's plaf/bin first on the path list.
		Haxe.HaxeEnvironment env = new Haxe.HaxeEnvironment(getHaxelibManager()) {
			@Override
			protected void loadEnvironment() {
				super.loadEnvironment();
				HXCPP.setHxcppConfigPathInEnvironment(this.environment);
				Lime.setLimeConfigPathInEnvironment(this.environment);
				Environment.prependPaths(
					environment,
					LocationProvider.DefaultLocations.getLocation(
						Locations.INSTALL_FOLDER,
						"plaf", "bin"
					)
				);
			}
		};
		return env;
	}

	/*
	 * Return the Events tree for Callera core behavior objects. This is retrieved from the Callera engine extension.
	 */
	public EventTree.EventsNode getCalleraBehaviorEvents() {
		return calleraBehaviorEvents;
	}

	/*
	 * Returns the Palette tree for Callera core behavior objects. This is retrieved from the Callera engine extension.
	 */
	public PaletteNode getCalleraBehaviorPalette() {
		return calleraBehaviorPalette;
	}

	public Issues getIssues() {
		return issues;
	}

	/*
	 * Returns the AtlasSceneMap, creating it if necessary.
	 */
	public AtlasSceneMap getAtlasSceneMap() {
		if(atlasSceneMap == null) {
			atlasSceneMap = new AtlasSceneMap(this);
		}

		return atlasSceneMap;
	}

	public GameImageWriter getGameImageWriter() {
		return gameImageWriter;
	}

	public boolean isAtlasSceneMapLoaded() {
		return atlasSceneMap != null;
	}

	//Bundle shortcuts

	public BundleInfo getMacBundle() {
		// Each shortcut returns the bundle for one store, or null if the map has none for it.
		return bundles.get(AppStore.MAC_APP_STORE);
	}

	public BundleInfo getIosBundle() {
		return bundles.get(AppStore.APP_STORE);
	}

	public BundleInfo getAndroidBundle() {
		return bundles.get(AppStore.GOOGLE_PLAY);
	}

	public WindowsStoreBundleInfo getWindowsBundle() {
		// Relies on the Windows store entry being a WindowsStoreBundleInfo, as the constructor
		// sets it up for new projects; any other value would throw ClassCastException.
		return (WindowsStoreBundleInfo) bundles.get(AppStore.WINDOWS_STORE);
	}

	/**
	 * Names for the four atlases of a new project; the array index is the atlas ID.
	 */
	private static final String[] DEFAULT_ATLASES = new String[]{
		"Main Atlas",
		"Atlas 2",
		"Atlas 3",
		"Atlas 4"
	};

	public Atlas createAtlas() {
		// The display name is one-based: an atlas given ID 4 is called "Atlas 5".
		int nextID = CollectionHelper.nextID(this.atlases);
		Atlas atlas = new Atlas(this, nextID, "Atlas " + (nextID + 1), "", true, false, 0, 0, true);
		this.atlases.put(nextID, atlas);
		return atlas;
	}

	/**
	 * The asset scales a project can work with.
	 */
	public static enum Scale
	{
		X1(1.0f, "1x"),
		X15(1.5f, "1.5x"),
		X2(2.0f, "2x"),
		X3(3.0f, "3x"),
		X4(4.0f, "4x");

		public final float value;
		public final String name;

		private Scale(float value, String name)
		{
			this.value = value;
			this.name = name;
		}

		public String getSuffix()
		{
			return this == X1 ? "" : "@" + name;
		}

		@Override
		public String toString()
		{
			return name;
		}

		public static Scale fromName(String name)
		{
			for(Scale scale : values())
			{
				if(scale.name.equals(name))
				{
					return scale;
				}
			}
			throw new IllegalArgumentException("Unknown scale name: " + name);
		}

		public static Scale fromValue(float value)
		{
			for(Scale scale : values())
			{
				if(scale.value == value)
				{
					return scale;
				}
			}
			throw new IllegalArgumentException("Unknown scale value: " + value);
		}
	}

	/**
	 * Scales with no entry count as disabled, so a fresh instance has no enabled scale until
	 * setScale or enableAllScales is called.
	 */
	public static final class ScaleSettings
	{
		private final EnumMap<Scale, Boolean> settings;

		public ScaleSettings()
		{
			settings = new EnumMap<>(Scale.class);
		}

		public void setScale(Scale scale, boolean value)
		{
			settings.put(scale, value);
		}

		public void enableAllScales()
		{
			for(Scale scale : Scale.values())
			{
				settings.put(scale, true);
			}
		}

		public boolean isScaleEnabled(Scale scale)
		{
			// Checks for the key first so that a missing scale reads as false instead of unboxing
			// null.
			return settings.containsKey(scale) && settings.get(scale);
		}

		public EnumSet<Scale> getEnabledScales()
		{
			EnumSet<Scale> enabled = EnumSet.noneOf(Scale.class);
			for(Map.Entry<Scale, Boolean> entry : settings.entrySet())
			{
				if(entry.getValue())
				{
					enabled.add(entry.getKey());
				}
			}
			return enabled;
		}

		/**
		 * Same as getEnabledScales but always leaves out X1.
		 */
		public EnumSet<Scale> getEnabledHidefScales()
		{
			EnumSet<Scale> enabled = EnumSet.noneOf(Scale.class);
			for(Map.Entry<Scale, Boolean> entry : settings.entrySet())
			{
				if(entry.getKey() != Scale.X1 && entry.getValue())
				{
					enabled.add(entry.getKey());
				}
			}
			return enabled;
		}

		/**
		 * Starts from X1, so X1 is returned even when no scale is enabled.
		 */
		public Scale getMaxScale()
		{
			Scale max = Scale.X1;
			for(Map.Entry<Scale, Boolean> entry : settings.entrySet())
			{
				if(entry.getValue() && entry.getKey().value > max.value)
				{
					max = entry.getKey();
				}
			}
			return max;
		}

		public Scale getScaleIfEnabled(Scale scale)
		{
			return isScaleEnabled(scale) ? scale : Scale.X1;
		}

		/**
		 * Only scales the other set marks explicitly as false are turned off here: if the other
		 * set has X2 false and X3 missing, X2 is disabled and X3 stays as it was.
		 */
		public void limitToEnabledScales(ScaleSettings otherSet)
		{
			for(Map.Entry<Scale, Boolean> entry : otherSet.settings.entrySet())
			{
				if(!entry.getValue())
				{
					settings.put(entry.getKey(), false);
				}
			}
		}
	}

	/**
	 * Each mode has a stored numeric value, a code string and a language key; toString shows the
	 * localized label, and fromValue falls back to NO_SCALING for unknown values.
	 */
	public static enum ScaleMode
	{
		NO_SCALING(0, "NO_SCALING", "mobile.settings.basic.scale.none"),
		FULLSCREEN(1, "FULLSCREEN", "mobile.settings.basic.scale.full"),
		STRETCH_TO_FIT(2, "STRETCH_TO_FIT", "mobile.settings.basic.scale.stretch"),
		SCALE_TO_FIT_LETTERBOX(3, "SCALE_TO_FIT_LETTERBOX", "mobile.settings.basic.scale.scale1"),
		SCALE_TO_FIT_FILL(4, "SCALE_TO_FIT_FILL", "mobile.settings.basic.scale.scale2"),
		SCALE_TO_FIT_FULLSCREEN(5, "SCALE_TO_FIT_FULLSCREEN", "mobile.settings.basic.scale.scale3");
		
		public final int value;
		public final String code;
		public final String langKey;

		private ScaleMode(int value, String code, String langKey)
		{
			this.value = value;
			this.code = code;
			this.langKey = langKey;
		}
		
		@Override
		public String toString()
		{
			return lang.get(langKey);
		}

		public static ScaleMode fromValue(int i)
		{
			for(ScaleMode mode : values())
			{
				if(mode.value == i)
				{
					return mode;
				}
			}
			return NO_SCALING;
		}
	}

	public static ScaleMode[] getScaleModes()
	{
		// Returns a new array on each call, in declaration order.
		return new ScaleMode[]{
			ScaleMode.NO_SCALING,
			ScaleMode.FULLSCREEN,
			ScaleMode.STRETCH_TO_FIT,
			ScaleMode.SCALE_TO_FIT_LETTERBOX,
			ScaleMode.SCALE_TO_FIT_FILL,
			ScaleMode.SCALE_TO_FIT_FULLSCREEN
		};
	}
	
	/**
	 * Each orientation has a stored number, a code used in file names such as
	 * "iphone-splash-landscape.png", and a label key; fromValue falls back to PORTRAIT.
	 */
	public static enum Orientation
	{
		PORTRAIT(0, "portrait", "mobile.settings.basic.orient.portrait"),
		LANDSCAPE(1, "landscape", "mobile.settings.basic.orient.landscape");
		
		public final int value;
		public final String code;
		public final String langKey;

		private Orientation(int value, String code, String langKey)
		{
			this.value = value;
			this.code = code;
			this.langKey = langKey;
		}
		
		@Override
		public String toString()
		{
			return lang.get(langKey);
		}

		public static Orientation fromValue(int i)
		{
			for(Orientation orientation : values())
			{
				if(orientation.value == i)
				{
					return orientation;
				}
			}
			return PORTRAIT;
		}
	}
	
	/**
	 * fromValue falls back to UNIVERSAL for unknown values; PHONE_ONLY and TABLET_ONLY are also
	 * used to choose the splash template.
	 */
	public static enum AppType
	{
		UNIVERSAL(0, "mobile.settings.basic.apptype.universal"),
		TABLET_ONLY(1, "mobile.settings.basic.apptype.tablet"),
		PHONE_ONLY(2, "mobile.settings.basic.apptype.phone");

		public final int value;
		public final String langKey;

		private AppType(int value, String langKey)
		{
			this.value = value;
			this.langKey = langKey;
		}
		
		@Override
		public String toString()
		{
			return lang.get(langKey);
		}
		
		public static AppType fromValue(int i)
		{
			for(AppType appType : values())
			{
				if(appType.value == i)
				{
					return appType;
				}
			}
			return UNIVERSAL;
		}
	}

	/**
	 * Backs the property change methods below; this class itself fires only DEFAULT_SCENE changes.
	 */
	private final PropertyChangeSupport pcs;

	public void addPropertyChangeListener(java.beans.PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(java.beans.PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	public PropertyChangeListener[] getPropertyChangeListeners() {
		return pcs.getPropertyChangeListeners();
	}

	@Override
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(String propertyName, java.beans.PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(propertyName, listener);
	}

	public PropertyChangeListener[] getPropertyChangeListeners(String property) {
		return pcs.getPropertyChangeListeners(property);
	}

	public boolean hasListeners(String propertyName) {
		return pcs.hasListeners(propertyName);
	}

	/**
	 * One queued deletion; performDelete runs the captured file action, which may be an empty
	 * Runnable for kinds with no files to remove.
	 */
	private record ResourceStub(
		int ID,
		Class<?> type,
		Runnable r,
		Object[] args
	) {
		void performDelete() {
			r.run();
		}
	}

	/**
	 * A HashSet of stubs, so the order in which pending deletions run is not the order in which
	 * they were queued.
	 */
	private final HashSet<ResourceStub> toDelete;
}
