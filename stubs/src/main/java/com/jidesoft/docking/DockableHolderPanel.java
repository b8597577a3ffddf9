// Replaces the commercial JIDE com.jidesoft.docking.DockableHolderPanel: a panel whose
// DockingManager lays out DockableFrames around its workspace.
package com.jidesoft.docking;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.RootPaneContainer;

public class DockableHolderPanel extends JPanel
{
	private final DockingManager dockingManager;

	public DockableHolderPanel(RootPaneContainer rootPaneContainer)
	{
		super(new BorderLayout());
		dockingManager = createDockingManager(rootPaneContainer);
	}

	/** Called once from the constructor; override to use another kind of manager. */
	protected DockingManager createDockingManager(RootPaneContainer rootPaneContainer)
	{
		return new DockingManager(rootPaneContainer, this);
	}

	public DockingManager getDockingManager()
	{
		return dockingManager;
	}
}
