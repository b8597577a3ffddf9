package callera.app.comp;

import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

import callera.app.io.IconLoader;
import callera.app.lnf.Lnf;

/**
 * The toggle form of {@link GroupButton}, with the same styles.
 */
@SuppressWarnings("serial")
public class GroupToggleButton extends JToggleButton
{
	/**
	 * The small corner arrow of a button that drops a menu down.
	 */
	public static final ImageIcon CORNER = IconLoader.loadIcon("res/common/corner.png");

	private final int grouping;

	public GroupToggleButton(int style)
	{
		grouping = GroupButton.groupingOf(style);

		if (!Lnf.USE_FLATLAF)
		{
			setContentAreaFilled(false);
			setBorderPainted(false);
			setFocusPainted(false);
			setRolloverEnabled(true);
			GroupButtonStyles.tgDefaultStyle.apply(this);
		}
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		if (!Lnf.USE_FLATLAF)
		{
			GroupButton.paintClassicBackground(g, this, grouping);
		}
		super.paintComponent(g);
	}
}
