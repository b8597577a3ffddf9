package callera.sw.app.editors.snippet.designer.block;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import callera.sw.app.editors.snippet.designer.InteractiveArea;
import callera.sw.app.editors.snippet.designer.InteractiveArea.ContentAnchor;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.AstGroup;

/**
 * A stack of blocks run one after another: the root of an anchor, the inside of a wrapper, or a
 * stack on its own while it is dragged. The first block sits at the group's location and each
 * further one right below the one before; the blocks inside a wrapper start below its body,
 * indented over its brace.
 */
public class Group implements InteractiveArea.ContentRoot
{
	/**
	 * How far right of a wrapper its blocks start.
	 */
	public static final int INDENT = 11;
	
	private final ArrayList<Block> blocks = new ArrayList<>();
	private BlockHolder container;
	private Block wrapper;
	private ContentAnchor anchor;
	private int x;
	private int y;
	
	public Group(BlockHolder container)
	{
		this.container = container;
	}
	
	/**
	 * Builds the blocks of the tree for the holder.
	 */
	public static Group fromAst(BlockHolder container, AstGroup group)
	{
		Group g = new Group(container);
		for(AstBlock b : group.getBlocks())
		{
			g.insertBlock(g.blocks.size(), Block.fromAst(b, container));
		}
		return g;
	}
	
	/**
	 * The live list of the blocks, top to bottom.
	 */
	public ArrayList<Block> getBlocks()
	{
		return blocks;
	}
	
	public Block get(int index)
	{
		return blocks.get(index);
	}
	
	/**
	 * Null for an empty group.
	 */
	public Block getFirst()
	{
		return blocks.isEmpty() ? null : blocks.getFirst();
	}
	
	public Block getLast()
	{
		return blocks.isEmpty() ? null : blocks.getLast();
	}
	
	public int getNumBlocks()
	{
		return blocks.size();
	}
	
	public boolean isEmpty()
	{
		return blocks.isEmpty();
	}
	
	public int indexOf(Block b)
	{
		return blocks.indexOf(b);
	}
	
	public boolean isFirst(Block b)
	{
		return getFirst() == b;
	}
	
	public boolean isLast(Block b)
	{
		return getLast() == b;
	}
	
	public int getX()
	{
		return x;
	}
	
	public int getY()
	{
		return y;
	}
	
	void setLocation(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
	
	/**
	 * The sum of the blocks' heights, wrappers counted with their brace and bottom cap.
	 */
	public int getPreferredHeight()
	{
		int h = 0;
		for(Block b : blocks)
		{
			h += b.getPreferredHeight();
		}
		return h;
	}
	
	public void insertBlockAtTop(Block b)
	{
		insertBlock(0, b);
		if(blocks.size() == 1)
		{
			setLocation(b.getX(), b.getY());
		}
	}
	
	private void insertBlock(int index, Block b)
	{
		blocks.add(index, b);
		b.setParentGroup(this);
		b.setParentBlock(null, null);
		b.setContainer(container);
	}
	
	/**
	 * The block leaves the group, which closes up behind it; it stays in its holder.
	 */
	public void removeBlock(Block b)
	{
		if(blocks.remove(b))
		{
			b.setParentGroup(null);
		}
	}
	
	/**
	 * Moves every block of the other group in here at the index, below the blocks before it. The
	 * other group is left empty.
	 */
	public void combineAt(Group other, int index)
	{
		List<Block> moving = new ArrayList<>(other.blocks);
		other.blocks.clear();
		for(int i = 0; i < moving.size(); i++)
		{
			insertBlock(index + i, moving.get(i));
		}
		refreshAncestralGroup();
	}
	
	/**
	 * The selected blocks in a group of their own, which doesn't take them over: for copying or
	 * capturing them.
	 */
	public Group subgroup(BlockSelection selection)
	{
		Group g = new Group(container);
		g.blocks.addAll(selection.getBlocks());
		Block first = g.getFirst();
		g.setLocation(first.getX(), first.getY());
		return g;
	}
	
	/**
	 * Takes the selected blocks out into a group of their own, where they are. With onlySelection
	 * the blocks below the selection stay and close up; without it they go along with it.
	 */
	public void split(BlockSelection selection, boolean onlySelection)
	{
		int from = blocks.indexOf(selection.getFirst());
		int to = onlySelection ? from + selection.getBlocks().size() : blocks.size();
		Group g = new Group(container);
		Block first = blocks.get(from);
		g.setLocation(first.getX(), first.getY());
		List<Block> moving = new ArrayList<>(blocks.subList(from, to));
		blocks.removeAll(moving);
		for(Block b : moving)
		{
			g.insertBlock(g.blocks.size(), b);
		}
		refreshAncestralGroup();
	}
	
	public void setContainer(BlockHolder container)
	{
		this.container = container;
		for(Block b : blocks)
		{
			b.setContainer(container);
		}
	}
	
	public void mountToWrapper(Block wrapper)
	{
		this.wrapper = wrapper;
	}
	
	public boolean hasWrapper()
	{
		return wrapper != null;
	}
	
	public Block getWrapper()
	{
		return wrapper;
	}
	
	@Override
	public ContentAnchor getAnchor()
	{
		return anchor;
	}
	
	@Override
	public boolean hasAnchor()
	{
		return anchor != null;
	}
	
	@Override
	public void mountToAnchor(ContentAnchor anchor)
	{
		this.anchor = anchor;
		if(anchor != null)
		{
			setLocation(anchor.getX(), anchor.getY());
		}
	}
	
	@Override
	public void anchorMoved(int x, int y)
	{
		setLocation(x, y);
		refreshPositions();
	}
	
	@Override
	public void anchorMounted()
	{
		InteractiveArea area = anchor.getArea();
		setContainer(area);
		setLocation(anchor.getX(), anchor.getY());
		area.addGroupAndBlocks(this);
		refreshPositions();
	}
	
	@Override
	public void anchorUnmounted()
	{
		anchor.getArea().removeGroupAndBlocks(this);
	}
	
	/**
	 * The anchor of the outermost group, or null when the group isn't anchored.
	 */
	public ContentAnchor getRootAnchor()
	{
		if(anchor != null)
		{
			return anchor;
		}
		return wrapper != null ? wrapper.getRootAnchor() : null;
	}
	
	/**
	 * The outermost group: the one holding the wrappers this group is in.
	 */
	public Group getAncestralGroup()
	{
		Group g = wrapper != null ? wrapper.getAncestralGroup() : null;
		return g != null ? g : this;
	}
	
	public void refreshAncestralGroup()
	{
		getAncestralGroup().refreshPositions();
	}
	
	/**
	 * Lays out the blocks from the group's location down, the wrappers' blocks with them, and
	 * sizes each wrapper's brace to what it holds. The holder grows to show them.
	 */
	public void refreshPositions()
	{
		if(container == null)
		{
			return;
		}
		int cy = y;
		for(Block b : blocks)
		{
			container.moveElement(b, x, cy);
			if(b.isWrapper())
			{
				Group inner = b.getChildGroup();
				inner.setLocation(x + INDENT, cy + b.getPreferredSize().height);
				inner.refreshPositions();
				b.resetBraceHeight();
			}
			else
			{
				b.syncChildren();
			}
			cy += b.getPreferredHeight();
		}
		if(container instanceof JComponent holder && wrapper == null)
		{
			int right = x;
			for(Block b : blocks)
			{
				right = Math.max(right, b.getX() + b.getWidth());
			}
			Dimension size = holder.getPreferredSize();
			if(right > size.width || cy > size.height)
			{
				holder.setPreferredSize(new Dimension(Math.max(size.width, right + 20), Math.max(size.height, cy + 20)));
				holder.revalidate();
			}
			holder.repaint();
		}
	}
	
	/**
	 * Lets go of the blocks' holder; the group is no longer shown.
	 */
	public void close()
	{
		container = null;
		anchor = null;
		wrapper = null;
	}
}
