package callera.core.lib.code.design.block;

import callera.core.lib.code.design.Definition;

/**
 * A block, in the design tree or on screen: its definition and its filled-in fields.
 */
public interface IBlock
{
	Definition getDefinition();
	
	IField[] getFields();
	
	IField getField(int index);
	
	/**
	 * The group of blocks a wrapper or event holds; null for other blocks.
	 */
	Object getChildGroup();
	
	boolean isCommented();
	
	/**
	 * Whether the definition is known and the block has as many fields as it asks for.
	 */
	boolean isKnownAndWellFormed();
	
	default boolean isNormal()
	{
		return getDefinition().blockType == BlockType.NORMAL;
	}
	
	default boolean isAction()
	{
		return getDefinition().blockType == BlockType.ACTION;
	}
	
	default boolean isJustAWrapper()
	{
		return getDefinition().blockType == BlockType.WRAPPER;
	}
	
	default boolean isWrapper()
	{
		return isJustAWrapper() || isEvent();
	}
	
	default boolean isEvent()
	{
		return getDefinition().blockType == BlockType.EVENT;
	}
	
	/**
	 * Whether the fields fit the definition: one value per field it declares.
	 */
	default boolean matchesDefinitionFieldCount(IField[] fields)
	{
		return fields.length == getDefinition().fields.length;
	}
	
	default boolean isLoop()
	{
		return getDefinition().isLoop;
	}
	
	default boolean isBottom()
	{
		return getDefinition().isBottom;
	}
	
	/**
	 * A use of a custom block ("custom-" and the block's ID as the tag; "custom-code" is not one).
	 */
	default boolean isCustom()
	{
		return getDefinition().tag.matches("custom-\\d+");
	}
	
	/**
	 * The receiver of a custom block in its snippet ("receiver-" or "ureceiver-" tags): the event
	 * that holds the block's code.
	 */
	default boolean isBYOB()
	{
		String tag = getDefinition().tag;
		return tag.startsWith("receiver-") || tag.startsWith("ureceiver-");
	}
	
	/**
	 * A getter of a custom block's parameter ("get-byobval-" tags).
	 */
	default boolean isBYOBParameter()
	{
		return getDefinition().tag.startsWith("get-byobval-");
	}
	
	/**
	 * A getter or setter of a snippet variable ("get-val-" or "set-val-" tags).
	 */
	default boolean isAttributeBlock()
	{
		String tag = getDefinition().tag;
		return getDefinition().isAttributeBlock && (tag.startsWith("get-val-") || tag.startsWith("set-val-"));
	}
	
	/**
	 * A getter or setter of a game attribute ("get-game-val-" or "set-game-val-" tags).
	 */
	default boolean isGameAttributeBlock()
	{
		String tag = getDefinition().tag;
		return getDefinition().isAttributeBlock && (tag.startsWith("get-game-val-") || tag.startsWith("set-game-val-"));
	}
}
