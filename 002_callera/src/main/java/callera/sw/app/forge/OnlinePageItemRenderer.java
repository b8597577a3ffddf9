/*
 * Draws one online resource as a list cell: a thumbnail with a status overlay, next to a stacked
 * column of name, author, date, download and comment counts and a star rating with its review
 * count. formatText fills the shared child labels for each value drawn and returns empty text, so
 * all visible text comes from those labels. fetchIcon picks the overlay and takes the thumbnail
 * from the owning page's cache, so a cell shows the spinner until the page's background load
 * finishes.
 */
package callera.sw.app.forge;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import callera.app.comp.UI;
import callera.app.comp.format.HTML;
import callera.app.comp.list.AbstractListIcon;
import callera.app.io.IconLoader;
import callera.app.lists.AbstractItemRenderer;
import callera.app.lnf.Fonts;
import callera.core.SWC;
import callera.core.util.gfx.ImageUtil;
import callera.sw.core.Session;

public class OnlinePageItemRenderer extends AbstractItemRenderer<OnlineResource>
{
	private final OnlinePage page;

	private final JLabel name;
	private final JLabel author;
	private final JLabel date;
	private final JLabel comments;
	private final JLabel downloads;
	private final JLabel rating;
	private final StarLabel stars;

	public OnlinePageItemRenderer(OnlinePage page, int w, int h, int iconWidth, int iconHeight)
	{
		super(w, h, iconWidth, iconHeight);
		setIconTextGap(10);
		setHorizontalAlignment(SwingConstants.LEFT);
		setVerticalAlignment(SwingConstants.TOP);
		setHorizontalTextPosition(SwingConstants.RIGHT);
		setVerticalTextPosition(SwingConstants.TOP);
		
		this.page = page;
		setFont(SWC.get(Fonts.class).getPlainFont());

		setLayout(new BorderLayout());

		JPanel p = new JPanel();
		p.setOpaque(false);
    	p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
    	// The 135-pixel left inset keeps the text column to the right of a 120-pixel icon plus the
    	// 10-pixel icon-text gap.
    	p.setBorder(BorderFactory.createEmptyBorder(18, 135, 0, 10));

    	name = UI.createLabel("");
    	name.setAlignmentX(Component.LEFT_ALIGNMENT);
    	p.add(name);

    	author = UI.createFadedLabel("");
    	author.setAlignmentX(Component.LEFT_ALIGNMENT);
        p.add(author);
        p.add(Box.createVerticalStrut(4));
        date = UI.createFadedLabel("");
        date.setAlignmentX(Component.LEFT_ALIGNMENT);
        p.add(date);

        p.add(Box.createVerticalStrut(15));

        comments = UI.createFadedLabel("");

    	comments.setBorder(BorderFactory.createEmptyBorder(0, 7, 0, 0));
        
        comments.setIcon(IconLoader.loadIcon("res/common/comment.png"));
        
        downloads = UI.createFadedLabel("");
        downloads.setIcon(IconLoader.loadIcon("res/common/download.png"));
    	
        JPanel row = new JPanel(new BorderLayout());
        row.setOpaque(false);
    	row.setAlignmentX(Component.LEFT_ALIGNMENT);
        row.add(downloads, BorderLayout.WEST);
        row.add(comments, BorderLayout.CENTER);
        
        p.add(row);
        
        rating = UI.createFadedLabel("");
        rating.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        rating.setAlignmentX(Component.LEFT_ALIGNMENT);
        stars = new StarLabel(0);

        JPanel starRow = new JPanel(new BorderLayout());
        starRow.setOpaque(false);
    	starRow.setAlignmentX(Component.LEFT_ALIGNMENT);
    	starRow.add(stars, BorderLayout.WEST);
    	starRow.add(rating, BorderLayout.CENTER);
        p.add(starRow);
        add(p, BorderLayout.NORTH);
	}
	
	public String formatText(Object value)
	{
		OnlineResource r = (OnlineResource) value;
		
		// Hides the comment count for a resource with no comments.
		comments.setVisible(r.getCommentCount() > 0);
		
		String wrappedName = r.getName();
		
		// Tracing "Forge Adventure Kit Deluxe": the running count goes 5, 14, then 17, which
		// reaches 16, so "<br>" is placed before "Kit" and the count drops to 1. The result is "
		// Forge Adventure<br> Kit Deluxe".
		String[] tokens = wrappedName.split(" ");
		
		StringBuilder s = new StringBuilder();
		
		int counter = 0;
		
		// Insert a line break roughly every 16 characters of the name
		for(String t : tokens)
		{
			counter += t.length();
			
			if(counter >= 16)
			{
				s.append("<br>");
				counter -= 16;
			}
			
			// Each word is escaped on its own so that the inserted <br> tags stay as markup.
			s.append(" ").append(escapeHtml(t));
		}
		
		name.setText(new HTML(s.toString()).biggerFont().bold().wrap());

		author.setText(new HTML(escapeHtml(r.getAuthorName())).smallFont().wrap());

		comments.setText(new HTML(String.valueOf(r.getCommentCount())).smallFont().bold().wrap());
        downloads.setText(new HTML(String.valueOf(r.getDownloadCount())).smallFont().bold().wrap());
        rating.setText(new HTML(String.valueOf(r.getReviewCount())).smallFont().bold().wrap());
        stars.reset((int) r.getRating());
        date.setText(new HTML(ForgeUtil.convertDateToFriendlyDate(r.getDate())).smallFont().wrap());

        // Returns empty text because the child labels carry everything shown.
        return "";
	}

	/**
	 * Maps the same five characters as the page's escapeHtml, but returns null for null input
	 * instead of failing.
	 */
	private static String escapeHtml(String text)
	{
		if (text == null)
		{
			return null;
		}

		StringBuilder out = new StringBuilder(text.length());
		for (char c : text.toCharArray())
		{
			switch (c)
			{
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	@Override
	public Image fetchIcon(OnlineResource r)
	{
		boolean isMine = r.isMine();
		boolean isFeatured = r.isFeatured();

		// The overlay is decided in order, each step able to override the last. Owned resources
		// get PRIVATE or MINE_RIGHT; others get ADMIN_PRIVATE for admins viewing private items and
		// NONE otherwise. Snippets then get actor or scene variants based on whether their
		// metadata is "actor". Featured wins over all of these, so a private featured snippet
		// shows FEATURED.
		AbstractListIcon.OverlayIcon overlay = r.isPrivate() ? AbstractListIcon.OverlayIcon.PRIVATE : AbstractListIcon.OverlayIcon.MINE_RIGHT;

		if (!isMine)
		{
			if (Session.instance().isAdmin() && r.isPrivate())
			{
				overlay = AbstractListIcon.OverlayIcon.ADMIN_PRIVATE;
			}

			else
			{
				overlay = AbstractListIcon.OverlayIcon.NONE;
			}
		}

		if (r.getType().equalsIgnoreCase("snippet"))
		{
			if (r.isPrivate())
			{
				overlay = r.getMetadata().equals("actor") ? AbstractListIcon.OverlayIcon.PRIVATE_ACTOR : AbstractListIcon.OverlayIcon.PRIVATE_SCENE;
			}

			else if (isMine)
			{
				overlay = r.getMetadata().equals("actor") ? AbstractListIcon.OverlayIcon.PUBLIC_ACTOR_MINE: AbstractListIcon.OverlayIcon.PUBLIC_SCENE_MINE;
			}

			else
			{
				overlay = r.getMetadata().equals("actor") ? AbstractListIcon.OverlayIcon.PUBLIC_ACTOR: AbstractListIcon.OverlayIcon.PUBLIC_SCENE;
			}
		}


		if (isFeatured)
		{
			overlay = AbstractListIcon.OverlayIcon.FEATURED;
		}

		// A resource with a thumbnail uses the page's cached image, falling back to none.png if
		// that image is null; a resource without a thumbnail gets the sound-big icon.
		if (r.hasThumbnail())
		{
			Image img = page.getImage(r);
			
			if (img != null)
			{
				return icon.prerenderIcon(ImageUtil.getBufferedImage(img), overlay);
			}

			return icon.prerenderIcon(ImageUtil.getBufferedImage(IconLoader.loadIcon("res/common/none.png").getImage()), overlay);
		}

		return icon.prerenderIcon(ImageUtil.getBufferedImage(IconLoader.loadIcon("res/menu/file/new/sound-big.png").getImage()), overlay);
	}
}
