package callera.core.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A growing text with one style per character. Style 0 is plain text (no style); the others are
 * the styles the text was built from, each kept once.
 */
public final class RichDocument
{
	private char[] chars = new char[64];
	private int[] styleIndexes = new int[64];
	private int length;
	private final List<StyledString.Style> styles = new ArrayList<>();

	public RichDocument()
	{
		styles.add(null);
	}

	public static RichDocument fromStyledString(StyledString source)
	{
		RichDocument doc = new RichDocument();
		doc.appendString(source.string());

		for (StyledString.Span span : source.spans())
		{
			int index = doc.indexOf(span.style());
			int end = Math.min(span.end(), doc.length);
			Arrays.fill(doc.styleIndexes, Math.max(0, span.start()), Math.max(0, end), index);
		}

		return doc;
	}

	private int indexOf(StyledString.Style style)
	{
		int index = styles.indexOf(style);
		if (index == -1)
		{
			styles.add(style);
			index = styles.size() - 1;
		}
		return index;
	}

	private void ensureCapacity(int capacity)
	{
		if (capacity > chars.length)
		{
			int size = Math.max(capacity, chars.length * 2);
			chars = Arrays.copyOf(chars, size);
			styleIndexes = Arrays.copyOf(styleIndexes, size);
		}
	}

	/**
	 * Appends plain text.
	 */
	public void appendString(String s)
	{
		ensureCapacity(length + s.length());
		s.getChars(0, s.length(), chars, length);
		Arrays.fill(styleIndexes, length, length + s.length(), 0);
		length += s.length();
	}

	/**
	 * Appends one plain character.
	 */
	public void appendChar(char c)
	{
		ensureCapacity(length + 1);
		chars[length] = c;
		styleIndexes[length] = 0;
		length++;
	}

	public int length()
	{
		return length;
	}

	/**
	 * The backing array; only the first {@link #length()} characters belong to the text.
	 */
	public char[] charBuffer()
	{
		return chars;
	}

	/**
	 * @return the index into {@link #getStyles()} of the character's style, 0 for plain text
	 */
	public int getStyleIndex(int offset)
	{
		return styleIndexes[offset];
	}

	/**
	 * The styles by index; index 0 holds null for plain text.
	 */
	public List<StyledString.Style> getStyles()
	{
		return styles;
	}
}
