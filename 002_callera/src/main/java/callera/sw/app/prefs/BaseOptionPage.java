package callera.sw.app.prefs;

import com.jidesoft.dialog.AbstractDialogPage;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;

import callera.app.lnf.Theme;

/**
 * A page of the preferences dialog. Its content is built the first time it is shown
 * (initComponents); a subclass adds its panel in the centre.
 */
public abstract class BaseOptionPage extends AbstractDialogPage
{
	private boolean initialized;

	protected BaseOptionPage(String name, Icon icon)
	{
		super(name, icon);
	}

	@Override
	public void lazyInitialize()
	{
		initComponents();
	}

	public void initComponents()
	{
		initialized = true;
		setLayout(new BorderLayout());
		setBackground(Theme.LIGHT_BG_COLOR);
		setBorder(BorderFactory.createEmptyBorder());
	}

	/**
	 * Whether the page's content was built yet.
	 */
	public boolean isInitialized()
	{
		return initialized;
	}
}
