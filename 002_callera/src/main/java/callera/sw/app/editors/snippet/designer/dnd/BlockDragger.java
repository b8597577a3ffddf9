package callera.sw.app.editors.snippet.designer.dnd;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.List;

import callera.app.comp.dnd.DragManager;
import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.app.editors.snippet.designer.block.Group;

/**
 * Drags a stack of blocks by its first block: the drag manager moves that block, and the rest of
 * its group (the blocks below it, and the braces, bottom caps and blocks of wrappers) comes along
 * on the same layer, laid out as a block holder would. Once the first block leaves that layer
 * (dropped into a holder, or the drag ended), the parts still on it leave it too.
 */
public class BlockDragger implements DragManager.Dragger
{
	private final List<Component> parts = new ArrayList<>();
	
	@Override
	public void dragStarted(Component dragged)
	{
		if(!(dragged instanceof Block first) || !(first.getParentGroup() instanceof Group group) || !(first.getParent() instanceof Container layer))
		{
			return;
		}
		collect(group, first);
		for(Component c : parts)
		{
			layer.add(c, 0);
		}
		place(group, first.getX(), first.getY());
		
		ComponentListener follow = new ComponentAdapter()
		{
			@Override
			public void componentMoved(ComponentEvent e)
			{
				place(group, first.getX(), first.getY());
				layer.repaint();
			}
		};
		first.addComponentListener(follow);
		first.addHierarchyListener(new HierarchyListener()
		{
			@Override
			public void hierarchyChanged(HierarchyEvent e)
			{
				if((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0 && first.getParent() != layer)
				{
					first.removeComponentListener(follow);
					first.removeHierarchyListener(this);
					for(Component c : parts)
					{
						if(c.getParent() == layer)
						{
							layer.remove(c);
						}
					}
					parts.clear();
					layer.repaint();
				}
			}
		});
	}
	
	/**
	 * Every part of the group but its first block.
	 */
	private void collect(Group group, Block first)
	{
		for(Block b : group.getBlocks())
		{
			if(b != first)
			{
				parts.add(b);
			}
			if(b.isWrapper())
			{
				parts.add(b.getBrace());
				parts.add(b.getBottomCap());
				collect(b.getChildGroup(), null);
			}
		}
	}
	
	private static void place(Group group, int x, int y)
	{
		for(Block b : group.getBlocks())
		{
			b.setLocation(x, y);
			if(b.isWrapper())
			{
				int h = b.getPreferredSize().height;
				b.getBrace().setBounds(x, y + h, b.getBrace().getPreferredSize().width, b.getBrace().getPreferredSize().height);
				b.getBottomCap().setBounds(x, y + h + b.getBrace().getPreferredSize().height - 1, b.getPreferredSize().width, Block.BottomCap.HEIGHT);
				place(b.getChildGroup(), x + Group.INDENT, y + h);
			}
			y += b.getPreferredHeight();
		}
	}
}
