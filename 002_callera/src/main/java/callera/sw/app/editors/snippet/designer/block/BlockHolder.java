package callera.sw.app.editors.snippet.designer.block;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import callera.core.lib.IProject;
import callera.core.lib.code.snippet.Snippet;

/**
 * A panel that holds blocks at positions of their own (null layout): an edit area, a palette or
 * a picker area. Stacked blocks, wrappers' braces and bottom caps and the blocks inside wrappers
 * are all direct children of the holder; blocks plugged into fields are children of their parent
 * block. The default methods assume the holder is a JComponent.
 */
public interface BlockHolder
{
	IProject getProject();
	
	Snippet getSnippet();
	
	/**
	 * The scroll pane showing the holder, or null.
	 */
	JScrollPane getScrollPane();
	
	/**
	 * Adds the block (and a wrapper's brace and bottom cap) at the position. atBack puts it
	 * behind the components already there, else in front of them.
	 */
	default void addBlock(Block b, int x, int y, boolean atBack)
	{
		JComponent self = (JComponent) this;
		int index = atBack ? -1 : 0;
		if(b.isWrapper())
		{
			self.add(b.getBrace(), index);
			self.add(b.getBottomCap(), index);
		}
		self.add(b, index);
		moveElement(b, x, y);
		b.syncChildren();
		self.repaint(b.getBounds());
	}
	
	default void removeBlock(Block b)
	{
		JComponent self = (JComponent) this;
		Rectangle r = b.isWrapper() ? b.getWrapperBounds() : b.getBounds();
		if(b.isWrapper())
		{
			self.remove(b.getBrace());
			self.remove(b.getBottomCap());
		}
		self.remove(b);
		self.repaint(r);
	}
	
	/**
	 * Adds every block of the group, and of the groups inside its wrappers, where they are.
	 */
	default void addGroupAndBlocks(Group g)
	{
		for(Block b : g.getBlocks())
		{
			addBlock(b, b.getX(), b.getY(), false);
			if(b.isWrapper())
			{
				addGroupAndBlocks(b.getChildGroup());
			}
		}
	}
	
	default void removeGroupAndBlocks(Group g)
	{
		for(Block b : g.getBlocks())
		{
			if(b.isWrapper())
			{
				removeGroupAndBlocks(b.getChildGroup());
			}
			removeBlock(b);
		}
	}
	
	/**
	 * Puts the group's first block at the point and lays out the rest below it.
	 */
	default void moveGroup(Group g, int x, int y)
	{
		g.setLocation(x, y);
		g.refreshPositions();
	}
	
	/**
	 * Places the component at its preferred size.
	 */
	default void moveElement(Component c, int x, int y)
	{
		Dimension d = c.getPreferredSize();
		c.setBounds(x, y, d.width, d.height);
	}
	
	/**
	 * The block changed its size: it takes its new size where it is.
	 */
	default void refreshBlock(Block b)
	{
		moveElement(b, b.getX(), b.getY());
		b.syncChildren();
		((JComponent) this).repaint();
	}
	
	/**
	 * Repaints the part of the holder the block covers.
	 */
	default void repaintBlock(Block b)
	{
		JComponent self = (JComponent) this;
		Rectangle r = b.isWrapper() && b.getBrace() != null ? b.getWrapperBounds() : b.getBounds();
		if(b.getParent() != null && b.getParent() != self)
		{
			r = SwingUtilities.convertRectangle(b.getParent(), r, self);
		}
		self.repaint(r);
	}
	
	/**
	 * The visible part of the holder in the component's coordinates, or null without a scroll
	 * pane. Blocks paint their tabs outside their bounds up to it.
	 */
	default Rectangle getScrollArea(Component c)
	{
		JScrollPane scroller = getScrollPane();
		if(scroller == null)
		{
			return null;
		}
		JViewport viewport = scroller.getViewport();
		return SwingUtilities.convertRectangle(viewport, new Rectangle(viewport.getExtentSize()), c);
	}
}
