package callera.app.lnf;

import com.formdev.flatlaf.ui.FlatTreeUI;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.tree.TreePath;

/**
 * FlatLaf tree UI whose expand arrows may take their own colours on selected and unselected rows
 * (Tree.arrowSelectedColor, Tree.arrowUnselectedColor). Bit 0 of the arrow icon's state marks a
 * selected row while it paints.
 */
public class SFlatTreeUI extends FlatTreeUI
{
	public java.awt.Color arrowSelectedColor;
	public java.awt.Color arrowUnselectedColor;

	public static ComponentUI createUI(JComponent c)
	{
		return new SFlatTreeUI();
	}

	@Override
	protected void installDefaults()
	{
		super.installDefaults();
		arrowSelectedColor = UIManager.getColor("Tree.arrowSelectedColor");
		arrowUnselectedColor = UIManager.getColor("Tree.arrowUnselectedColor");
	}

	@Override
	protected void paintExpandControl(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds,
		TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf)
	{
		Icon icon = isExpanded ? getExpandedIcon() : getCollapsedIcon();
		if (icon instanceof SFlatAbstractIcon sicon)
		{
			int state = sicon.getIconState();
			sicon.setIconState(tree.isRowSelected(row) ? state | 1 : state & ~1);
			super.paintExpandControl(g, clipBounds, insets, bounds, path, row, isExpanded, hasBeenExpanded, isLeaf);
			sicon.setIconState(state);
		}
		else
		{
			super.paintExpandControl(g, clipBounds, insets, bounds, path, row, isExpanded, hasBeenExpanded, isLeaf);
		}
	}
}
