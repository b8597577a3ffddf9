package callera.sw.app.editors.snippet.designer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import callera.app.io.IconLoader;
import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.app.editors.snippet.designer.block.Group;

/**
 * The trash can in the bottom right corner of the shown edit area. Blocks dropped on it are
 * removed; it opens while dragged blocks are over it.
 */
public class TrashCan extends JComponent
{
	private static final ImageIcon CLOSED = IconLoader.loadIcon("res/sb/trash.png");
	private static final ImageIcon OPEN = IconLoader.loadIcon("res/sb/trash-open.png");
	private static final int SIZE = 48;
	private static final int MARGIN = 15;
	
	private EditArea editArea;
	private boolean hovered;
	
	public TrashCan()
	{
		setOpaque(false);
		setSize(SIZE, SIZE);
		setPreferredSize(new Dimension(SIZE, SIZE));
		// The corner moves when the view around the area is resized or shown.
		addHierarchyBoundsListener(new HierarchyBoundsAdapter()
		{
			@Override
			public void ancestorResized(HierarchyEvent e)
			{
				refreshBounds();
			}
		});
		addHierarchyListener(e ->
		{
			if((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing())
			{
				refreshBounds();
			}
		});
	}
	
	/**
	 * Moves the trash can into the area.
	 */
	public void setEditArea(EditArea area)
	{
		if(editArea != null && getParent() == editArea)
		{
			editArea.remove(this);
			editArea.repaint(getBounds());
		}
		editArea = area;
		area.add(this, 0);
		refreshBounds();
	}
	
	/**
	 * Keeps the trash can in the corner of the area's visible part.
	 */
	public void refreshBounds()
	{
		if(editArea == null)
		{
			return;
		}
		Rectangle old = getBounds();
		Rectangle visible = editArea.getVisibleRect();
		setBounds(visible.x + visible.width - SIZE - MARGIN, visible.y + visible.height - SIZE - MARGIN, SIZE, SIZE);
		if(getParent() == editArea)
		{
			editArea.setComponentZOrder(this, 0);
		}
		editArea.repaint(old);
		repaint();
	}
	
	public boolean isHovered()
	{
		return hovered;
	}
	
	public void setHovered(boolean hovered)
	{
		if(this.hovered != hovered)
		{
			this.hovered = hovered;
			repaint();
		}
	}
	
	/**
	 * Whether a block of the group is over the trash can.
	 */
	public boolean boundsIntersectGroup(Group g)
	{
		if(g == null || !isShowing())
		{
			return false;
		}
		Rectangle own = new Rectangle(getSize());
		for(Block b : g.getBlocks())
		{
			if(b.getParent() != null && SwingUtilities.convertRectangle(b.getParent(), b.getBounds(), this).intersects(own))
			{
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void paintComponent(Graphics g)
	{
		ImageIcon icon = hovered ? OPEN : CLOSED;
		icon.paintIcon(this, g, (getWidth() - icon.getIconWidth()) / 2, (getHeight() - icon.getIconHeight()) / 2);
	}
}
