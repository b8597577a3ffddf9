/*
 * Builds the OpenFL/Lime project folder for one game so it can be compiled for the configured
 * platform. The constructor resolves every output directory once from the builder's project
 * locations. write() takes the Task and its IO helper into fields and then drives the whole export
 * in a fixed order: directories, icons and splashes, per-scale graphics, sounds, serialized data,
 * MyScripts.hx, game-config.json, default assets, templates, VS Code debug files, project.xml,
 * toolchain config and behavior sources. Extension config files and the extension build hooks come
 * last. All the private writers read the task and io fields, so they only work after write() has
 * set them. Failures are reported through the task's failWith* methods, whose results are thrown.
 */
package callera.sw.core.platform.openfl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.app.dg.ExceptionDialog;
import callera.core.CoreConfig;
import callera.core.SWC;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.api.pnodes.DefaultLeaf;
import callera.core.api.pnodes.NodeUtils;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskIOHelper;
import callera.core.ext.ExtensionManager;
import callera.core.ext.GameExtension;
import callera.core.ext.app.AppExtension;
import callera.core.ext.engine.EngineExtension;
import callera.core.ext.engine.ExtensionServices;
import callera.core.io.FileHelper;
import callera.core.io.Template;
import callera.core.io.attribute.AttributeValues;
import callera.core.lib.ProjectLocations;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.resource.EditableResource;
import callera.core.lib.resource.Resource;
import callera.core.loc.LanguagePack;
import callera.core.platform.BuildRecord;
import callera.core.platform.Platform;
import callera.core.platform.config.BuildConfig;
import callera.core.platform.config.QuickTestConfig;
import callera.core.util.ColorUtil;
import callera.core.util.OS;
import callera.core.util.gfx.ImageUtil;
import callera.core.util.net.NetHelper;
import callera.sw.app.ext.SWExtensionInstance;
import callera.sw.core.Session;
import callera.sw.core.gamesession.controller.GameInterfaceServer;
import callera.sw.core.lib.animation.EditableAnimation;
import callera.sw.core.lib.background.EditableBackground;
import callera.sw.core.lib.bundle.BundleInfo;
import callera.sw.core.lib.font.EditableFont;
import callera.sw.core.lib.font.FontWriter;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.game.Game.Scale;
import callera.sw.core.lib.game.GameFileWriterMbs;
import callera.sw.core.lib.game.gamedata.Field;
import callera.sw.core.lib.game.gamedata.Field.FieldAccessType;
import callera.sw.core.lib.game.gamedata.GameData;
import callera.sw.core.lib.game.gamedata.GameDataInstance;
import callera.sw.core.lib.input.IControl;
import callera.sw.core.lib.resource.MbsSerializationException;
import callera.sw.core.lib.resource.SWResourceBuckets;
import callera.sw.core.lib.scene.SceneModel;
import callera.sw.core.lib.scene.background.Background;
import callera.sw.core.lib.snippet.SWSnippetType;
import callera.sw.core.lib.snippet.SnippetsWriter;
import callera.sw.core.lib.sound.ISoundClip;
import callera.sw.core.lib.sprite.EditableSprite;
import callera.sw.core.lib.tileset.EditableTile;
import callera.sw.core.lib.tileset.EditableTileset;
import callera.sw.core.platform.LaunchConfigurations;
import callera.sw.core.platform.android.AndroidToolchain;
import callera.sw.core.platform.hxcpp.HXCPP;
import callera.sw.core.util.gfx.SpriteUtil;

/**
 * Holds one game's export settings; each instance is meant to be driven by a single write() call.
 */
public class GameAssets
{
    private static final Logger log = Logger.getLogger(GameAssets.class);
    private static final LanguagePack lang = LanguagePack.get();

    /**
     * The game whose resources, settings and files are exported.
     */
    private final Game game;
    /**
     * The builder that supplies project locations, progress messages and the build record.
     */
    private final OpenFLGameBuilder hxw;
    /**
     * Supplies the publishing flag and the export folder naming used by project.xml.
     */
    private final BuildConfig buildConfig;
    /**
     * Target platform; decides OGG or MP3 output, the build string used in extension conditions,
     * and the Android certificate block.
     */
    private final Platform platform;

    /**
     * Each directory string below ends with File.separator, so callers can append a bare file
     * name, as in configDir + "game-config.json".
     */
    public final String projectDir;
    public final String sourceDir;
    public final String sourceScriptsDir;
    public final String assetsDir;
    public final String dataDir;
    public final String graphicsDir;
    public final String musicDir;
    public final String sfxDir;
    public final String configDir;
    public final String templatesDir;
    /**
     * The game's own folder, which is the source side of copies, unlike the project folders above.
     */
    public final String gameDir;
    public final String iconDir;
    public final String splashDir;

    /**
     * Cache folder for fonts that have been converted or rendered; generateFont reads from it and
     * write() creates it.
     */
    private final Path fontCache;

    /**
     * Set by write(); null until then, and every failure path in the private methods calls it.
     */
    private Task task;
    /**
     * IO helper of the current task, also set by write(); every copy and write in the private
     * methods goes through it.
     */
    private TaskIOHelper io;
    private final LocationProvider locs;

    /**
     * Only computes paths; nothing touches the disk until write() runs.
     */
    public GameAssets(Game game, OpenFLGameBuilder hxw, BuildConfig buildConfig, Platform platform)
    {
        this.game = game;
        this.hxw = hxw;
        this.buildConfig = buildConfig;
        this.platform = platform;
        locs = hxw.getProjectLocations();

        projectDir  = locs.getLocation(OpenFL.PROJECT) + File.separator;
        sourceDir  = locs.getLocation(OpenFL.SOURCE) + File.separator;
        sourceScriptsDir  = locs.getLocation(OpenFL.SOURCE_SCRIPTS) + File.separator;
        assetsDir = locs.getLocation(OpenFL.ASSETS) + File.separator;
        dataDir = locs.getLocation(OpenFL.ASSETS_DATA) + File.separator;
        graphicsDir = locs.getLocation(OpenFL.ASSETS_GRAPHICS) + File.separator;
        musicDir = locs.getLocation(OpenFL.ASSETS_MUSIC) + File.separator;
        sfxDir = locs.getLocation(OpenFL.ASSETS_SFX) + File.separator;
        configDir = locs.getLocation(OpenFL.CONFIG) + File.separator;
        templatesDir = locs.getLocation(OpenFL.TEMPLATES) + File.separator;
        gameDir = game.getLocation() + File.separator;
        iconDir = locs.getLocation(OpenFL.IMAGES_ICON) + File.separator;
        splashDir = locs.getLocation(OpenFL.IMAGES_SPLASH) + File.separator;

        fontCache = game.getFile(ProjectLocations.CACHE, "fonts").toPath();
    }

    /**
     * Runs the whole export on the calling thread, except for design-mode behavior compilation,
     * which writeSource hands to a pool. It throws whatever task.failWithError or
     * task.failWithNotification returns.
     */
    public void write(Task task)
    {
        // These two fields must be set before any helper below runs, because each one uses io or
        // task.
        this.task = task;
        this.io = task.io;

        (new File(sourceScriptsDir)).mkdirs();
        (new File(dataDir)).mkdirs();
        (new File(graphicsDir)).mkdirs();
        (new File(musicDir)).mkdirs();
        (new File(sfxDir)).mkdirs();
        (new File(configDir)).mkdirs();
        (new File(iconDir)).mkdirs();
        (new File(splashDir)).mkdirs();
        // The font cache must exist before writeGraphicsAndSounds calls generateFont, which writes
        // converted font files into it.
        io.createDirectories(fontCache);

        String gameIconCache = game.getLocation(ProjectLocations.CACHE, "images", "icon") + File.separator;
        String gameSplashCache = game.getLocation(ProjectLocations.CACHE, "images", "splash") + File.separator;

        hxw.setMessage("Copying icons and splashes");

        /* Icon and splash images */
        io.copyDirectory(new File(gameSplashCache), new File(splashDir));

        // The icon set chosen here must match the ICONS block in writeNMML: non-subscribers get
        // five bundled sizes, subscribers get only the 1024 icon, copied from master-icon.png.
        if (!Session.instance().isSomeKindOfSubscriber())
        {
            /* non-subscribers only */
            io.writeResourceToFile("res/snippet/i32.png", iconDir + "Icon-32.png");
            io.writeResourceToFile("res/snippet/i76.png", iconDir + "Icon-76.png");
            io.writeResourceToFile("res/snippet/i144.png", iconDir + "Icon-144.png");
            io.writeResourceToFile("res/snippet/i256.png", iconDir + "Icon-256.png");
            io.writeResourceToFile("res/snippet/i1024.png", iconDir + "Icon-1024.png");
        }
        else /* if members */
        {
            io.copyFileIfNewer(new File(gameDir + "master-icon.png"), new File(iconDir + "Icon-1024.png"));
        }

        // Copies one file per enabled project scale, for example inner-joystick plus the scale
        // suffix plus .png, from the game folder into the data folder.
        copyScaledFiles(gameDir, dataDir, "inner-joystick", "png");
        copyScaledFiles(gameDir, dataDir, "outer-joystick", "png");

        hxw.setMessage("Copying graphics and sounds");
        writeGraphicsAndSounds();

        hxw.setMessage("Copying data");
        // Serializes the game before copying the produced .mbs files, so this must come before any
        // step that expects them in the data folder.
        writeData();
        writeMyScripts();

        // Rendered as a static string, so the same config text can be produced without a
        // GameAssets instance.
        io.writeStringToFileIfDifferent(configDir + "game-config.json", generateGameConfig(game, hxw.getBuildRecord(), buildConfig.isPublishing()));

        // Writes preloader-bg.txt and preloader-badge.txt, the files that the html5 resource flags
        // in writeNMML point to.
        writeDefaultAssets();
        // preloadPaths.txt is always listed as a resource in project.xml, so it has to exist even
        // though it is empty.
        writeAtlasList();
        writeTemplates();
        writeVscodeSupportFiles();
        // project.xml is generated after the templates folder is synced, and it checks the same
        // lime-templates folder to decide its TEMPLATES tag.
        writeNMML();
        try
        {
            // An IOException from writing the toolchain config becomes a task failure instead of
            // leaving this method unchecked.
            writeToolchainConfig();
        }
        catch (IOException e)
        {
            throw task.failWithError(e);
        }
        writeSource();

        hxw.setMessage("Writing extension files");

        // Only extensions that carry game data get an ext-<id>.xml file and a generated config
        // class; the same file name is added to the resource list in writeNMML.
        for (SWExtensionInstance ext : game.getExtensionManager().getLoadedEnabledExtensions().values())
        {
            if (ext.getGameDataInstance() != null)
            {
                try
                {
                    io.writeStringToFileIfDifferent(configDir + "ext-" + ext.getExtensionID() + ".xml", generateExtensionConfig(game, ext, platform.getBuildString()));
                    writeExtensionConfigClass(ext);
                }
                catch (IOException ex)
                {
                    throw task.failWithError(ex);
                }
                catch (ExtensionGameDataConfigException ex)
                {
                    // Does not return; it throws the task failure built from the extension's error
                    // text.
                    failWithExtensionDataError(ex);
                }
            }
        }

        //Allow toolset extensions to make any modifications to the exported game.
        for (AppExtension e : SWC.get(ExtensionManager.class).getActiveExtensions().values())
        {
            try
            {
                e.onGameBuild(game);
            }
            catch (Throwable ex)
            {
                log.error(ex.getMessage(), ex);

                // A task-completion exception thrown inside a hook is rethrown as is, so it is not
                // shown as an extension error dialog.
                if (ex instanceof Task.TaskCompletedException)
                {
                    throw ex;
                }

                // Any other throwable, including Errors, fails the task with a dialog that names
                // the extension.
                throw task.failWithNotification(() ->
                    ExceptionDialog.showToolsetExtensionErrorDialog(Thread.currentThread(), ex, e.getInfo().getName()));
            }
        }

        // Same handling as the loop above, for the game's own active toolset extensions, which
        // take no argument.
        for (GameExtension e : game.getExtensionManager().getActiveToolsetExtensions().values())
        {
            try
            {
                e.onGameBuild();
            }
            catch (Throwable ex)
            {
                log.error(ex.getMessage(), ex);

                if (ex instanceof Task.TaskCompletedException)
                {
                    throw ex;
                }

                throw task.failWithNotification(() ->
                    ExceptionDialog.showToolsetExtensionErrorDialog(Thread.currentThread(), ex, e.getInfo().getName()));
            }
        }
    }

    /**
     * Walks every resource in the resource buckets. Sounds are copied once per enabled audio
     * format into the music or sfx folder; each graphic is copied once per enabled project scale
     * into graphics/<scale name>/.
     */
    private void writeGraphicsAndSounds()
    {
        for(Resource resource : game.getResources(SWResourceBuckets.RESOURCE_IDS))
        {
            EditableResource r = (EditableResource) resource;
            // Null for any type getFilename does not handle, so those resources are skipped here.
            Filename fileName = getFilename(r);

            if(fileName == null)
            {
                continue;
            }

            String ext = "." + fileName.extension;

            // With both formats enabled a clip is copied twice, for example sound-7.ogg and
            // sound-7.mp3.
            if(r instanceof ISoundClip sound)
            {
                if(platform.useOGG())
                {
                    checkAndCopySound(sound, fileName, true);
                }

                if(platform.useMP3())
                {
                    checkAndCopySound(sound, fileName, false);
                }

                continue;
            }

            for(Scale scale : game.projectScales.getEnabledScales())
            {
                // Creates one subfolder per scale, so every scale's files keep the same names and
                // only the folder tells them apart.
                String graphicsScaleDir = locs.getLocation(OpenFL.ASSETS_GRAPHICS, scale.name) + File.separator;
                (new File(graphicsScaleDir)).mkdirs();

                if(r instanceof EditableSprite s)
                {
                    for(EditableAnimation a : s.getAnimations())
                    {
                        // One strip per animation: the game's resources/<id>-<anim><suffix>.png
                        // becomes sprite-<id>-<anim>.png in the scale folder.
                        io.copyFileIfNewer(game.getFile("resources", r.getID() + "-" + a.getID() + scale.getSuffix() + ".png"),
                            new File(graphicsScaleDir + "sprite-" + r.getID() + "-" + a.getID() + ".png"));
                    }
                }
                else if(r instanceof EditableBackground bg)
                {
                    // Copies one file per frame, numbered from 0 up to getNumFrames() - 1.
                    for(int i = 0; i < bg.getAnimation().getNumFrames(); i++)
                    {
                        io.copyFileIfNewer(game.getFile("resources", r.getID() + "-" + i + scale.getSuffix() + ".png"),
                            new File(graphicsScaleDir + "background-" + r.getID() + "-" + i + ".png"));
                    }
                }
                else if(r instanceof EditableTileset tset)
                {
                    for(EditableTile t : tset.getTiles())
                    {
                        // Only animated tiles (more than one frame) or autotiles get a file of
                        // their own; static tiles are skipped here and appear only in the
                        // whole-tileset image copied below.
                        if (t.getAnimation().getNumFrames() <= 1 && !t.isAutotile())
                        {
                            continue;
                        }

                        io.copyFileIfNewer(game.getFile("resources", r.getID() + "-" + t.getID() + scale.getSuffix() + ".png"),
                            new File(graphicsScaleDir + "tileset-" + r.getID() + "-" + t.getID() + ".png"));
                    }

                    // The whole tileset image, for example tileset-5.png, is copied after the
                    // per-tile files.
                    String localNameWithScale = game.files.getResourceLocation(r, scale.getSuffix() + ext, false, false);

                    io.copyFileIfNewer(new File(localNameWithScale), new File(graphicsScaleDir + fileName));
                }
                else if (r instanceof EditableFont font)
                {
                    // Fonts need .fnt.mbs and .png output instead of one plain copy, so they go
                    // through generateFont.
                    generateFont(graphicsScaleDir, font, scale);
                }
                else
                {
                    // Any other graphic type, such as a background not matched above, is copied as
                    // one scaled image under the name from getFilename.
                    String localNameWithScale = game.files.getResourceLocation(r, scale.getSuffix() + ext, false, false);

                    io.copyFileIfNewer(new File(localNameWithScale), new File(graphicsScaleDir + fileName));
                }
            }
        }
    }

    /**
     * Copies one sound clip in one format; the ogg flag picks both the source file and the output
     * extension.
     */
    private void checkAndCopySound(EditableResource r, Filename fileName, boolean ogg)
    {
        String localName = game.files.getResourceLocation(r, (ogg ? ".ogg" : ".mp3"), false, false);
        // Whatever extension getFilename gave is replaced, so sound-7 is written as sound-7.ogg or
        // sound-7.mp3.
        fileName = new Filename(fileName.basename, ogg ? "ogg" : "mp3");

        // A missing source fails the whole task with a message naming the resource, instead of
        // silently leaving the sound out.
        if(!(new File(localName)).exists())
        {
            if(ogg)
            {
                throw task.failWithError(
                    lang.get("build.hx.error.sound.ogg"),
                    lang.get("build.hx.error.sound.ogg.i", r.getName())
                );
            }
            else
            {
                throw task.failWithError(
                    lang.get("build.hx.error.sound.mp3"),
                    lang.get("build.hx.error.sound.mp3.i", r.getName())
                );
            }
        }

        // Stream clips go to the music folder and the rest to the sfx folder.
        if(((ISoundClip) r).isStream())
        {
            io.copyFileIfNewer(new File(localName), new File(musicDir + fileName));
        }
        else
        {
            io.copyFileIfNewer(new File(localName), new File(sfxDir + fileName));
        }
    }

    /**
     * Fills the data folder with the game's extra files and its serialized .mbs data.
     */
    private void writeData()
    {
        final File extras = game.getFile(ProjectLocations.EXTRA_DATA);
        if (extras.exists() && extras.isDirectory())
        {
            // Extra data is copied first, so the .mbs copies below are written over any file of
            // the same name in it.
            io.copyDirectory(extras, new File(dataDir));
        }

        try
        {
            // The true argument is passed unchanged to the serializer; a failure is logged and
            // fails the task before any .mbs file is copied.
            GameFileWriterMbs.write(true, game);
        }
        catch(MbsSerializationException e)
        {
            log.error(e.getMessage(), e);
            throw task.failWithError("Failed to write game data for testing.", e.getMessage(), e);
        }

        String mbsLoc = game.getLocation(ProjectLocations.CACHE, "mbs") + File.separator;

        // The cache paths are renamed flat for the data folder: resources/data.mbs becomes
        // resources.mbs, scenes/scenes.mbs becomes scenes.mbs and snippets/list.mbs becomes
        // behaviors.mbs.
        io.copyFileIfNewer(new File(projectDir + "game.mbs"), new File(dataDir + "game.mbs"));
        io.copyFileIfNewer(new File(mbsLoc, "resources/data.mbs"), new File(dataDir + "resources.mbs"));
        io.copyFileIfNewer(new File(mbsLoc, "scenes/scenes.mbs"), new File(dataDir + "scenes.mbs"));
        io.copyFileIfNewer(new File(mbsLoc, "snippets/list.mbs"), new File(dataDir + "behaviors.mbs"));

        // Each scene contributes two files: scene-<id>.mbs from the cache and scene-<id>.scn from
        // the game's scenes folder.
        for(SceneModel s : game.getResources(SceneModel.class))
        {
            io.copyFileIfNewer(new File(mbsLoc, "scenes/" + s.getID() + ".mbs"), new File(dataDir + "scene-" + s.getID() + ".mbs"));
            io.copyFileIfNewer(game.getFile("scenes", s.getID() + ".scn"), new File(dataDir + "scene-" + s.getID() + ".scn"));
        }
    }

    /**
     * Fills the MyScripts.hx template with one import per snippet class, taken from
     * generateClasses.
     */
    private void writeMyScripts()
    {
        Template.TemplateContext ctx = new Template.TemplateContext();
        ctx.put("YOUR_CLASSES", generateClasses());
        io.writeStringToFileIfDifferent(sourceScriptsDir + "MyScripts.hx", Template.process("code/MyScripts.hx", ctx));
    }

    /**
     * Builds game-config.json text from game settings, the build record and the publishing flag.
     */
    public static String generateGameConfig(Game game, BuildRecord buildRecord, boolean isPublishing)
    {
        Template.TemplateContext ctx = new Template.TemplateContext();

        ctx.put("FULLSCREEN_DESKTOP", String.valueOf(game.startInFullScreenDesktop));
        ctx.put("FULLSCREEN_WEB", String.valueOf(game.startInFullScreenWeb));
        // True only for landscape; any other orientation gives false.
        ctx.put("ORIENTATION_MOBILE", String.valueOf(game.orientation == Game.Orientation.LANDSCAPE));
        ctx.put("AUTOROTATE_MOBILE", String.valueOf(game.autoRotate));
        ctx.put("SCALEMODE_ANDROID", game.scaleModeAndroid.code);
        ctx.put("SCALEMODE_IOS", game.scaleModeIOS.code);
        ctx.put("SCALEMODE_DESKTOP", game.scaleModeDesktop.code);
        ctx.put("SCALEMODE_FLASH", game.scaleModeWeb.code);
        ctx.put("STARTINGSCENE", String.valueOf(game.getDefaultScene()));
        // Physics mode 0 gives NORMAL_PHYSICS, and any other value gives SIMPLE_PHYSICS.
        ctx.put("PHYSICS", (game.physicsMode == 0) ? "NORMAL_PHYSICS" : "SIMPLE_PHYSICS");
        ctx.put("GAMESCALE_DESKTOP", String.valueOf(game.desktopScale.value));
        ctx.put("GAMESCALE_WEB", String.valueOf(game.webScale.value));
        ctx.put("DISPOSE_IMAGES", String.valueOf(game.disposeImages));
        ctx.put("FORCE_HI_RES_ASSETS", String.valueOf(game.forceHiResAssets));
        ctx.put("ANTIALIAS", String.valueOf(game.antialias));
        ctx.put("PIXELSNAP", String.valueOf(game.pixelsnap));
        ctx.put("DRAW_TO_LAYERS", String.valueOf(game.drawToLayers));

        ctx.put("RELEASEMODE", String.valueOf(isPublishing));
        // The casts to Object make String.valueOf take its Object overload, turning the setting
        // values into text.
        ctx.put("SHOWCONSOLE", String.valueOf((Object) CoreConfig.RUN_MONITOR.get()));
        ctx.put("SHOWDEBUG", String.valueOf((Object) CoreConfig.PREVIEW_DEBUG_DRAW.get()));
        ctx.put("BACKBUTTON_ANDROID", String.valueOf(game.disableBackButton));

        ctx.put("WIDTH", String.valueOf(game.getScreenWidth()));
        ctx.put("HEIGHT", String.valueOf(game.getScreenHeight()));

        ctx.put("CONTROLS", generateControls(game));
        ctx.put("SCALES_DESKTOP", generateScalesList(game, game.desktopScales));
        ctx.put("SCALES_ANDROID", generateScalesList(game, game.androidScales));
        ctx.put("SCALES_IOS", generateScalesList(game, game.iOSScales));
        ctx.put("SCALES_WEB", generateScalesList(game, game.webScales));

        // Test builds get the toolset connection: localhost for desktop, this machine's IPv4
        // address for mobile devices, and the game interface server's port.
        if (!isPublishing)
        {
            ctx.put("TOOLSET_INTERFACE_HOST", "localhost");
            ctx.put("TOOLSET_INTERFACE_HOST_MOBILE", NetHelper.getLocalIpv4Address());
            ctx.put("TOOLSET_INTERFACE_PORT", String.valueOf(SWC.get(GameInterfaceServer.class).getPort()));
            ctx.put("PROJECT_NAME", game.getName());
            // JSONObject.valueToString renders the build path as JSON text so it can be placed
            // into the template as is.
            ctx.put("BUILD_RECORD", JSONObject.valueToString(buildRecord.getBuildPath()));
            ctx.put("BUILD_TIME", String.valueOf(buildRecord.getBuildTime()));
        }
        else
        {
            // Published builds get empty fields, port -1 and an empty JSON object, so no
            // connection details end up in a released game.
            ctx.put("TOOLSET_INTERFACE_HOST", "");
            ctx.put("TOOLSET_INTERFACE_HOST_MOBILE", "");
            ctx.put("TOOLSET_INTERFACE_PORT", "-1");
            ctx.put("PROJECT_NAME", "");
            ctx.put("BUILD_RECORD", "{}");
            ctx.put("BUILD_TIME", "");
        }

        String backgroundImage = "";
        String badgeImage = "";
        String swfLoc = "";

        // Each preloader path stays empty unless its case applies, and the same three checks
        // decide the resource list in writeNMML.
        if (game.getFile("preloader.png").exists())
        {
            backgroundImage = "config/preloader-bg.png";
        }

        // The badge path is set for every user who is not a Flash subscriber.
        if (!Session.instance().isFlashSubscriber())
        {
            badgeImage = "config/preloader-badge.png";
        }

        if (game.preloaderClass.equals("com.callera.loader.CustomSwfPreloader"))
        {
            swfLoc = "config/preloader.swf";
        }

        ctx.put("LOCK_URL", game.lockURL);
        ctx.put("AUTHOR_URL", game.authorURL);

        // Colors are written as the integers returned by getRGB.
        ctx.put("BACKGROUND_COLOR", String.valueOf(game.backgroundColor.getRGB()));
        ctx.put("BACKGROUND_IMAGE", backgroundImage);

        ctx.put("BADGE_IMAGE", badgeImage);

        ctx.put("BORDER_THICKNESS", String.valueOf(game.borderThickness));
        ctx.put("BORDER_COLOR", String.valueOf(game.borderColor.getRGB()));

        ctx.put("BAR_LOCATION", String.valueOf(game.barLocation));
        ctx.put("BAR_WIDTH", String.valueOf(game.barWidth));
        ctx.put("BAR_HEIGHT", String.valueOf(game.barHeight));
        ctx.put("BAR_COLOR", String.valueOf(game.barColor.getRGB()));
        ctx.put("BAR_OFFSETX", String.valueOf(game.barOffsetX));
        ctx.put("BAR_OFFSETY", String.valueOf(game.barOffsetY));
        ctx.put("BAR_BACKGROUND_COLOR", String.valueOf(game.barBackgroundColor.getRGB()));

        ctx.put("SWF_LOC", swfLoc);
        ctx.put("SWF_X", String.valueOf(game.swfX));
        ctx.put("SWF_Y", String.valueOf(game.swfY));
        ctx.put("SWF_WIDTH", String.valueOf(game.swfWidth));
        ctx.put("SWF_HEIGHT", String.valueOf(game.swfHeight));

        return Template.process("game-config.json", ctx);
    }

    /**
     * Puts every behavior's Haxe source into the project. ARBITRARY code classes go into
     * source/<package path>, other code-mode snippets into the scripts folder, and design-mode
     * ones are converted on a four-thread pool.
     */
    private void writeSource()
    {
        //We only need to compile design-mode behaviors.
        //Snippets and regular code mode behaviors need to simply be copied.

        ExecutorService taskExecutor = Executors.newFixedThreadPool(4);
        // Progress starts at 4 and the total is snippets + 4, so with 10 snippets the messages run
        // from 5/14 to 14/14.
        int counter = 4;
        int total = game.getResources(Snippet.class).size();

        try
        {
        for(Snippet s : game.getResources(Snippet.class))
        {
            if(s.getType() == SWSnippetType.ARBITRARY)
            {
                String classname = s.getClassName();
                // Turns the package into a folder path: com.example.ai becomes com/example/ai on
                // Unix. quoteReplacement is needed because a Windows backslash separator would
                // otherwise be read as an escape in the replacement.
                String packageLoc = s.getPackageName().replaceAll("\\.", Matcher.quoteReplacement(File.separator));

                String packageLocation = locs.getLocation(OpenFL.SOURCE, packageLoc) + File.separator;
                File packageFile = new File(packageLocation);
                File sourceFile = game.getFile("code", classname + ".hx");

                if(!packageFile.exists())
                {
                    packageFile.mkdirs();
                }

                // The .hx file is preferred; if it is absent, the .as file of the same class is
                // copied under the .hx name.
                if(sourceFile.exists())
                {
                    io.copyFileIfNewer(sourceFile, new File(packageLocation + classname + ".hx"));
                }
                else
                {
                    log.warn("Source file does not exist. Was it an AS3 code mode behavior? " + sourceFile);

                    io.copyFileIfNewer(game.getFile("code", classname + ".as"), new File(packageLocation + classname + ".hx"));
                }
            }
            else if(!s.isDesignMode())
            {
                String classname = s.getClassName();
                File sourceFile = game.getFile("snippets", classname + ".hx");

                if(sourceFile.exists())
                {
                    io.copyFileIfNewer(sourceFile, new File(sourceScriptsDir + classname + ".hx"));
                }
                else
                {
                    log.warn("Source file does not exist. Was it an AS3 code mode behavior? " + sourceFile);

                    io.copyFileIfNewer(game.getFile("snippets", classname + ".as"), new File(sourceScriptsDir + classname + ".hx"));
                }
            }
            else
            {
                // compileBehavior runs on pool threads, so io, locs and SnippetsWriter are used
                // from up to four threads at once.
                taskExecutor.execute(()-> compileBehavior(s));
            }

            // Progress counts snippets as they are handled or handed to the pool, not as their
            // compilations finish.
            hxw.setMessage(String.format(lang.get("test.game.progress1"), ++counter, total + 4));
        }
        }
        finally
        {
            // shutdown runs in finally so the pool stops taking work even if the loop throws; the
            // queued compilations still run.
            taskExecutor.shutdown();
        }

        try
        {
            // Waits with no practical limit for all behavior compilations. If interrupted, the
            // interrupt flag is kept and the task fails.
            taskExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
        }
        catch (InterruptedException e)
        {
            log.error(e.getMessage(), e);
            // The interrupt flag is restored before the task is failed, so callers higher up can
            // still see the interrupt.
            Thread.currentThread().interrupt();
            throw task.failWithError(e);
        }
    }

    /**
     * Keeps the project's Templates folder in step with the game's lime-templates folder.
     */
    private void writeTemplates()
    {
        String limeTemplates = game.getLocation("lime-templates");
        File limeTemplatesDir = new File(limeTemplates);

        if(limeTemplatesDir.exists() && limeTemplatesDir.isDirectory())
        {
            (new File(templatesDir)).mkdirs();
            io.copyDirectory(limeTemplatesDir, new File(templatesDir));
        }
        else
        {
            // When the game has no lime-templates folder, the old Templates folder is removed so
            // files from an earlier build do not stay, matching the empty TEMPLATES tag in
            // writeNMML.
            io.delete(new File(templatesDir));
        }
    }

    /**
     * Writes .vscode/launch.json with one launch configuration per debugger type, each asking
     * through a pickString input which exported program to run, plus a looping helper script that
     * serves as the "Wait For Launch" program.
     */
    private void writeVscodeSupportFiles()
    {
        Path projectDirPath = Path.of(projectDir);
        Path vscodePath = projectDirPath.resolve(".vscode");
        io.createDirectories(vscodePath);

        // Matches standalone builds that are neither Hashlink nor cppia; type hxcpp is used both
        // as the launch type and as the input id prefix.
        VsCodeDebugPlatform hxcppDebugger = new VsCodeDebugPlatform
        (
            platform -> platform.isStandalone() && !platform.isHashlink() && !platform.isCppia(),
            "HXCPP Debugger (Desktop/Mobile)",
            "hxcpp"
        );

        VsCodeDebugPlatform hashlinkDebugger = new VsCodeDebugPlatform
        (
            Platform::isHashlink,
            "Hashlink Debugger",
            "hl"
        );

        VsCodeDebugPlatform flashDebugger = new VsCodeDebugPlatform
        (
            Platform::isFlash,
            "Flash Debugger",
            "fdb"
        );

        // The list order sets the order of configurations and inputs in launch.json.
        var debugPlatforms = List.of(
            hxcppDebugger,
            hashlinkDebugger,
            flashDebugger);

        Path launchJsonPath = vscodePath.resolve("launch.json");

        JSONObject launchJson = new JSONObject();
        launchJson.put("version", "0.2.0");
        JSONArray configurations = new JSONArray();

        for(var debugPlatform : debugPlatforms)
        {
            JSONObject vscLaunchConfig = new JSONObject();
            vscLaunchConfig.put("name", debugPlatform.name);
            vscLaunchConfig.put("type", debugPlatform.type);
            vscLaunchConfig.put("request", "launch");
            // Points at the input of the same type, for example ${input:hlLaunchProgram}, which is
            // defined in the inputs array below.
            vscLaunchConfig.put("program", "${input:" + debugPlatform.type + "LaunchProgram}");
            configurations.put(vscLaunchConfig);
        }

        launchJson.put("configurations", configurations);

        JSONArray inputs = new JSONArray();
        var quickTestConfigs = new ArrayList<QuickTestConfig>();

        // Collects the quick test config stored in each release configuration leaf; leaves without
        // user data are skipped.
        NodeUtils.recursiveRun(SWC.get(LaunchConfigurations.class).getReleaseConfigurations(),
            leaf ->
            {
                if (((DefaultLeaf)leaf).getUserData() == null)
                    return;

                quickTestConfigs.add((QuickTestConfig)((DefaultLeaf)leaf).getUserData());
            });

        var debugPlatformOptionMap = new HashMap<String, JSONArray>();

        for (var debugPlatform : debugPlatforms)
        {
            JSONObject programSelectInput = new JSONObject();
            JSONArray programSelectOptions = new JSONArray();

            programSelectInput.put("type","pickString");
            programSelectInput.put("id", debugPlatform.type + "LaunchProgram");
            programSelectInput.put("description", "Which program do you want to launch and debug?");
            // The options array is stored in the input before it is filled; the options added
            // later still appear in the output because the input holds this same JSONArray object.
            programSelectInput.put("options", programSelectOptions);
            
            debugPlatformOptionMap.put(debugPlatform.type, programSelectOptions);
            inputs.put(programSelectInput);
        }

        for(var quickTestConfig : quickTestConfigs)
        {
            // These locals take the quick test config's own build config and platform, hiding the
            // fields of the same names for the rest of the loop.
            var buildConfig = quickTestConfig.getBuildConfig();
            var platform = quickTestConfig.getBuildConfig().platform;

            // Hidden configs are left out of every debugger's option list.
            if(!quickTestConfig.isVisible())
                continue;

            for (var debugPlatform : debugPlatforms)
            {
                // One config can be listed under several debuggers if more than one predicate
                // accepts its platform.
                if(!debugPlatform.platformTest.test(platform))
                    continue;

                var options = debugPlatformOptionMap.get(debugPlatform.type);

                String fullProgramPath;
                // Hashlink builds are launched through their data path; other platforms use the
                // exported binary.
                if (platform.isHashlink())
                    fullProgramPath = OpenFL.getHashlinkDataPath(game, buildConfig);
                else
                    fullProgramPath = OpenFL.getExportBinaryPath(game, buildConfig);

                String projectPath = Locations.getHXProjectDir(game);

                // The program path is made relative to the Haxe project folder and given forward
                // slashes, for example /p/hx/Export/bin/Game becomes Export/bin/Game, so it can be
                // written after ${workspaceFolder}/.
                String programPath = fs(Path.of(projectPath)
                    .relativize(Path.of(fullProgramPath))
                    .toString());

                JSONObject option = new JSONObject();

                option.put("label", quickTestConfig.getName());
                option.put("value", "${workspaceFolder}/" + programPath);
                options.put(option);
            }
        }

        String idleLauncher = OS.isWindows() ? "${workspaceFolder}/debug-helper.bat" : "${workspaceFolder}/debug-helper.sh";

        JSONObject waitForLaunchOption = new JSONObject();

        waitForLaunchOption.put("label", "Wait For Launch");
        waitForLaunchOption.put("value", idleLauncher);

        // Only the hxcpp input gets the "Wait For Launch" choice, and it is added after the quick
        // test options.
        debugPlatformOptionMap.get(hxcppDebugger.type)
            .put(waitForLaunchOption);

        launchJson.put("inputs", inputs);

        // Written with two-space indentation.
        io.writeStringToFile(launchJsonPath.toFile(), launchJson.toString(2));

        // Only the helper for the current OS is written; both loop forever with a five-second
        // pause.
        if(OS.isWindows())
        {
            io.writeStringToFile(projectDirPath.resolve("debug-helper.bat")
                .toFile(), """
                @echo off
                :loop
                ::this is a bit awkward...
                ping -n 5 127.0.0.1 >NUL
                goto loop""");
        }
        else
        {
            File debugHelper = projectDirPath.resolve("debug-helper.sh").toFile();

            io.writeStringToFile(debugHelper, """
                #!/bin/bash

                while :
                do
                  sleep 5
                done""");

            // The shell script must be made executable to be launched as a program; the batch file
            // needs no such step.
            io.makeFileExecutable(debugHelper, true);
        }
    }

    /** Create project.xml. */
    private void writeNMML()
    {
        Template.TemplateContext ctx = new Template.TemplateContext();

        // --[ Environment Parameters ] ----------------------------------------

        ctx.put("CALLERA_INSTALL", afs(LocationProvider.DefaultLocations.getLocation(Locations.INSTALL_FOLDER)));
        // afs makes the path absolute with forward slashes; the library path also keeps a trailing
        // separator, which becomes a trailing slash.
        ctx.put("CALLERA_LIBRARY", afs(LocationProvider.DefaultLocations.getLocation(Locations.CALLERA_LIBRARY) + File.separator));

        ctx.put("ANDROID_BUILDS_PATH", afs(AndroidToolchain.getConfiguredAndroidBuildPath()));

        // --[ Simple Game Parameters ] ----------------------------------------

        ctx.put("PROJECT_NAME", game.getName());
        ctx.put("PUBLISHING", String.valueOf(buildConfig.isPublishing()));
        ctx.put("CURRENT_PLATFORM", platform.getBuildString());
        ctx.put("OUTPUT_DIRECTORY", OpenFL.getExportFolderName(game, buildConfig));

        // Phone-only apps map to iphone, tablet-only to ipad, and every other app type to
        // universal.
        switch (game.appType)
        {
            case PHONE_ONLY -> ctx.put("DEVICE", "iphone");
            case TABLET_ONLY -> ctx.put("DEVICE", "ipad");
            default -> ctx.put("DEVICE", "universal");
        }

        // --[ Android/iOS/macOS Bundle ] --------------------------------------

        Template.TemplateContext bctx = ctx;
        // Fills four keys per platform prefix. An empty app name falls back to the game name, and
        // an empty id falls back to com.yourcompany.gamename.
        BiConsumer<BundleInfo, String> loadBundleInfo = (bundle, type) -> {
            bctx.put(type + "_APP_NAME", !bundle.appName.isEmpty() ? bundle.appName : game.getName());
            // Pads the version to three parts, for example 2 becomes 2.0.0.
            bctx.put(type + "_APP_VERSION", validateBundleVersionFormat(bundle.version));
            bctx.put(type + "_APP_BUNDLEID", !bundle.id.isEmpty() ? bundle.id : "com.yourcompany.gamename");
            bctx.put(type + "_VERSION_CODE", String.valueOf(bundle.internalVersion));
        };

        loadBundleInfo.accept(game.getAndroidBundle(), "ANDROID");
        loadBundleInfo.accept(game.getIosBundle(), "IOS");
        loadBundleInfo.accept(game.getMacBundle(), "MAC");

        ctx.put("ANDROID_MIN", String.valueOf(game.androidMinVersion.getAPI()));
        ctx.put("ANDROID_TARGET", String.valueOf(game.androidTargetVersion.getAPI()));

        // --[ Window Sizes ] --------------------------------------------------

        ctx.put("DESKTOP_WIDTH", String.valueOf((int)(game.getScreenWidth()*game.desktopScale.value)));
        // The window size is the game size times the scale, truncated to int: 480 × 1.5 gives 720.
        ctx.put("DESKTOP_HEIGHT", String.valueOf((int)(game.getScreenHeight()*game.desktopScale.value)));

        ctx.put("WEB_WIDTH", String.valueOf((int)(game.getScreenWidth()*game.webScale.value)));
        ctx.put("WEB_HEIGHT", String.valueOf((int)(game.getScreenHeight()*game.webScale.value)));

        ctx.put("ORIENTATION", game.orientation.code);

        // --[ Scale Variants ] ------------------------------------------------

        ctx.put("PROJECT_SCALES", generateScalesList(game, game.projectScales));

        // Each list names the project scales that the platform does not use, for example two names
        // joined with "|".
        ctx.put("EXCLUDE_DESKTOP_SCALES", generateExcludeScalesListPlain(game, game.desktopScales));
        ctx.put("EXCLUDE_ANDROID_SCALES", generateExcludeScalesListPlain(game, game.androidScales));
        ctx.put("EXCLUDE_IOS_SCALES", generateExcludeScalesListPlain(game, game.iOSScales));
        ctx.put("EXCLUDE_WEB_SCALES", generateExcludeScalesListPlain(game, game.webScales));

        // --[ Icons ] ---------------------------------------------------------

        ctx.put("ICONS", Session.instance().isSomeKindOfSubscriber() ?

            "\t<icon path=\"${icons}/Icon-1024.png\" size=\"1024\" />" :

            "\t<icon path=\"${icons}/Icon-32.png\" size=\"32\" />\n"
            + "\t<icon path=\"${icons}/Icon-76.png\" size=\"76\" />\n"
            + "\t<icon path=\"${icons}/Icon-144.png\" size=\"144\" />\n"
            + "\t<icon path=\"${icons}/Icon-256.png\" size=\"256\" />\n"
            + "\t<icon path=\"${icons}/Icon-1024.png\" size=\"1024\" />");

        // The --connect flag is added only when the compile-server feature is on and the port is
        // above 0; otherwise the placeholder is empty.
        int compileServerPort = CoreConfig.FEATURE_HAXE_COMPILE_SERVER.get() ? CoreConfig.HAXE_COMPILE_SERVER_PORT.get() : 0;
        ctx.put("HAXE_COMPILE_SERVER", compileServerPort > 0 ? "<haxeflag name=\"--connect\" value=\""+compileServerPort+"\" />" : "");
        // The frame rate is a fixed value here and does not come from the game.
        int fps = 65;
        ctx.put("FPS", String.valueOf(fps));
        ctx.put("TELEMETRY", String.valueOf(game.telemetry));

        // --[ Toolchain Config ] ----------------------------------------------

        ctx.put("ENABLE_CALLERA_TOOLS", "true");
        ctx.put("ENABLE_HXCPP_STACK", "true");
        ctx.put("ENABLE_HXCPP_DEBUG_LINK", String.valueOf(game.hxcppDebugLink));
        ctx.put("ENABLE_HXCPP_DEBUGGER", String.valueOf(game.hxcppDebugger));

        // --[ Game Engine Customizations ] ------------------------------------

        ctx.put("ENGINE", game.getEngine().getID());

        File limeTemplatesDir = game.getFile("lime-templates");

        // Uses the same folder test as writeTemplates, so the template tag appears only when the
        // Templates folder was copied.
        if(limeTemplatesDir.exists() && limeTemplatesDir.isDirectory())
        {
            ctx.put("TEMPLATES", "<template path=\"Templates\" rename=\"templates\" />");
        }
        else
        {
            ctx.put("TEMPLATES", "");
        }

        //Split by dash
        //(First index won't have a dash in front)
        StringBuilder extra = new StringBuilder();
        // Splitting "-D foo -cp src" on "-" gives "", "D foo " and "cp src". Index 0 is skipped as
        // the text before the first dash, and a dash anywhere, even inside a value, starts a new
        // piece.
        String[] flags = game.haxeExtras.split("-");

        for(int i = 1; i < flags.length; ++i)
        {
            // Each piece is cut at its first space into name and value, so "cp src" becomes name
            // cp and value src; a piece without a space is dropped.
            int space = flags[i].indexOf(' ');

            if (space < 0)
            {
                continue;
            }

            String name = flags[i].substring(0, space);
            String value = flags[i].substring(space + 1, flags[i].length());

            // Writes, for example, <haxeflag name="-cp" value="src"/>. Any text after the first
            // space, trailing spaces included, is kept in the value.
            extra.append("<haxeflag name=\"-").append(name).append("\" value=\"").append(value).append("\"/>\n\t");
        }

        // The OpenFL extras are appended as raw text after the parsed flags.
        extra.append(game.openflExtras);

        ctx.put("EXTRA", extra.toString());

        //Get the IP of the computer so that mobile devices can try to mirror to it
        ctx.put("TELEMETRY_HOST_MOBILE", NetHelper.getLocalIpv4Address());

        // --[ Extensions ] ----------------------------------------------------

        StringBuilder ext = new StringBuilder();
        // ext collects the per-extension sections, ext2 the config:callera block listing extension
        // classes, and ext3 the enable flags; all three are joined below.
        StringBuilder ext2 = new StringBuilder();
        StringBuilder ext3 = new StringBuilder();

        List<String> extensionResources = new ArrayList<>();

        for(SWExtensionInstance e : game.getExtensionManager().getLoadedEnabledExtensions().values())
        {
            //Don't include the engine.
            if(e.getExtensionID().equals(game.getEngine().getID()))
            {
                continue;
            }

            String compatibility = e.getEngineExtension().getCompatibility();
            String enableString = "enable_" + e.getExtensionID();
            // For id foo, compatibility "all" gives ${enable_foo}; compatibility android gives
            // ${enable_foo} android.
            String conditionString = "${" + enableString + "}" + (compatibility.equals("all") ? "" : " " + compatibility);

            boolean hasToggle = e.hasToggle();
            // Extensions without a toggle count as on; the flag is written in every case, as true
            // or false.
            boolean toggledOn = !hasToggle || e.isToggleEnabled();

            ext3.append("\t<set name=\"").append(enableString).append("\" value=\"").append(toggledOn).append("\" />\n");

            GameDataInstance extensionGameData = e.getGameDataInstance();
            ExtensionServices.ExtensionService sitelock = e.findService("com.callera.loader.SiteLock");

            // A section wraps the extension when it has game data, a site lock service, or is not
            // a haxelib; a plain haxelib with none of these gets a single conditioned tag instead.
            boolean hasSection = extensionGameData != null || sitelock != null || !e.getEngineExtension().isHaxelib();

            if (hasSection)
                ext.append("\t<section if=\"").append(conditionString).append("\">\n");

            if (sitelock != null)
            {
                ext.append("\t\t<set name=\"sitelock-class\" value=\"").append(sitelock.classname()).append("\" />\n");
            }

            if(extensionGameData != null)
            {
                extensionResources.add("ext-" + e.getExtensionID() + ".xml");

                Map<String, Object> context = Map.of("GameContext", game);

                for(Field field : extensionGameData.getDataDefinition().getIncludeFields())
                {
                    // Field values are checked only for extensions that are on, but every field's
                    // value is written either way.
                    if(toggledOn)
                    {
                        try
                        {
                            checkExtensionDataField(e, field, extensionGameData.getValue(field), platform.getBuildString());
                        }
                        catch(ExtensionGameDataConfigException ex)
                        {
                            failWithExtensionDataError(ex);
                        }
                    }

                    // Values are serialized with the game as context, so a type that refers to
                    // game resources can resolve them.
                    String valueAsString = field.getType().simpleSerializer().valueToString(extensionGameData.getValue(field), context);
                    ext.append("\t\t<set name=\"").append(field.getName()).append("\" value=\"").append(valueAsString).append("\" />\n");
                }
            }

            //Add additional lime project settings
            String tabs = hasSection ? "\t\t" : "\t";
            // Inside a section the tag needs no condition of its own; outside one it carries the
            // condition directly.
            String condition = hasSection ? null : conditionString;

            if(e.getEngineExtension().isHaxelib())
            {
                ext.append(tabs);
                // For example, outside a section this writes <haxelib name="foo"
                // if="${enable_foo}" />.
                appendWithCondition(ext, "haxelib", condition, "name", e.getExtensionID());
            }
            else
            {
                ext.append(tabs);
                // Non-haxelib extensions define a symbol with their id and include their folder by
                // absolute forward-slash path.
                appendWithCondition(ext, "haxedef", condition, "name", e.getExtensionID());
                ext.append(tabs);
                appendWithCondition(ext, "include", condition, "path", afs(e.getEngineExtension().getPath().getAbsolutePath()));
            }

            //Remove the value we set before
            if(extensionGameData != null)
            {
                // Every field set above gets a matching unset, placed after the library lines and
                // before the section closes.
                for(Field field : extensionGameData.getDataDefinition().getIncludeFields())
                {
                    ext.append("\t\t<unset name=\"").append(field.getName()).append("\" />\n");
                }
            }

            if (hasSection)
                ext.append("\t</section>\n");

            //Add the extension's classname to the config tag.
            ExtensionServices.ExtensionService service = e.findService("com.callera.Extension");

            if (service != null)
            {
                // The opening config:callera tag is written only when the first extension with a
                // service shows up, and 1013 closes it only if it was opened.
                if (ext2.isEmpty())
                {
                    ext2.append("\t<config:callera>\n");
                }

                ext2.append("\t\t<extension classname=\"").append(service.classname()).append("\"")
                    .append(" if=\"").append(conditionString).append("\"");

                if (!compatibility.equals("all"))
                {
                    // Dashes in the id become underscores, so my-ext becomes my_ext.
                    ext2.append(" condition=\"").append(e.getExtensionID().replace('-', '_')).append("\"");
                }

                ext2.append(" />\n");
            }
        }

        if (!ext2.isEmpty())
        {
            ext2.append("\t</config:callera>");
        }

        if (!ext.isEmpty())
        {
            // Drops the final newline so the joined block does not end with an empty line.
            ext.setLength(ext.length() - 1);
        }

        if (!ext3.isEmpty())
        {
            ext3.setLength(ext3.length() - 1);
        }

        // The non-empty blocks are joined in a fixed order, enable flags, then sections, then the
        // config:callera block, with a blank indented line between each pair.
        StringBuilder extJoined = new StringBuilder();

        if (!ext3.isEmpty())
        {
            extJoined.append(ext3);
        }

        if (!ext.isEmpty())
        {
            if (!extJoined.isEmpty())
                extJoined.append("\n\t\n");
            extJoined.append(ext);
        }

        if (!ext2.isEmpty())
        {
            if (!extJoined.isEmpty())
                extJoined.append("\n\t\n");
            extJoined.append(ext2);
        }

        ctx.put("EXTENSIONS", extJoined.toString());

        // These names must match files written into the config folder: game-config.json and
        // preloadPaths.txt always, the rest under the same tests as in generateGameConfig.
        List<String> resourceList = new ArrayList<>();
        resourceList.add("game-config.json");
        resourceList.add("preloadPaths.txt");

        if(game.getFile("preloader.png").exists())
        {
            resourceList.add("preloader-bg.png");
        }

        if(game.preloaderClass.equals("com.callera.loader.CustomSwfPreloader"))
        {
            resourceList.add("preloader.swf");
        }

        if(!Session.instance().isFlashSubscriber())
        {
            resourceList.add("preloader-badge.png");
        }

        resourceList.addAll(extensionResources);

        // In test builds the whole Config folder is added as assets; for flash, html5 or
        // publishing, each file is embedded as a Haxe resource instead.
        String configFolder = "<assets path=\"Config\" rename=\"config\" if=\"testing\" />\n";

        configFolder += "\t<section if=\"flash || html5 || publishing\">\n";

        for(String resource : resourceList)
        {
            boolean isSwf = resource.endsWith(".swf");
            boolean isPng = resource.endsWith(".png");

            // Names each resource by flattening its path, for example Config/preloader-badge.png
            // becomes config_preloader_badge_png.
            String flatname = flatten("Config/" + resource);
            // SWF files are embedded only for flash, PNGs for every target except html5, and other
            // files with no filter.
            String filter = isSwf ? "if=\"flash\" " : (isPng ? "unless=\"html5\" " : "");

            configFolder += String.format("\t\t<haxeflag name=\"-resource\" value=\"Config/%s@%s\" %s/>\n", resource, flatname, filter);

            if (!isPng)
                continue;

            // Each PNG also gets an html5-only entry for its .txt twin, for example
            // preloader-badge.txt, which writeDefaultAssets fills with the image as base64.
            resource = resource.replace(".png", ".txt");
            flatname = flatten("Config/" + resource);
            filter = "if=\"html5\" ";

            configFolder += String.format("\t\t<haxeflag name=\"-resource\" value=\"Config/%s@%s\" %s/>\n", resource, flatname, filter);
        }

        configFolder += "\t</section>\n";

        ctx.put("CONFIG_FOLDER", configFolder);

        ctx.put("CALLERA_PRELOADER", game.preloaderClass);
        // The 24-bit color is written with a 0x prefix.
        ctx.put("LAUNCH_SB_BG", ColorUtil.encode24(game.iosLaunchScreenBackground, "0x"));

        ctx.put("LAUNCH_SB_SCALE", switch(game.iosLaunchScreenScaleMode)
        {
            case NO_SCALING: yield "center";
            case SCALE_TO_FIT_FILL: yield "scaleAspectFill";
            case SCALE_TO_FIT_LETTERBOX: yield "scaleAspectFit";
            case STRETCH_TO_FIT: yield "scaleToFill";
            default: yield "";
        });

        ctx.put("IOS_ROOT_SDK", String.valueOf(game.iosRootSDK));
        ctx.put("IOS_TARGET_SDK", String.valueOf(game.iosTargetSDK));
        ctx.put("IOS_TEAM_ID", game.iosTeamID.isEmpty() ? "" : "<certificate team-id=\"" + game.iosTeamID + "\" />");
        // Targets whose SDK major version is 11 or above exclude armv7; older targets get no
        // architecture tag.
        ctx.put("IOS_ARCHITECTURES", game.iosTargetSDK.getMajor() >= 11 ? "<architecture exclude=\"armv7\" />" : "");

        // The signing block is written only when publishing for Android, using the game's stored
        // keystore path, alias and password.
        if(buildConfig.isPublishing() && platform.isAndroid())
        {
            ctx.put("ANDROID_CERT", "<certificate password=\"" + game.androidPassword + "\" alias=\"" + game.androidAlias + "\" alias-password=\"" + game.androidPassword + "\" path=\"" + game.androidCert + "\" />");
        }
        else
        {
            ctx.put("ANDROID_CERT", "");
        }

        String s = Template.process("project.xml", ctx);
        io.writeStringToFileIfDifferent(projectDir + "project.xml", s);
    }

    /**
     * keyValue is read as name/value pairs; a lone last entry is ignored because the loop needs
     * both i and i + 1. For example ("haxelib", "${enable_x}", "name", "x") gives <haxelib
     * name="x" if="${enable_x}" />.
     */
    private static void appendWithCondition(StringBuilder sb, String tag, String condition, String... keyValue)
    {
        sb.append("<").append(tag);

        for(int i = 0; i + 1 < keyValue.length; i += 2)
        {
            sb.append(" ").append(keyValue[i]).append("=\"").append(keyValue[i + 1]).append("\"");
        }

        if(condition != null)
        {
            sb.append(" if=\"").append(condition).append("\"");
        }

        sb.append(" />\n");
    }

    /**
     * Static and independent of any game; write() calls it and turns its IOException into a task
     * failure.
     */
    public static void writeToolchainConfig() throws IOException
    {
        HXCPP.writeHxcppConfig();
        Lime.writeLimeConfig();
    }

    /**
     * Replaces every dot, dash and slash with an underscore and lowercases with a fixed locale, so
     * the result does not depend on the user's locale.
     */
    private static String flatten(String s)
    {
        return Pattern.compile("[\\.\\-/]").matcher(s).replaceAll("_").toLowerCase(Locale.ENGLISH);
    }

    /**
     * quoteReplacement("\\") gives an escaped backslash pattern that matches one literal
     * backslash, so C:\a\b becomes C:/a/b.
     */
    private static String fs(String s)
    {
        return Pattern.compile(Matcher.quoteReplacement("\\")).matcher(s).replaceAll("/");
    }

    /**
     * Resolves a relative path against the working directory before the slashes are converted.
     */
    private static String afs(String s)
    {
        return fs(new File(s).getAbsolutePath());
    }

    /**
     * Pads a version to three dot-separated parts: 1 becomes 1.0.0, 1.2 becomes 1.2.0, and 1.2.3
     * or longer is left as is.
     */
    private String validateBundleVersionFormat(String bundleVersion)
    {
        if(bundleVersion.split("\\.").length == 1)
        {
            bundleVersion += ".0.0";
        }
        else if(bundleVersion.split("\\.").length == 2)
        {
            bundleVersion += ".0";
        }

        return bundleVersion;
    }

    /**
     * Copies the default font, preloader background, badge and optional SWF into the project, with
     * base64 text copies of the images for html5.
     */
    private void writeDefaultAssets()
    {
        // The same cache path as the fontCache field, resolved again here.
        Path fontCache = game.getFile(ProjectLocations.CACHE, "fonts").toPath();
        File cacheFnt = fontCache.resolve("default-font.fnt").toFile();
        File cacheFntMbs = fontCache.resolve("default-font.fnt.mbs").toFile();

        //-- Default font

        io.copyFileIfNewer(
            LocationProvider.DefaultLocations.getFile(Locations.INSTALL_FOLDER, "data", "fonts", "default-font.png"),
            new File(graphicsDir + "default-font.png"));

        io.copyFileIfNewer(
            LocationProvider.DefaultLocations.getFile(Locations.INSTALL_FOLDER, "data", "fonts", "default-font.fnt"),
            cacheFnt);

        // The .fnt is converted to .fnt.mbs in the cache, and the converted file is then copied
        // into graphics under a fixed name.
        io.processFileIfNewer(cacheFnt, cacheFntMbs,
            (src, dst) -> FontWriter.convertBitmapFontMbs(cacheFnt.toPath(), cacheFntMbs.toPath()));

        io.copyFileIfNewer(cacheFntMbs, new File(graphicsDir + "default-font.fnt.mbs"));

        //-- Preloader

        if (game.getFile("preloader.png").exists())
        {
            File preloaderPng = game.getFile("preloader.png");
            io.copyFileIfNewer(preloaderPng, new File(configDir + "preloader-bg.png"));
            // The base64 text file is what the html5 resource entry for preloader-bg points to.
            io.writeStringToFileIfDifferent(configDir + "preloader-bg.txt", FileHelper.imageToBase64(preloaderPng));
        }

        // Style 0 picks b1, style 1 picks b2, and any other value picks b3.
        if (game.splashStyle == 0)
        {
            io.writeResourceToFile("res/snippet/b1.png", configDir + "preloader-badge.png");
        }
        else if (game.splashStyle == 1)
        {
            io.writeResourceToFile("res/snippet/b2.png", configDir + "preloader-badge.png");
        }
        else
        {
            io.writeResourceToFile("res/snippet/b3.png", configDir + "preloader-badge.png");
        }

        if (game.preloaderClass.equals("com.callera.loader.CustomSwfPreloader"))
        {
            File swf = new File(game.swfLoc);
            // An empty path or a missing file only logs a warning; the build goes on, and
            // project.xml still lists preloader.swf.
            if (!game.swfLoc.isEmpty() && swf.exists())
            {
                io.copyFileIfNewer(swf, new File(configDir + "preloader.swf"));
            }
            else
            {
                log.warn("You want a custom SWF preloader but did not provide a SWF.");
            }
        }

        /* We copy the badge to a base64 txt file for HTML5/Lime */
        io.writeStringToFileIfDifferent(configDir + "preloader-badge.txt", FileHelper.imageToBase64(locs.getFile(OpenFL.CONFIG, "preloader-badge.png")));

        /* Copy the preloader in at each enabled non-1x scale, creating rescaled versions where missing */
        File preloaderPng = game.getFile("preloader.png");

        // Scaled copies are made only when preloader.png exists; the X1 scale is skipped because
        // the base file already serves it.
        if(preloaderPng.exists())
        {
            for(Scale scale : game.projectScales.getEnabledScales())
            {
                if(scale != Scale.X1)
                {
                    String source = game.getLocation("preloader" + scale.getSuffix() + ".png");
                    String dest = configDir + "preloader-bg" + scale.getSuffix() + ".png";

                    // A missing scaled source is made once from the base image and saved into the
                    // game folder, so later builds reuse it instead of rescaling.
                    if(!(new File(source)).exists())
                    {
                        try
                        {
                            BufferedImage img = ImageUtil.readRasterImage(preloaderPng);
                            img = SpriteUtil.rescaleImage(img, scale, Scale.X1, 2);
                            FileHelper.writeToPNG(source,img);
                        }
                        catch(IOException e)
                        {
                            throw task.failWithError(e);
                        }
                    }

                    // The copy goes to preloader-bg<suffix>.png in the config folder.
                    io.copyFileIfNewer(new File(source), new File(dest));
                }
            }
        }
    }

    /**
     * Produces one import line per snippet, for example "import scripts.Jump;\n", for
     * MyScripts.hx.
     */
    private String generateClasses()
    {
        StringBuilder s = new StringBuilder();

        for(Snippet snip : game.getResources(Snippet.class))
        {
            s.append("import ").append(snip.getFullClassName()).append(";\n");
        }

        return s.toString();
    }

    /**
     * Builds the body of a JSON object: each control becomes "name": ["key",...], followed by a
     * comma unless it is the last control, then a newline and two tabs.
     */
    private static String generateControls(Game game)
    {
        StringBuilder s = new StringBuilder();

        IControl[] list = game.getResources(IControl.class).toArray(new IControl[0]);
        for(int i = 0; i < list.length; ++i)
        {
            var control = list[i];
            // Key codes are turned into Haxe key names by OpenFLKeys.javaToHXKey and joined as
            // quoted, comma-separated strings.
            String keysPart = generateControlsHelper(control.getKeys());
            String separator = (i < list.length - 1) ? "," : "";

            s.append(String.format("\"%s\": [%s]%s\n\t\t", control.getName(), keysPart, separator));
        }

        return s.toString();
    }

    private static String generateControlsHelper(List<Integer> list)
    {
        StringBuilder result = new StringBuilder();
        int size = list.size();

        for(int i = 0; i < size; ++i)
        {
            result.append("\"").append(OpenFLKeys.javaToHXKey(list.get(i))).append("\"");

            if(i < size - 1)
            {
                result.append(",");
            }
        }

        return result.toString();
    }

    /** Generate a bracketed, comma-separated list of the enabled scales. */
    private static String generateScalesList(Game game, Game.ScaleSettings scales)
    {
        StringBuilder sb = new StringBuilder();

        sb.append("[");

        // n counts the scales enabled both in these settings and for the project. Only those are
        // written, as quoted names in brackets.
        int i = 0;
        // Counting first lets the loop place commas only between written entries, so the list
        // never ends in a comma.
        int n = (int) scales.getEnabledScales().stream().filter(game.projectScales::isScaleEnabled).count();

        for (Scale s : scales.getEnabledScales())
        {
            if (game.projectScales.isScaleEnabled(s))
            {
                sb.append("\"").append(s.name).append("\"");

                if (++i < n)
                    sb.append(",");
            }
        }

        sb.append("]");

        return sb.toString();
    }

    /** Generate a pipe-separated list of the project scales that are disabled in the given settings. */
    private static String generateExcludeScalesListPlain(Game game, Game.ScaleSettings scales)
    {
        StringBuilder sb = new StringBuilder();

        // EnumSet iterates in enum declaration order, so the output order is fixed whatever order
        // the settings hold.
        EnumSet<Scale> disabled = EnumSet.noneOf(Scale.class);

        for (Scale scale : EnumSet.allOf(Scale.class))
        {
            // Only scales the project enables are considered; a scale disabled for the project
            // never shows up in an exclude list.
            if (game.projectScales.isScaleEnabled(scale) && !scales.isScaleEnabled(scale))
            {
                disabled.add(scale);
            }
        }

        int i = 0;
        int n = disabled.size();

        for (Scale s : disabled)
        {
            sb.append(s.name);

            if (++i < n)
                sb.append("|");
        }

        return sb.toString();
    }

    /**
     * Writes an empty preloadPaths.txt, which is enough for the resource entry in project.xml to
     * find a file.
     */
    private void writeAtlasList()
    {
        io.writeStringToFileIfDifferent(configDir + "preloadPaths.txt", "");
    }

    /**
     * Puts font-<id>.fnt.mbs and font-<id>.png into one scale folder; the scale appears only in
     * the source names, through its suffix.
     */
    private void generateFont(String rootDir, EditableFont font, Scale scale)
    {
        File destFntFile = new File(rootDir + "font-" + font.getID() + ".fnt.mbs");
        File destPngFile = new File(rootDir + "font-" + font.getID() + ".png");

        // The converted .fnt.mbs always comes from the font cache, whichever branch is taken.
        File sourceFntMbsFile = fontCache.resolve("font-" + font.getID() + scale.getSuffix() + ".fnt.mbs").toFile();

        // Prerendered fonts keep their .fnt and .png in the game's resources folder; each missing
        // file is regenerated, the .fnt before the .mbs conversion that reads it, and the .png
        // last.
        if (font.isPrerendered())
        {
            String sourceDir = game.getLocation("resources") + File.separator;
            File sourceFntFile = new File(sourceDir + font.getID() + scale.getSuffix() + ".fnt");
            File sourcePngFile = new File(sourceDir + font.getID() + scale.getSuffix() + ".png");

            if (!sourceFntFile.exists())
            {
                log.warn("Font file missing for prerendered font \"" + font + "\": " + sourceFntFile + " - converting.");

                try
                {
                    FontWriter.writePrerenderedFontConfig(font, scale, false, false);
                }
                catch (IOException e)
                {
                    throw task.failWithError(
                        "Font file for prerendered font \"" + font + "\" could not be created.",
                        "Please open the font and save it, then try again.",
                        e
                    );
                }
            }

            if (!sourceFntMbsFile.exists())
            {
                log.warn("Font file missing for prerendered font \"" + font + "\": " + sourceFntMbsFile + " - converting.");

                try
                {
                    FontWriter.convertBitmapFontMbs(sourceFntFile.toPath(), sourceFntMbsFile.toPath());
                }
                catch (IOException e)
                {
                    throw task.failWithError(
                        "Font file for prerendered font \"" + font + "\" could not be created.",
                        "Please open the font and save it, then try again.",
                        e
                    );
                }
            }

            if (!sourcePngFile.exists())
            {
                log.warn("Font file missing for prerendered font \"" + font + "\": " + sourcePngFile + " - converting.");

                try
                {
                    FontWriter.writePrerenderedFontImage(font, scale, false, false);
                }
                catch (IOException e)
                {
                    throw task.failWithError(
                        "Font file for prerendered font \"" + font + "\" could not be created.",
                        "Please open the font and save it, then try again.",
                        e
                    );
                }
            }

            io.copyFileIfNewer(sourceFntMbsFile, destFntFile);
            io.copyFileIfNewer(sourcePngFile, destPngFile);
        }
        else
        {
            // Non-prerendered fonts take both files from the font cache and are rendered with
            // convertFontHX when the cached .fnt.mbs is missing.
            File sourceFntFile = fontCache.resolve(("font-" + font.getID() + scale.getSuffix() + ".fnt.mbs")).toFile();
            File sourcePngFile = fontCache.resolve(("font-" + font.getID() + scale.getSuffix() + ".png")).toFile();

            if (!sourceFntFile.exists())
            {
                log.warn("Font file missing for font \"" + font + "\": " + sourceFntFile + " - converting.");

                try
                {
                    FontWriter.convertFontHX(font, scale);
                }
                catch (IOException e)
                {
                    throw task.failWithError("Failed to render font \"" + font + "\".", "", e);
                }
            }

            if (!sourceFntMbsFile.exists())
            {
                log.warn("Font file missing for font \"" + font + "\": " + sourceFntMbsFile + " - converting.");

                try
                {
                    FontWriter.convertBitmapFontMbs(sourceFntFile.toPath(), sourceFntMbsFile.toPath());
                }
                catch (IOException e)
                {
                    throw task.failWithError(
                        "Font file for prerendered font \"" + font + "\" could not be created.",
                        "Please open the font and save it, then try again.",
                        e
                    );
                }
            }

            io.copyFileIfNewer(sourceFntMbsFile, destFntFile);
            io.copyFileIfNewer(sourcePngFile, destPngFile);
        }
    }

    /**
     * Writes the extension's config fields as <game-data> XML, one <field name=...> per value, and
     * checks each value against its constraint first.
     */
    public static String generateExtensionConfig(Game game, SWExtensionInstance ext, String activePlatform) throws IOException, ExtensionGameDataConfigException
    {
        Document document = FileHelper.newDocument();

        Element root = document.createElement("game-data");

        Map<String, Object> context = Map.of("GameContext", game);

        for(Field field : ext.getGameDataInstance().getDataDefinition().getConfigFields())
        {
            // Embedded fields are skipped here because writeExtensionConfigClass writes them into
            // the Haxe class as inline constants.
            if(field.getAccessType() == FieldAccessType.EMBEDDED_CONFIG)
            {
                continue;
            }

            AttributeType type = field.getType();

            if(type.holdsValue() && type.usesSimpleSerialization())
            {
                Object value = ext.getGameDataInstance().getValue(field);

                // The stored value is verified by its type before checking and writing, and the
                // verified value is what goes into the XML.
                Object obj = field.getType().value().verifiedValue(value);

                checkExtensionDataField(ext, field, obj, activePlatform);

                Element child = document.createElement("field");
                child.setAttribute("name", field.getName());
                AttributeValues.writeValueToXML(document, child, "val", field.getType(), obj, context);

                // A platform-specific field gets an if attribute with that platform.
                if(field.getPlatform() != null)
                {
                    child.setAttribute("if", field.getPlatform());
                }

                root.appendChild(child);
            }
        }

        document.appendChild(root);

        return FileHelper.writeXMLToString(document);
    }

    /**
     * Generates a Haxe class holding the extension's config fields and writes it under the source
     * folder at the package path of the configured class name.
     */
    private void writeExtensionConfigClass(SWExtensionInstance ext) throws IOException
    {
        Template.TemplateContext ctx = new Template.TemplateContext();
        GameData dataDef = ext.getGameDataInstance().getDataDefinition();

        String className = dataDef.getConfigClassname();

        // Nothing is written when there are no config fields; a missing class name is only logged,
        // and no class is made.
        if(dataDef.getConfigFields().isEmpty())
            return;

        if(dataDef.getConfigClassname() == null)
        {
            log.error("Configuration classname isn't set for game data in extension: " + ext.getEngineExtension().getName());
            return;
        }

        // Splits com.x.ExtConfig into package com.x and class ExtConfig; without a dot the package
        // is empty and the name stays whole, since lastDot + 1 is 0.
        int lastDot = className.lastIndexOf('.');
        String packageName = lastDot > -1 ? className.substring(0, lastDot) : "";

        className = className.substring(lastDot + 1);

        ctx.put("PACKAGENAME", packageName);
        ctx.put("CLASSNAME", className);
        ctx.put("EXTENSION_ID", ext.getExtensionID());

        var varsSb = new MultiAppendStringBuilder();
        var staticsSb = new MultiAppendStringBuilder();

        for(Field field : dataDef.getConfigFields())
        {
            AttributeType type = field.getType();

            if(!type.holdsValue() || !type.usesSimpleSerialization())
                continue;

            Object value = ext.getGameDataInstance().getValue(field);

            // Embedded fields are checked and then written as public static inline vars set to the
            // type's Haxe default-value text for the current value, with no read code.
            if(field.getAccessType() == FieldAccessType.EMBEDDED_CONFIG)
            {
                try
                {
                    checkExtensionDataField(ext, field, value, platform.getBuildString());
                }
                catch(ExtensionGameDataConfigException ex)
                {
                    failWithExtensionDataError(ex);
                }

                varsSb.append("public static inline var ", field.getName(), ":", type.getFullHaxeClassname(), " = ",
                    type.value().getDefaultValueHx(game, value), ";\n\t");

                continue;
            }

            // Other fields become plain static vars, filled at run time by
            // ConfigUtil.read<Type>(map, "name").
            varsSb.append("public static var ", field.getName(), ":", type.getFullHaxeClassname(), ";\n\t");

            boolean reloadable = field.getAccessType() == FieldAccessType.RELOADABLE_CONFIG;
            if (reloadable)
            {
                // Reloadable fields keep the old value in _oldvar_<name>, read the new one, and
                // call the handler registered for that name when the value changed and
                // __reloadHandlers is not null.
                staticsSb.append
                    ("_oldvar_", field.getName(), " = ", field.getName(), ";\n\t\t",
                        field.getName(), " = ", "ConfigUtil.read", type.getSimpleHaxeClassname(), "(map, \"", field.getName(), "\");\n\t\t",
                         "if(_oldvar_", field.getName(), " != ", field.getName(), " && __reloadHandlers != null) __reloadHandlers.get(\"",
                        field.getName(), "\")();\n\t\t");
            }
            else
                staticsSb.append(field.getName(), " = ", "ConfigUtil.read", type.getSimpleHaxeClassname(), "(map, \"", field.getName(), "\");\n\t\t");
        }

        ctx.put("VARIABLES", varsSb.toString());
        ctx.put("SET_STATIC_FIELDS", staticsSb.toString());

        // Determine the location of the class file inside the source
        // directory. Make sure the package path exists.
        Path packageDir = Path.of(sourceDir).resolve(packageName.replace('.', '/'));
        // Written directly with java.nio rather than through io, so the package folder is created
        // here first.
        Files.createDirectories(packageDir);

        // Process the template and write the final file.
        Files.writeString(packageDir.resolve(className+".hx"), Template.process("code/hx-extension-config.hx", ctx));
    }

    /**
     * Throws only when the field has a constraint, the value fails it, and the field is either for
     * every platform or for exactly the active build string; a failure for another platform
     * passes.
     */
    private static void checkExtensionDataField(SWExtensionInstance ext, Field field, Object value, String activePlatform) throws ExtensionGameDataConfigException
    {
        if(field.getConstraint() != null && !field.getConstraint().check(value))
        {
            if(field.getPlatform() == null || activePlatform.equals(field.getPlatform()))
            {
                throw new ExtensionGameDataConfigException(ext, field, value);
            }
        }
    }

    /**
     * Never returns: it always throws the failure built by the task.
     */
    private void failWithExtensionDataError(ExtensionGameDataConfigException e)
    {
        String errorMessage = e.getMessage();

        if(e.field.getError() != null)
        {
            // The field's error key is made global for the extension; a result starting with @ is
            // looked up in the language pack without the @, and anything else is shown as written.
            errorMessage = EngineExtension.toGlobalLangKey(e.ext.getExtensionID(), e.field.getError());

            if(errorMessage.startsWith("@"))
            {
                errorMessage = lang.get(errorMessage.substring(1));
            }
        }

        log.error(e.getMessage(), e);
        throw task.failWithError("Invalid data in " + e.ext.getEngineExtension().getName() + " extension", errorMessage);
    }

    /**
     * Converts one snippet with SnippetsWriter and copies the cached behavior-hx/<class>.hx into
     * the scripts folder under the same name.
     */
    private void compileBehavior(Snippet s)
    {
        String classname;

        if(s.getType() == SWSnippetType.ARBITRARY)
        {
            // ARBITRARY snippets use the full class name in both paths, while other types use the
            // simple one.
            classname = s.getFullClassName();
        }
        else
        {
            classname = s.getClassName();
        }

        File sourceLoc = game.getFile(ProjectLocations.CACHE, "behavior-hx", classname + ".hx");
        SnippetsWriter.convert(s);

        File out = locs.getFile(OpenFL.SOURCE_SCRIPTS, classname + ".hx");

        io.copyFileIfNewer(sourceLoc, out);
    }

    /**
     * Maps a resource to its base output name: sprite-, tileset-, background-, font- or sound-
     * plus its id. Sound extensions are replaced later in checkAndCopySound, and other types give
     * null.
     */
    private Filename getFilename(Resource r)
    {
        if(r instanceof EditableSprite)
        {
            return new Filename("sprite-" + r.getID(), "png");
        }

        if(r instanceof EditableTileset)
        {
            return new Filename("tileset-" + r.getID(), "png");
        }

        if(r instanceof Background)
        {
            return new Filename("background-" + r.getID(), "png");
        }

        if (r instanceof EditableFont)
        {
            return new Filename("font-" + r.getID(), "fnt.mbs");
        }

        if(r instanceof ISoundClip)
        {
            return new Filename("sound-" + r.getID(), "SOUND_EXT");
        }

        return null;
    }

    /**
     * Copies name<suffix>.ext once per enabled project scale; the same file name is used on both
     * sides.
     */
    private void copyScaledFiles(String srcDir, String targetDir, String name, String ext)
    {
        for(Scale scale : game.projectScales.getEnabledScales())
        {
            String filename = name + scale.getSuffix() + "." + ext;
            io.copyFileIfNewer(new File(srcDir + filename), new File(targetDir + filename));
        }
    }

    /**
     * toString joins with a dot, so Filename("tileset-5", "png") gives tileset-5.png, which is why
     * it can be appended straight onto a folder path.
     */
    private record Filename(String basename, String extension)
    {
        @Override
        public String toString()
        {
            return basename + "." + extension;
        }
    }

    /**
     * platformTest picks which quick test configs are listed for this debugger; type is both the
     * launch type and the input id prefix.
     */
    private record VsCodeDebugPlatform(Predicate<Platform> platformTest, String name, String type) {}

    /**
     * Lets one append call take any number of pieces, which keeps the generated Haxe lines in
     * writeExtensionConfigClass readable.
     */
    private static final class MultiAppendStringBuilder
    {
        private StringBuilder sb = new StringBuilder();

        public MultiAppendStringBuilder append(String... strings)
        {
            for (String s : strings)
                sb.append(s);

            return this;
        }

        @Override
        public String toString()
        {
            return sb.toString();
        }
    }

    /**
     * Carries the extension, field and bad value so failWithExtensionDataError can find the
     * field's own error text.
     */
    public static class ExtensionGameDataConfigException extends Exception
    {
        public final SWExtensionInstance ext;
        public final Field field;
        public final Object data;

        public ExtensionGameDataConfigException(SWExtensionInstance ext, Field field, Object data)
        {
            this.ext = ext;
            this.field = field;
            this.data = data;
        }

        /**
         * For example: Foo field "speed" has invalid data: "-1".
         */
        @Override
        public String getMessage()
        {
            return ext.getEngineExtension().getName() + " field \"" + field.getName() + "\" has invalid data: \"" + data + "\"";
        }
    }
}
