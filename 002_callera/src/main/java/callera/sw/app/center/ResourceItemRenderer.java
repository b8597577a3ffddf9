/*
 * Draws each list cell as a centred icon with the resource's name below it and its description as
 * the tooltip. The picture is the folder's icon, the SW thumbnail or the small thumbnail,
 * depending on the resource's class. A stock icon stands in when there is no picture, and each
 * picture is shrunk only once through a weakly keyed cache.
 */
package callera.sw.app.center;

import java.awt.Component;
import java.awt.Image;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingConstants;

import callera.app.io.IconLoader;
import callera.core.lib.resource.Folder;
import callera.core.lib.resource.Resource;
import callera.core.util.gfx.ImageUtil;
import callera.sw.core.lib.resource.SWResource;

/**
 * A cell of a resource page: the resource's picture, scaled down to fit, above its name. Folders
 * show their own icon or the folder icon.
 */
final class ResourceItemRenderer extends DefaultListCellRenderer
{
	static final int CELL_WIDTH = 110;
	static final int CELL_HEIGHT = 100;
	private static final int PICTURE_SIZE = 64;

	/**
	 * The keys are the source images, held weakly, so an entry can go once its image is no longer
	 * referenced elsewhere, and a new thumbnail image gets a freshly scaled icon.
	 */
	private final Map<Image, Icon> scaled = new WeakHashMap<>();

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// The base renderer supplies the selection colours and focus border and sets the value's
		// text, which cells that are not resources keep. The label is then re-aligned so the text
		// sits centred below the icon.
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setHorizontalTextPosition(SwingConstants.CENTER);
		label.setVerticalTextPosition(SwingConstants.BOTTOM);

		if(value instanceof Resource r)
		{
			label.setText(r.getName());
			label.setToolTipText(r.getDescription());
			label.setIcon(iconOf(r));
		}
		return label;
	}

	private Icon iconOf(Resource r)
	{
		Image picture;
		// A folder without an icon of its own returns the stock folder icon right away and never
		// reaches the cache.
		if(r instanceof Folder folder)
		{
			picture = folder.getIcon();
			if(picture == null)
				return IconLoader.loadIcon("res/libraries/folder.png");
		}
		else if(r instanceof SWResource sw)
		{
			picture = sw.getThumbnail();
		}
		else
		{
			picture = r.getSmallThumbnail();
		}
		if(picture == null)
		{
			return IconLoader.loadIcon("res/libraries/resource.png");
		}
		// The picture is downsized with PICTURE_SIZE, 64, for cells of 110 by 100; computeIfAbsent
		// scales each distinct image only the first time it is drawn.
		return scaled.computeIfAbsent(picture, p -> new ImageIcon(ImageUtil.downsize(p, PICTURE_SIZE)));
	}
}
