package callera.core.lib.code.attribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import callera.core.lib.IProject;
import callera.core.lib.code.attribute.impl.UnknownType;

/**
 * The attribute types a project knows, by tag and by Haxe type. A tag nothing is registered
 * under gives an UnknownType.
 */
public class AttributeTypes
{
	protected final IProject project;
	protected final Map<String, AttributeType> typesFromTag = new HashMap<>();
	protected final Map<String, AttributeType> typesFromHx = new HashMap<>();
	private final List<AttributeType> loadedTypes = new ArrayList<>();
	private final Set<String> reservedWords = new HashSet<>();
	
	public AttributeTypes(IProject project)
	{
		this.project = project;
	}
	
	/**
	 * Words no type may take as its tag, because files use them for other things.
	 */
	public void reserveWords(List<String> words)
	{
		reservedWords.addAll(words);
	}
	
	/**
	 * Registers the types under their tags, in order. A type whose tag is reserved or taken is
	 * refused.
	 */
	public void loadBasicTypes(List<AttributeType> basicTypes)
	{
		for(AttributeType type : basicTypes)
		{
			if(reservedWords.contains(type.getTag()) || typesFromTag.containsKey(type.getTag()))
				throw new IllegalArgumentException("Attribute type tag can't be used: " + type.getTag());
			typesFromTag.put(type.getTag(), type);
			loadedTypes.add(type);
		}
	}
	
	/**
	 * Makes the loaded types findable by their Haxe type, full or simple name. Where several
	 * types share a Haxe type, the first loaded one is found.
	 */
	public void loadExtendedTypes()
	{
		for(AttributeType type : loadedTypes)
		{
			typesFromHx.putIfAbsent(type.getFullHaxeClassname(), type);
			typesFromHx.putIfAbsent(type.getSimpleHaxeClassname(), type);
		}
	}
	
	public AttributeType fromTag(String tag)
	{
		AttributeType type = typesFromTag.get(tag);
		return type != null ? type : UnknownType.fromTag(tag);
	}
	
	/**
	 * Null for a Haxe type no loaded type has.
	 */
	public AttributeType fromTypeHX(String typeHX)
	{
		return typesFromHx.get(typeHX);
	}
	
	/**
	 * The tag in upper case with dashes as underscores, as "game-attribute" gives
	 * "GAME_ATTRIBUTE".
	 */
	public String getUppercaseTag(AttributeType type)
	{
		return type.getTag().toUpperCase(Locale.ENGLISH).replace('-', '_');
	}
	
	/**
	 * The types snippet variables and game attributes can have, in load order.
	 */
	public List<AttributeType> getVariableTypes()
	{
		return loadedTypes.stream().filter(AttributeType::isVariableType).toList();
	}
	
	public void dispose()
	{
		typesFromTag.clear();
		typesFromHx.clear();
		loadedTypes.clear();
		reservedWords.clear();
	}
}
