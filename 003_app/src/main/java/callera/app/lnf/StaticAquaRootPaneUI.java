package callera.app.lnf;

import javax.swing.JRootPane;
import javax.swing.plaf.basic.BasicRootPaneUI;

/**
 * A root pane UI for the Aqua look that keeps the default button still: Aqua's own root pane UI
 * pulses it.
 */
public class StaticAquaRootPaneUI extends BasicRootPaneUI
{
	public static void disableRootButtonAnimation(JRootPane rootPane)
	{
		if (rootPane.getUI().getClass().getName().startsWith("com.apple.laf.AquaRootPaneUI"))
		{
			rootPane.setUI(new StaticAquaRootPaneUI());
		}
	}
}
