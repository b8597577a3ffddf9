// Replaces the commercial JIDE com.jidesoft.docking.DockContext: where a DockableFrame starts
// (side, group index on that side, mode); the DockingManager returns it there on a layout reset.
package com.jidesoft.docking;

public class DockContext
{
	public static final int DOCK_SIDE_NORTH = 1;
	public static final int DOCK_SIDE_SOUTH = 2;
	public static final int DOCK_SIDE_EAST = 4;
	public static final int DOCK_SIDE_WEST = 8;
	/** Tabbed together with the workspace (only if the workspace accepts frames). */
	public static final int DOCK_SIDE_CENTER = 16;

	public static final int STATE_DOCKED = 0;
	public static final int STATE_FLOATING = 1;
	public static final int STATE_AUTOHIDE = 2;
	public static final int STATE_HIDDEN = 3;

	private int initSide = DOCK_SIDE_EAST;
	private int initIndex;
	private int initMode = STATE_DOCKED;

	public int getInitSide()
	{
		return initSide;
	}

	/** One of the DOCK_SIDE_ values. */
	public void setInitSide(int initSide)
	{
		this.initSide = initSide;
	}

	public int getInitIndex()
	{
		return initIndex;
	}

	/** Frames of one side with the same index share a tabbed group; groups are ordered by index. */
	public void setInitIndex(int initIndex)
	{
		this.initIndex = initIndex;
	}

	public int getInitMode()
	{
		return initMode;
	}

	/** One of the STATE_ values. */
	public void setInitMode(int initMode)
	{
		this.initMode = initMode;
	}
}
