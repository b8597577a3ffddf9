/*
 * Sizes a flow layout by simulating its row wrapping; placing the components is left to
 * FlowLayout. Both preferred and minimum sizes go through layoutSize. It wraps at the viewport
 * width of an enclosing scroll pane, or else at the container's width, and adds up the row
 * heights.
 */
package callera.app.comp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * A flow layout whose preferred size is that of its wrapped rows at the container's width, so a
 * container in a scroll pane grows downwards instead of into one long row.
 */
@SuppressWarnings("serial")
public class ModifiedFlowLayout extends FlowLayout
{
	public ModifiedFlowLayout(int align, int hgap, int vgap)
	{
		super(align, hgap, vgap);
	}

	@Override
	public Dimension preferredLayoutSize(Container target)
	{
		return layoutSize(target, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container target)
	{
		Dimension d = layoutSize(target, false);
		// The minimum width is trimmed by one gap plus one pixel.
		d.width -= getHgap() + 1;
		return d;
	}

	private Dimension layoutSize(Container target, boolean preferred)
	{
		// Holding the tree lock keeps the component list stable while it is measured.
		synchronized (target.getTreeLock())
		{
			int targetWidth = target.getWidth();
			Container scroller = SwingUtilities.getAncestorOfClass(JScrollPane.class, target);
			if (scroller != null && scroller.getWidth() > 0)
			{
				// The viewport width is used because inside a scroll pane the container can be as
				// wide as its content.
				targetWidth = ((JScrollPane) scroller).getViewport().getWidth();
			}
			if (targetWidth <= 0)
			{
				// With no width known yet, every component fits on one row.
				targetWidth = Integer.MAX_VALUE;
			}

			Insets insets = target.getInsets();
			int hgap = getHgap();
			int vgap = getVgap();
			int maxWidth = targetWidth - (insets.left + insets.right + hgap * 2);

			Dimension dim = new Dimension(0, 0);
			int rowWidth = 0;
			int rowHeight = 0;

			for (Component c : target.getComponents())
			{
				if (!c.isVisible())
				{
					continue;
				}
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				// A row breaks when the next component would overflow it. With maxWidth 100, hgap
				// 5 and widths 40, 40, 30, the first row reaches 85; 85 + 30 exceeds 100, so 30
				// starts row two. The rowWidth > 0 check gives a component wider than maxWidth a
				// row of its own.
				if (rowWidth + d.width > maxWidth && rowWidth > 0)
				{
					dim.width = Math.max(dim.width, rowWidth);
					dim.height += rowHeight + vgap;
					rowWidth = 0;
					rowHeight = 0;
				}
				if (rowWidth > 0)
				{
					rowWidth += hgap;
				}
				rowWidth += d.width;
				rowHeight = Math.max(rowHeight, d.height);
			}
			dim.width = Math.max(dim.width, rowWidth);
			dim.height += rowHeight;

			// Insets and a gap are added on both sides, matching the deduction made for maxWidth.
			dim.width += insets.left + insets.right + hgap * 2;
			dim.height += insets.top + insets.bottom + vgap * 2;
			return dim;
		}
	}
}
