package callera.app.comp.format;

import javax.swing.JLabel;

/**
 * Builds Swing HTML text. Each style call wraps what is built so far; toString gives the fragment
 * and wrap() the complete text for a component.
 */
public final class HTML
{
	/**
	 * A line break as component text.
	 */
	public static final String WRAPPED_BREAK = wrap("<br>");

	private String content;
	private int maxWidth = -1;

	public HTML(String content)
	{
		this.content = content;
	}

	public static String wrap(String content)
	{
		return "<html>" + content + "</html>";
	}

	private HTML font(String size)
	{
		content = "<font size=\"" + size + "\">" + content + "</font>";
		return this;
	}

	public HTML smallFont()
	{
		return font("-1");
	}

	public HTML biggerFont()
	{
		return font("+1");
	}

	public HTML bigFont()
	{
		return font("+2");
	}

	public HTML hugeFont()
	{
		return font("+3");
	}

	public HTML bold()
	{
		content = "<b>" + content + "</b>";
		return this;
	}

	public HTML italic()
	{
		content = "<i>" + content + "</i>";
		return this;
	}

	public HTML center()
	{
		content = "<center>" + content + "</center>";
		return this;
	}

	public HTML divStyle(String style)
	{
		content = "<div style=\"" + style + "\">" + content + "</div>";
		return this;
	}

	public HTML fontColor(String color)
	{
		content = "<font color=\"" + color + "\">" + content + "</font>";
		return this;
	}

	/**
	 * Text wider than this many pixels wraps onto further lines; narrower text keeps its width.
	 */
	public HTML maxWidth(int width)
	{
		maxWidth = width;
		return this;
	}

	public String wrap()
	{
		if (maxWidth > 0 && new JLabel(wrap(content)).getPreferredSize().width > maxWidth)
		{
			return "<html><body width=" + maxWidth + ">" + content + "</body></html>";
		}
		return wrap(content);
	}

	@Override
	public String toString()
	{
		return content;
	}
}
