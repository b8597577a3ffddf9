package callera.sw.app.doc;

import com.jidesoft.document.TdiGroup;

import java.awt.event.ActionEvent;
import java.util.function.IntConsumer;

import javax.swing.plaf.TabbedPaneUI;

import callera.app.lnf.SFlatTabbedPaneUI;

/**
 * The workspace's tab group under FlatLaf: painted by the FlatLaf tabbed pane UI, while Jide's
 * own code reaches that UI through its Jide-side adapter.
 */
public class FlatTdiGroup extends TdiGroup
{
	/**
	 * The close button FlatLaf draws on a closable tab runs the pane's close action, with the tab's
	 * component as source, as Jide's own close button does.
	 */
	public FlatTdiGroup()
	{
		putClientProperty("JTabbedPane.tabCloseCallback", (IntConsumer) index ->
			getCloseAction().actionPerformed(new ActionEvent(getComponentAt(index), ActionEvent.ACTION_PERFORMED, null)));
	}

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
