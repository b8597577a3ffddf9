/*
 * Saves a Game's settings and resource metadata as a game.xml DOM file in the project folder,
 * after refreshing the image files derived from the icon, splash and joystick images. write is the
 * entry point. It backs up the old game.xml and makes sure the splash derivatives exist in the
 * cache folders. It then flushes modified images through a callback that writes their rescaled
 * variants, fills the root "game" element with attributes, and appends one child section per kind
 * of data before writing the file. writeExtensions, writeExtension, writePack and writeScales each
 * build one section, and the two PNG helpers write through the game's image writer. IOExceptions
 * are logged, not thrown, and one raised while the DOM is being built means game.xml is not
 * written.
 */
package callera.sw.core.lib.game;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.jbox2d.collision.CircleDef;
import org.jbox2d.collision.PolygonDef;
import org.jbox2d.collision.ShapeDef;
import org.jbox2d.common.Vec2;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.api.Version;
import callera.core.ext.engine.EngineExtension;
import callera.core.ext.engine.ExtensionInstanceWrapper;
import callera.core.io.FileHelper;
import callera.core.lib.resource.EditableResource;
import callera.core.lib.resource.Folder;
import callera.core.lib.resource.Pack;
import callera.core.util.CollectionHelper;
import callera.core.util.gfx.GraphicsUtilities;
import callera.core.util.gfx.ImageUtil;
import callera.sw.core.lib.actorgroup.ActorGroup;
import callera.sw.core.lib.atlas.Atlas;
import callera.sw.core.lib.bundle.AppStore;
import callera.sw.core.lib.game.compat.GameCompat;
import callera.sw.core.lib.game.compat.PlatformLibrary;
import callera.sw.core.lib.input.IControl;
import callera.sw.core.lib.resource.SWResourceBuckets;
import callera.sw.core.lib.tileset.AutotileFormat;
import callera.sw.core.platform.openfl.OpenFLKeys;

/**
 * Static-only helper that turns a Game into its game.xml file and image caches; the private
 * constructor keeps it from being instantiated.
 */
public final class GameFileWriter
{
	private GameFileWriter() {}

	private static final Logger log = Logger.getLogger(GameFileWriter.class);

	/**
	 * Converts the image with ImageUtil.getBufferedImageNoFallback, shrinks it to w by h with
	 * createThumbnail, and writes the result under name. The name may carry a cache folder prefix,
	 * as the splash cases in write pass.
	 */
	private static void writeRescaledPNG(Game game, final Image image, int w, int h, String name) throws IOException
	{
		game.getGameImageWriter().writePNG
		(
			GraphicsUtilities.createThumbnail
			(
				ImageUtil.getBufferedImageNoFallback(image),
				w,
				h
			),
			name
		);
	}

	/**
	 * Writes the image as a PNG with the suffix "@4x", then rescaled once for every other
	 * enabled project scale, with the suffix of that scale as defined in the Game class.
	 */
	private static void writePNGAtAllResolutions(Game game, final Image image, String name) throws IOException
	{
		// write out at 4x.
		game.getGameImageWriter().writePNG(image, name + "@4x");

		// The source image is treated as the 4x master, so the loop writes one copy per other
		// enabled project scale; X4 is skipped because it was written just above.
		for (Game.Scale scale : game.projectScales.getEnabledScales())
		{
			if (scale == Game.Scale.X4) continue;

			// The size is the master size divided by X4's value and multiplied by the target
			// scale's value, then truncated by the int cast. For example, a 256-pixel-wide master
			// and a scale whose value is half of X4's gives 128.
			int w = (int)(image.getWidth(null) / Game.Scale.X4.value * scale.value);
			int h = (int)(image.getHeight(null) / Game.Scale.X4.value * scale.value);

			writeRescaledPNG(game, image, w, h, name + scale.getSuffix());
		}
	}

	/**
	 * Runs the whole save in order: backup, image cache refresh, DOM build, then the final file
	 * write. A failure in the scales section only skips that section, but an IOException from a
	 * later step ends the save before game.xml is written.
	 */
	public static void write(Game game)
	{
		// Backs up the existing game.xml before it is overwritten at the end of this method.
		FileHelper.createBackup(game.getLocation("game.xml"));

		final String fs = File.separator;

		// Both cache paths are relative to the game folder and end with a separator, so the splash
		// case names below such as splashCache + "iphone-splash-sb@2x" land inside the folder.
		final String iconCache = ".cache" + fs + "images" + fs + "icon" + fs;
		final String splashCache = ".cache" + fs + "images" + fs + "splash" + fs;

		final File iconCacheDir = game.getFile(iconCache);
		final File splashCacheDir = game.getFile(splashCache);

		// The folders must exist before ensureDerivativesCached lists their contents.
		iconCacheDir.mkdirs();
		splashCacheDir.mkdirs();

		// The file names checked here match what the flush callback writes: three iPhone sizes and
		// two iPad sizes. If any are missing, the source image is re-cached before the flush
		// below.
		ensureDerivativesCached(game, "iphone-splash-sb", splashCacheDir, "iphone-splash-sb.png", "iphone-splash-sb@2x.png", "iphone-splash-sb@3x.png");
		ensureDerivativesCached(game, "ipad-splash-sb", splashCacheDir, "ipad-splash-sb.png", "ipad-splash-sb@2x.png");

		// Each modified cached image reaches this callback by name. The callback returns true when
		// it wrote files for that name, and false for names it does not handle or when writing
		// fails.
		game.getGameImageWriter().flushModifiedCache((name, image) ->
		{
			try
			{
				switch (name)
				{
					// The master icon is forced to 1024x1024 before it is written.
					case "master-icon":
					{
						// Ensure 1024x1024
						image = ImageUtil.ensureSize(image, 1024, 1024);

						game.getGameImageWriter().writePNG(image, "master-icon");
						return true;
					}

					case "iphone-splash-sb":
					{
						// The full-size image is written to the game folder and again, unchanged,
						// as the @3x cache copy.
						game.getGameImageWriter().writePNG(image, "iphone-splash-sb");

						game.getGameImageWriter().writePNG(image, splashCache + "iphone-splash-sb@3x");

						// The @2x and 1x copies are two thirds and one third of the @3x size,
						// truncated by the cast; a 1242-pixel-wide source gives 828 and 414.
						writeRescaledPNG(game, image, (int)(image.getWidth() * 2.0f / 3.0f), (int)(image.getHeight() * 2.0f / 3.0f), splashCache + "iphone-splash-sb@2x");
						writeRescaledPNG(game, image, (int)(image.getWidth() * 1.0f / 3.0f), (int)(image.getHeight() * 1.0f / 3.0f), splashCache + "iphone-splash-sb");

						return true;
					}

					case "ipad-splash-sb":
					{
						// The iPad source serves as @2x, and the 1x copy is half its size by
						// integer division; 2048 gives 1024, and an odd 2049 also gives 1024.
						game.getGameImageWriter().writePNG(image, "ipad-splash-sb");

						game.getGameImageWriter().writePNG(image, splashCache + "ipad-splash-sb@2x");
						writeRescaledPNG(game, image, image.getWidth() / 2, image.getHeight() / 2, splashCache + "ipad-splash-sb");

						return true;
					}

					// These names arrive with "@4x" already attached, so the base name is passed
					// and writePNGAtAllResolutions adds back "@4x" and each other scale suffix.
					case "inner-joystick@4x":
					{
						writePNGAtAllResolutions(game, image, "inner-joystick");
						return true;
					}

					case "outer-joystick@4x":
					{
						writePNGAtAllResolutions(game, image, "outer-joystick");
						return true;
					}

					default: return false;
				}
			}
			catch (IOException e)
			{
				// Logging and returning false leaves the flush to go on with the remaining images.
				log.error(e.getMessage(), e);
				return false;
			}
		});

		try
		{
			Document document = FileHelper.newDocument();
			Element root = document.createElement("game");

			// Attributes on the root element hold the game's scalar settings, each converted to a
			// string; enums are stored by their value, code or name field.
			root.setAttribute("name", game.getName());
			root.setAttribute("desc", game.getDescription());

			root.setAttribute("format", Game.GAME_FORMAT.toString());

			root.setAttribute("width", String.valueOf(game.getScreenWidth()));
			root.setAttribute("height", String.valueOf(game.getScreenHeight()));
			root.setAttribute("defaultProjectScale", String.valueOf(game.defaultProjectScale.name));
			root.setAttribute("physicsMode", String.valueOf(game.physicsMode));
			root.setAttribute("kit", String.valueOf(game.isKit()));
			root.setAttribute("author", game.getAuthor());
			root.setAttribute("gameid", String.valueOf(game.getGameID()));
			// The checksum attribute is always the fixed text "none".
			root.setAttribute("checksum", "none");

			root.setAttribute("defaultSceneID", String.valueOf(game.getDefaultScene()));

			// The signing and certificate settings go into a separate "keys" child element instead
			// of onto the root.
			Element keyRoot = document.createElement("keys");
			keyRoot.setAttribute("p12",game.p12);
			keyRoot.setAttribute("p12pwd",game.p12Password);
			keyRoot.setAttribute("prov-store",game.mobileProvisionStore);
			keyRoot.setAttribute("prov-adhoc",game.mobileProvisionAdHoc);
			keyRoot.setAttribute("iosTeamID",game.iosTeamID);
			keyRoot.setAttribute("androidCert",game.androidCert);
			keyRoot.setAttribute("androidPassword",game.androidPassword);
			keyRoot.setAttribute("androidAlias",game.androidAlias);

			// keyRoot::setAttribute is passed as the setter, so GameCompat.setData can add further
			// attributes to the keys element from apiKeyMappings and oldApiKeys.
			GameCompat.setData(game, GameCompat.apiKeyMappings, game.oldApiKeys, keyRoot::setAttribute);

			root.appendChild(keyRoot);

			root.setAttribute("swfloc", game.swfLoc);
			// Both the preloader class and a style value derived from it by GameCompat are stored.
			root.setAttribute("preloaderstyle", String.valueOf(GameCompat.preloaderStyleFromClass(game.preloaderClass)));
			root.setAttribute("preloaderClass", game.preloaderClass);
			root.setAttribute("swfX", String.valueOf(game.swfX));
			root.setAttribute("swfY", String.valueOf(game.swfY));
			root.setAttribute("swfWidth", String.valueOf(game.swfWidth));
			root.setAttribute("swfHeight", String.valueOf(game.swfHeight));
			root.setAttribute("cws-name", game.cwsName);
			root.setAttribute("cws-desc", game.cwsDesc);
			root.setAttribute("cws-version", game.cwsVersion);
			root.setAttribute("cws-icon16", game.cwsIcon16);
			root.setAttribute("cws-icon128", game.cwsIcon128);
			// Colors are stored as the packed int from Color.getRGB.
			root.setAttribute("backgroundColor", String.valueOf(game.backgroundColor.getRGB()));
			root.setAttribute("barColor", String.valueOf(game.barColor.getRGB()));
			root.setAttribute("barBackgroundColor", String.valueOf(game.barBackgroundColor.getRGB()));
			root.setAttribute("borderColor", String.valueOf(game.borderColor.getRGB()));
			root.setAttribute("borderThickness", String.valueOf(game.borderThickness));
			root.setAttribute("barWidth", String.valueOf(game.barWidth));
			root.setAttribute("barHeight", String.valueOf(game.barHeight));
			root.setAttribute("barLocation", String.valueOf(game.barLocation));
			root.setAttribute("barOffsetX", String.valueOf(game.barOffsetX));
			root.setAttribute("barOffsetY", String.valueOf(game.barOffsetY));

			root.setAttribute("barOffsetXPhone", String.valueOf(game.barOffsetXPhone));
			root.setAttribute("barOffsetYPhone", String.valueOf(game.barOffsetYPhone));
			root.setAttribute("barScalePhone", String.valueOf(game.barScalePhone));
			root.setAttribute("barOffsetXTablet", String.valueOf(game.barOffsetXTablet));
			root.setAttribute("barOffsetYTablet", String.valueOf(game.barOffsetYTablet));
			root.setAttribute("barScaleTablet", String.valueOf(game.barScaleTablet));

			root.setAttribute("authorURL", game.authorURL);
			root.setAttribute("lockURL", game.lockURL);
			root.setAttribute("splashStyle", String.valueOf(game.splashStyle));
			root.setAttribute("orientation", String.valueOf(game.orientation.value));
			root.setAttribute("defaultFramerate", String.valueOf(game.defaultFramerate));
			root.setAttribute("accelFramerate", String.valueOf(game.accelFramerate));

			//Mobile
			root.setAttribute("appType",String.valueOf(game.appType.value));

			//Scaling
			root.setAttribute("maxScaleWeb", game.webScales.getMaxScale().toString());
			// Each platform's scale settings contribute their maximum scale here; the per-scale
			// enabled flags are written later in the scales sections.
			root.setAttribute("maxScaleDesktop", game.desktopScales.getMaxScale().toString());
			root.setAttribute("maxScaleIOS", game.iOSScales.getMaxScale().toString());
			root.setAttribute("maxScaleAndroid", game.androidScales.getMaxScale().toString());

			root.setAttribute("scaleModeWeb", String.valueOf(game.scaleModeWeb.value));
			root.setAttribute("scaleModeDesktop", String.valueOf(game.scaleModeDesktop.value));
			root.setAttribute("scaleModeIOS", String.valueOf(game.scaleModeIOS.value));
			root.setAttribute("scaleModeAndroid", String.valueOf(game.scaleModeAndroid.value));
			root.setAttribute("webScale", game.webScale.toString());
			root.setAttribute("desktopScale", game.desktopScale.toString());
			root.setAttribute("startInFullScreenDesktop", String.valueOf(game.startInFullScreenDesktop));
			root.setAttribute("startInFullScreenWeb", String.valueOf(game.startInFullScreenWeb));
			root.setAttribute("forceHiResAssets", String.valueOf(game.forceHiResAssets));

			root.setAttribute("iosLaunchScaleMode", String.valueOf(game.iosLaunchScreenScaleMode.value));
			root.setAttribute("iosLaunchBackground", String.valueOf(game.iosLaunchScreenBackground.getRGB()));

			root.setAttribute("simulatorOS", String.valueOf(game.iosRootSDK));
			root.setAttribute("simulatorTargetOS", String.valueOf(game.iosTargetSDK));

			root.setAttribute("androidMinVersion", String.valueOf(game.androidMinVersion.code));
			root.setAttribute("androidTargetVersion", String.valueOf(game.androidTargetVersion.code));
			root.setAttribute("disableBackButton", String.valueOf(game.disableBackButton));
			root.setAttribute("autoRotate", String.valueOf(game.autoRotate));
			root.setAttribute("multitouch", String.valueOf(game.multitouch));

			root.setAttribute("atlasBindingDefault", String.valueOf(game.atlasBindingDefault));
			root.setAttribute("bindAllAtlasesDefault", String.valueOf(game.bindAllAtlasesDefault));

			root.setAttribute("antialias", String.valueOf(game.antialias));
			root.setAttribute("pixelsnap", String.valueOf(game.pixelsnap));
			root.setAttribute("telemetry", String.valueOf(game.telemetry));

			//Haxe
			root.setAttribute("hxcppDebugger", String.valueOf(game.hxcppDebugger));
			root.setAttribute("hxcppDebugLink", String.valueOf(game.hxcppDebugLink));

			//Engine config
			root.setAttribute("disposeImages", String.valueOf(game.disposeImages));
			root.setAttribute("drawToLayers", String.valueOf(game.drawToLayers));

			//user properties
			root.setAttribute("haxeExtras", game.haxeExtras);
			root.setAttribute("openflExtras", game.openflExtras);

			// The onlineID attribute is left out when the ID is -1.
			if (game.getOnlineID() != -1)
			{
				root.setAttribute("onlineID", String.valueOf(game.getOnlineID()));
			}

			// The same GameCompat.setData mechanism as for the keys element, here adding
			// dataMappings and oldData entries to the root.
			GameCompat.setData(game, GameCompat.dataMappings, game.oldData, root::setAttribute);
			document.appendChild(root);

			//--------------------------------------------

			root.appendChild(writeExtensions(game, document));

			//--------------------------------------------

			Element bundles = document.createElement("bundles");

			// Stores are sorted by name so the bundle order in the file does not depend on the
			// map's iteration order.
			List<AppStore> appStores = new ArrayList<AppStore>(game.bundles.keySet());

			Collections.sort(appStores, Comparator.comparing(AppStore::getName));

			for(AppStore appStore : appStores)
			{
				Element bundle = document.createElement("bundle");
				bundle.setAttribute("store", appStore.name);
				// Each bundle fills in its own element once the store attribute is set.
				game.bundles.get(appStore).writeToXML(bundle);
				bundles.appendChild(bundle);
			}

			root.appendChild(bundles);

			// A DOMException in the scales sections is logged and the rest of the file is still
			// written.
			try
			{
				//--------------------------------------------
				//Scale settings
				Element scales = document.createElement("scales");
				Element e;

				// One element per Scale constant, with id set to its index in Scale.values();
				// "detailed" repeats the name.
				for(int r = 0; r < Game.Scale.values().length; r++)
				{
					e = document.createElement("scale");
					e.setAttribute("id", String.valueOf(r));
					e.setAttribute("size", String.valueOf(Game.Scale.values()[r].value));
					e.setAttribute("name", Game.Scale.values()[r].name);
					e.setAttribute("detailed", Game.Scale.values()[r].name);
					scales.appendChild(e);
				}

				root.appendChild(scales);
				//--------------------------------------------
				Element project = document.createElement("projectScales");
				// Each of the five scale groups gets the same layout, one enabled flag per Scale
				// constant, from writeScales.
				writeScales(document, project, game.projectScales);
				root.appendChild(project);

				Element web = document.createElement("webScales");
				writeScales(document, web, game.webScales);
				root.appendChild(web);

				Element desktop = document.createElement("desktopScales");
				writeScales(document, desktop, game.desktopScales);
				root.appendChild(desktop);

				Element iOS = document.createElement("iOSScales");
				writeScales(document, iOS, game.iOSScales);
				root.appendChild(iOS);

				Element android = document.createElement("androidScales");
				writeScales(document, android, game.androidScales);
				root.appendChild(android);
			}
			catch (DOMException ex)
			{
				log.error("Error saving scales", ex);
			}
			//--------------------------------------------

			Element folders = document.createElement("folders");

			// Folders are written as "group" elements inside "folders", each with one "r" child
			// per resource ID it contains.
			for(Folder folder : game.getResources(Folder.class))
			{
				Element e = document.createElement("group");

				e.setAttribute("id", String.valueOf(folder.getID()));
				e.setAttribute("name", folder.getName());
				e.setAttribute("desc", folder.getDescription());
				e.setAttribute("type", folder.getType().getId());

				//IDs of the resources in this folder
				for(Integer i : folder.getChildren())
				{
					Element child = document.createElement("r");
					child.setAttribute("id", i.toString());
					e.appendChild(child);
				}

				folders.appendChild(e);
			}

			root.appendChild(folders);

			Element packs = document.createElement("packs");

			// Each pack becomes one element built by writePack.
			for(Pack p : game.getResources(Pack.class))
			{
				packs.appendChild(writePack(p, document));
			}

			root.appendChild(packs);

			//--------------------------------------------

			Element groups = document.createElement("groups");

			// An element is built for every actor group, but the default group's is never
			// appended.
			for(ActorGroup group : game.getActorGroups().values())
			{
				Element e = document.createElement("group");

				e.setAttribute("id", String.valueOf(group.getID()));
				e.setAttribute("name", group.getName());
				e.setAttribute("desc", group.getDescription());

				//the default group is not written
				if(!group.isDefault())
				{
					groups.appendChild(e);
				}
			}

			root.appendChild(groups);

			Element cgroups = document.createElement("cgroups");

			// Each collision group pair references two actor group IDs.
			for(CollisionGroup group : game.getCollisionGroups())
			{
				Element e = document.createElement("cgroup");

				e.setAttribute("g1", String.valueOf(group.getGroup1()));
				e.setAttribute("g2", String.valueOf(group.getGroup2()));

				// A pair is dropped when either ID is no longer among the actor groups, so deleted
				// groups leave no stale pairs in the file.
				if(!game.getActorGroups().containsKey(group.getGroup1()) ||
				   !game.getActorGroups().containsKey(group.getGroup2()))
				{
					//for when a group is deleted
					continue;
				}

				cgroups.appendChild(e);
			}

			root.appendChild(cgroups);

			//--------------------------------------------

			Element input = document.createElement("input");

			// "vk" and "keyname" describe only the first key bound to the control, while "vks"
			// lists all of them comma-joined.
			for(IControl control : game.getResources(IControl.class))
			{
				Element e = document.createElement("key");

				e.setAttribute("name", control.getName());
				e.setAttribute("vk", String.valueOf(control.getKey(0)));
				e.setAttribute("keyname", OpenFLKeys.javaToHXKey(control.getKey(0)));
				e.setAttribute("id", String.valueOf(control.getID()));
				e.setAttribute("vks", StringUtils.join(control.getKeys(), ","));

				input.appendChild(e);
			}

			root.appendChild(input);

			//--------------------------------------------

			Element attCats = document.createElement("attcats");

			for(AttributeCategory cat : game.getAttributeCategories().values())
			{
				Element e = document.createElement("cat");

				e.setAttribute("id", String.valueOf(cat.getID()));
				e.setAttribute("name", cat.getName());

				attCats.appendChild(e);
			}

			root.appendChild(attCats);

			//------------------------------------
			//Callera Kit support

			Element props = document.createElement("props");

			// String.valueOf stores a null property value as the text "null".
			for(String name : game.getKitProperties().keySet())
			{
				Element e = document.createElement("p");

				e.setAttribute("name", name);
				e.setAttribute("value", String.valueOf(game.getKitProperties().get(name)));

				props.appendChild(e);
			}

			root.appendChild(props);

			//------------------------------------
			//Game Attributes

			Element atts = GameAttributeWriter.write(document, game);
			root.appendChild(atts);

			//--------------------------------------------

			Element collisions = document.createElement("collisions");

			// The element tag is "circle" or "poly" depending on the shape definition's class; id
			// and name come from the shape map entry.
			for(Integer i : game.getShapeMap().keySet())
			{
				ShapeDef shape = game.getShapeMap().get(i).getShape();

				String type = "";
				if(shape instanceof CircleDef)
				{
					type = "circle";
				}
				else if(shape instanceof PolygonDef)
				{
					type = "poly";
				}

				Element sNode = document.createElement(type);
				sNode.setAttribute("id", i.toString());
				sNode.setAttribute("name", game.getShapeMap().get(i).getName());

				// Circles store only their radius.
				if(shape instanceof CircleDef c)
				{
					sNode.setAttribute("r", String.valueOf(c.radius));
				}

				else if(shape instanceof PolygonDef p)
				{
					StringBuilder data = new StringBuilder();
					Vec2[] pts = p.getVertexArray();

					for(int n = 0; n < pts.length; n++)
					{
						// Polygon vertices are joined as "x,y" pairs separated by "#", with no
						// trailing separator; three points give "0.0,0.0#1.0,0.0#0.0,1.0".
						data.append(pts[n].x + "," + pts[n].y);

						if(n + 1 < pts.length)
						{
							data.append("#");
						}
					}

					sNode.setAttribute("pts", data.toString());
				}

				collisions.appendChild(sNode);
			}

			root.appendChild(collisions);

			//--------------------------------------------

			Element autotileFormats = document.createElement("autotileFormats");
			// Each autotile format stores its tile grid size and one "autotile" child per
			// animation entry.
			for(Integer i : game.getAutotileFormats().keySet())
			{
				AutotileFormat atf = game.getAutotileFormat(i);
				Element format = document.createElement("format");

				format.setAttribute("id", atf.id+"");
				format.setAttribute("name", atf.name);
				format.setAttribute("across", atf.tilesAcross+"");
				format.setAttribute("down", atf.tilesDown+"");

				//write out each animation's corners and flags
				for(int animIndex = 0; animIndex < atf.autotileArrayLength; ++animIndex)
				{
					AutotileFormat.Corners corners = atf.animCorners[animIndex];
					// The flag text lists, as comma-separated runs, the flags 0 to 255 whose
					// animIndex entry equals this animation; low is the start of the current run,
					// or -1 when outside a run.
					String flagRange = "";
					int low = -1;

					//Scan the autotile array looking for any flags that are mapped to this animation.
					for(int flag=0; flag<=255; ++flag)
					{
						//If the current flag corresponds to this animation, add it to the range
						if(atf.animIndex[flag] == animIndex)
						{
							// A matching flag after a non-match opens a new run and writes its
							// start at once. If flags 0 to 3 and 7 match, "0" is written at flag 0
							// and ",7" at flag 7.
							if(low == -1)
							{
								low = flag;
								if(!flagRange.isEmpty()) flagRange = flagRange + ",";
								flagRange = flagRange + low;
							}
						}

						//If the current flag does not correspond to this animation, but the last one was,
						//this is the end of the range, so append and reset the low point
						else if(low != -1)
						{
							// When a run closes, "-end" is appended only if the run spans more
							// than one flag, so the example above gives "0-3,7". A run still open
							// after flag 255 gets "-255" below, unless it began at 255.
							if(low < flag-1) flagRange = flagRange + "-" + (flag-1);
							low = -1;
						}
					}

					//If we reach the end of the flags and are still in a range, append the end.
					if(low != -1 && low < 255) flagRange = flagRange + "-255";

					//write the corner array to the autotiles flags array.
					Element autotile = document.createElement("autotile");
					// The corners of this animation are stored alongside the flags mapped to it.
					autotile.setAttribute("corners", corners.toXMLString());
					autotile.setAttribute("flag", flagRange);
					format.appendChild(autotile);
				}

				autotileFormats.appendChild(format);
			}

			root.appendChild(autotileFormats);

			//--------------------------------------------

			Element atlases = document.createElement("atlases");

			// Each atlas stores its settings plus the IDs of the resources assigned to it.
			for(Atlas a : game.getAtlases().values())
			{
				Element e = document.createElement("atlas");

				e.setAttribute("id", String.valueOf(a.getAtlasID()));
				e.setAttribute("name", a.getName());
				e.setAttribute("desc", a.getDescription());
				e.setAttribute("allScenes", String.valueOf(a.isEveryScene()));
				e.setAttribute("pvr", String.valueOf(a.isPVR()));
				e.setAttribute("resize", String.valueOf(a.getResizeMethod()));
				e.setAttribute("target", String.valueOf(a.getTarget()));
				e.setAttribute("dirty", String.valueOf(a.isDirty()));

				StringBuilder members = new StringBuilder();

				ArrayList<EditableResource> children = game.getResourcesForAtlas(a.getAtlasID());

				for(EditableResource r : children)
				{
					// Each ID is followed by a comma, so the list keeps a trailing comma, as in
					// "3,8,12,".
					members.append(r.getID() + ",");
				}

				e.setAttribute("members", members.toString());

				atlases.appendChild(e);
			}

			root.appendChild(atlases);

			//--------------------------------------------
			//External libraries

			Element libraries = document.createElement("libraries");

			// Besides writing its element, each library with an override file has that file copied
			// into the project.
			for(PlatformLibrary lib : game.getLibraries().values())
			{
				Element e = document.createElement("library");

				e.setAttribute("id", String.valueOf(lib.getID()));
				e.setAttribute("name", lib.getName());
				e.setAttribute("fileName", lib.getFileName());
				e.setAttribute("type", lib.getType());
				e.setAttribute("imports", lib.getImportList());

				//Copy over override files.
				try
				{
					// Only Flash and iOS libraries get a target folder; for other types newLoc
					// stays null and nothing is copied.
					if(lib.getLibraryFile() != null)
					{
						File newLoc = null;

						if(lib.getType().equals("Flash"))
						{
							newLoc = game.getFile("libraries", "flash");
							newLoc.mkdirs();
						}

						else if(lib.getType().equals("iOS"))
						{
							newLoc = game.getFile("libraries", "ios");
							newLoc.mkdirs();
						}

						if(lib.getFileName() != null && !lib.getFileName().isEmpty() && newLoc != null)
						{
							newLoc = new File(newLoc, lib.getFileName());

							// The copy is skipped when the file already sits at the target. After
							// copying, the library points at the project copy, so later saves find
							// it in place.
							if(!lib.getLibraryFile().equals(newLoc))
							{
								log.info("copy " + lib.getLibraryFile() + " to " + newLoc.getAbsolutePath());
								FileUtils.copyFile(lib.getLibraryFile(), newLoc);
								lib.setLibraryFile(newLoc);
							}
						}
					}
				}

				catch(IOException ex)
				{
					// A failed copy is logged and the library element is still appended.
					log.info("Failed to copy library over.", ex);
				}

				libraries.appendChild(e);
			}

			root.appendChild(libraries);

			//--------------------------------------------

			File loc = game.getFile("game.xml");
			FileHelper.writeXMLToFile(document, loc);
		}

		catch(IOException e)
		{
			// An IOException from any step above ends the save here with only a log entry.
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Builds the "exts" section from the extension manager's wrappers, sorted by extension ID with
	 * the natural comparator for a stable order. Disabled wrappers are skipped, as are
	 * always-enabled extensions. For a wrapper with an empty source, the version recorded in the
	 * wrapper is first overwritten with the installed extension's version. A wrapper whose
	 * extension is not found is written with the version it already holds.
	 */
	public static Element writeExtensions(Game g, Document document)
	{
		Element e = document.createElement("exts");

		List<ExtensionInstanceWrapper> extensionStates = new ArrayList<ExtensionInstanceWrapper>(g.getExtensionManager().getWrappers().values());

		Collections.sort(extensionStates, Comparator.comparing(ExtensionInstanceWrapper::getExtensionID, CollectionHelper.getNaturalComparator()));

		for(ExtensionInstanceWrapper instState : extensionStates)
		{
			if(instState.isEnabled())
			{
				EngineExtension ext = g.getExtensionManager().getExtension(instState.getExtensionID());

				if(ext != null)
				{
					// Always-enabled extensions do not need to be saved.
					if(ext.isAlwaysEnabled())
					{
						continue;
					}

					if(instState.getSource().isEmpty())
					{
						// Record the installed extension's version.
						Version version = ext.getVersion();
						instState.setVersion(version.toString());
					}
				}

				e.appendChild(writeExtension(instState, document));
			}
		}

		return e;
	}

	/**
	 * Builds one "e" element; the source attribute is added only when the source text is
	 * non-empty.
	 */
	public static Element writeExtension(ExtensionInstanceWrapper inst, Document document)
	{
		Element e = document.createElement("e");

		e.setAttribute("id", inst.getExtensionID());
		e.setAttribute("enabled", String.valueOf(inst.isEnabled()));

		e.setAttribute("version", inst.getVersion());

		// External Source Location, only to be included if it exists.
		if(!inst.getSource().isEmpty())
		{
			e.setAttribute("source", inst.getSource());
		}

		return e;
	}

	/**
	 * Writes a pack's IDs and its resource and snippet ID lists as comma-joined strings. Each list
	 * follows the set's iteration order, and an empty set gives an empty string.
	 */
	public static Element writePack(Pack p, Document document)
	{
		Element e = document.createElement("pack");

		e.setAttribute("id", String.valueOf(p.getID()));
		e.setAttribute("name", p.getName());
		e.setAttribute("desc", p.getDescription());
		e.setAttribute("oid", String.valueOf(p.getOnlineID()));

		StringBuilder rList = new StringBuilder();
		StringBuilder sList = new StringBuilder();

		int counter = 0;

		// The bucket list is cast through a raw Set to Set<Integer>; the counter stops the loop
		// after the last element so no trailing comma is added, giving "4,9" for two IDs.
		for(int i : (Set<Integer>) (Set) p.getList(SWResourceBuckets.RESOURCE_IDS))
		{
			rList.append(i);

			if(counter == p.getList(SWResourceBuckets.RESOURCE_IDS).size() -1)
			{
				break;
			}

			rList.append(",");
			counter++;
		}

		// The counter is reset so the snippet list starts its own count.
		counter = 0;

		for(int i : (Set<Integer>) (Set) p.getList(SWResourceBuckets.SNIPPET_IDS))
		{
			sList.append(i);

			if(counter == p.getList(SWResourceBuckets.SNIPPET_IDS).size() -1)
			{
				break;
			}

			sList.append(",");
			counter++;
		}

		e.setAttribute("resources", rList.toString());
		e.setAttribute("snippets", sList.toString());

		return e;
	}

	// ========================================
	// Scale Settings
	// ========================================

	private static void writeScales(Document document, Element parent, Game.ScaleSettings scales)
	{
		// One "scale" element per Scale constant, with its enabled flag taken from the given
		// settings object.
		for(Game.Scale scale : Game.Scale.values())
		{
			Element s = document.createElement("scale");
			s.setAttribute("name", scale.name);
			s.setAttribute("enabled", String.valueOf(scales.isScaleEnabled(scale)));
			parent.appendChild(s);
		}
	}

	/**
	 * Checks, for a source image that is not dirty, whether every named derivative file exists in
	 * the folder. If any is missing, the source image is re-cached through the image writer. write
	 * calls this before flushModifiedCache, whose callback produces these derivative files.
	 */
	private static void ensureDerivativesCached(Game game, String source, File derivativesFolder, String... derivatives)
	{
		if(!game.getGameImageWriter().isDirty(source))
		{
			List<String> expectedSet = Arrays.asList(derivatives);
			// The listing relies on the folder existing, which write ensures with mkdirs before
			// calling this.
			Set<String> existingSet = new HashSet<>(Arrays.asList(derivativesFolder.list()));

			if(!existingSet.containsAll(expectedSet))
			{
				game.getGameImageWriter().cacheImage(game.getGameImageWriter().getImage(source), source, Boolean.TRUE);
			}
		}
	}
}
