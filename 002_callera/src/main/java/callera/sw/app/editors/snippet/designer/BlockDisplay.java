package callera.sw.app.editors.snippet.designer;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import callera.core.lib.IProject;
import callera.core.lib.code.snippet.Snippet;
import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.app.editors.snippet.designer.block.BlockHolder;
import callera.sw.app.editors.snippet.designer.block.Group;

/**
 * Shows blocks of a snippet outside its designer, as the issue details do: blocks only to look
 * at, placed where they are added.
 */
public class BlockDisplay extends JPanel implements BlockHolder
{
	private final Snippet snippet;
	
	public BlockDisplay(Snippet snippet)
	{
		this.snippet = snippet;
		setLayout(null);
	}
	
	@Override
	public IProject getProject()
	{
		return snippet.getProject();
	}
	
	@Override
	public Snippet getSnippet()
	{
		return snippet;
	}
	
	@Override
	public JScrollPane getScrollPane()
	{
		return null;
	}
	
	/**
	 * A wrapper comes with the blocks it holds.
	 */
	@Override
	public void addBlock(Block b, int x, int y, boolean atBack)
	{
		BlockHolder.super.addBlock(b, x, y, atBack);
		if(b.isWrapper())
		{
			Group g = new Group(this);
			g.insertBlockAtTop(b);
			addGroupAndBlocks(b.getChildGroup());
			moveGroup(g, x, y);
		}
	}
}
