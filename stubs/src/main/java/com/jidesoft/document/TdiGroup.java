// Replaces the commercial JIDE com.jidesoft.document.TdiGroup: one tabbed group of a DocumentPane
// (built on jide-oss's JideTabbedPane), with a close button on each closable tab.
package com.jidesoft.document;

import com.jidesoft.swing.JideTabbedPane;

public class TdiGroup extends JideTabbedPane
{
	public TdiGroup()
	{
		setUseDefaultShowCloseButtonOnTab(false);
		setShowCloseButtonOnTab(true);
	}
}
