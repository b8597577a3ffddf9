package callera.sw.app.editors.snippet.designer.dropdown;

import java.util.ArrayList;
import java.util.List;

import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.snippet.Snippet;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;

/**
 * The choices of a dropdown field. Fixed choices have a text (or language key) and a code each,
 * and a field stores the index of its choice. Choices taken from the project (resources, actor
 * groups, variables) come from a source, and a field stores the ID of its choice.
 */
public class DropdownData
{
	private static final LanguagePack lang = LanguagePack.get();
	
	/**
	 * One choice: what it shows and what the field stores.
	 */
	public record Option(String text, String value)
	{
		@Override
		public String toString()
		{
			return text;
		}
	}
	
	/**
	 * Gives the choices taken from the project.
	 */
	public interface Source
	{
		List<Option> getOptions(Snippet snippet);
		
		/**
		 * How block definition files name the source ("supplier").
		 */
		String getId();
	}
	
	/**
	 * Names a stored value.
	 */
	public interface Converter
	{
		/**
		 * The text of the value, or null when it names nothing.
		 */
		String toText(DropdownData data, Snippet snippet, String value);
	}
	
	private final String[] keys;
	private final String[] codes;
	private final boolean usingLangKeys;
	private final Source source;
	private final Converter converter;
	private String docAttrType;
	
	public DropdownData(String[] keys, Converter converter)
	{
		this(keys, null, false, null, converter);
	}
	
	public DropdownData(String[] keys, String[] codes, boolean usingLangKeys)
	{
		this(keys, codes, usingLangKeys, null, new DefaultConverter());
	}
	
	public DropdownData(Source source, Converter converter)
	{
		this(null, null, false, source, converter);
	}
	
	private DropdownData(String[] keys, String[] codes, boolean usingLangKeys, Source source, Converter converter)
	{
		this.keys = keys;
		this.codes = codes;
		this.usingLangKeys = usingLangKeys;
		this.source = source;
		this.converter = converter;
	}
	
	/**
	 * The kind of value the choices stand for in the documentation of blocks.
	 */
	public DropdownData setDocAttrType(String docAttrType)
	{
		this.docAttrType = docAttrType;
		return this;
	}
	
	/**
	 * Whether the choices come from the project and change with it.
	 */
	public boolean isDynamic()
	{
		return source != null;
	}
	
	/**
	 * The texts (or language keys) of fixed choices; null for choices from a source.
	 */
	public String[] getFixedKeys()
	{
		return keys;
	}
	
	public String[] getFixedCode()
	{
		return codes;
	}
	
	public boolean usesLangKeys()
	{
		return usingLangKeys;
	}
	
	/**
	 * The source's name in block definition files, or null for fixed choices.
	 */
	public String getConverterId()
	{
		return source == null ? null : source.getId();
	}
	
	/**
	 * Whether the choices are variables of the snippet.
	 */
	public boolean containsVariable()
	{
		return source instanceof VarDropdownConverter;
	}
	
	/**
	 * Whether variables of the type are among the choices.
	 */
	public boolean containsVariableOfType(AttributeType type)
	{
		return source instanceof VarDropdownConverter vars && vars.accepts(type);
	}
	
	/**
	 * The text of a fixed choice.
	 */
	String keyText(int index)
	{
		return usingLangKeys ? lang.get(keys[index]) : keys[index];
	}
	
	public List<Option> getOptions(Snippet snippet)
	{
		if(source != null)
		{
			return source.getOptions(snippet);
		}
		List<Option> options = new ArrayList<>();
		for(int i = 0; i < keys.length; i++)
		{
			options.add(new Option(keyText(i), String.valueOf(i)));
		}
		return options;
	}
	
	/**
	 * The text of the choice a field of the block holds, "_" when there is none.
	 */
	public String toText(Snippet snippet, int fieldIndex, AstBlock block, int selection)
	{
		String text = converter.toText(this, snippet, String.valueOf(selection));
		return text == null ? "_" : text;
	}
	
	/**
	 * The text of a stored value, or null.
	 */
	public String toText(Snippet snippet, String value)
	{
		return converter.toText(this, snippet, value);
	}
}
