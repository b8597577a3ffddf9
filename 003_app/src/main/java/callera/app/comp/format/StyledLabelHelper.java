package callera.app.comp.format;

import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;

import java.awt.Font;

import callera.core.util.StyledString;
import callera.core.util.StyledString.StyleBit;

public final class StyledLabelHelper
{
	private StyledLabelHelper() {}

	/**
	 * Shows the styled string on the label, one style range per span. Spans reaching past the text
	 * are cut at its end.
	 */
	public static void setTo(StyledLabel label, StyledString value)
	{
		label.clearStyleRanges();
		label.setText(value.string());

		int length = value.string().length();
		for (StyledString.Span span : value.spans())
		{
			int start = Math.max(0, span.start());
			int end = Math.min(length, span.end());
			if (end <= start)
			{
				continue;
			}

			StyledString.Style style = span.style();
			int fontStyle = (style.has(StyleBit.BOLD) ? Font.BOLD : 0) | (style.has(StyleBit.ITALIC) ? Font.ITALIC : 0);
			int additional = style.has(StyleBit.UNDERLINE) ? StyleRange.STYLE_UNDERLINED : 0;

			label.addStyleRange(new StyleRange(start, end - start, fontStyle, style.foreground(), style.background(), additional));
		}
	}
}
