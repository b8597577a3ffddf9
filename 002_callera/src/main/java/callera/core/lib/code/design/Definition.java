package callera.core.lib.code.design;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callera.app.misc.LaunchBrowser;
import callera.core.ext.engine.EngineExtension;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.design.block.BlockType;
import callera.core.lib.code.gen.CodeElement;
import callera.core.loc.LanguagePack;
import callera.sw.app.editors.snippet.byob.AddBlankDialog;
import callera.sw.app.editors.snippet.designer.block.BlockTheme;
import callera.sw.app.editors.snippet.designer.dropdown.DropdownData;
import callera.sw.core.lib.snippet.designer.ast.AstFieldValue;

/**
 * What a kind of block is: its tag, the types of its fields, the text it shows (its GUI
 * template, where "%n" stands for field n), the code it generates and the contexts it needs and
 * gives. Blocks keep their definition object, so a definition is changed in place (setTo) rather
 * than replaced.
 */
public class Definition
{
	private static final LanguagePack lang = LanguagePack.get();
	
	public static final Context[] noContext = new Context[0];
	
	/**
	 * Where a block belongs. The names are the category attribute of a block definition file, in
	 * lower case.
	 */
	public enum Category
	{
		ACTOR, SCENE, FLOW, NUMBERS, TEXT, LISTS, USER_INPUT, SOUND, DRAWING, GAME, EFFECTS, PHYSICS,
		ATTRIBUTES, GATTRIBUTES, EVENTS, CUSTOM, CAPTURE
	}
	
	public Category category;
	public String tag;
	public AttributeType[] fields;
	/** The names of the fields, for blocks made by the user; null for other blocks. */
	public String[] fieldNames;
	public CodeElement codeGenerator;
	public String guiKey;
	public String guiHelpKey;
	/** The text the block shows: the phrase of guiKey. */
	public String guiTemplate;
	public BlockType blockType;
	public AttributeType returnType;
	public String helpURL;
	
	/** Contexts the block gives the blocks inside it. */
	public Context[] innerContext = noContext;
	/** Contexts the block needs around it. */
	public Context[] requiredContext = noContext;
	/** Contexts the block gives the block right after it. */
	public Context[] immediateContext = noContext;
	/** Contexts the block needs from the block right before it. */
	public Context[] requiredImmediateContext = noContext;
	/** Contexts the block gives every block after it in its group. */
	public Context[] forwardContext = noContext;
	
	/** False for a placeholder of a tag nothing defines. */
	public boolean known = true;
	public boolean hidden;
	public boolean deprecated;
	public boolean isLoop;
	public boolean isBottom;
	public boolean isAttributeBlock;
	
	/** The extension the block comes from; null for blocks of the game itself. */
	public EngineExtension owner;
	public BlockTheme customBlockTheme = BlockTheme.GREEN;
	
	/** Blocks that must be plugged into the fields, by field; may be shorter than fields. */
	public Definition[] attachedDefs = new Definition[0];
	public AstFieldValue[] defaultFieldValues;
	public DropdownData[] dropdowns;
	public boolean[] forceTypeCheck;
	
	/** For a custom block receiver: the receiver's ID and its custom block's. */
	public int ID;
	public int customBlockID;
	
	/**
	 * @param innerContext null for none
	 * @param guiKey the language key of the block's text
	 */
	public Definition(Category category, String tag, AttributeType[] fields, CodeElement codeGenerator, Context[] innerContext, String guiKey,
		BlockType blockType, AttributeType returnType, String helpURL)
	{
		this.category = category;
		this.tag = tag;
		this.fields = fields;
		this.codeGenerator = codeGenerator;
		if(innerContext != null)
			this.innerContext = innerContext;
		this.guiKey = guiKey;
		this.guiHelpKey = guiKey + ".help";
		this.guiTemplate = lang.get(guiKey);
		this.blockType = blockType;
		this.returnType = returnType;
		this.helpURL = helpURL;
		this.dropdowns = new DropdownData[fields.length];
	}
	
	private Definition()
	{
	}
	
	public Definition copy()
	{
		Definition d = new Definition();
		d.setTo(this);
		return d;
	}
	
	public static Definition nullableCopyOf(Definition d)
	{
		return d == null ? null : d.copy();
	}
	
	/**
	 * Takes over everything of the other definition. Arrays are copied, the definitions and
	 * values in them are shared.
	 */
	public void setTo(Definition d)
	{
		category = d.category;
		tag = d.tag;
		fields = d.fields.clone();
		fieldNames = d.fieldNames == null ? null : d.fieldNames.clone();
		codeGenerator = d.codeGenerator;
		guiKey = d.guiKey;
		guiHelpKey = d.guiHelpKey;
		guiTemplate = d.guiTemplate;
		blockType = d.blockType;
		returnType = d.returnType;
		helpURL = d.helpURL;
		innerContext = d.innerContext.clone();
		requiredContext = d.requiredContext.clone();
		immediateContext = d.immediateContext.clone();
		requiredImmediateContext = d.requiredImmediateContext.clone();
		forwardContext = d.forwardContext.clone();
		known = d.known;
		hidden = d.hidden;
		deprecated = d.deprecated;
		isLoop = d.isLoop;
		isBottom = d.isBottom;
		isAttributeBlock = d.isAttributeBlock;
		owner = d.owner;
		customBlockTheme = d.customBlockTheme;
		attachedDefs = d.attachedDefs.clone();
		defaultFieldValues = d.defaultFieldValues == null ? null : d.defaultFieldValues.clone();
		dropdowns = d.dropdowns == null ? null : d.dropdowns.clone();
		forceTypeCheck = d.forceTypeCheck == null ? null : d.forceTypeCheck.clone();
		ID = d.ID;
		customBlockID = d.customBlockID;
	}
	
	public AttributeType getReturnType()
	{
		return returnType;
	}
	
	public BlockTheme getColorTheme()
	{
		return customBlockTheme;
	}
	
	public boolean isNormal()
	{
		return blockType == BlockType.NORMAL;
	}
	
	public boolean isWrapper()
	{
		return blockType == BlockType.WRAPPER || blockType == BlockType.EVENT;
	}
	
	public boolean isEvent()
	{
		return blockType == BlockType.EVENT;
	}
	
	public boolean isAttributeBlock()
	{
		return isAttributeBlock;
	}
	
	public void setAttributeBlock(boolean isAttributeBlock)
	{
		this.isAttributeBlock = isAttributeBlock;
	}
	
	/**
	 * Reads the template text again from the language key, with {0}, {1}, ... replaced by the
	 * arguments.
	 */
	public void resetText(String... args)
	{
		guiTemplate = lang.get(guiKey, args);
	}
	
	public void attachDefinitions(Definition[] attachedDefs)
	{
		this.attachedDefs = attachedDefs;
	}
	
	public void setDefaultFieldValues(AstFieldValue[] defaultFieldValues)
	{
		this.defaultFieldValues = defaultFieldValues;
	}
	
	public void initDropdowns(DropdownData[] dropdowns)
	{
		this.dropdowns = dropdowns;
	}
	
	/**
	 * Adds a field at the end, of the blank's type and named by it.
	 */
	public void addBlank(AddBlankDialog.BlockBlank blank)
	{
		int n = fields.length;
		fields = Arrays.copyOf(fields, n + 1);
		fields[n] = blank.blockType;
		fieldNames = fieldNames == null ? new String[n + 1] : Arrays.copyOf(fieldNames, n + 1);
		fieldNames[n] = blank.blockName;
		if(dropdowns != null)
			dropdowns = Arrays.copyOf(dropdowns, n + 1);
		if(defaultFieldValues != null)
			defaultFieldValues = Arrays.copyOf(defaultFieldValues, n + 1);
		if(forceTypeCheck != null)
			forceTypeCheck = Arrays.copyOf(forceTypeCheck, n + 1);
	}
	
	/**
	 * Opens the block's help page, when it has one.
	 */
	public void showHelp()
	{
		if(helpURL != null && !helpURL.isEmpty())
			LaunchBrowser.openExternalURL(helpURL);
	}
	
	/**
	 * The field index of a template token: "%2" gives 2, and so does "%2," with text after the
	 * digits.
	 */
	public static int parseField(String token)
	{
		int end = 1;
		while(end < token.length() && Character.isDigit(token.charAt(end)))
			end++;
		return Integer.parseInt(token.substring(1, end));
	}
	
	/**
	 * The template as plain words: field tokens become "_" and markup is dropped.
	 */
	public String parseForText()
	{
		List<String> words = new ArrayList<>();
		for(String token : guiTemplate.split(" "))
		{
			if(token.startsWith("%") && token.length() > 1 && Character.isDigit(token.charAt(1)))
				words.add("_");
			else if(token.equals("[pct]"))
				words.add("%");
			else if(token.equals("\\leq"))
				words.add("<=");
			else if(token.equals("\\geq"))
				words.add(">=");
			else if(token.equals("\\neq"))
				words.add("not =");
			else if(token.equals("\\eq"))
				words.add("=");
			else if(!token.isEmpty() && !(token.startsWith("[") && token.endsWith("]")) && !token.startsWith("%"))
				words.add(token);
		}
		return String.join(" ", words);
	}
	
	/**
	 * The words a search matches the block by: its plain text, without field placeholders.
	 */
	public String parseForSearch()
	{
		return parseForText().replace(" _", "").replace("_ ", "").trim();
	}
	
	/**
	 * Why a custom block's template can't be used with that many fields, or null when it can:
	 * every field must appear in it once, and it must name no field it lacks.
	 */
	public static String getInvalidReason(String guiTemplate, int fieldCount)
	{
		int[] seen = new int[fieldCount];
		for(String token : guiTemplate.split(" "))
		{
			if(!(token.startsWith("%") && token.length() > 1 && Character.isDigit(token.charAt(1))))
				continue;
			int i = parseField(token);
			if(i >= fieldCount)
				return lang.get("customblock.error.nofield", token);
			seen[i]++;
		}
		for(int i = 0; i < fieldCount; i++)
		{
			if(seen[i] != 1)
				return lang.get(seen[i] == 0 ? "customblock.error.missing" : "customblock.error.twice", "%" + i);
		}
		return null;
	}
	
	@Override
	public String toString()
	{
		return tag;
	}
}
