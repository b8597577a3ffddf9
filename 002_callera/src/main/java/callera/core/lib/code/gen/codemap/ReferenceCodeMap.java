package callera.core.lib.code.gen.codemap;

import callera.core.lib.code.gen.CodeBuilder;
import callera.core.lib.code.gen.ref.ElementReference;

/**
 * The code of a picked resource or scene object: ${ref.id} and ${ref.name} become its ID and
 * name.
 */
public class ReferenceCodeMap extends BasicCodeMap
{
	public ReferenceCodeMap(String code)
	{
		super(code);
	}
	
	public void toCode(CodeBuilder builder, ElementReference ref)
	{
		String code = toString()
			.replace("${ref.id}", String.valueOf(ref.id()))
			.replace("${ref.name}", ref.name());
		builder.append(code);
	}
}
