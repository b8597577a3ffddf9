package callera.sw.app.forge;

import java.util.Arrays;
import java.util.Date;

import org.w3c.dom.Element;

import callera.core.io.XmlHelper;
import callera.sw.core.Session;

/**
 * A resource of the online store, as a listing or a resource page gives it: a "resource" element
 * with the attributes id, name, type (a HomePageListModel.Type in lower case), author, date
 * ("yyyy-MM-dd HH:mm"), downloads, comments, rating, reviews, license, url, swf, thumbnail,
 * private, featured, metadata (for behaviors, "actor" or "scene") and dependencies (the IDs of the
 * resources that come with it, comma separated), and the description as its text.
 */
public class OnlineResource
{
	private final int id;
	private final String name;
	private final String type;
	private final String authorName;
	private final Date date;
	private final int downloadCount;
	private final float rating;
	private final int reviewCount;
	private final String license;
	private final boolean swf;
	private final boolean thumbnail;
	private final String metadata;
	private final int[] dependencies;

	private String description;
	private String url;
	private int commentCount;
	private boolean isPrivate;
	private boolean featured;

	public OnlineResource(Element e)
	{
		id = XmlHelper.readInt(e, "id", -1);
		name = e.getAttribute("name");
		type = e.getAttribute("type");
		authorName = e.getAttribute("author");
		date = ForgeUtil.parseDate(e.getAttribute("date"));
		downloadCount = XmlHelper.readInt(e, "downloads");
		commentCount = XmlHelper.readInt(e, "comments");
		rating = XmlHelper.readFloat(e, "rating", 0f);
		reviewCount = XmlHelper.readInt(e, "reviews");
		license = e.getAttribute("license");
		url = e.getAttribute("url");
		swf = XmlHelper.readBool(e, "swf");
		thumbnail = XmlHelper.readBool(e, "thumbnail");
		isPrivate = XmlHelper.readBool(e, "private");
		featured = XmlHelper.readBool(e, "featured");
		metadata = e.getAttribute("metadata");
		dependencies = Arrays.stream(e.getAttribute("dependencies").split(",")).map(String::trim)
			.filter(s -> s.matches("\\d+")).mapToInt(Integer::parseInt).toArray();
		description = e.getTextContent().trim();
	}

	public int getID()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}

	public String getAuthorName()
	{
		return authorName;
	}

	public Date getDate()
	{
		return date;
	}

	public int getDownloadCount()
	{
		return downloadCount;
	}

	public float getRating()
	{
		return rating;
	}

	public int getReviewCount()
	{
		return reviewCount;
	}

	public String getLicense()
	{
		return license;
	}

	public String getMetadata()
	{
		return metadata;
	}

	public int[] getDependencies()
	{
		return dependencies;
	}

	public boolean hasSWF()
	{
		return swf;
	}

	public boolean hasThumbnail()
	{
		return thumbnail;
	}

	/**
	 * Whether it goes into a game (an actor, background, behavior, ...) rather than being a game,
	 * kit, extension or guide of its own.
	 */
	public boolean isGameSpecificResource()
	{
		return !(type.equals("game") || type.equals("kit") || type.equals("addon") || type.equals("guide"));
	}

	/**
	 * Whether the signed-in user published it.
	 */
	public boolean isMine()
	{
		return Session.instance().isSignedIn() && Session.instance().getUsername().equalsIgnoreCase(authorName);
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getURL()
	{
		return url;
	}

	public void setURL(String url)
	{
		this.url = url;
	}

	public int getCommentCount()
	{
		return commentCount;
	}

	public void setCommentCount(int commentCount)
	{
		this.commentCount = commentCount;
	}

	public boolean isPrivate()
	{
		return isPrivate;
	}

	public void setPrivate(boolean isPrivate)
	{
		this.isPrivate = isPrivate;
	}

	public boolean isFeatured()
	{
		return featured;
	}

	public void setFeatured(boolean featured)
	{
		this.featured = featured;
	}
}
