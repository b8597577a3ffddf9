package callera.core.util;

import java.util.ArrayList;
import java.util.List;

import callera.core.util.StyledString.Span;
import callera.core.util.StyledString.Style;

/**
 * Builds a StyledString: text appended while a style is set is covered by a span of that style,
 * until the style is reset or another one is set.
 */
public class StyledStringBuilder
{
	private final StringBuilder text = new StringBuilder();
	private final List<Span> spans = new ArrayList<>();
	private Style style;
	private int styleStart;

	public StyledStringBuilder style(Style style)
	{
		resetStyle();
		this.style = style;
		styleStart = text.length();
		return this;
	}

	public StyledStringBuilder resetStyle()
	{
		if(style != null && text.length() > styleStart)
			spans.add(new Span(style, styleStart, text.length()));
		style = null;
		return this;
	}

	public StyledStringBuilder append(Object o)
	{
		text.append(o);
		return this;
	}

	public StyledStringBuilder append(char c)
	{
		text.append(c);
		return this;
	}

	public StyledStringBuilder repeat(int codePoint, int count)
	{
		text.repeat(codePoint, count);
		return this;
	}

	public int length()
	{
		return text.length();
	}

	public boolean isEmpty()
	{
		return text.isEmpty();
	}

	/**
	 * Cuts the text; spans are cut with it.
	 */
	public void setLength(int length)
	{
		text.setLength(length);
		spans.replaceAll(s -> s.end() > length ? new Span(s.style(), s.start(), length) : s);
		spans.removeIf(s -> s.start() >= s.end());
		styleStart = Math.min(styleStart, length);
	}

	public int lastIndexOf(String s)
	{
		return text.lastIndexOf(s);
	}

	public String substring(int start)
	{
		return text.substring(start);
	}

	/**
	 * The text so far with its spans; a style still set covers the text up to here.
	 */
	public StyledString toStyledString()
	{
		List<Span> all = new ArrayList<>(spans);
		if(style != null && text.length() > styleStart)
			all.add(new Span(style, styleStart, text.length()));
		return new StyledString(text.toString(), all);
	}

	@Override
	public String toString()
	{
		return text.toString();
	}
}
