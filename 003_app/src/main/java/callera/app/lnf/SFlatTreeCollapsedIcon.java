package callera.app.lnf;

import com.formdev.flatlaf.ui.FlatTreeUI;
import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.util.function.Function;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The tree's collapsed arrow, as a chevron or a triangle as the tree UI's arrow type says. The
 * colour comes from the tree UI when the tree has a FlatLaf one.
 */
public class SFlatTreeCollapsedIcon extends SFlatAbstractIcon
{
	public SFlatTreeCollapsedIcon()
	{
		this(UIManager.getColor("Tree.icon.collapsedColor"));
	}

	SFlatTreeCollapsedIcon(Color color)
	{
		super(11, 11, color);
	}

	@Override
	protected void paintIcon(Component c, Graphics2D g)
	{
		setStyleColorFromTreeUI(c, g);
		rotate(c, g);

		FlatTreeUI ui = getTreeUI(c);
		String arrowType = ui != null ? ui.iconArrowType : UIManager.getString("Component.arrowType");
		Path2D path;
		if (FlatUIUtils.isChevron(arrowType))
		{
			g.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
			path = FlatUIUtils.createPath(false, 3.5, 1.5, 7.5, 5.5, 3.5, 9.5);
			g.draw(path);
		}
		else
		{
			path = FlatUIUtils.createPath(2, 1, 2, 10, 10, 5.5);
			g.fill(path);
		}
	}

	void setStyleColorFromTreeUI(Component c, Graphics2D g)
	{
		setStyleColorFromTreeUI(c, g, ui -> ui.iconCollapsedColor);
	}

	static void setStyleColorFromTreeUI(Component c, Graphics2D g, Function<FlatTreeUI, Color> f)
	{
		FlatTreeUI ui = getTreeUI(c);
		if (ui != null)
		{
			Color color = f.apply(ui);
			if (color != null)
			{
				g.setColor(color);
			}
		}
	}

	private static FlatTreeUI getTreeUI(Component c)
	{
		JTree tree = c instanceof JTree t ? t : (JTree) SwingUtilities.getAncestorOfClass(JTree.class, c);
		return tree != null && tree.getUI() instanceof FlatTreeUI ui ? ui : null;
	}

	void rotate(Component c, Graphics2D g)
	{
		// Points right in a left-to-right tree and left otherwise.
		if (!c.getComponentOrientation().isLeftToRight())
		{
			g.rotate(Math.toRadians(180), width / 2.0, height / 2.0);
		}
	}
}
