package callera.sw.app.doc;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.Container;

import javax.swing.RootPaneContainer;
import javax.swing.plaf.TabbedPaneUI;

import callera.app.lnf.SFlatTabbedPaneUI;

/**
 * The docking manager of the editors under FlatLaf: the tab groups of its frames are painted by
 * the FlatLaf tabbed pane UI before the editor's own customizer sets them up.
 */
public class FlatDockingManager extends DockingManager
{
	public FlatDockingManager(RootPaneContainer rootPaneContainer, Container holder)
	{
		super(rootPaneContainer, holder);
		setTabbedPaneCustomizer(null);
	}

	@Override
	protected JideTabbedPane createTabbedPane()
	{
		return new JideTabbedPane()
		{
			@Override
			public TabbedPaneUI getUI()
			{
				return ui instanceof SFlatTabbedPaneUI flat ? flat.getJideDummy() : super.getUI();
			}

			/**
			 * FlatLaf draws a close button on a closable tab; a frame's tab is one only where the
			 * customizer shows close buttons on tabs.
			 */
			@Override
			public boolean isTabClosableAt(int tabIndex)
			{
				return isShowCloseButtonOnTab() && super.isTabClosableAt(tabIndex);
			}
		};
	}

	@Override
	public void setTabbedPaneCustomizer(TabbedPaneCustomizer customizer)
	{
		super.setTabbedPaneCustomizer(tabbedPane ->
		{
			tabbedPane.setUI(new SFlatTabbedPaneUI(tabbedPane));
			if(customizer != null)
			{
				customizer.customize(tabbedPane);
			}
		});
	}
}
