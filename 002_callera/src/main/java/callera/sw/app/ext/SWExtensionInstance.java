package callera.sw.app.ext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

import callera.core.ext.addon.Addon;
import callera.core.ext.engine.EngineExtension;
import callera.core.ext.engine.ExtensionInstance;
import callera.core.io.FileHelper;
import callera.core.io.XmlHelper;
import callera.core.io.attribute.AttributeValues;
import callera.core.lib.IProject;
import callera.core.lib.ProjectLocations;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.loc.ExtensionLanguagePack;
import callera.core.loc.LanguagePack;
import callera.sw.app.editors.snippet.designer.EventsAddon;
import callera.sw.app.editors.snippet.designer.palette.tree.PaletteAddon;
import callera.sw.app.util.dg.PropertyPageAddon;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.game.gamedata.Field;
import callera.sw.core.lib.game.gamedata.GameData;
import callera.sw.core.lib.game.gamedata.GameDataInstance;
import callera.sw.core.lib.snippet.designer.DefinitionParser;
import callera.sw.core.lib.snippet.designer.Definitions;

/**
 * An engine extension as a game uses it. From the extension's folder it reads its blocks
 * (blocks.xml, through DefinitionParser), its language files (lang, for extensions other than
 * the engine, whose game loads them), what it adds at the addon points (addons.xml) and the
 * settings it keeps per game (data.xml); the game's values of those settings are in the game's
 * extension data, EXTENSION_ID/game-data.xml.
 * <p>
 * addons.xml holds one element per addon, tagged with its kind (property-page-addon,
 * palette-addon, events-addon), its name in "name" and its addon point in "point". data.xml is a
 * {@code <data class="CONFIG CLASS">} element holding {@code <field name="N" type="TYPE"
 * access="include|config|reloadable-config|embedded-config" platform="P" error="E"
 * pattern="REGEX" default="V"/>} elements; the value of a field with a pattern must match it. A
 * boolean field named "enabled" switches the extension on and off in the game.
 */
public class SWExtensionInstance extends ExtensionInstance
{
	private static final Logger log = Logger.getLogger(SWExtensionInstance.class);
	
	private static final List<Addon.AddonDataType> ADDON_TYPES = List.of(PropertyPageAddon.DATA_TYPE, PaletteAddon.DATA_TYPE, EventsAddon.DATA_TYPE);
	private static final String TOGGLE_FIELD = "enabled";
	
	private final Game game;
	private final Addon addons = new Addon(this);
	private final Definitions.DefinitionMap blocks;
	private final GameData gameData;
	private GameDataInstance gameDataInstance;
	
	public SWExtensionInstance(IProject project, EngineExtension extension)
	{
		super(project, extension);
		game = (Game) project;
		if(extension != game.getEngine())
		{
			ExtensionLanguagePack.loadIntoLanguagePack(new File(extension.getPath(), "lang"), extension.getLangPrefix(), LanguagePack.get());
		}
		blocks = readBlocks();
		gameData = readGameData();
		readAddons();
		game.getAddonManager().registerAddon(addons);
	}
	
	private Definitions.DefinitionMap readBlocks()
	{
		Element root = readFile("blocks.xml");
		if(root == null)
		{
			return null;
		}
		Definitions.DefinitionMap map = new Definitions.OrderedDefinitionMap();
		DefinitionParser.readEngineExtensionDefinitions(game, getEngineExtension(), root, map);
		return map;
	}
	
	private GameData readGameData()
	{
		Element root = readFile("data.xml");
		if(root == null)
		{
			return null;
		}
		List<Field> fields = new ArrayList<>();
		for(Element f : XmlHelper.children(root, "field"))
		{
			String pattern = f.getAttribute("pattern");
			fields.add(new Field(
				f.getAttribute("name"),
				game.getAttributeTypes().fromTag(f.getAttribute("type")),
				Field.FieldAccessType.valueOf(f.getAttribute("access").toUpperCase(Locale.ENGLISH).replace('-', '_')),
				pattern.isEmpty() ? null : value -> String.valueOf(value).matches(pattern),
				f.hasAttribute("platform") ? f.getAttribute("platform") : null,
				f.hasAttribute("error") ? f.getAttribute("error") : null));
		}
		return new GameData(root.hasAttribute("class") ? root.getAttribute("class") : null, fields);
	}
	
	private void readAddons()
	{
		Element root = readFile("addons.xml");
		if(root == null)
		{
			return;
		}
		for(Element e : XmlHelper.children(root))
		{
			for(Addon.AddonDataType type : ADDON_TYPES)
			{
				if(type.tag().equals(e.getTagName()) && type.reader().read(this, e.getAttribute("name"), e) instanceof Addon.AddonData data)
				{
					setAddon(new Addon.AddonPoint<>(e.getAttribute("point"), data.getAddonClass()), data);
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private <T extends Addon.AddonData> void setAddon(Addon.AddonPoint<T> point, Addon.AddonData data)
	{
		addons.setAddon(point, (T) data);
	}
	
	/**
	 * The root element of the file in the extension's folder, or null when there is none.
	 */
	private Element readFile(String name)
	{
		File file = new File(getEngineExtension().getPath(), name);
		if(!file.exists())
		{
			return null;
		}
		try
		{
			return FileHelper.readXMLFromFile(file).getDocumentElement();
		}
		catch(IOException e)
		{
			log.error("Could not read " + file, e);
			return null;
		}
	}
	
	/**
	 * The blocks the extension defines, by tag; null when it defines none.
	 */
	public Definitions.DefinitionMap getBlocks()
	{
		return blocks;
	}
	
	public Addon getAddons()
	{
		return addons;
	}
	
	/**
	 * The settings the extension keeps per game; null when it keeps none.
	 */
	public GameData getGameData()
	{
		return gameData;
	}
	
	/**
	 * The game's values of the settings; null when the extension keeps none.
	 */
	public GameDataInstance getGameDataInstance()
	{
		return gameDataInstance;
	}
	
	/**
	 * Reads the game's values of the extension's settings. A setting the game has no value for
	 * takes its default.
	 */
	public void loadAdditionalGameData(Game game)
	{
		if(gameData == null)
		{
			return;
		}
		Map<String, Object> context = Map.of("GameContext", game);
		Map<String, Element> saved = new LinkedHashMap<>();
		File file = game.getFile(ProjectLocations.EXTENSION_DATA, getExtensionID(), "game-data.xml");
		if(file.exists())
		{
			try
			{
				for(Element f : XmlHelper.children(FileHelper.readXMLFromFile(file).getDocumentElement(), "field"))
				{
					saved.put(f.getAttribute("name"), f);
				}
			}
			catch(IOException e)
			{
				log.error("Could not read " + file, e);
			}
		}
		Element definition = readFile("data.xml");
		Map<String, Object> values = new LinkedHashMap<>();
		List<Field> fields = new ArrayList<>(gameData.getIncludeFields());
		fields.addAll(gameData.getConfigFields());
		for(Field field : fields)
		{
			AttributeType type = field.getType();
			if(!type.holdsValue())
			{
				continue;
			}
			if(saved.get(field.getName()) instanceof Element value)
			{
				values.put(field.getName(), AttributeValues.readValueFromXML(value, "val", type, context));
			}
			else if(definition != null && XmlHelper.children(definition, "field").stream().filter(f -> f.getAttribute("name").equals(field.getName())).findFirst().orElse(null) instanceof Element f
				&& f.hasAttribute("default"))
			{
				values.put(field.getName(), AttributeValues.readValueFromXML(f, "default", type, context));
			}
			else
			{
				values.put(field.getName(), type.value().getInitializationValue());
			}
		}
		gameDataInstance = new GameDataInstance(gameData, values);
	}
	
	/**
	 * Whether the game can switch the extension off: it keeps a boolean "enabled" setting.
	 */
	public boolean hasToggle()
	{
		return gameData != null && gameData.getField(TOGGLE_FIELD) instanceof Field f && f.getType() == HaxeAttributeTypes.BOOLEAN;
	}
	
	public boolean isToggleEnabled()
	{
		return hasToggle() && gameDataInstance != null && Boolean.TRUE.equals(gameDataInstance.getValues().get(TOGGLE_FIELD));
	}
	
	@Override
	public void dispose()
	{
		game.getAddonManager().unregisterAddon(addons);
	}
}
