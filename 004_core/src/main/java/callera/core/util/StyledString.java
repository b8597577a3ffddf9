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

		/**
		 * The base style with the extra one laid over: the extra's colours where it has them, and
		 * the style bits of both.
		 */
		public static Style combine(Style base, Style extra)
		{
			return new Style(extra.foreground != null ? extra.foreground : base.foreground,
				extra.background != null ? extra.background : base.background, base.styleMask | extra.styleMask);
		}
	}

	public record Span(Style style, int start, int end)
	{
	}
}
