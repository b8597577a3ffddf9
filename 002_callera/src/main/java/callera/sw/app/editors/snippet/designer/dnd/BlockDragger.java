package callera.sw.app.editors.snippet.designer.dnd;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import callera.app.comp.dnd.DragManager;
import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.app.editors.snippet.designer.block.Group;

/**
 * Drags a stack of blocks by its first block: the rest of its group (the blocks below it, and the
 * braces, bottom caps and blocks of wrappers) rides on the glass pane along with it, laid out as
 * a block holder would. Parts a drop has already taken into a holder are left there.
 */
public class BlockDragger implements DragManager.Dragger
{
	private final List<Component> parts = new ArrayList<>();
	
	@Override
	public void startDrag(DragManager.GlassPane pane, Component dragged)
	{
		DragManager.Dragger.super.startDrag(pane, dragged);
		if(dragged instanceof Block first && first.getParentGroup() instanceof Group group)
		{
			collect(group, first);
			for(Component c : parts)
			{
				pane.add(c);
				c.setSize(c.getPreferredSize());
			}
			place(group, first.getX(), first.getY());
		}
	}
	
	@Override
	public void dragTo(DragManager.GlassPane pane, Component dragged, int x, int y)
	{
		DragManager.Dragger.super.dragTo(pane, dragged, x, y);
		if(dragged instanceof Block first && first.getParentGroup() instanceof Group group)
		{
			place(group, x, y);
		}
		pane.repaint();
	}
	
	@Override
	public void endDrag(DragManager.GlassPane pane, Component dragged)
	{
		if(dragged.getParent() == pane)
		{
			DragManager.Dragger.super.endDrag(pane, dragged);
		}
		for(Component c : parts)
		{
			if(c.getParent() == pane)
			{
				pane.remove(c);
			}
		}
		parts.clear();
		pane.repaint();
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
