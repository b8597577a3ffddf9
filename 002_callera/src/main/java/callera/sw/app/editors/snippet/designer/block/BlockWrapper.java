package callera.sw.app.editors.snippet.designer.block;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Shows one block outside a block holder, as in the block pickers: the block at the top and, for
 * a wrapper, its brace and bottom cap below it.
 */
public class BlockWrapper extends JPanel
{
	private final Block block;
	
	public BlockWrapper(Block block)
	{
		this.block = block;
		setOpaque(false);
		setLayout(new WrapperLayout());
		add(block);
		if(block.isWrapper())
		{
			add(block.getBrace());
			add(block.getBottomCap());
		}
	}
	
	public Block getBlock()
	{
		return block;
	}
	
	/**
	 * Lays the parts out as a block holder would.
	 */
	private final class WrapperLayout implements LayoutManager
	{
		@Override
		public void layoutContainer(Container parent)
		{
			Dimension d = block.getPreferredSize();
			block.setBounds(0, 0, d.width, d.height);
			if(block.isWrapper())
			{
				Component brace = block.getBrace();
				Dimension b = brace.getPreferredSize();
				brace.setBounds(0, d.height, b.width, b.height);
				block.getBottomCap().setBounds(0, d.height + b.height - 1, d.width, Block.BottomCap.HEIGHT);
			}
		}
		
		@Override
		public Dimension preferredLayoutSize(Container parent)
		{
			Dimension d = block.getPreferredSize();
			return new Dimension(d.width, block.getPreferredHeight() + 5);
		}
		
		@Override
		public Dimension minimumLayoutSize(Container parent)
		{
			return preferredLayoutSize(parent);
		}
		
		@Override
		public void addLayoutComponent(String name, Component comp)
		{
		}
		
		@Override
		public void removeLayoutComponent(Component comp)
		{
		}
	}
}
