package callera.sw.app.forge;

import java.util.Date;

import org.w3c.dom.Element;

/**
 * A comment on a resource of the online store: a "comment" element with the attributes author
 * and date ("yyyy-MM-dd HH:mm") and the comment as its text.
 */
public class Comment
{
	private final String authorName;
	private final Date date;
	private final String text;

	public Comment(Element e)
	{
		authorName = e.getAttribute("author");
		date = ForgeUtil.parseDate(e.getAttribute("date"));
		text = e.getTextContent().trim();
	}

	public String getAuthorName()
	{
		return authorName;
	}

	public Date getDate()
	{
		return date;
	}

	public String getText()
	{
		return text;
	}
}
