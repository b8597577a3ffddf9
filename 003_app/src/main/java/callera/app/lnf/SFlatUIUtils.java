package callera.app.lnf;

import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.util.SystemInfo;

import javax.swing.JComponent;

final class SFlatUIUtils
{
	private SFlatUIUtils() {}

	/**
	 * AWT components on macOS draw through lightweight Swing peers, which must keep a light look
	 * under a dark theme.
	 */
	static boolean needsLightAWTPeer(JComponent c)
	{
		return SystemInfo.isMacOS && c.getClass().getName().startsWith("sun.lwawt.LW") && FlatLaf.isLafDark();
	}
}
