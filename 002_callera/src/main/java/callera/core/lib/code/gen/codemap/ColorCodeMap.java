package callera.core.lib.code.gen.codemap;

import java.awt.Color;

import callera.core.lib.code.gen.CodeBuilder;

/**
 * The code of a picked colour: ${color.r}, ${color.g} and ${color.b} become its components.
 */
public class ColorCodeMap extends BasicCodeMap
{
	public ColorCodeMap(String code)
	{
		super(code);
	}
	
	public void toCode(CodeBuilder builder, Color color)
	{
		String code = toString()
			.replace("${color.r}", String.valueOf(color.getRed()))
			.replace("${color.g}", String.valueOf(color.getGreen()))
			.replace("${color.b}", String.valueOf(color.getBlue()));
		builder.append(code);
	}
}
