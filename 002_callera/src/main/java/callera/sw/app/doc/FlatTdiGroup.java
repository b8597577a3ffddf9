package callera.sw.app.doc;

import com.jidesoft.document.TdiGroup;

import javax.swing.plaf.TabbedPaneUI;

import callera.app.lnf.SFlatTabbedPaneUI;

/**
 * The workspace's tab group under FlatLaf: painted by the FlatLaf tabbed pane UI, while Jide's
 * own code reaches that UI through its Jide-side adapter.
 */
public class FlatTdiGroup extends TdiGroup
{
	@Override
	public void updateUI()
	{
		setUI(new SFlatTabbedPaneUI(this));
	}

	@Override
	public TabbedPaneUI getUI()
	{
		return ui instanceof SFlatTabbedPaneUI flat ? flat.getJideDummy() : super.getUI();
	}
}
