package callera.sw.core.platform;

import javax.swing.JMenu;

/**
 * The tools a platform adds to the Tools menu.
 */
public interface PlatformTools
{
	void loadToolsMenu(JMenu menu);
}
