package callera.core.util;

import java.awt.Color;

public final class ColorUtil
{
	private ColorUtil()
	{
	}

	/**
	 * The colour as an ARGB hexadecimal number, as in "0xFF336699".
	 */
	public static String encode(Color c)
	{
		return String.format("0x%08X", c.getRGB());
	}

	/**
	 * The colour without alpha as six hexadecimal digits after the prefix, as in "0x336699".
	 */
	public static String encode24(Color c, String prefix)
	{
		return prefix + String.format("%06X", c.getRGB() & 0xFFFFFF);
	}
}
