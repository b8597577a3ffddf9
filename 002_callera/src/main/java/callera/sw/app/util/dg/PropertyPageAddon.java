/*
 * Reads a property page definition from an XML element into an ordered list of header and field
 * parts, then turns those parts into a Swing settings page for one extension's game data.
 * readPropertyPage matches each field element to the extension's game data definition, and fills
 * in "@fields.<name>" language keys when a label or hint is missing. getPage wraps the sheet that
 * buildPage fills in a decorated group inside a scroll pane. The sheet is backed by the values of
 * the extension's game data instance. Each change rewrites game-data.xml in the extension's data
 * folder, and for reloadable config fields it can push the config to connected game clients.
 */
package callera.sw.app.util.dg;

import java.awt.BorderLayout;
import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

import callera.app.comp.DecoratedPanel;
import callera.app.comp.UI;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.propsheet.DialogPanelWrapper;
import callera.app.comp.propsheet.PropertiesSheetBuilder;
import callera.app.comp.propsheet.PropertiesSheetStyle;
import callera.app.comp.propsheet.PropertiesSheetSupport;
import callera.app.ext.PageAddon;
import callera.app.lnf.Theme;
import callera.core.SWC;
import callera.core.api.datatypes.DataType;
import callera.core.datatypes.Types;
import callera.core.ext.addon.Addon;
import callera.core.ext.engine.EngineExtension;
import callera.core.ext.engine.ExtensionInstance;
import callera.core.io.XmlHelper;
import callera.core.lib.ProjectLocations;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.loc.LanguagePack;
import callera.sw.app.ext.SWExtensionInstance;
import callera.sw.core.Session;
import callera.sw.core.gamesession.controller.GameInterfaceServer;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.attribute.SWAttributeTypes;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.game.GameDataInstanceWriter;
import callera.sw.core.lib.game.gamedata.Field;
import callera.sw.core.lib.game.gamedata.GameData;
import callera.sw.core.lib.game.gamedata.GameDataInstance;

public record PropertyPageAddon(ExtensionInstance owner, String target, List<PropertyPagePart> parts)
		implements PageAddon
{
	private static final Logger log = Logger.getLogger(PropertyPageAddon.class);
	private static final LanguagePack lang = LanguagePack.get();
	/**
	 * Pairs the tag "property-page-addon" with readPropertyPage as the factory that builds this
	 * addon from XML.
	 */
	public static final Addon.AddonDataType DATA_TYPE = new Addon.AddonDataType("property-page-addon",
		PropertyPageAddon::readPropertyPage);

	public interface PropertyPagePart {}
	public record PropertyPageField(Field field, String label, String hint) implements PropertyPagePart {}
	public record PropertyPageHeader(String label) implements PropertyPagePart {}
	/**
	 * Turns each child element into a part, keeping document order. An unknown tag is logged and
	 * skipped, so it does not stop the rest of the page from loading. The owner must be an
	 * SWExtensionInstance, or the cast throws ClassCastException.
	 */
	public static PropertyPageAddon readPropertyPage(ExtensionInstance owner, String pagename, Element e)
	{
		var swExt = (SWExtensionInstance) owner;
		var parts = new ArrayList<PropertyPagePart>();

		var data = swExt.getGameData();

		for (var part : XmlHelper.children(e))
		{
			// Record is the common type of both branches, and null marks a tag this reader does
			// not know.
			Record ppp = switch (part.getTagName())
			{
				case "header" -> readPPHeader(part);
				case "field" -> readPPField(data, part);
				default -> null;
			};

			if (ppp == null)
			{
				log.error("Unknown property page element: " + part.getTagName());
				continue;
			}

			// Both non-null branches return a PropertyPagePart, so this cast holds.
			parts.add((PropertyPagePart) ppp);
		}

		return new PropertyPageAddon(owner, pagename, parts);
	}

	private static PropertyPageHeader readPPHeader(Element e)
	{
		var label = e.getAttribute("label");
		return new PropertyPageHeader(label);
	}

	private static PropertyPageField readPPField(GameData data, Element e)
	{
		var name = e.getAttribute("name");
		var label = e.getAttribute("label");
		var hint = e.getAttribute("hint");

		// A name with no match is only logged. The part keeps a null field, and buildPage leaves
		// it off the sheet.
		var field = data.getField(name);

		if (field == null) log.error("No field named " + name + " in data.");
		// For example, name "speed" with no label gives "@fields.speed.label". buildPage later
		// resolves this key under the extension's language prefix.
		if (label.isEmpty()) label = "@fields." + name + ".label";
		if (hint.isEmpty()) hint = "@fields." + name + ".hint";

		return new PropertyPageField(field, label, hint);
	}

	public Class<? extends Addon.AddonData> getAddonClass() {
		return PageAddon.class;
	}

	/**
	 * Builds a new panel tree and a new sheet listener on every call, so two pages never share
	 * components.
	 */
	@Override
	public JPanel getPage()
	{
		DialogPanel page = new DialogPanel(Theme.LIGHT_BG_COLOR3);
		page.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		DialogPanel s_wrapper = new DialogPanel(Theme.LIGHT_BG_COLOR3);

		JPanel s_group = new DecoratedPanel();
		s_group.setLayout(new BorderLayout());
		s_group.add(s_wrapper, BorderLayout.CENTER);

		buildPage(this, s_wrapper);

		page.addGenericRow(s_group);
		page.finishBlock();

		page.addFinalRow(new JLabel());

		JPanel pageScroller = new JPanel(new BorderLayout());
		pageScroller.add(UI.createScrollPane(page), BorderLayout.CENTER);

		return pageScroller;
	}

	@Override
	public String getLabel()
	{
		return owner.getEngineExtension().getName();
	}

	@Override
	public Image getImage()
	{
		return owner.getEngineExtension().getIcon();
	}

	/**
	 * Headers are always added, but a field part is added only when its field resolved. Labels are
	 * looked up with lang.get, while hints use lang.getOptional. The editor type comes from
	 * fromAttributeType, so a field of an unmapped type gets a null editor type.
	 */
	private static void buildPage(PropertyPageAddon propertyPageData, DialogPanel panel)
	{
		SWExtensionInstance extensionInstance = (SWExtensionInstance) propertyPageData.owner;
		EngineExtension extension = extensionInstance.getEngineExtension();

		File gameDataLocation = propertyPageData.owner.getProject().getFile(ProjectLocations.EXTENSION_DATA,
			new String[]{extension.getID(), "game-data.xml"});

		String prefix = extension.getLangPrefix();

		GameDataInstance dataInstance = extensionInstance.getGameDataInstance();

		PropertiesSheetSupport props = new PropertiesSheetSupport(
			new DialogPanelWrapper(panel),
			PropertiesSheetStyle.DEFAULT,
			dataInstance.getValues());

		// Labels and hints starting with "@" are language keys relative to the extension's prefix
		PropertiesSheetBuilder sheetBuilder = props.build();
		for (PropertyPagePart part : propertyPageData.parts())
		{
			if (part instanceof PropertyPageHeader pph)
			{
				String label = pph.label();
				if(label.startsWith("@"))
					label = lang.get(prefix + label.substring(1));

				sheetBuilder.header(label);
			}
			else if (part instanceof PropertyPageField ppf && ppf.field() != null)
			{
				String label = ppf.label();
				String hint = ppf.hint();
				if(label.startsWith("@"))
					label = lang.get(prefix + label.substring(1));

				if(hint.startsWith("@"))
					hint = lang.getOptional(prefix + hint.substring(1));

				DataType<?> type = fromAttributeType(ppf.field().getType());
				sheetBuilder.field(ppf.field().getName())
					.label(label)
					.hint(hint)
					._editor(type)
					.add();
			}
		}
		sheetBuilder.finish();

		// Every change writes the whole data instance to disk before deciding whether to notify
		// the game. The config is sent only when all four checks pass: the field is
		// RELOADABLE_CONFIG, auto-update is on, a GameInterfaceServer is registered, and it has at
		// least one client.
		props.addPropertyChangeListener(evt ->
		{
			Field changedField = dataInstance.getDataDefinition().getField(evt.getPropertyName());

			GameDataInstanceWriter.writeGameDataInstance((Game) extensionInstance.getProject(),
				dataInstance, gameDataLocation);

			if (changedField.getAccessType() == Field.FieldAccessType.RELOADABLE_CONFIG
					&& Session.instance().isGCIAutoupdateEnabled()
			&& SWC.get(GameInterfaceServer.class) instanceof GameInterfaceServer server
			&& !server.getClients().isEmpty())
			{
				server.sendExtensionGameConfig(extensionInstance);
			}
		});
	}

	/**
	 * Compares attribute types by identity. For example, HaxeAttributeTypes.NUMBER gives
	 * Types._Float, and any type not listed gives null.
	 */
	private static DataType<?> fromAttributeType(AttributeType type)
	{
		if (type == HaxeAttributeTypes.BOOLEAN) return Types._Bool;
		else if (type == SWAttributeTypes.COLOR) return Types._Color;
		else if (type == HaxeAttributeTypes.NUMBER) return Types._Float;
		else if (type == HaxeAttributeTypes.INT) return Types._Int;
		else if (type == HaxeAttributeTypes.TEXT) return Types._String;
		else return null;
	}
}
