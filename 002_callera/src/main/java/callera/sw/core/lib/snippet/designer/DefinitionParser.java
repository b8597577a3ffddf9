/*
 * Converts engine-extension block definitions between XML and Definition objects, in both
 * directions. On reading, readDefinitions walks the children of one root element in document
 * order: dropdown elements are registered by id, and every other element becomes a Definition.
 * Each Definition is assembled from readFieldData, readContextData and readCodeData and put into
 * the DefinitionMap between beginChanging and finishChanging. On writing, writeDefinitions turns
 * each Definition into an XmlBlockDefinition through writeFields, collecting language keys along
 * the way. It then prints the blocks as XML text to blocks.xml.gen and writes the collected keys
 * to lang.gen. The static codeElementParsers cache is shared by all reads and maps a code tag to a
 * reflective constructor call.
 */
package callera.sw.core.lib.snippet.designer;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.core.ext.engine.EngineExtension;
import callera.core.io.FileHelper;
import callera.core.io.XmlHelper;
import callera.core.io.XmlWriter;
import callera.core.lib.ResourceTypes;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.attribute.impl.UnknownType;
import callera.core.lib.code.design.Context;
import callera.core.lib.code.design.Definition;
import callera.core.lib.code.design.block.BlockType;
import callera.core.lib.code.design.field.FieldInputTypes;
import callera.core.lib.code.gen.CodeBuilder;
import callera.core.lib.code.gen.CodeElement;
import callera.core.lib.code.gen.CodeElementWrapper;
import callera.core.lib.code.gen.codemap.BasicCodeMap;
import callera.core.loc.AllLanguagesPack;
import callera.core.loc.LanguagePack;
import callera.core.util.OS;
import callera.core.util.ParsingHelper;
import callera.sw.app.editors.snippet.designer.block.BlockTheme;
import callera.sw.app.editors.snippet.designer.dropdown.DropdownData;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.snippet.designer.ast.AstCode;
import callera.sw.core.lib.snippet.designer.ast.AstColor;
import callera.sw.core.lib.snippet.designer.ast.AstElement;
import callera.sw.core.lib.snippet.designer.ast.AstFieldValue;
import callera.sw.core.lib.snippet.designer.ast.AstObjectChoice;
import callera.sw.core.lib.snippet.designer.ast.AstUnknown;
import callera.sw.core.lib.snippet.designer.ast.AstUnset;
import callera.sw.core.lib.snippet.designer.codemap.BlockMessageAppender;

/**
 * Utility class for reading Definitions from blocks in an external file.
 */
public final class DefinitionParser
{
	private static final Logger log = Logger.getLogger(DefinitionParser.class);
	/**
	 * Language pack that readDefinitions registers inline spec and help text into, under each
	 * block's GUI key.
	 */
	private static final LanguagePack lang = LanguagePack.get();
	
	/**
	 * The extension's language prefix namespaces every GUI key and every "@" dropdown key read
	 * from this element.
	 */
	public static void readEngineExtensionDefinitions(final Game game, final EngineExtension ext, final Element e, final Definitions.DefinitionMap definitionMap)
	{
		readDefinitions(game, ext, e, ext.getLangPrefix(), definitionMap);
	}
	
	/**
	 * Children are handled strictly in document order. A dropdown must therefore appear before any
	 * block that references its id. An attached-block field only finds a block that is already in
	 * definitionMap when the referencing block is read. An exception thrown while reading a block,
	 * such as from BlockType.valueOf, propagates out before finishChanging is reached.
	 */
	private static void readDefinitions(Game game, EngineExtension ext, Element e, String prefix, Definitions.DefinitionMap definitionMap)
	{
		String localHelpURLBase = null;
		
		localHelpURLBase = "file://" + (OS.isWindows() ? "/" : "") + ext.getPath().getAbsolutePath();
		localHelpURLBase = localHelpURLBase.replaceAll("\\\\", "/");
		
		if(!localHelpURLBase.endsWith("/"))
		{
			localHelpURLBase = localHelpURLBase + "/";
		}
		
		// Dropdown ids are local to this one root element. A later dropdown with the same id
		// replaces the earlier one for the blocks that follow it.
		Map<String, DropdownData> dropdownReferences = new HashMap<>();
		definitionMap.beginChanging();

		NodeList itemList = e.getChildNodes();
		for(int i = 0; i < itemList.getLength(); i++)
		{
			// Skips text, whitespace and comment nodes between the elements.
			if(!(itemList.item(i) instanceof final Element child))
			{
				continue;
			}
			
			if(child.getTagName().equals("dropdown"))
			{
				dropdownReferences.put(child.getAttribute("id"), readDropdown(game, child, prefix));
			}
			else
			{
				String categoryID = child.getAttribute("category");
				String helpURL = child.getAttribute("helpURL");
				String helpFile = child.getAttribute("helpFile");
				String tag = child.getAttribute("tag");
				String spec = child.getAttribute("spec");
				String help = child.getAttribute("help");
				// The type is upper-cased to match BlockType constant names. An empty or unknown
				// type makes valueOf throw IllegalArgumentException.
				String type = child.getAttribute("type").toUpperCase(Locale.ENGLISH);
				String color = child.getAttribute("color");
				String returns = child.getAttribute("returns");
				// Boolean.parseBoolean is true only for "true", ignoring case, so a missing
				// attribute (read as an empty string) means false.
				boolean hidden = Boolean.parseBoolean(child.getAttribute("hidden"));
				boolean deprecated = Boolean.parseBoolean(child.getAttribute("deprecated"));
				// Fields are read before the Definition exists, so attached-block references are
				// resolved against definitionMap as it stands at this point.
				FieldData fieldData = readFieldData(game, ext, child, tag, prefix, definitionMap, dropdownReferences);
				ContextData contextData = readContextData(child);
				AttributeType[] types = fieldData.types;
				BlockType blockType = BlockType.valueOf(type);
				AttributeType returnType = game.getAttributeTypes().fromTag(returns);
				// A missing category means CUSTOM. Any other value is upper-cased and must name a
				// Category constant, or valueOf throws.
				Definition.Category category = categoryID.isEmpty() ? Definition.Category.CUSTOM : Definition.Category.valueOf(categoryID.toUpperCase(Locale.ENGLISH));
				CodeElement code = readCodeData(ext, child, tag, prefix);
				
				// The help link is chosen in a fixed order: an explicit helpURL first, then
				// helpFile under the extension folder, then null. A null result is replaced by the
				// extension website further down. A helpURL that does not start with http: or
				// https: is treated as a path under a fixed help-site base, so "motion" becomes
				// that base followed by "motion".
				if(!helpURL.isEmpty())
				{
					if(!(helpURL.startsWith("http:") || helpURL.startsWith("https:")))
					{
						helpURL = "https://www.blockhelp.example/blocks/viewCategory/" + helpURL;
					}
				}
				else if(!helpFile.isEmpty() && localHelpURLBase != null)
				{
					helpURL = localHelpURLBase + helpFile;
				}
				else
				{
					helpURL = null;
				}
				
				String guiKey;
				// A spec beginning with '@' names an existing language key. For example, "@move"
				// with prefix "p." gives the key "p.move". Any other spec is literal text, and the
				// key becomes prefix plus tag.
				if(!spec.isEmpty() && spec.charAt(0) == '@')
				{
					guiKey = prefix + spec.substring(1);
				}
				else
				{
					guiKey = prefix + tag;
				}
				
				// The help key is always derived from the GUI key, so a help="@x" attribute
				// registers nothing and does not change which key is used.
				String guiHelpKey = guiKey + ".help";
				guiKey.intern();
				guiHelpKey.intern();
				
				// Only literal text is added to the language pack. '@' references are expected to
				// exist there already.
				if(!spec.isEmpty() && spec.charAt(0) != '@')
				{
					lang.addPhrase(guiKey, spec);
				}
				
				if(!help.isEmpty() && help.charAt(0) != '@')
				{
					lang.addPhrase(guiHelpKey, help);
				}
				
				Definition def = new Definition(category, tag, types, code, null, guiKey, blockType, returnType, helpURL);
				def.hidden = hidden;
				def.isLoop = Boolean.parseBoolean(child.getAttribute("isLoop"));
				def.isBottom = Boolean.parseBoolean(child.getAttribute("isBottom"));
				if(def.helpURL == null)
				{
					def.helpURL = ext.getWebsite();
				}
				def.owner = ext;
				
				def.innerContext = contextData.innerContext;
				def.requiredContext = contextData.requiredContext;
				def.immediateContext = contextData.immediateContext;
				def.requiredImmediateContext = contextData.requiredImmediateContext;
				
				// A color that is not a known theme key leaves the Definition's theme untouched.
				if(BlockTheme.THEMES.containsKey(color))
				{
					def.customBlockTheme = BlockTheme.THEMES.get(color);
				}
				
				// These arrays are null when the block has no fields element, or when that element
				// has no child elements. In that case the Definition keeps its own defaults.
				if(fieldData.attachedBlocks != null)
				{
					def.attachDefinitions(fieldData.attachedBlocks);
				}
				
				if(fieldData.defaultValues != null)
				{
					def.setDefaultFieldValues(fieldData.defaultValues);
				}
				
				if(fieldData.dropdowns != null)
				{
					def.initDropdowns(fieldData.dropdowns);
				}
				
				if(deprecated)
				{
					def.deprecated = true;
				}
				
				// Stored under the block tag, which is also how later attached-block fields look
				// this definition up.
				definitionMap.put(tag, def);
			}
		}
		definitionMap.finishChanging();
	}
	
	/**
	 * Builds one CodeElement from an XML element plus the map of code elements already parsed for
	 * the same block.
	 */
	private interface CEParser extends BiFunction<Element, Map<String, CodeElement>, CodeElement>
	{
		
	}
	
	/**
	 * Parsers are cached per tag. HashMap.computeIfAbsent does not store a null result, so an
	 * unknown tag is looked up and logged again each time it appears.
	 */
	private static Map<String, CEParser> codeElementParsers = new HashMap<>();
	/**
	 * Id under which a block's main code element is stored and looked up, as opposed to the named
	 * sub-elements.
	 */
	private static final String THIS_CODE_ELEMENT_ID = "";
	
	/**
	 * Maps a code tag to its CodeElement class. It then uses the first public constructor carrying
	 * CodeElementConstructor, since getConstructors returns public constructors only. An unknown
	 * tag, or a class without an annotated constructor, is logged and yields null, and the caller
	 * skips that element.
	 */
	private static CEParser loadCodeElementParser(String codeElementTag)
	{
		@SuppressWarnings("unchecked")
		Class<? extends CodeElement> codeElementType = switch(codeElementTag)
		{
			case "basic-code-map" -> BasicCodeMap.class;
			case "event-def" -> Definitions.EventDefinition.class;
			case "block-message-appender" -> BlockMessageAppender.class;
			case "nest-counter" -> Definitions.NestedBlockCounter.class;
			default -> null;
		};
		if(codeElementType == null)
		{
			log.error("Failed to read code element type: " + codeElementTag);
			return null;
		}
		for(var ctor : codeElementType.getConstructors())
		{
			var cector = ctor.getAnnotation(CodeElement.CodeElementConstructor.class);
			if(cector != null)
			{
				return createParserFromAnnotation((Constructor<CodeElement>) ctor, cector);
			}
		}
		log.error("No CodeElementConstructor found for CodeElement: " + codeElementType.getName());
		return null;
	}
	
	/**
	 * The annotation's args list fixes both the XML attribute names and the order of the
	 * constructor parameters. The sub-element map is always passed as the final extra parameter,
	 * so an annotated constructor must end with it.
	 */
	private static CEParser createParserFromAnnotation(Constructor<CodeElement> ctor, CodeElement.CodeElementConstructor cector)
	{
		return new CEParser() {
			public CodeElement apply(Element xmlElement, Map<String, CodeElement> subCodeElementMap)
			{
				Object[] argsToPass = new Object[cector.args().length + 1];
				for(int i = 0; i < cector.args().length; i++)
				{
					var argDef = cector.args()[i];
					// A missing optional attribute becomes null. A missing required one reads as
					// the empty string that DOM getAttribute returns.
					String argString = (argDef.optional() && !xmlElement.hasAttribute(argDef.name())) ? null : xmlElement.getAttribute(argDef.name());
					// Each value is converted by declared type, with false and 0 passed as the
					// fallbacks for booleans and ints. For args (code:STRING, flag:BOOLEAN) and
					// the element <x code="a"/>, the array becomes ["a", parseBool("", false),
					// map].
					Serializable argValue = switch(argDef.type())
					{
						case STRING -> argString;
						case BOOLEAN -> ParsingHelper.parseBool(argString, false);
						case INT -> ParsingHelper.parseInt(argString, 0);
					};
					argsToPass[i] = argValue;
				}
				argsToPass[argsToPass.length - 1] = subCodeElementMap;
				try
				{
					// Reflection failures, including an exception thrown inside the constructor,
					// are logged and turn into a null code element.
					return ctor.newInstance(argsToPass);
				}
				catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
				{
					log.error(e.getMessage(), e);
				}
				return null;
			}
		};
	}
	
	/**
	 * Children of the block's code element are parsed in document order into one shared map. An
	 * element's constructor therefore receives a map that already holds the earlier siblings.
	 * Because the same map instance keeps filling afterwards, it also ends up holding the later
	 * ones.
	 */
	private static CodeElement readCodeData(EngineExtension ext, Element e, String tag, String prefix)
	{
		String code = e.getAttribute("code");

		Map<String, CodeElement> codemap = new HashMap<String, CodeElement>();
		Element codeElement = XmlHelper.child(e, "code");
		if(codeElement != null)
		{
			for(Element codeChild : XmlHelper.children(codeElement))
			{
				CEParser parser = codeElementParsers.computeIfAbsent(codeChild.getTagName(), DefinitionParser::loadCodeElementParser);
				if(parser == null)
				{
					continue;
				}
				CodeElement ce = parser.apply(codeChild, codemap);
				// The id attribute keys the element in the map. An element without one is stored
				// where the main code is looked up.
				String id = codeChild.getAttribute("id");
				if(id == null)
				{
					id = THIS_CODE_ELEMENT_ID;
				}
				codemap.put(id, ce);
			}
		}
		// An inline code attribute on the block element itself becomes a BasicCodeMap and replaces
		// any main element read from the code child.
		if(!code.isEmpty())
		{
			codemap.put("", new BasicCodeMap(code, codemap));
		}
		// Null when neither an inline code attribute nor an id-less code child supplied the main
		// element.
		CodeElement toReturn = codemap.get(THIS_CODE_ELEMENT_ID);
		// Extensions that opt into auto-ifdef, and whose compatibility is not "all", get their
		// code wrapped in a conditional-compilation flag made from the extension id. For example,
		// "my-ext" gives "my_ext", because Haxe identifiers cannot contain '-'.
		if(ext.getInfo().getUsesAutoIfdef() && !ext.getCompatibility().equals("all"))
		{
			toReturn = new AutoIfdef(toReturn, ext.getID().replace('-', '_'));
		}
		return toReturn;
	}
	
	/**
	 * Wraps a block's generated Haxe code in #if/#end on the extension's flag, so projects built
	 * without that flag still compile.
	 */
	private static class AutoIfdef implements CodeElement, CodeElementWrapper
	{
		private final CodeElement internal;
		private final String compat;
		
		public AutoIfdef(CodeElement internal, String compat)
		{
			this.internal = internal;
			this.compat = compat;
		}
		
		@Override
		public void toCode(CodeBuilder builder)
		{
			// if we are in a context that would satisfy contextGuards, don't worry about checking the input directly
			if(builder.context.currentGuards.contains(compat))
			{
				internal.toCode(builder);
				return;
			}
			// The definition of the block currently being generated decides which wrapping form is
			// used.
			Definition def = builder.peekBlock().getDefinition();
			// When isNormal() is false, the code is emitted on its own lines between #if and #end.
			// When it is true, the code is emitted inline with an #else value, so it still yields
			// something when the flag is absent.
			if(!def.isNormal())
			{
				builder.append("#if " + compat).nl();
				internal.toCode(builder);
				builder.nl().append("#end");
			}
			else
			{
				// The fallback value follows the return type: NUMBER and INT give 0, BOOLEAN gives
				// false, TEXT gives an empty string literal, and anything else gives null. For a
				// NUMBER block and flag my_ext, the output is "#if my_ext <code> #else 0 #end".
				String defaultReturn = "null";
				if(def.returnType == HaxeAttributeTypes.NUMBER || def.returnType == HaxeAttributeTypes.INT)
				{
					defaultReturn = "0";
				}
				else if(def.returnType == HaxeAttributeTypes.BOOLEAN)
				{
					defaultReturn = "false";
				}
				else if(def.returnType == HaxeAttributeTypes.TEXT)
				{
					defaultReturn = "\"\"";
				}
				builder.append("#if ").append(compat).append(" ");
				internal.toCode(builder);
				builder.append(" #else ").append(defaultReturn).append(" #end");
			}
		}
		
		/**
		 * Exposes the wrapped element, as CodeElementWrapper requires, so callers can reach the
		 * real code element behind the wrapper.
		 */
		public CodeElement getInternal()
		{
			return internal;
		}
	}
	
	/**
	 * Per-field results of readFields, with every array indexed by the field's order attribute. A
	 * block without a fields element keeps the empty types array and null for the rest.
	 */
	private static final class FieldData
	{
		//The attribute types of each field
		AttributeType[] types = new AttributeType[0];
		
		//Types that require special handling
		DropdownData[] dropdowns;
		
		/**
		 * Definition each attached-block field points at, or null for other fields.
		 */
		Definition[] attachedBlocks;
		
		/**
		 * Parsed defaults indexed by field, with null for fields that have no default.
		 */
		AstFieldValue[] defaultValues;
	}
	
	/**
	 * Scans the block's direct children for fields and defaults. If either appears more than once,
	 * the last one wins. Without a fields element, any defaults element is ignored.
	 */
	private static FieldData readFieldData(Game game, EngineExtension ext, Element child, String tag, String langPrefix, Definitions.DefinitionMap definitionMap, Map<String, DropdownData> dropdownReferences)
	{
		NodeList itemList = child.getChildNodes();
		Element fields = null;
		Element defaults = null;
		
		for(int i = 0; i < itemList.getLength(); i++)
		{
			if(!(itemList.item(i) instanceof final Element subChild))
			{
				continue;
			}
			
			if(subChild.getTagName().equals("fields"))
			{
				fields = subChild;
			}
			
			else if(subChild.getTagName().equals("defaults"))
			{
				defaults = subChild;
			}
		}
		
		if(fields == null)
		{
			return new FieldData();
		}
		
		return readFields(game, ext, fields, defaults, tag, langPrefix, definitionMap, dropdownReferences);
	}
	
	/**
	 * Works in two passes. The first counts the element children to size the lists. The second
	 * places each field by its order attribute. For example, three fields with order 2, 0, 1 put
	 * the first element's type at index 2. A duplicate order overwrites the earlier entry, and the
	 * slot it leaves empty is later defaulted to TEXT.
	 */
	private static FieldData readFields(Game game, EngineExtension ext, Element fields, Element defaults, String tag, String langPrefix, Definitions.DefinitionMap definitionMap, Map<String, DropdownData> dropdownReferences)
	{
		ArrayList<AttributeType> types = new ArrayList<AttributeType>();
		ArrayList<DropdownData> dropdowns = new ArrayList<DropdownData>();
		ArrayList<Definition> attachedBlocks = new ArrayList<Definition>();
		
		NodeList itemList = fields.getChildNodes();
		for(int i = 0; i < itemList.getLength(); i++)
		{
			if(itemList.item(i) instanceof Element)
			{
				//Make these guys the right size
				types.add(null);
				// Non-dropdown slots hold Definitions.blank rather than null, so the dropdown
				// array handed to the Definition has no null gaps.
				dropdowns.add(Definitions.blank);
				attachedBlocks.add(null);
			}
		}
		
		for(int i = 0; i < itemList.getLength(); i++)
		{
			if(!(itemList.item(i) instanceof Element child))
			{
				continue;
			}
			
			String type = child.getTagName();
			// A missing or non-numeric order makes Integer.parseInt throw NumberFormatException,
			// which ends the whole read.
			int order = Integer.parseInt(child.getAttribute("order"));
			
			if(order >= 0 && order < types.size())
			{
				AttributeType atype = game.getAttributeTypes().fromTag(type);
				// A type tag with the wrong letter case is retried lower-cased. "Number" then
				// resolves to "number" with a warning, while a type that is still unknown is
				// logged and kept as UnknownType. The i in these messages counts DOM nodes,
				// including whitespace text, so it can differ from the field's order.
				if(atype instanceof UnknownType)
				{
					String typeInfo = "attribute type \"" + type + "\" while reading field " + i + " for block \"" + tag + "\" in extension \"" + ext.getID() + "\"";
					String typeLowercase = type.toLowerCase(Locale.ENGLISH);
					atype = game.getAttributeTypes().fromTag(typeLowercase);
					if(atype instanceof UnknownType)
					{
						log.error("Missing " + typeInfo + ".");
					}
					else
					{
						log.warn("Improper casing for " + typeInfo + ". Should be \"" + typeLowercase + "\".");
					}
				}
				
				types.set(order, atype);

				// A dropdown field either references a top-level dropdown by id or carries its own
				// choices. An unresolved id is logged, and the slot keeps the blank placeholder.
				if(atype == HaxeAttributeTypes.DROPDOWN)
				{
					if(child.hasAttribute("id"))
					{
						DropdownData data = dropdownReferences.get(child.getAttribute("id"));
						if(data == null)
						{
							log.error("Couldn't find dropdown data with id \"" + child.getAttribute("id") + "\" while reading field " + i + " for block \"" + tag + "\" in extension \"" + ext.getID() + "\".");
						}
						else
						{
							dropdowns.set(order, data);
						}
					}
					else
					{
						dropdowns.set(order, readDropdown(game, child, langPrefix));
					}
				}
				else if(atype == HaxeAttributeTypes.OBJECT && type.equals("attached-block"))
				{
					String attachBlockTag = child.getAttribute("tag");
					
					Definition attachedBlockDef = definitionMap.get(attachBlockTag);
					attachedBlocks.set(order, attachedBlockDef);
				}
			}
			else
			{
				log.error("Couldn't read field for block \"" + tag + "\" in extension \"" + ext.getID() + "\". Order out of bounds: " + order);
			}
		}
		
		// Any slot that no field claimed is filled with TEXT, so the types array never contains
		// null.
		for(int i = 0; i < types.size(); i++)
		{
			if(types.get(i) == null)
			{
				log.error("Uninitialized field " + i + " for block \"" + tag + "\" in extension \"" + ext.getID() + "\". Defaulting to String.");
				types.set(i, HaxeAttributeTypes.TEXT);
			}
		}

		FieldData toReturn = new FieldData();
		toReturn.types = types.toArray(new AttributeType[types.size()]);
		toReturn.dropdowns = dropdowns.isEmpty() ? null : dropdowns.toArray(new DropdownData[dropdowns.size()]);
		toReturn.attachedBlocks = attachedBlocks.isEmpty() ? null : attachedBlocks.toArray(new Definition[attachedBlocks.size()]);
		
		// Each default child names its field through its id attribute and is parsed with that
		// field's resolved type. An id outside 0 to fieldCount-1 indexes past the array and
		// throws.
		if(defaults != null)
		{
			// FIXME: need to worry about types in defaults
			AstFieldValue[] defaultValues = new AstFieldValue[types.size()];
			itemList = defaults.getChildNodes();
			for(int i = 0; i < itemList.getLength(); i++)
			{
				if(itemList.item(i) instanceof Element defaultValue)
				{
					int fieldId = XmlHelper.readInt(defaultValue, "id");
					defaultValues[fieldId] = readField(defaultValue, toReturn.types[fieldId]);
				}
			}
			toReturn.defaultValues = defaultValues;
		}
		
		return toReturn;
	}
	
	/**
	 * Selects the AST reader by tag: code, color and choice have dedicated readers, and any other
	 * tag is read as AstUnknown. Only the code reader ignores the field type.
	 */
	private static AstFieldValue readField(Element e, AttributeType type)
	{
		Class<? extends AstElement> xmlType = switch(e.getTagName())
		{
			case "code" -> AstCode.class;
			case "color" -> AstColor.class;
			case "choice" -> AstObjectChoice.class;
			default -> AstUnknown.class;
		};
		if(xmlType == AstCode.class)
		{
			return AstCode.read(e);
		}
		else if(xmlType == AstColor.class)
		{
			return AstColor.read(type, e);
		}
		else if(xmlType == AstObjectChoice.class)
		{
			return AstObjectChoice.read(type, e);
		}
		return AstUnknown.read(type, e); 
	}
	
	/**
	 * The four context groups a block can declare, each empty unless a context element fills it.
	 */
	private static final class ContextData
	{
		Context[] innerContext = Definition.noContext;
		Context[] requiredContext = Definition.noContext;
		Context[] immediateContext = Definition.noContext;
		Context[] requiredImmediateContext = Definition.noContext;
	}
	
	/**
	 * Only the first context child counts. Without one, all four groups stay empty.
	 */
	private static ContextData readContextData(Element child)
	{
		NodeList itemList = child.getChildNodes();
		for(int i = 0; i < itemList.getLength(); i++)
		{
			if(!(itemList.item(i) instanceof final Element subChild))
			{
				continue;
			}
			if(subChild.getTagName().equals("context"))
			{
				return readContext(subChild);
			}
		}
		return new ContextData();
	}
	
	/**
	 * Each child's tag names a group (immediate, requiredImmediate, innerContext or
	 * requiredContext), and its type and value attributes choose a Context. For example,
	 * <innerContext type="class" value="Foo"/> adds Context.getClass("Foo") to innerContext.
	 * Children missing either attribute are skipped. Order within a group is kept.
	 */
	private static ContextData readContext(Element e)
	{
		ContextData cd = new ContextData();
		HashMap<String, ArrayList<Context>> map = new HashMap<String, ArrayList<Context>>();
		
		NodeList itemList = e.getChildNodes();
		for(int i = 0; i < itemList.getLength(); i++)
		{
			if(!(itemList.item(i) instanceof Element child))
			{
				continue;
			}
			if(!child.hasAttribute("type") || !child.hasAttribute("value"))
			{
				continue;
			}
			String ctype = child.getTagName();
			String type = child.getAttribute("type");
			String value = child.getAttribute("value");
			if(!map.containsKey(ctype))
			{
				map.put(ctype, new ArrayList<Context>());
			}
			Context ctx = null;
			switch(type)
			{
				case "class": ctx = Context.getClass(value); break;
				case "has": ctx = Context.getHas(value); break;
				case "keyword": ctx = Context.getKeyword(value); break;
				case "staticimport": ctx = Context.getStaticImport(value); break;
				case "using": ctx = Context.getUsing(value); break;
				// An unknown type is only warned about. The group list was already created, so the
				// group can end up empty but still set.
				default: log.warn("Can't read context type: " + type); break;
			}
			if(ctx != null)
			{
				map.get(ctype).add(ctx);
			}
		}
		
		for(Map.Entry<String, ArrayList<Context>> entry : map.entrySet())
		{
			// Groups with unrecognized tag names are dropped after a warning, and their contexts
			// are lost.
			Context[] asArray = entry.getValue().toArray(new Context[entry.getValue().size()]);;
			switch(entry.getKey())
			{
				case "immediate": cd.immediateContext = asArray; break;
				case "requiredImmediate": cd.requiredImmediateContext = asArray; break;
				case "innerContext": cd.innerContext = asArray; break;
				case "requiredContext": cd.requiredContext = asArray; break;
				default: log.warn("Can't read context group: " + entry.getKey()); break;
			}
		}

		return cd;
	}
	
	/**
	 * The first child element holds the choices. It either names a supplier that builds the
	 * dropdown dynamically, or lists fixed choices with display text and code.
	 */
	private static DropdownData readDropdown(Game game, Element e, String langPrefix) 
	{
		ArrayList<String> phrases = new ArrayList<String>();
		ArrayList<String> codes = new ArrayList<String>();
		
		Element choices = XmlHelper.firstChild(e);
		
		//Choices can be filled in automatically by a named supplier
		if(choices.hasAttribute("supplier"))
		{
			// A supplier is written as kind:argument. "var:number" gives a variable dropdown
			// filtered to the number type, "var:any" passes null to allow every type, and
			// "resource:X" looks the resource type up by name. The var and resource kinds need a
			// part after the colon. An unrecognized kind yields null.
			String[] supplier = choices.getAttribute("supplier").split(":");
			return switch(supplier[0]) 
			{
				case "actorgroups" -> Definitions.getActorGroupDropdown(game);
				case "var" -> {
					AttributeType varType;
					if(supplier[1].equals("any")) {
						varType = null;
					} else {
						varType = game.getAttributeTypes().fromTag(supplier[1]);
					}
					yield Definitions.getVarDropdown(varType);
				}
				case "resource" -> Definitions.getResourceDropdown(game, ResourceTypes.getTypeByName(supplier[1]));
				default -> null;
			};
		}
		
		// A single '@' choice marks the whole dropdown as using language keys.
		boolean usingLangKeys = false;
		
		//If no supplier specified, it must be a simple substitution
		NodeList itemList = choices.getChildNodes();
		for(int i = 0; i < itemList.getLength(); i++)
		{
			if(!(itemList.item(i) instanceof Element choice))
			{
				continue;
			}
			String tag = choice.getAttribute("text");
			String code = choice.getAttribute("code");
			
			// The "@" denotes a GUI Key. The gui key will be in the language file
			// with the language prefix prepended to it.
			if(tag.startsWith("@"))
			{
				usingLangKeys = true;
				// For example, "@left" with prefix "p." becomes the key "p.left".
				tag = langPrefix + tag.substring(1);
			}
			
			phrases.add(tag);
			codes.add(code);
		}
		return new DropdownData(phrases.toArray(new String[phrases.size()]), codes.toArray(new String[codes.size()]), usingLangKeys);
	}
	
	/**
	 * Intermediate model of one block for writing, filled by writeDefinitions and writeFields and
	 * then printed as XML.
	 */
	private static class XmlBlockDefinition
	{
		Definition def;
		XmlBlockFields fields;
		AstFieldValue[] defaults;
		ContextData context;
	}
	
	private static class XmlBlockFields
	{
		List<XmlBlockField> list = new ArrayList<>();
	}
	
	/**
	 * One field as it will be printed. The order is already a string, and attachedBlock holds the
	 * tag of the block to attach.
	 */
	private static class XmlBlockField
	{
		String type;
		String order;
		String attachedBlock;
		XmlDropdownData dropdown;
		boolean forceTypeChecks;
	}
	
	/**
	 * Base of the three dropdown forms readDropdown accepts: inline choices, a reference to a
	 * top-level dropdown id, and a named supplier.
	 */
	private static class XmlDropdownData
	{
		
	}
	
	private static class XmlSimpleDropdownData extends XmlDropdownData
	{
		List<XmlDropdownChoice> choices = new ArrayList<>();
	}
	
	private static class XmlDropdownDataReference extends XmlDropdownData
	{
		String id;
	}
	
	private static class XmlDropdownDataSupplier extends XmlDropdownData
	{
		String supplierId;
	}
	
	private record XmlDropdownChoice(String text, String code)
	{
		
	}
	
	/**
	 * State shared while writing one extension. It holds the dropdown ids matched by instance
	 * identity, the blocks keyed by tag in insertion order, and the language keys to export in
	 * first-seen order. It also maps GUI keys to the names they are written under in the language
	 * file.
	 */
	private static class DefinitionOutputContext
	{
		private final Map<DropdownData, String> dropdownRefs = new IdentityHashMap<>();;
		private final Map<String, XmlBlockDefinition> blocks = new LinkedHashMap<>();
		private final Set<String> langKeys = new LinkedHashSet<>();
		private final Map<String, String> langKeyMappings = new HashMap<>();
		
		private final EngineExtension ext;
		private final String langPrefix;
		
		public DefinitionOutputContext(EngineExtension ext)
		{
			this.ext = ext;
			// Without an extension, the default GUI keys are compared against the bare tag.
			this.langPrefix = ext == null ? "" : ext.getLangPrefix();
		}
	}
	
	/**
	 * Chooses the dropdown form in priority order. An instance already given an id becomes a
	 * reference, and a converter id becomes a supplier. A dynamic dropdown, or one with no fixed
	 * keys, cannot be expressed and yields null. Anything else becomes inline choices, with "@"
	 * restored on keys and the keys queued for the language file.
	 */
	private static XmlDropdownData dropdownToXmlData(DefinitionOutputContext ctx, DropdownData dd)
	{
		if(ctx.dropdownRefs.get(dd) instanceof String dropdownRef)
		{
			XmlDropdownDataReference refDropdownData = new XmlDropdownDataReference();
			refDropdownData.id = dropdownRef;
			return refDropdownData;
		}
		if(dd.getConverterId() instanceof String converterId)
		{
			XmlDropdownDataSupplier varDropdownData = new XmlDropdownDataSupplier();
			varDropdownData.supplierId = converterId;
			return varDropdownData;
		}
		if(dd.isDynamic() || dd.getFixedKeys() == null)
		{
			return null;
		}
		
		XmlSimpleDropdownData simpleDropdownData = new XmlSimpleDropdownData();
		boolean usePhrases = dd.usesLangKeys();
		String[] keys = dd.getFixedKeys();
		String[] codes = dd.getFixedCode();
		for(int keyID = 0; keyID < keys.length; keyID++)
		{
			String key = usePhrases ? "@" + keys[keyID] : keys[keyID];
			simpleDropdownData.choices.add(new XmlDropdownChoice(key, codes[keyID]));
			if(usePhrases)
			{
				ctx.langKeys.add(keys[keyID]);
			}
		}
		return simpleDropdownData;
	}
	
	/**
	 * Turns each '~' into a numbered placeholder such as "#{0}". The counter lives on the instance
	 * and keeps growing across calls, so "a ~ b ~" gives "a #{0} b #{1}" and a following "~" gives
	 * "#{2}".
	 */
	static class TildeReplacer
	{
		int currentFieldId = 0;
		
		String process(String input)
		{
			if(input.indexOf('~') == -1)
			{
				return input;
			}
			StringBuilder output = new StringBuilder();
			for(int i = 0; i < input.length(); )
			{
				int nextTilde = input.indexOf('~', i);
				if(nextTilde != -1)
				{
					output.append(input, i, nextTilde);
					output.append("#{").append(currentFieldId++).append("}");
					i = nextTilde + 1;
				}
				else
				{
					output.append(input, i, input.length());
					i = input.length();
				}
			}
			return output.toString();
		}
	}
	
	/**
	 * Writes the definitions as XML to blocks.xml.gen, along with their language keys to lang.gen,
	 * in the extension folder. The same help-URL base as in reading is rebuilt here, so local help
	 * links can be turned back into helpFile attributes.
	 */
	public static void writeDefinitions(EngineExtension ext, final Definitions definitions)
	{
		DefinitionOutputContext ctx = new DefinitionOutputContext(ext);
		
		String localHelpURLBase = null;
		
		String prefix = "";
		if(ext != null)
		{
			localHelpURLBase = "file://" + (OS.isWindows() ? "/" : "") + ext.getPath().getAbsolutePath();
			localHelpURLBase = localHelpURLBase.replaceAll("\\\\", "/");
		
			if(!localHelpURLBase.endsWith("/"))
			{
				localHelpURLBase = localHelpURLBase + "/";
			}
			
			prefix = ext.getLangPrefix();
		}
		
		// Indentation levels of four spaces each. bi adds seven spaces, the length of "<block ",
		// so attribute lines line up under the tag attribute.
		String t1 = "    ";
		String t2 = t1 + t1;
		String t3 = t2 + t1;
		String t4 = t3 + t1;
		String t5 = t4 + t1;
		String bi = t1 + "       ";
		
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<blocks>\n");
		
		// FIXME: if we ever allow writing dropdowns, we need to populate this here
		// in order for dropdown-type fields to work correctly
		Map<DropdownData, String> dropdownIdMap = Map.of();
		// The id is registered only after converting the dropdown, so the dropdown's own entry is
		// written in full. Fields that use the same instance afterwards become id references.
		for(var dropdownIdMapping : dropdownIdMap.entrySet())
		{
			var id = dropdownIdMapping.getValue();
			DropdownData dd = dropdownIdMapping.getKey();
			
			XmlDropdownData asXml = dropdownToXmlData(ctx, dd);
			ctx.dropdownRefs.put(dd, id);
			if(asXml == null)
			{
				log.error("Can't handle non-standard dropdowndata for dropdown id: " + id);
				continue;
			}
			
			sb.append("\n");
			sb.append(t1).append("<dropdown id=\"").append(id).append("\">\n");
			if(asXml instanceof XmlSimpleDropdownData simpleDropdownData)
			{
				sb.append(t2).append("<choices>\n");
				for(XmlDropdownChoice choice : simpleDropdownData.choices)
				{
					sb.append(t3).append("<c text=\"").append(choice.text).append("\" code=\"").append(XmlWriter.escapeXml10Attr(choice.code)).append("\" />\n");
				}
				sb.append(t2).append("</choices>\n");
			}
			else if(asXml instanceof XmlDropdownDataSupplier suppliedDropdownData)
			{
				sb.append(t2).append("<choices supplier=\"").append(suppliedDropdownData.supplierId).append("\" />\n");
			}
			sb.append(t1).append("</dropdown>\n");
		}
		
		for(Definition def : definitions.values())
		{
			XmlBlockDefinition block = new XmlBlockDefinition();
			
			block.def = def;
			// A context element is written only when at least one group is non-empty.
			if(def.innerContext.length > 0 || def.immediateContext.length > 0 || def.requiredContext.length > 0 || def.requiredImmediateContext.length > 0 || def.forwardContext.length > 0)
			{
				block.context = new ContextData();
				block.context.immediateContext = def.immediateContext;
				block.context.innerContext = def.innerContext;
				block.context.requiredContext = def.requiredContext;
				block.context.requiredImmediateContext = def.requiredImmediateContext;
			}
			// Fields are collected first, so their dropdown keys come before the block's own keys
			// in the ordered key set.
			writeFields(ctx, block, def);
			
			// The block's own language keys are added after those collected from its fields
			ctx.langKeys.add(def.guiKey);
			ctx.langKeys.add(def.guiHelpKey);
			// In the language file, GUI keys are written under the block tag and help keys under
			// tag.help.
			ctx.langKeyMappings.put(def.guiKey, def.tag);
			ctx.langKeyMappings.put(def.guiHelpKey, def.tag + ".help");
			// A repeated tag replaces the earlier block but keeps its position, because
			// LinkedHashMap retains the first insertion order.
			ctx.blocks.put(block.def.tag, block);
			
			// No blocks after the "return" block are written.
			if(block.def.tag.equals("return"))
			{
				break;
			}
		}
		
		// Second pass: prints each collected block, with attributes one per line aligned by bi.
		for(XmlBlockDefinition xmlBlock : ctx.blocks.values())
		{
			Definition def = xmlBlock.def;
			sb.append("\n").append(t1).append("<block tag=\"").append(def.tag).append("\"\n");
			
			// One replacer per block, so the main code and all sub-elements share a single
			// placeholder numbering.
			TildeReplacer tr = new TildeReplacer();
			CodeElement blockCode = def.codeGenerator;
			// BasicCodeMap main code goes into the code attribute, which reading turns back into a
			// BasicCodeMap.
			if(blockCode instanceof BasicCodeMap)
			{
				String code = XmlWriter.escapeXml10Attr(tr.process(blockCode.destruct().get("code")));
				sb.append(bi).append("code=\"").append(code).append("\"\n");
			}
			// spec and help are written only when the keys differ from the defaults derived from
			// prefix and tag, which is the case reading produces without '@'.
			if(!def.guiKey.equals(prefix + def.tag))
			{
				sb.append(bi).append("spec=\"@").append(XmlWriter.escapeXml10Attr(def.guiKey)).append("\"\n");
			}
			if(!def.guiHelpKey.equals(prefix + def.tag + ".help"))
			{
				sb.append(bi).append("help=\"@").append(XmlWriter.escapeXml10Attr(def.guiHelpKey)).append("\"\n");
			}
			// OBJECT is written as "anything"; other types use their own tag.
			String returns = def.returnType == HaxeAttributeTypes.OBJECT ? "anything" : def.returnType.getTag();
			sb.append(bi).append("type=\"").append(def.blockType.name().toLowerCase(Locale.ENGLISH)).append("\"\n");
			sb.append(bi).append("returns=\"").append(returns).append("\"\n");
			
			if(def.category != Definition.Category.CUSTOM)
			{
				String categoryName = def.category.name().toLowerCase(Locale.ENGLISH);
				sb.append(bi).append("category=\"").append(categoryName).append("\"\n");
			}
			// The green theme is left out. Other themes are looked up by identity in THEMES, where
			// the last matching key wins. A theme with no key is not written.
			if(def.customBlockTheme != BlockTheme.GREEN)
			{
				String colorKey = null;
				for(var theme : BlockTheme.THEMES.entrySet())
				{
					if(theme.getValue() == def.customBlockTheme)
					{
						colorKey = theme.getKey();
					}
				}
				if(colorKey != null)
				{
					sb.append(bi).append("color=\"").append(colorKey).append("\"\n");
				}
			}
			// A help link equal to the extension website is omitted, because reading supplies it
			// as the fallback. A file link under the extension folder becomes a relative helpFile.
			// A link under the fixed help base becomes its relative path, and anything else is
			// written in full.
			if(ext == null || !Objects.equals(def.helpURL, ext.getWebsite()))
			{
				if(def.helpURL != null && localHelpURLBase != null && def.helpURL.startsWith(localHelpURLBase))
				{
					sb.append(bi).append("helpFile=\"").append(XmlWriter.escapeXml10Attr(def.helpURL.substring(localHelpURLBase.length()))).append("\"\n");
				}
				else
				{
					String helpUrl;
					if(def.helpURL != null && def.helpURL.startsWith("https://www.blockhelp.example/blocks/viewCategory/"))
					{
						helpUrl = def.helpURL.substring("https://www.blockhelp.example/blocks/viewCategory/".length());
					}
					else
					{
						helpUrl = def.helpURL;
					}
					sb.append(bi).append("helpURL=\"").append(XmlWriter.escapeXml10Attr(helpUrl)).append("\"\n");
				}
			}
			if(def.hidden)
			{
				sb.append(bi).append("hidden=\"true\"\n");
			}
			if(def.deprecated)
			{
				sb.append(bi).append("deprecated=\"true\"\n");
			}
			if(def.isLoop)
			{
				sb.append(bi).append("isLoop=\"true\"\n");
			}
			if(def.isBottom)
			{
				sb.append(bi).append("isBottom=\"true\"\n");
			}
			// Drops the newline after the last attribute, so ">" closes the tag on that line. For
			// example, "type=\"normal\"\n" becomes "type=\"normal\">\n".
			sb.setLength(sb.length() - 1);
			sb.append(">\n");
			
			// Push out subblocks only if we have at least one... don't need an empty <code> tag otherwise 
			if(blockCode != null && (!(blockCode instanceof BasicCodeMap bcm) || (bcm.getSubElements() instanceof Map<?, ?> bcmSubMap && !bcmSubMap.isEmpty())))
			{
				sb.append(t2).append("<code>\n");
				
				//Subblock code
				if(blockCode.getSubElements() instanceof Map<String, CodeElement> subElements)
				{
					// Each sub-element is printed as its tag with an id, plus the attributes from
					// destruct(), with '~' replaced. Elements without a tag are logged and left
					// out.
					for(var subEntry : subElements.entrySet())
					{
						if(subEntry.getValue().getCETag() instanceof String subElementTag)
						{
							sb.append(t3).append("<").append(subElementTag).append(" id=\"").append(subEntry.getKey()).append("\"").append("\n");
							if(subEntry.getValue().destruct() instanceof Map<String, String> destructed)
							{
								for(var keyValue : destructed.entrySet())
								{
									sb.append(t4).append(keyValue.getKey()).append("=\"").append(XmlWriter.escapeXml10Attr(tr.process(keyValue.getValue()))).append("\"\n");
								}
							}
							sb.setLength(sb.length() - 1);
							sb.append(">\n");
							sb.append(t3).append("</").append(subElementTag).append(">\n");
						}
						else
						{
							log.error("No deserializer for " + subEntry.getValue().getClass().getSimpleName());
						}
					}
				}
				
				// Main code
				if(!(blockCode instanceof BasicCodeMap))
				{
					if(blockCode.getCETag() instanceof String elementTag)
					{
						sb.append(t3).append("<").append(elementTag).append("\n");
						if(blockCode.destruct() instanceof Map<String, String> destructed)
						{
							for(var keyValue : destructed.entrySet())
							{
								sb.append(t4).append(keyValue.getKey()).append("=\"").append(XmlWriter.escapeXml10Attr(tr.process(keyValue.getValue()))).append("\"\n");
							}
						}
						sb.setLength(sb.length() - 1);
						sb.append(">\n");
						sb.append(t3).append("</").append(elementTag).append(">\n");
					}
					else
					{
						log.error("No deserializer for " + blockCode.getClass().getSimpleName());
					}
				}
				
				sb.append(t2).append("</code>\n");
			}
			
			// Each field gets a tag carrying its order, plus a tag or id attribute for attached
			// blocks and dropdown references. It is self-closing unless it carries inline choices
			// or a supplier.
			if(xmlBlock.fields != null)
			{
				sb.append(t2).append("<fields>\n");
				for(XmlBlockField field : xmlBlock.fields.list)
				{
					sb.append(t3).append("<").append(field.type).append(" order=\"").append(field.order).append("\"");
					
					if(field.attachedBlock != null)
					{
						sb.append(" tag=\"").append(field.attachedBlock).append("\"");
					}
					else if(field.dropdown instanceof XmlDropdownDataReference dropdownDataReference)
					{
						sb.append(" id=\"").append(dropdownDataReference.id).append("\"");
					}
					if(field.forceTypeChecks)
					{
						sb.append(" typeCheck=\"true\"");
					}
					boolean hasInnerData = field.dropdown != null && !(field.dropdown instanceof XmlDropdownDataReference);
					if(hasInnerData)
					{
						sb.append(">\n");
					}
					else
					{
						sb.append(" />\n");
					}
					if(field.dropdown instanceof XmlSimpleDropdownData simpleDropdownData)
					{
						sb.append(t4).append("<choices>\n");
						for(XmlDropdownChoice choice : simpleDropdownData.choices)
						{
							sb.append(t5).append("<c text=\"").append(choice.text).append("\" code=\"").append(XmlWriter.escapeXml10Attr(choice.code)).append("\" />\n");
						}
						sb.append(t4).append("</choices>\n");
					}
					else if(field.dropdown instanceof XmlDropdownDataSupplier suppliedDropdownData)
					{
						sb.append(t4).append("<choices supplier=\"").append(suppliedDropdownData.supplierId).append("\" />\n");
					}
					if(hasInnerData)
					{
						sb.append(t3).append("</").append(field.type).append(">\n");
					}
				}		
				sb.append(t2).append("</fields>\n");
			}

			// Null and AstUnset defaults are skipped, and each written default carries its field
			// index as id.
			if(xmlBlock.defaults != null)
			{
				sb.append(t2).append("<defaults>\n");
				for(int i = 0; i < xmlBlock.defaults.length; i++)
				{
					AstFieldValue defaultValue = xmlBlock.defaults[i];
					if(defaultValue != null && defaultValue != AstUnset.instance)
					{
						sb.append(t3);
						writeBlockFieldToXML(sb, defaultValue, i);
						sb.append("\n");
					}
				}
				sb.append(t2).append("</defaults>\n");
			}
			
			// Each group is printed under the tag name that readContext maps back to the same
			// group.
			if(xmlBlock.context != null)
			{
				sb.append(t2).append("<context>\n");
				for(Context context : xmlBlock.context.innerContext)
				{
					Context.ContextTypeValue ctv = Context.ContextTypeValue.fromContext(context);
					sb.append(t3).append("<innerContext type=\"").append(ctv.type()).append("\" value=\"").append(ctv.value()).append("\" />\n");
				}
				for(Context context : xmlBlock.context.requiredContext)
				{
					Context.ContextTypeValue ctv = Context.ContextTypeValue.fromContext(context);
					sb.append(t3).append("<requiredContext type=\"").append(ctv.type()).append("\" value=\"").append(ctv.value()).append("\" />\n");
				}
				for(Context context : xmlBlock.context.immediateContext)
				{
					Context.ContextTypeValue ctv = Context.ContextTypeValue.fromContext(context);
					sb.append(t3).append("<immediate type=\"").append(ctv.type()).append("\" value=\"").append(ctv.value()).append("\" />\n");
				}
				for(Context context : xmlBlock.context.requiredImmediateContext)
				{
					Context.ContextTypeValue ctv = Context.ContextTypeValue.fromContext(context);
					sb.append(t3).append("<requiredImmediate type=\"").append(ctv.type()).append("\" value=\"").append(ctv.value()).append("\" />\n");
				}
				sb.append(t2).append("</context>\n");
			}
			sb.append(t1).append("</block>\n");
		}
		
		sb.append("\n</blocks>\n");
		
		try
		{
			// Without an extension, output goes to a fixed folder instead of the extension path.
			String path = ext != null ? ext.getPath().toString() : "C:\\Users\\devuser\\dev\\git\\stencyl-external-dev\\haxelib\\stencyl";
			FileHelper.writeStringToFile(new File(path, "blocks.xml.gen"), sb.toString());
			if(ext != null)
			{
				// Keys with no mapping are written under their own name.
				Function<String, String> langKeyMapper = (key) -> ctx.langKeyMappings.getOrDefault(key, key);
				AllLanguagesPack.get().writeKeys(ctx.langKeys, langKeyMapper, ext.getPath().toPath().resolve("lang.gen"), ext.getID());
			}
			else
			{
				Function<String, String> langKeyMapper = (key) -> ctx.langKeyMappings.getOrDefault(key, key);
				AllLanguagesPack.get().writeKeys(ctx.langKeys, langKeyMapper, Path.of(path).resolve("lang.gen"), "callera-engine");
			}
		}
		catch(IOException e)
		{
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Fills the field list and defaults of one block from its Definition, using the array index as
	 * the order. A block without fields gets neither a fields nor a defaults section.
	 */
	private static void writeFields(DefinitionOutputContext ctx, XmlBlockDefinition xmlBlock, Definition def)
	{
		if(def.fields.length == 0)
		{
			return;
		}
		XmlBlockFields xmlFields = new XmlBlockFields();
		xmlBlock.fields = xmlFields;
		
		for(int i = 0; i < def.fields.length; i++)
		{
			XmlBlockField xmlField = new XmlBlockField();
			xmlField.order = String.valueOf(i);
			xmlField.type = def.fields[i] == HaxeAttributeTypes.OBJECT ? "anything" : def.fields[i].getTag();
			// A dropdown field's data is converted here, so converter ids and references take
			// priority over inline choices. Unconvertible data is logged and the field is written
			// without choices.
			if(def.fields[i] == HaxeAttributeTypes.DROPDOWN)
			{
				xmlField.type = "dropdown";
				xmlField.dropdown = dropdownToXmlData(ctx, def.dropdowns[i]);
				if(xmlField.dropdown == null)
				{
					log.error("Can't handle non-standard dropdowndata: " + def.tag + ":" + i);
				}
			}
			// An attached block overrides the type chosen above. attachedDefs may be shorter than
			// the field list, hence the bound check.
			if(i < def.attachedDefs.length && def.attachedDefs[i] != null)
			{
				xmlField.type = "attached-block";
				xmlField.attachedBlock = def.attachedDefs[i].tag;
			}
			// forceTypeCheck may be null or shorter than the field list; fields beyond it stay
			// false.
			if(def.forceTypeCheck != null && i < def.forceTypeCheck.length)
			{
				xmlField.forceTypeChecks = def.forceTypeCheck[i];
			}
			xmlFields.list.add(xmlField);
		}
		
		if(def.defaultFieldValues != null)
		{
			xmlBlock.defaults = new AstFieldValue[def.defaultFieldValues.length];
			for(int i = 0; i < xmlBlock.defaults.length; i++)
			{
				if(def.defaultFieldValues[i] != null)
				{
					// Defaults are copied rather than shared with the Definition.
					xmlBlock.defaults[i] = AstFieldValue.copyField(def.defaultFieldValues[i]);
				}
			}
		}
	}
	
	/**
	 * Writes one default as the element readField reads back: code with val, color with r, g and b
	 * (alpha is not written), or choice with eid. Other input types append nothing.
	 */
	static void writeBlockFieldToXML(StringBuilder sb, AstFieldValue f, int id)
	{
		Class<? extends FieldInputTypes.FieldInputType> fieldInputType = f.getInputType();
		Object fieldInputValue = f.getInputValue();
		
		if(fieldInputType == FieldInputTypes.CodeInput.class)
		{
			sb.append("<code ")
				.append("val=\"").append(XmlWriter.escapeXml10Attr((String) fieldInputValue)).append("\" ")
				.append("id=\"").append(id).append("\" />");
		}
		else if(fieldInputType == FieldInputTypes.ColorInput.class)
		{
			Color color = (Color) fieldInputValue;
			sb.append("<color ")
				.append("r=\"").append(color.getRed()).append("\" ")
				.append("g=\"").append(color.getGreen()).append("\" ")
				.append("b=\"").append(color.getBlue()).append("\" ")
				.append("id=\"").append(id).append("\" />");
		}
		else if(fieldInputType == FieldInputTypes.ChoiceInput.class)
		{
			sb.append("<choice ")
				.append("eid=\"").append(XmlWriter.escapeXml10Attr((String) fieldInputValue)).append("\" ")
				.append("id=\"").append(id).append("\" />");
		}
	}

}
