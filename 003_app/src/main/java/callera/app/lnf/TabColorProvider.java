package callera.app.lnf;

import java.awt.Color;

/**
 * Colours the tabs of a tabbed pane painted by AluminumJideTabbedPaneUI.
 */
public abstract class TabColorProvider
{
	/**
	 * @return the tab's colour, or null for the look and feel's own
	 */
	public abstract Color getColor(int tabIndex, boolean isSelected);

	/**
	 * How bright the bottom of a tab is against its top colour; 1 paints it flat.
	 */
	public float getGradient()
	{
		return 1f;
	}
}
