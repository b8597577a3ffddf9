/*
 * Displays a RichDocument in an RSyntaxTextArea by turning its styles into token types. The
 * constructor builds a SyntaxScheme with one Style per document style, placed after the built-in
 * entries, and saves each entry's starting foreground. adjustColorsForBackground always recomputes
 * from those saved colours, so repeated calls don't compound. The token maker splits each line
 * into runs of equal style index, looked up by document offset, so the area's text must match the
 * document's. The link generator works from the area's text alone and turns link words into
 * hyperlink events.
 */
package callera.app.comp.text;

import com.formdev.flatlaf.util.HSLColor;

import java.awt.Color;
import java.awt.Font;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;

import javax.swing.event.HyperlinkEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;

import org.fife.ui.rsyntaxtextarea.LinkGenerator;
import org.fife.ui.rsyntaxtextarea.LinkGeneratorResult;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.Style;
import org.fife.ui.rsyntaxtextarea.SyntaxScheme;
import org.fife.ui.rsyntaxtextarea.TokenMaker;
import org.fife.ui.rsyntaxtextarea.TokenMakerBase;
import org.fife.ui.rsyntaxtextarea.TokenTypes;

import callera.core.util.RichDocument;
import callera.core.util.StyledString;
import callera.core.util.StyledString.StyleBit;

/**
 * Shows a {@link RichDocument} in a syntax text area. Each style of the document becomes a token
 * type of its own, placed after the area's built-in types; plain text is an identifier. The
 * document and the area must hold the same text.
 */
public final class RichDocumentView
{
	/**
	 * Document style index i maps to token type FIRST_TYPE + i, so document styles never overwrite
	 * built-in types.
	 */
	private static final int FIRST_TYPE = TokenTypes.DEFAULT_NUM_TOKEN_TYPES;

	/**
	 * "resource:" has no built-in protocol handler, and URL.of accepts such a scheme only when
	 * given one. Opening a connection through this handler always fails with an IOException.
	 */
	private static final URLStreamHandler LINK_HANDLER = new URLStreamHandler()
	{
		@Override
		protected URLConnection openConnection(URL u) throws java.io.IOException
		{
			throw new java.io.IOException("Not a connectable link: " + u);
		}
	};

	private final RichDocument doc;
	private final SyntaxScheme scheme;
	private final Color[] originalForegrounds;

	public RichDocumentView(RichDocument doc)
	{
		this.doc = doc;

		scheme = new SyntaxScheme(true);
		List<StyledString.Style> docStyles = doc.getStyles();
		// For example, three document styles give FIRST_TYPE + 3 entries, with the built-in styles
		// copied into the first FIRST_TYPE slots.
		Style[] styles = new Style[FIRST_TYPE + docStyles.size()];
		System.arraycopy(scheme.getStyles(), 0, styles, 0, FIRST_TYPE);

		Font base = RSyntaxTextArea.getDefaultFont();
		// Starts at 1 because style 0 is plain text, which takes the identifier style below.
		for (int i = 1; i < docStyles.size(); i++)
		{
			StyledString.Style s = docStyles.get(i);
			int fontStyle = (s.has(StyleBit.BOLD) ? Font.BOLD : 0) | (s.has(StyleBit.ITALIC) ? Font.ITALIC : 0);
			// A null font keeps the area's own font; only bold or italic styles get a font derived
			// from the default font.
			Style style = new Style(s.foreground(), s.background(), fontStyle == 0 ? null : base.deriveFont(fontStyle));
			style.underline = s.has(StyleBit.UNDERLINE);
			styles[FIRST_TYPE + i] = style;
		}
		// Fills style 0's slot with the identifier Style object itself, so the two slots share one
		// Style.
		styles[FIRST_TYPE] = styles[TokenTypes.IDENTIFIER];
		scheme.setStyles(styles);

		// Saved after setStyles, so every adjustment starts from these colours rather than from
		// earlier adjusted ones.
		originalForegrounds = new Color[styles.length];
		for (int i = 0; i < styles.length; i++)
		{
			originalForegrounds[i] = styles[i] != null ? styles[i].foreground : null;
		}
	}

	public SyntaxScheme getSyntaxScheme()
	{
		return scheme;
	}

	/**
	 * Turns the lightness of every text colour too close to the background's around, so the text
	 * stays readable on a dark or a light background.
	 */
	public void adjustColorsForBackground(Color background)
	{
		// FlatLaf's HSLColor gives luminance on a 0 to 100 scale.
		float bgLuminance = new HSLColor(background).getLuminance();
		Style[] styles = scheme.getStyles();
		for (int i = 0; i < styles.length; i++)
		{
			Color fg = originalForegrounds[i];
			if (styles[i] == null || fg == null)
			{
				continue;
			}

			HSLColor hsl = new HSLColor(fg);
			// Example: a foreground of luminance 20 on a background of 10 differs by 10, less than
			// 35, so it is turned to 80; on a background of 90 the difference is 70, and the
			// original colour stays.
			styles[i].foreground = Math.abs(hsl.getLuminance() - bgLuminance) < 35
				? hsl.adjustLuminance(100 - hsl.getLuminance())
				: fg;
		}
	}

	public TokenMaker getTokenMaker()
	{
		return new TokenMakerBase()
		{
			@Override
			public org.fife.ui.rsyntaxtextarea.Token getTokenList(Segment text, int initialTokenType, int startOffset)
			{
				// Clears the previous line's tokens before building this line's list.
				resetTokenList();

				// The segment holds array indexes from text.offset, while startOffset is the
				// document offset of the segment's first character. Array index i therefore sits
				// at document offset startOffset + i - text.offset.
				int end = text.offset + text.count;
				int runStart = text.offset;
				int runType = -1;
				for (int i = text.offset; i < end; i++)
				{
					int type = typeAt(startOffset + i - text.offset);
					// A run closes when the type changes: types A A B give one A token over two
					// characters and one B token over the third.
					if (runType != -1 && type != runType)
					{
						addToken(text, runStart, i - 1, runType, startOffset + runStart - text.offset);
						runStart = i;
					}
					runType = type;
				}
				// runType is still -1 only for an empty line, which gets just the null token.
				if (runType != -1)
				{
					addToken(text, runStart, end - 1, runType, startOffset + runStart - text.offset);
				}

				// The null token ends the line's token list.
				addNullToken();
				return firstToken;
			}
		};
	}

	private int typeAt(int offset)
	{
		// Offsets beyond the document, where the area holds more text, count as plain text.
		if (offset >= doc.length())
		{
			return TokenTypes.IDENTIFIER;
		}
		int index = doc.getStyleIndex(offset);
		// Style 0 is plain text and is shown as an identifier.
		return index == 0 ? TokenTypes.IDENTIFIER : FIRST_TYPE + index;
	}

	/**
	 * Finds links written in the text: a word starting with "resource:", "http://" or "https://".
	 */
	public LinkGenerator getLinkGenerator()
	{
		return (textArea, offs) ->
		{
			String text;
			try
			{
				// The whole text is read on every call.
				text = textArea.getText(0, textArea.getDocument().getLength());
			}
			catch (BadLocationException e)
			{
				return null;
			}

			// Null means there is no link at this offset.
			if (offs < 0 || offs >= text.length() || Character.isWhitespace(text.charAt(offs)))
			{
				return null;
			}

			int start = offs;
			while (start > 0 && !Character.isWhitespace(text.charAt(start - 1)))
			{
				start--;
			}
			int end = offs;
			while (end < text.length() && !Character.isWhitespace(text.charAt(end)))
			{
				end++;
			}

			String word = text.substring(start, end);
			// The prefixes are matched case-sensitively.
			if (!word.startsWith("resource:") && !word.startsWith("http://") && !word.startsWith("https://"))
			{
				return null;
			}

			URL url;
			try
			{
				// Web links use Java's standard handlers; "resource:" links use LINK_HANDLER.
				url = word.startsWith("resource:") ? URL.of(URI.create(word), LINK_HANDLER) : URI.create(word).toURL();
			}
			catch (IllegalArgumentException | MalformedURLException e)
			{
				// Malformed text is treated as no link, not reported as an error.
				return null;
			}

			// The link starts at the word's first character, whichever character was under the
			// pointer.
			int sourceOffset = start;
			return new LinkGeneratorResult()
			{
				@Override
				public HyperlinkEvent execute()
				{
					// The word itself is passed as the event's description.
					return new HyperlinkEvent(textArea, HyperlinkEvent.EventType.ACTIVATED, url, word);
				}

				@Override
				public int getSourceOffset()
				{
					return sourceOffset;
				}
			};
		};
	}
}
