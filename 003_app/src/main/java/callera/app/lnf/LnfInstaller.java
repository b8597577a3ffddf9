package callera.app.lnf;

import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.FlatLightLaf;

import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.Logger;

/**
 * Installs the look and feel Lnf decides on: FlatLaf with the editor's SFlat* UIs and its light
 * (classic) or dark theme, following later theme changes, or else the platform's own look.
 */
public final class LnfInstaller
{
	private static final Logger log = Logger.getLogger(LnfInstaller.class);

	private LnfInstaller() {}

	/**
	 * Must run on the event dispatch thread, before the first window is built.
	 */
	public static void install()
	{
		if (Lnf.USE_FLATLAF)
		{
			FlatLaf.registerCustomDefaultsSource("callera.app.lnf.themes");
			installFlatLaf(Lnf.isDark());
			Lnf.registerListener(theme -> SwingUtilities.invokeLater(() ->
			{
				installFlatLaf(theme == Lnf.DARK);
				FlatLaf.updateUI();
			}));
		}
		else
		{
			try
			{
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
			catch (ReflectiveOperationException | UnsupportedLookAndFeelException e)
			{
				log.error(e.getMessage(), e);
			}
		}

		Theme.reloadColors();
	}

	private static void installFlatLaf(boolean dark)
	{
		FlatLaf.setup(dark ? new FlatDarkLaf() : new FlatLightLaf());

		UIDefaults defaults = UIManager.getLookAndFeelDefaults();
		defaults.put("ButtonUI", SFlatButtonUI.class.getName());
		defaults.put("ToolBarUI", SFlatToolBarUI.class.getName());
		defaults.put("TreeUI", SFlatTreeUI.class.getName());
		defaults.put("Tree.collapsedIcon", new SFlatTreeCollapsedIcon());
		defaults.put("Tree.expandedIcon", new SFlatTreeExpandedIcon());

		Theme.reloadColors();
	}
}
