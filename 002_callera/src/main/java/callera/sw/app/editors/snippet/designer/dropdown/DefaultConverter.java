package callera.sw.app.editors.snippet.designer.dropdown;

import callera.core.lib.code.snippet.Snippet;

/**
 * Names the index a field of a fixed dropdown stores by the text of that choice.
 */
public class DefaultConverter implements DropdownData.Converter
{
	@Override
	public String toText(DropdownData data, Snippet snippet, String value)
	{
		String[] keys = data.getFixedKeys();
		if(keys != null && value != null && value.matches("\\d+") && Integer.parseInt(value) < keys.length)
		{
			return data.keyText(Integer.parseInt(value));
		}
		return null;
	}
}
