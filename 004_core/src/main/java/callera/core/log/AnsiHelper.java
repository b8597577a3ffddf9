package callera.core.log;

import java.awt.Color;
import java.util.regex.Pattern;

import callera.core.util.StyledString;
import callera.core.util.StyledString.Span;
import callera.core.util.StyledString.StyleBit;

public final class AnsiHelper
{
	private AnsiHelper()
	{
	}

	private static final Pattern ESCAPES = Pattern.compile("\u001B\\[[0-9;?]*[ -/]*[@-~]");

	/**
	 * The text without its ANSI escape sequences (colours, styles, cursor moves).
	 */
	public static String stripAnsi(String text)
	{
		return ESCAPES.matcher(text).replaceAll("");
	}

	/**
	 * The styled text for a terminal: each span's colours and bold, italic and underline as
	 * escape sequences, reset at the span's end. Spans are taken in order and must not overlap.
	 */
	public static String toAnsiString(StyledString styled)
	{
		String text = styled.string();
		StringBuilder out = new StringBuilder();
		int pos = 0;
		for(Span span : styled.spans())
		{
			out.append(text, pos, span.start());
			Color fg = span.style().foreground();
			Color bg = span.style().background();
			if(fg != null)
				out.append(Ansi.color(fg.getRed(), fg.getGreen(), fg.getBlue()));
			if(bg != null)
				out.append(Ansi.bgColor(bg.getRed(), bg.getGreen(), bg.getBlue()));
			if(span.style().has(StyleBit.BOLD))
				out.append("\u001b[1m");
			if(span.style().has(StyleBit.ITALIC))
				out.append("\u001b[3m");
			if(span.style().has(StyleBit.UNDERLINE))
				out.append("\u001b[4m");
			out.append(text, span.start(), span.end()).append(Ansi.RESET);
			pos = span.end();
		}
		return out.append(text.substring(pos)).toString();
	}
}
