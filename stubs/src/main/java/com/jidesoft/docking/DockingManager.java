// Replaces the commercial JIDE com.jidesoft.docking.DockingManager: lays out the DockableFrames of
// a DockableHolderPanel around its Workspace. Frames of a side that share an index are tabs of one
// group; the groups of a side are split along it. Frames are shown, hidden, activated, floated,
// auto-hidden, maximized and moved by key, and the layout is saved and loaded under a name as a
// small text form (in a file of the layout directory, or in the user preferences).
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.jidesoft.swing.JideTabbedPane;

public class DockingManager
{
	/** Set up each tabbed pane the manager creates for a group of frames. */
	public interface TabbedPaneCustomizer
	{
		void customize(JideTabbedPane tabbedPane);
	}

	private static final int[] SIDES = {DockContext.DOCK_SIDE_NORTH, DockContext.DOCK_SIDE_SOUTH,
		DockContext.DOCK_SIDE_EAST, DockContext.DOCK_SIDE_WEST};
	private static final String[] SIDE_NAMES = {"Top", "Bottom", "Right", "Left"};

	private final RootPaneContainer rootPaneContainer;
	private final Container holder;
	private final Workspace workspace = new Workspace();
	private final JPanel dockRoot = new JPanel(new BorderLayout());
	private final Map<String, DockableFrame> frames = new LinkedHashMap<>();
	/** Width (east, west) or height (north, south) of each side, once known. */
	private final Map<Integer, Integer> sideSizes = new HashMap<>();
	private final Map<Integer, Component> sidePanels = new HashMap<>();
	/** The selected frame of each group, by group key. */
	private final Map<String, String> groupSelection = new HashMap<>();
	private final Map<DockableFrame, JDialog> floating = new HashMap<>();
	private final Map<DockableFrame, JPanel> groupPanels = new HashMap<>();
	private final PropertyChangeListener focusListener = e -> focusMoved(e.getNewValue());

	private TabbedPaneCustomizer customizer;
	private boolean loading;
	private boolean built;
	private DockableFrame activeFrame;
	private DockableFrame maximized;

	private boolean showTitleBar = true;
	private boolean showContextMenu = true;
	private boolean floatable = true;
	private boolean autohidable = true;
	private boolean easyTabDock;
	private boolean continuousLayout;
	private boolean proportionalSplits;
	private boolean focusDuringLayout = true;
	private boolean autoActivateFocusOwner;
	private int outlineMode;
	private int initSplitPriority;
	private Rectangle initBounds;
	private boolean usePref = true;
	private String layoutDirectory;
	private String profileKey = "default";
	private short version;

	public DockingManager(RootPaneContainer rootPaneContainer, Container holder)
	{
		this.rootPaneContainer = rootPaneContainer;
		this.holder = holder;
		dockRoot.setOpaque(false);
	}

	public Workspace getWorkspace()
	{
		return workspace;
	}

	// ---------------------------------------------------------------- frames

	/** Adds a frame at its context's initial place. */
	public void addFrame(DockableFrame frame)
	{
		frames.put(frame.getKey(), frame);
		frame.manager = this;
		resetToInit(frame);
		relayoutUnlessLoading();
	}

	public void removeAllFrames()
	{
		for(DockableFrame f : new ArrayList<>(floating.keySet()))
		{
			closeFloating(f);
		}
		frames.values().forEach(f -> f.manager = null);
		frames.clear();
		activeFrame = null;
		maximized = null;
		relayoutUnlessLoading();
	}

	/** Shows the frame (docking it if hidden), selects its tab and activates it. */
	public void showFrame(String key)
	{
		showFrame(key, true);
	}

	/** Shows the frame (docking it if hidden) and selects its tab; activates it when asked. */
	public void showFrame(String key, boolean activate)
	{
		DockableFrame f = frames.get(key);
		if(f == null)
		{
			return;
		}
		if(f.mode == DockContext.STATE_HIDDEN || f.mode == DockContext.STATE_AUTOHIDE)
		{
			f.mode = DockContext.STATE_DOCKED;
		}
		groupSelection.put(groupKey(f), key);
		relayoutUnlessLoading();
		if(holder.isShowing())
		{
			// The frame is laid out at once, so its caller may size what it shows.
			holder.validate();
		}
		if(floating.get(f) instanceof JDialog dialog)
		{
			dialog.toFront();
		}
		if(activate)
		{
			activate(f);
		}
	}

	/** Hides the frame, whatever its hidable flag says. */
	public void hideFrame(String key)
	{
		DockableFrame f = frames.get(key);
		if(f == null || f.mode == DockContext.STATE_HIDDEN)
		{
			return;
		}
		closeFloating(f);
		f.mode = DockContext.STATE_HIDDEN;
		if(maximized == f)
		{
			maximized = null;
		}
		if(activeFrame == f)
		{
			activeFrame = null;
		}
		relayoutUnlessLoading();
	}

	public void activateFrame(String key)
	{
		showFrame(key, true);
	}

	private void activate(DockableFrame f)
	{
		setActive(f);
		Component target = firstFocusable(f.getContentPane());
		if(target != null)
		{
			target.requestFocusInWindow();
		}
	}

	private static Component firstFocusable(Container c)
	{
		for(Component child : c.getComponents())
		{
			if(child.isFocusable() && child.isShowing() && child instanceof JComponent j && j.isRequestFocusEnabled())
			{
				return child;
			}
			if(child instanceof Container cc)
			{
				Component found = firstFocusable(cc);
				if(found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	private void setActive(DockableFrame f)
	{
		if(activeFrame == f)
		{
			return;
		}
		DockableFrame old = activeFrame;
		activeFrame = f;
		outline(old);
		outline(f);
	}

	private void outline(DockableFrame f)
	{
		JPanel group = f == null ? null : groupPanels.get(f);
		if(group != null)
		{
			Color color = UIManager.getColor("Component.focusColor");
			group.setBorder(outlineMode != 0 && f == activeFrame
				? BorderFactory.createLineBorder(color != null ? color : UIManager.getColor("textHighlight"))
				: null);
		}
	}

	private void focusMoved(Object focusOwner)
	{
		if(autoActivateFocusOwner && focusOwner instanceof Component c
			&& SwingUtilities.getAncestorOfClass(DockableFrame.class, c) instanceof DockableFrame f && f.manager == this)
		{
			setActive(f);
		}
	}

	/** Moves the frame into a floating window. */
	void floatFrame(String key)
	{
		DockableFrame f = frames.get(key);
		if(f == null || floating.containsKey(f))
		{
			return;
		}
		f.mode = DockContext.STATE_FLOATING;
		if(maximized == f)
		{
			maximized = null;
		}
		relayoutUnlessLoading();
		Window owner = rootPaneContainer instanceof Window w ? w : SwingUtilities.getWindowAncestor(holder);
		JDialog dialog = new JDialog(owner, f.getTitle());
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				if(f.isDockable())
				{
					dockFrame(key);
				}
				else
				{
					hideFrame(key);
				}
			}
		});
		dialog.getContentPane().add(f);
		Dimension size = f.getPreferredSize();
		if(initBounds != null)
		{
			size = new Dimension(Math.max(size.width, initBounds.width), Math.max(size.height, initBounds.height));
		}
		dialog.setSize(size.width, size.height + 30);
		Point at = holder.isShowing() ? holder.getLocationOnScreen() : new Point();
		if(initBounds != null)
		{
			at.translate(initBounds.x, initBounds.y);
		}
		at.translate(30 * floating.size(), 30 * floating.size());
		dialog.setLocation(at);
		floating.put(f, dialog);
		dialog.setVisible(true);
	}

	/** Docks a floating or auto-hidden frame again. */
	void dockFrame(String key)
	{
		DockableFrame f = frames.get(key);
		if(f != null)
		{
			closeFloating(f);
			f.mode = DockContext.STATE_DOCKED;
			relayoutUnlessLoading();
		}
	}

	private void closeFloating(DockableFrame f)
	{
		JDialog dialog = floating.remove(f);
		if(dialog != null)
		{
			dialog.getContentPane().remove(f);
			dialog.dispose();
		}
	}

	/** Takes the frame out of the layout; a button on its side brings it back. */
	void autohideFrame(String key)
	{
		DockableFrame f = frames.get(key);
		if(f != null)
		{
			closeFloating(f);
			f.mode = DockContext.STATE_AUTOHIDE;
			if(maximized == f)
			{
				maximized = null;
			}
			relayoutUnlessLoading();
		}
	}

	boolean isMaximized(DockableFrame f)
	{
		return maximized == f;
	}

	/** Shows the frame's group alone over the whole holder, or restores the layout. */
	void toggleMaximized(DockableFrame f)
	{
		maximized = maximized == f ? null : f;
		relayoutUnlessLoading();
	}

	/** Moves the frame to another side: into its last group with easy tab docking, else a new group. */
	void moveFrame(DockableFrame f, int side)
	{
		int last = frames.values().stream().filter(o -> o != f && o.side == side).mapToInt(o -> o.index).max().orElse(-1);
		f.side = side;
		f.index = easyTabDock && last != -1 ? last : last + 1;
		f.mode = DockContext.STATE_DOCKED;
		closeFloating(f);
		relayoutUnlessLoading();
	}

	boolean isFloatable()
	{
		return floatable;
	}

	boolean isAutohidable()
	{
		return autohidable;
	}

	MouseListener contextMenuListener(DockableFrame f)
	{
		return new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				setActive(f);
				if(e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))
				{
					showContextMenu(f, e);
				}
			}
		};
	}

	private void showContextMenu(DockableFrame f, MouseEvent e)
	{
		if(!showContextMenu || !f.isShowContextMenu())
		{
			return;
		}
		JPopupMenu menu = new JPopupMenu();
		String key = f.getKey();
		if(f.isHidable())
		{
			addItem(menu, "Hide", () -> hideFrame(key));
		}
		if(f.mode == DockContext.STATE_FLOATING)
		{
			if(f.isDockable())
			{
				addItem(menu, "Dock", () -> dockFrame(key));
			}
		}
		else if(floatable && f.isFloatable())
		{
			addItem(menu, "Float", () -> floatFrame(key));
		}
		if(autohidable && f.isAutohidable() && f.mode == DockContext.STATE_DOCKED)
		{
			addItem(menu, "Auto Hide", () -> autohideFrame(key));
		}
		if(f.isMaximizable() && f.mode == DockContext.STATE_DOCKED)
		{
			addItem(menu, maximized == f ? "Restore" : "Maximize", () -> toggleMaximized(f));
		}
		if(f.isRearrangable())
		{
			JMenu move = new JMenu("Move to");
			for(int i = 0; i < SIDES.length; i++)
			{
				int side = SIDES[i];
				if(side != f.side || f.mode != DockContext.STATE_DOCKED)
				{
					JMenuItem item = new JMenuItem(SIDE_NAMES[i]);
					item.addActionListener(a -> moveFrame(f, side));
					move.add(item);
				}
			}
			if(workspace.isAcceptDockableFrame() && f.side != DockContext.DOCK_SIDE_CENTER)
			{
				JMenuItem item = new JMenuItem("Workspace");
				item.addActionListener(a -> moveFrame(f, DockContext.DOCK_SIDE_CENTER));
				move.add(item);
			}
			menu.add(move);
		}
		if(menu.getComponentCount() > 0)
		{
			menu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	private static void addItem(JPopupMenu menu, String text, Runnable action)
	{
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(a -> action.run());
		menu.add(item);
	}

	private void resetToInit(DockableFrame f)
	{
		DockContext c = f.getContext();
		f.side = c.getInitSide();
		f.index = c.getInitIndex();
		f.mode = c.getInitMode() == DockContext.STATE_FLOATING ? DockContext.STATE_DOCKED : c.getInitMode();
	}

	// ---------------------------------------------------------------- layout

	private void relayoutUnlessLoading()
	{
		if(!loading)
		{
			relayout();
		}
	}

	private static String groupKey(DockableFrame f)
	{
		return f.side + ":" + f.index;
	}

	private void relayout()
	{
		rememberSideSizes();
		dockRoot.removeAll();
		sidePanels.clear();
		groupPanels.clear();

		Map<Integer, TreeMap<Integer, List<DockableFrame>>> sides = new HashMap<>();
		Map<Integer, List<DockableFrame>> autohidden = new HashMap<>();
		for(DockableFrame f : frames.values())
		{
			f.updateTitleBar(showTitleBar);
			if(f.mode == DockContext.STATE_DOCKED)
			{
				int side = f.side == DockContext.DOCK_SIDE_CENTER && !workspace.isAcceptDockableFrame() ? DockContext.DOCK_SIDE_EAST : f.side;
				sides.computeIfAbsent(side, s -> new TreeMap<>()).computeIfAbsent(f.index, i -> new ArrayList<>()).add(f);
			}
			else if(f.mode == DockContext.STATE_AUTOHIDE)
			{
				autohidden.computeIfAbsent(f.side, s -> new ArrayList<>()).add(f);
			}
		}

		Component center;
		if(maximized != null && maximized.mode == DockContext.STATE_DOCKED)
		{
			center = group(maximized.side, frames.values().stream()
				.filter(f -> f.mode == DockContext.STATE_DOCKED && groupKey(f).equals(groupKey(maximized))).toList(), null);
		}
		else
		{
			TreeMap<Integer, List<DockableFrame>> inWorkspace = sides.remove(DockContext.DOCK_SIDE_CENTER);
			center = inWorkspace == null ? workspace
				: group(DockContext.DOCK_SIDE_CENTER, inWorkspace.values().stream().flatMap(List::stream).toList(), workspace);
			boolean sidesOuter = initSplitPriority == 0;
			int[] order = sidesOuter
				? new int[] {DockContext.DOCK_SIDE_NORTH, DockContext.DOCK_SIDE_SOUTH, DockContext.DOCK_SIDE_WEST, DockContext.DOCK_SIDE_EAST}
				: new int[] {DockContext.DOCK_SIDE_WEST, DockContext.DOCK_SIDE_EAST, DockContext.DOCK_SIDE_NORTH, DockContext.DOCK_SIDE_SOUTH};
			for(int side : order)
			{
				TreeMap<Integer, List<DockableFrame>> groups = sides.get(side);
				if(groups != null)
				{
					center = attach(center, side, sidePanel(side, groups));
				}
			}
		}
		dockRoot.add(center, BorderLayout.CENTER);
		autohidden.forEach((side, list) -> dockRoot.add(autohideStrip(side, list), borderOf(side)));

		holder.remove(dockRoot);
		holder.add(dockRoot, BorderLayout.CENTER);
		holder.revalidate();
		holder.repaint();
		built = true;
		if(activeFrame != null)
		{
			outline(activeFrame);
		}
	}

	private void rememberSideSizes()
	{
		sidePanels.forEach((side, panel) ->
		{
			if(panel.isShowing())
			{
				boolean horizontal = side == DockContext.DOCK_SIDE_EAST || side == DockContext.DOCK_SIDE_WEST;
				sideSizes.put(side, horizontal ? panel.getWidth() : panel.getHeight());
			}
		});
	}

	private Component sidePanel(int side, TreeMap<Integer, List<DockableFrame>> groups)
	{
		boolean horizontal = side == DockContext.DOCK_SIDE_EAST || side == DockContext.DOCK_SIDE_WEST;
		List<Component> parts = new ArrayList<>();
		int preferred = 0;
		for(List<DockableFrame> g : groups.values())
		{
			parts.add(group(side, g, null));
			for(DockableFrame f : g)
			{
				Dimension d = f.getPreferredSize();
				preferred = Math.max(preferred, horizontal ? d.width : d.height);
			}
		}
		Component panel = parts.get(parts.size() - 1);
		for(int i = parts.size() - 2; i >= 0; i--)
		{
			JSplitPane split = new JSplitPane(horizontal ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT,
				continuousLayout, parts.get(i), panel);
			split.setResizeWeight(proportionalSplits ? 1.0 / (parts.size() - i) : 0);
			split.setBorder(null);
			panel = split;
		}
		int size = sideSizes.getOrDefault(side, preferred);
		panel.setPreferredSize(horizontal ? new Dimension(size, 1) : new Dimension(1, size));
		sidePanels.put(side, panel);
		return panel;
	}

	/** A tabbed group of frames, after an optional leading component (the workspace). */
	private JPanel group(int side, List<DockableFrame> members, Component leading)
	{
		JideTabbedPane tabs = createTabbedPane();
		tabs.setTabPlacement(side == DockContext.DOCK_SIDE_NORTH ? JideTabbedPane.TOP : JideTabbedPane.BOTTOM);
		if(customizer != null)
		{
			customizer.customize(tabs);
		}
		String key = groupKey(members.get(0));
		// Taken before the frames leave their old tabs, whose listeners select what is left there.
		DockableFrame selected = frames.get(groupSelection.get(key));
		if(leading != null)
		{
			tabs.addTab(leading.getName() != null ? leading.getName() : "Workspace", leading);
		}
		for(DockableFrame f : members)
		{
			tabs.addTab(f.getTabTitle(), f.getFrameIcon(), f);
		}
		if(selected != null && members.contains(selected))
		{
			tabs.setSelectedComponent(selected);
			groupSelection.put(key, selected.getKey());
		}
		tabs.addChangeListener(e ->
		{
			if(tabs.getSelectedComponent() instanceof DockableFrame f)
			{
				groupSelection.put(key, f.getKey());
				setActive(f);
			}
		});
		tabs.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				int index = tabs.indexAtLocation(e.getX(), e.getY());
				if(index != -1 && tabs.getComponentAt(index) instanceof DockableFrame f)
				{
					contextMenuListener(f).mousePressed(e);
				}
			}
		});
		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);
		panel.add(tabs, BorderLayout.CENTER);
		members.forEach(f -> groupPanels.put(f, panel));
		return panel;
	}

	private Component attach(Component inner, int side, Component sidePanel)
	{
		// The split starts at its first part's preferred size; a side after the inner part gets
		// its own size instead, from the first layout on.
		boolean trailing = side == DockContext.DOCK_SIDE_EAST || side == DockContext.DOCK_SIDE_SOUTH;
		boolean horizontal = side == DockContext.DOCK_SIDE_WEST || side == DockContext.DOCK_SIDE_EAST;
		int size = horizontal ? sidePanel.getPreferredSize().width : sidePanel.getPreferredSize().height;
		JSplitPane split = new JSplitPane(horizontal ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT, continuousLayout)
		{
			private boolean placed;

			@Override
			public void doLayout()
			{
				int total = horizontal ? getWidth() : getHeight();
				if(trailing && !placed && total > 0)
				{
					placed = true;
					setDividerLocation(Math.max(0, total - size - getDividerSize()));
				}
				super.doLayout();
			}
		};
		split.setLeftComponent(trailing ? inner : sidePanel);
		split.setRightComponent(trailing ? sidePanel : inner);
		split.setResizeWeight(trailing ? 1 : 0);
		split.setBorder(null);
		split.setOpaque(false);
		return split;
	}

	private Component autohideStrip(int side, List<DockableFrame> list)
	{
		boolean vertical = side == DockContext.DOCK_SIDE_EAST || side == DockContext.DOCK_SIDE_WEST;
		JPanel strip = new JPanel();
		strip.setLayout(new BoxLayout(strip, vertical ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));
		for(DockableFrame f : list)
		{
			JButton b = new JButton(f.getSideTitle(), f.getFrameIcon());
			b.setFocusable(false);
			b.addActionListener(e -> showFrame(f.getKey(), true));
			strip.add(b);
		}
		return strip;
	}

	private static String borderOf(int side)
	{
		return switch(side)
		{
			case DockContext.DOCK_SIDE_NORTH -> BorderLayout.NORTH;
			case DockContext.DOCK_SIDE_SOUTH -> BorderLayout.SOUTH;
			case DockContext.DOCK_SIDE_WEST -> BorderLayout.WEST;
			default -> BorderLayout.EAST;
		};
	}

	// ---------------------------------------------------------------- layout data

	/** Frames added from now until the next load are placed by that load. */
	public void beginLoadLayoutData()
	{
		loading = true;
	}

	/** Returns every frame to its initial place and lays them out. */
	public void loadLayoutData()
	{
		frames.values().forEach(this::resetToInit);
		sideSizes.clear();
		groupSelection.clear();
		maximized = null;
		finishLoading();
	}

	/**
	 * Lays the frames out as saved under the name; frames it does not name, or all of them when
	 * nothing (or another version) was saved, go to their initial place. Returns whether a saved
	 * layout was used.
	 */
	public boolean loadLayoutDataFrom(String name)
	{
		frames.values().forEach(this::resetToInit);
		String text = readLayout(name);
		boolean used = text != null && apply(text);
		finishLoading();
		return used;
	}

	private void finishLoading()
	{
		loading = false;
		relayout();
		if(focusDuringLayout && activeFrame != null)
		{
			activate(activeFrame);
		}
	}

	private boolean apply(String text)
	{
		String[] lines = text.split("\n");
		if(lines.length == 0 || !lines[0].equals("version=" + version))
		{
			return false;
		}
		for(String line : lines)
		{
			String[] p = line.split("\t");
			try
			{
				if(p[0].equals("size") && p.length == 3)
				{
					sideSizes.put(Integer.parseInt(p[1]), Integer.parseInt(p[2]));
				}
				else if(p[0].equals("frame") && p.length == 6 && frames.get(p[1]) instanceof DockableFrame f)
				{
					f.side = Integer.parseInt(p[2]);
					f.index = Integer.parseInt(p[3]);
					int mode = Integer.parseInt(p[4]);
					f.mode = mode == DockContext.STATE_FLOATING ? DockContext.STATE_DOCKED : mode;
					if(p[5].equals("1"))
					{
						groupSelection.put(groupKey(f), f.getKey());
					}
				}
			}
			catch(NumberFormatException e)
			{
				// a damaged line leaves that frame at its initial place
			}
		}
		return true;
	}

	/** Saves the current layout under the name. */
	public void saveLayoutDataAs(String name)
	{
		rememberSideSizes();
		StringBuilder s = new StringBuilder("version=").append(version).append('\n');
		sideSizes.forEach((side, size) -> s.append("size\t").append(side).append('\t').append(size).append('\n'));
		for(DockableFrame f : frames.values())
		{
			boolean selected = f.getKey().equals(groupSelection.get(groupKey(f)));
			s.append("frame\t").append(f.getKey()).append('\t').append(f.side).append('\t').append(f.index)
				.append('\t').append(f.mode).append('\t').append(selected ? 1 : 0).append('\n');
		}
		writeLayout(name, s.toString());
	}

	private Path layoutFile(String name)
	{
		return Path.of(layoutDirectory, profileKey, name + ".layout");
	}

	private Preferences layoutNode()
	{
		return Preferences.userNodeForPackage(DockingManager.class).node(profileKey);
	}

	private String readLayout(String name)
	{
		if(usePref || layoutDirectory == null)
		{
			return layoutNode().get(name, null);
		}
		try
		{
			Path file = layoutFile(name);
			return Files.exists(file) ? Files.readString(file, StandardCharsets.UTF_8) : null;
		}
		catch(IOException e)
		{
			return null;
		}
	}

	private void writeLayout(String name, String text)
	{
		if(usePref || layoutDirectory == null)
		{
			layoutNode().put(name, text);
			return;
		}
		try
		{
			Path file = layoutFile(name);
			Files.createDirectories(file.getParent());
			Files.writeString(file, text, StandardCharsets.UTF_8);
		}
		catch(IOException e)
		{
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** The tabbed pane of a group of frames; a look and feel may give one of its own. */
	protected JideTabbedPane createTabbedPane()
	{
		return new JideTabbedPane();
	}

	// ---------------------------------------------------------------- settings

	/** Applied to every tabbed pane of the layout, now and after. */
	public void setTabbedPaneCustomizer(TabbedPaneCustomizer customizer)
	{
		this.customizer = customizer;
		relayoutIfBuilt();
	}

	private void relayoutIfBuilt()
	{
		if(built && !loading)
		{
			relayout();
		}
	}

	/** Whether frames show a title bar (each frame may still turn its own off). */
	public void setShowTitleBar(boolean showTitleBar)
	{
		this.showTitleBar = showTitleBar;
		relayoutIfBuilt();
	}

	/** Whether a right click on a frame's tab or title bar opens its menu. */
	public void setShowContextMenu(boolean showContextMenu)
	{
		this.showContextMenu = showContextMenu;
	}

	public void setFloatable(boolean floatable)
	{
		this.floatable = floatable;
		relayoutIfBuilt();
	}

	public void setAutohidable(boolean autohidable)
	{
		this.autohidable = autohidable;
		relayoutIfBuilt();
	}

	/** Whether a frame moved to a side joins the group there as a tab instead of starting a new one. */
	public void setEasyTabDock(boolean easyTabDock)
	{
		this.easyTabDock = easyTabDock;
	}

	/** Whether split panes redraw while their divider is dragged. */
	public void setContinuousLayout(boolean continuousLayout)
	{
		this.continuousLayout = continuousLayout;
		relayoutIfBuilt();
	}

	/** Whether the groups of a side share its extra space, instead of the last group taking it. */
	public void setProportionalSplits(boolean proportionalSplits)
	{
		this.proportionalSplits = proportionalSplits;
		relayoutIfBuilt();
	}

	/** Whether loading a layout gives the focus to the active frame. */
	public void setFocusDuringLayout(boolean focusDuringLayout)
	{
		this.focusDuringLayout = focusDuringLayout;
	}

	/** Whether the frame holding the focus becomes the active frame. */
	public void setAutoActivateFocusOwner(boolean autoActivateFocusOwner)
	{
		this.autoActivateFocusOwner = autoActivateFocusOwner;
		KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		kfm.removePropertyChangeListener("permanentFocusOwner", focusListener);
		if(autoActivateFocusOwner)
		{
			kfm.addPropertyChangeListener("permanentFocusOwner", focusListener);
		}
	}

	/** 0 draws no outline around the active frame's group; any other value draws one. */
	public void setOutlineMode(int outlineMode)
	{
		this.outlineMode = outlineMode;
		if(activeFrame != null)
		{
			outline(activeFrame);
		}
	}

	/** 0: the east and west sides run the full height; otherwise north and south run the full width. */
	public void setInitSplitPriority(int initSplitPriority)
	{
		this.initSplitPriority = initSplitPriority;
		relayoutIfBuilt();
	}

	/** Offset (x, y) and minimum size (width, height) of floating windows. */
	public void setInitBounds(Rectangle initBounds)
	{
		this.initBounds = initBounds;
	}

	/** true: layouts are kept in the user preferences; false: in files of the layout directory. */
	public void setUsePref(boolean usePref)
	{
		this.usePref = usePref;
	}

	public void setLayoutDirectory(String layoutDirectory)
	{
		this.layoutDirectory = layoutDirectory;
	}

	/** The folder (or preferences node) holding this profile's layouts. */
	public void setProfileKey(String profileKey)
	{
		this.profileKey = profileKey;
	}

	/** A saved layout of another version is not used. */
	public void setVersion(short version)
	{
		this.version = version;
	}

	/** Closes floating windows and takes the layout out of the holder. */
	public void dispose()
	{
		setAutoActivateFocusOwner(false);
		for(DockableFrame f : new ArrayList<>(floating.keySet()))
		{
			closeFloating(f);
		}
		holder.remove(dockRoot);
		dockRoot.removeAll();
		frames.values().forEach(f -> f.manager = null);
		frames.clear();
		activeFrame = null;
	}
}
