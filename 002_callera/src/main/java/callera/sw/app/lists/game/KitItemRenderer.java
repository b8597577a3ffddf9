package callera.sw.app.lists.game;

import javax.swing.SwingConstants;

/**
 * A kit of the new-game wizard: its logo with its name beside it, in a row. The blank entry,
 * having no folder, shows the default game icon.
 */
public class KitItemRenderer extends GameItemRenderer
{
	public KitItemRenderer(int iconWidth, int iconHeight, int w, int h)
	{
		super(w, h, iconWidth, iconHeight);
		setHorizontalAlignment(SwingConstants.LEFT);
		setHorizontalTextPosition(SwingConstants.RIGHT);
		setVerticalTextPosition(SwingConstants.CENTER);
		setIconTextGap(10);
	}
}
