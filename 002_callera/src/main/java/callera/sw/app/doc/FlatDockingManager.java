package callera.sw.app.doc;

import com.jidesoft.docking.DockingManager;

import java.awt.Container;

import javax.swing.RootPaneContainer;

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
