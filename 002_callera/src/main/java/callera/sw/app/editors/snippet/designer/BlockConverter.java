package callera.sw.app.editors.snippet.designer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callera.core.lib.code.design.Definition;
import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;
import callera.core.lib.code.snippet.Snippet;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.AstElement;
import callera.sw.core.lib.snippet.designer.ast.AstFieldValue;

/**
 * Turns blocks of old tags into blocks of the tags that replace them. Each new field takes what
 * the mapping's data says for its index: an Integer takes the old block's field of that index,
 * an AstFieldValue is taken as it is, and null (or data too short, or no data at all, which maps
 * every field to the same index) gives the field the old block's field of the same index, or its
 * default when the old block has no such field.
 */
public class BlockConverter
{
	/**
	 * In a precondition, a field of any input type.
	 */
	public static final Class<? extends FieldInputType> ANY_INPUT = FieldInputType.class;
	
	private record Mapping(String newTag, List<Class<? extends FieldInputType>> precondition, Object[] data) {}
	
	private final Map<String, Mapping> mappings = new HashMap<>();
	
	public void mapDefinition(String oldTag, String newTag, Object[] data)
	{
		mapDefinition(oldTag, null, newTag, data);
	}
	
	/**
	 * @param precondition the input type each field of an old block must have for it to be
	 *            converted, one per field; null for none
	 */
	public void mapDefinition(String oldTag, List<Class<? extends FieldInputType>> precondition, String newTag, Object[] data)
	{
		mappings.put(oldTag, new Mapping(newTag, precondition, data));
	}
	
	public String getMappedTag(String oldTag)
	{
		return mappings.get(oldTag) instanceof Mapping m ? m.newTag() : null;
	}
	
	public List<Class<? extends FieldInputType>> getPrecondition(String oldTag)
	{
		return mappings.get(oldTag) instanceof Mapping m ? m.precondition() : null;
	}
	
	/**
	 * The block of the new tag, or null when the tag isn't mapped or its definition isn't known.
	 */
	public AstElement convertBlock(Snippet snippet, String oldTag, AstBlock old)
	{
		if(!(mappings.get(oldTag) instanceof Mapping m))
		{
			return null;
		}
		Definition def = null;
		for(Definition d : snippet.getGame().getDefinitions().values())
		{
			if(d.tag.equals(m.newTag()) && d.known)
			{
				def = d;
			}
		}
		if(def == null)
		{
			return null;
		}
		AstBlock converted = AstBlock.fromDefinition(def).withCommented(old.isCommented());
		if(old.group != null && def.isWrapper())
		{
			converted = converted.withGroup(old.group);
		}
		for(int i = 0; i < def.fields.length; i++)
		{
			Object d = m.data() != null && i < m.data().length ? m.data()[i] : null;
			if(d instanceof AstFieldValue value)
			{
				converted = converted.withField(i, value);
			}
			else
			{
				int from = d instanceof Integer index ? index : i;
				if(from < old.fields.length)
				{
					converted = converted.withField(i, old.fields[from]);
				}
			}
		}
		return converted;
	}
}
