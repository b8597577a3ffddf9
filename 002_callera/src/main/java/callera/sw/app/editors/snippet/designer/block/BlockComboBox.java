package callera.sw.app.editors.snippet.designer.block;

import java.awt.Color;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;

import callera.app.lnf.Fonts;
import callera.core.SWC;

/**
 * A field component that is a combo box: in the blocks' field font and colours, as wide as its
 * widest entry.
 */
@SuppressWarnings("serial")
public abstract class BlockComboBox<T> extends JComboBox<T> implements FieldComponent, FieldComponent.FieldLafUpdateListener
{
	private static final int HEIGHT = 16;
	
	protected final Block parentBlock;
	protected final Field parentField;
	/**
	 * Set while the box itself changes its entries or selection, which is no pick of the user's.
	 */
	protected boolean quiet;
	
	protected BlockComboBox(Block parentBlock, Field parentField)
	{
		this.parentBlock = parentBlock;
		this.parentField = parentField;
	}
	
	/**
	 * Makes the box as wide as the widest of the entries' texts, and the field fit it.
	 */
	protected void fitWidth(List<String> texts)
	{
		int width = 30;
		for(String text : texts)
		{
			width = Math.max(width, getFontMetrics(getFont()).stringWidth(text) + 30);
		}
		Dimension d = new Dimension(width, HEIGHT);
		setPreferredSize(d);
		setMinimumSize(d);
		setMaximumSize(d);
		parentField.refreshFieldSize();
	}
	
	/**
	 * Colours for the state of the block: lighter when it's live, darker when commented out.
	 */
	public void refreshColor(Color background, Color border)
	{
		setBackground(background);
		setBorder(BorderFactory.createLineBorder(border));
		repaint();
	}
	
	@Override
	public void lafUpdated()
	{
		setFont(SWC.get(Fonts.class).getBlockFieldFont());
		setForeground(Block.blockFieldForeground);
		refreshColor(Color.LIGHT_GRAY, Color.LIGHT_GRAY.brighter());
	}
	
	@Override
	public void disableField()
	{
		setEnabled(false);
	}
	
	/**
	 * The box asks its block for what it needs, so it keeps no holder.
	 */
	@Override
	public void setContainer(BlockHolder container)
	{
	}
	
	@Override
	public int getPreferredVPadding()
	{
		return 2;
	}
}
