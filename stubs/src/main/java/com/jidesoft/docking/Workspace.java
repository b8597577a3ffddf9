// Replaces the commercial JIDE com.jidesoft.docking.Workspace: the central area of a
// DockableHolderPanel that the DockableFrames are laid out around.
package com.jidesoft.docking;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class Workspace extends JPanel
{
	private boolean acceptDockableFrame = true;

	public Workspace()
	{
		super(new BorderLayout());
	}

	public boolean isAcceptDockableFrame()
	{
		return acceptDockableFrame;
	}

	/** Whether frames may be moved into the workspace, tabbed with its content. */
	public void setAcceptDockableFrame(boolean acceptDockableFrame)
	{
		this.acceptDockableFrame = acceptDockableFrame;
	}
}
