// Replaces the commercial JIDE com.jidesoft.docking.DockableFrame: a panel a DockingManager docks
// beside its workspace, found by its key. It has its own root pane; content goes into its content
// pane. The flags decide what the user may do with it from its title bar and context menu.
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;

public class DockableFrame extends JPanel
{
	public static final int BUTTON_HIDE = 1;
	public static final int BUTTON_FLOATING = 2;
	public static final int BUTTON_AUTOHIDE = 4;
	public static final int BUTTON_MAXIMIZE = 8;

	private final String key;
	private final Icon icon;
	private final JRootPane rootPane = new JRootPane();
	private final DockContext context = new DockContext();
	private JPanel titleBar = new JPanel();
	private String title;
	private String tabTitle;
	private String sideTitle;
	private int availableButtons = BUTTON_HIDE | BUTTON_FLOATING | BUTTON_AUTOHIDE | BUTTON_MAXIMIZE;
	private boolean hidable = true;
	private boolean floatable = true;
	private boolean autohidable = true;
	private boolean dockable = true;
	private boolean maximizable = true;
	private boolean rearrangable = true;
	private boolean showContextMenu = true;
	private boolean showTitleBar = true;

	DockingManager manager;
	int side;
	int index;
	int mode = DockContext.STATE_HIDDEN;

	public DockableFrame(String key)
	{
		this(key, null);
	}

	public DockableFrame(String key, Icon icon)
	{
		super(new BorderLayout());
		this.key = key;
		this.icon = icon;
		add(rootPane, BorderLayout.CENTER);
	}

	public String getKey()
	{
		return key;
	}

	public Icon getFrameIcon()
	{
		return icon;
	}

	@Override
	public JRootPane getRootPane()
	{
		return rootPane;
	}

	public Container getContentPane()
	{
		return rootPane.getContentPane();
	}

	public DockContext getContext()
	{
		return context;
	}

	public String getTitle()
	{
		return title != null ? title : key;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	/** The text of its tab; the title when not set. */
	public String getTabTitle()
	{
		return tabTitle != null ? tabTitle : getTitle();
	}

	public void setTabTitle(String tabTitle)
	{
		this.tabTitle = tabTitle;
	}

	/** The text of its button while auto-hidden; the tab title when not set. */
	public String getSideTitle()
	{
		return sideTitle != null ? sideTitle : getTabTitle();
	}

	public void setSideTitle(String sideTitle)
	{
		this.sideTitle = sideTitle;
	}

	/** Which BUTTON_ values the title bar shows (each also needs its flag). */
	public void setAvailableButtons(int availableButtons)
	{
		this.availableButtons = availableButtons;
	}

	public boolean isHidable()
	{
		return hidable;
	}

	/** Whether the user may hide it; DockingManager.hideFrame always can. */
	public void setHidable(boolean hidable)
	{
		this.hidable = hidable;
	}

	public boolean isFloatable()
	{
		return floatable;
	}

	public void setFloatable(boolean floatable)
	{
		this.floatable = floatable;
	}

	public boolean isAutohidable()
	{
		return autohidable;
	}

	public void setAutohidable(boolean autohidable)
	{
		this.autohidable = autohidable;
	}

	public boolean isDockable()
	{
		return dockable;
	}

	/** Whether a floating frame may be docked again; otherwise closing its window hides it. */
	public void setDockable(boolean dockable)
	{
		this.dockable = dockable;
	}

	public boolean isMaximizable()
	{
		return maximizable;
	}

	public void setMaximizable(boolean maximizable)
	{
		this.maximizable = maximizable;
	}

	public boolean isRearrangable()
	{
		return rearrangable;
	}

	/** Whether the user may move it to another side. */
	public void setRearrangable(boolean rearrangable)
	{
		this.rearrangable = rearrangable;
	}

	public boolean isShowContextMenu()
	{
		return showContextMenu;
	}

	public void setShowContextMenu(boolean showContextMenu)
	{
		this.showContextMenu = showContextMenu;
	}

	public void setShowTitleBar(boolean showTitleBar)
	{
		this.showTitleBar = showTitleBar;
	}

	/** True while it is hidden (not docked, floating or auto-hidden). */
	public boolean isHidden()
	{
		return mode == DockContext.STATE_HIDDEN;
	}

	/** Rebuilds the title bar; shown when both the manager and the frame want one. */
	void updateTitleBar(boolean managerShows)
	{
		remove(titleBar);
		if(!managerShows || !showTitleBar || manager == null)
		{
			return;
		}
		titleBar = new JPanel(new BorderLayout());
		titleBar.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 2));
		titleBar.add(new JLabel(getTitle(), icon, JLabel.LEADING), BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		buttons.setOpaque(false);
		addButton(buttons, BUTTON_MAXIMIZE, maximizable, manager.isMaximized(this) ? "Restore" : "Maximize", () -> manager.toggleMaximized(this));
		addButton(buttons, BUTTON_AUTOHIDE, autohidable && manager.isAutohidable(), "Auto Hide", () -> manager.autohideFrame(key));
		addButton(buttons, BUTTON_FLOATING, floatable && manager.isFloatable(), "Float", () -> manager.floatFrame(key));
		addButton(buttons, BUTTON_HIDE, hidable, "Hide", () -> manager.hideFrame(key));
		titleBar.add(buttons, BorderLayout.EAST);
		titleBar.addMouseListener(manager.contextMenuListener(this));
		add(titleBar, BorderLayout.NORTH);
	}

	private void addButton(JPanel buttons, int bit, boolean allowed, String name, Runnable action)
	{
		if(allowed && (availableButtons & bit) != 0)
		{
			JButton b = new JButton(name.substring(0, 1));
			b.setToolTipText(name);
			b.setMargin(new java.awt.Insets(0, 2, 0, 2));
			b.setFocusable(false);
			b.addActionListener(e -> action.run());
			buttons.add(b);
		}
	}
}
