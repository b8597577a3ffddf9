package callera.core.util;

import java.awt.Color;
import java.util.List;

/**
 * Text with styled ranges. Span ends are exclusive offsets into the text.
 */
public record StyledString(String string, List<Span> spans)
{
	public enum StyleBit
	{
		PLAIN(0),
		BOLD(1),
		ITALIC(2),
		UNDERLINE(4);

		public final int mask;

		StyleBit(int mask)
		{
			this.mask = mask;
		}
	}

	/**
	 * A null colour leaves the viewer's own colour in place. styleMask combines StyleBit masks.
	 */
	public record Style(Color foreground, Color background, int styleMask)
	{
		public boolean has(StyleBit bit)
		{
			return (styleMask & bit.mask) != 0;
		}
	}

	public record Span(Style style, int start, int end)
	{
	}
}
