// Replaces the commercial JIDE com.jidesoft.document.DocumentPane: shows DocumentComponents as
// closable tabs in one or more TdiGroups side by side, tracks the active document and tells each
// document's listeners when it is opened, closing, closed, moved, activated or deactivated.
package com.jidesoft.document;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import com.jidesoft.swing.JideTabbedPane;

public class DocumentPane extends JPanel
{
	/** Set up each tabbed pane the document pane creates. */
	public interface TabbedPaneCustomizer
	{
		void customize(JideTabbedPane tabbedPane);
	}

	private final Map<String, DocumentComponent> documents = new LinkedHashMap<>();
	private final List<TdiGroup> groups = new ArrayList<>();
	private final Action closeAction = new AbstractAction()
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			closeSingleDocument(getNameOf((Component) e.getSource()));
		}
	};
	private TabbedPaneCustomizer customizer;
	private boolean groupsAllowed;
	private DocumentComponent active;
	/** Set while tabs are changed here, so the tabbed panes' change events are not acted on. */
	private boolean updating;

	public DocumentPane()
	{
		super(new BorderLayout());
		groups.add(newGroup());
		layoutGroups();
	}

	/** The tabbed pane of each group; override to use another kind. */
	protected TdiGroup createTdiGroup()
	{
		return new TdiGroup();
	}

	private TdiGroup newGroup()
	{
		TdiGroup g = createTdiGroup();
		g.setCloseAction(closeAction);
		g.addChangeListener(e ->
		{
			if(!updating)
			{
				activateSelected(g);
			}
		});
		g.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				activateSelected(g);
				int index = g.indexAtLocation(e.getX(), e.getY());
				if(groupsAllowed && SwingUtilities.isRightMouseButton(e) && index != -1)
				{
					showGroupMenu(g, index, e);
				}
			}
		});
		if(customizer != null)
		{
			customizer.customize(g);
		}
		return g;
	}

	/** Applied at once to the existing tabbed panes and later to new ones. */
	public void setTabbedPaneCustomizer(TabbedPaneCustomizer customizer)
	{
		this.customizer = customizer;
		for(TdiGroup g : groups)
		{
			customizer.customize(g);
		}
	}

	/** Whether the user may split documents into several groups (from a tab's context menu). */
	public void setGroupsAllowed(boolean groupsAllowed)
	{
		this.groupsAllowed = groupsAllowed;
	}

	/** Adds the document as a tab of the active group. IllegalArgumentException if its name is taken. */
	public void openDocument(DocumentComponent doc)
	{
		if(documents.containsKey(doc.getName()))
		{
			throw new IllegalArgumentException("A document named \"" + doc.getName() + "\" is already open");
		}
		documents.put(doc.getName(), doc);
		doc.pane = this;
		TdiGroup g = active != null ? groupOf(active) : groups.get(0);
		updating = true;
		try
		{
			g.addTab(doc.getDisplayTitle(), doc.getComponent());
		}
		finally
		{
			updating = false;
		}
		refreshTab(doc);
		doc.fire(DocumentComponentListener::documentComponentOpened);
		activateSelected(g);
	}

	public DocumentComponent getDocument(String name)
	{
		return documents.get(name);
	}

	public boolean isDocumentOpened(String name)
	{
		return documents.containsKey(name);
	}

	private List<String> getDocumentNames()
	{
		return new ArrayList<>(documents.keySet());
	}

	/** The name of the document whose component is c, or null. */
	public String getNameOf(Component c)
	{
		for(DocumentComponent doc : documents.values())
		{
			if(doc.getComponent() == c)
			{
				return doc.getName();
			}
		}
		return null;
	}

	public DocumentComponent getActiveDocument()
	{
		return active;
	}

	public String getActiveDocumentName()
	{
		return active == null ? null : active.getName();
	}

	/** Selects the document's tab and activates it. IllegalArgumentException for an unknown name. */
	public void setActiveDocument(String name)
	{
		DocumentComponent doc = documents.get(name);
		if(doc == null)
		{
			throw new IllegalArgumentException("No document named \"" + name + "\" is open");
		}
		TdiGroup g = groupOf(doc);
		updating = true;
		try
		{
			g.setSelectedComponent(doc.getComponent());
		}
		finally
		{
			updating = false;
		}
		activateSelected(g);
	}

	public void nextDocument()
	{
		stepDocument(1);
	}

	public void prevDocument()
	{
		stepDocument(-1);
	}

	private void stepDocument(int step)
	{
		TdiGroup g = active != null ? groupOf(active) : groups.get(0);
		int n = g.getTabCount();
		if(n > 0)
		{
			setActiveDocument(getNameOf(g.getComponentAt((g.getSelectedIndex() + step + n) % n)));
		}
	}

	/**
	 * Closes a closable document unless a closing listener vetoes; does nothing for an unknown
	 * name or a document that is not closable.
	 */
	public void closeSingleDocument(String name)
	{
		DocumentComponent doc = name == null ? null : documents.get(name);
		if(doc == null || !doc.isClosable())
		{
			return;
		}
		doc.setAllowClosing(true);
		doc.fire(DocumentComponentListener::documentComponentClosing);
		if(!doc.isAllowClosing() || documents.get(doc.getName()) != doc)
		{
			return;
		}
		TdiGroup g = groupOf(doc);
		updating = true;
		try
		{
			g.remove(doc.getComponent());
		}
		finally
		{
			updating = false;
		}
		documents.remove(doc.getName());
		if(active == doc)
		{
			active = null;
			doc.fire(DocumentComponentListener::documentComponentDeactivated);
		}
		doc.fire(DocumentComponentListener::documentComponentClosed);
		doc.pane = null;
		if(g.getTabCount() == 0 && groups.size() > 1)
		{
			groups.remove(g);
			layoutGroups();
			g = groups.get(0);
		}
		activateSelected(g);
	}

	/** Closes every closable document. */
	public void closeAll()
	{
		for(String name : getDocumentNames())
		{
			closeSingleDocument(name);
		}
	}

	/** Gives an open document another name. IllegalArgumentException if unknown or taken. */
	public void renameDocument(String oldName, String newName)
	{
		if(oldName.equals(newName))
		{
			return;
		}
		DocumentComponent doc = documents.get(oldName);
		if(doc == null || documents.containsKey(newName))
		{
			throw new IllegalArgumentException("Cannot rename \"" + oldName + "\" to \"" + newName + "\"");
		}
		Map<String, DocumentComponent> copy = new LinkedHashMap<>(documents);
		documents.clear();
		copy.forEach((name, d) -> documents.put(d == doc ? newName : name, d));
		doc.setName(newName);
	}

	/** Shows the document's current title and closability on its tab. */
	public void updateDocument(String name)
	{
		DocumentComponent doc = documents.get(name);
		if(doc != null)
		{
			refreshTab(doc);
		}
	}

	void refreshTab(DocumentComponent doc)
	{
		TdiGroup g = groupOf(doc);
		int index = g == null ? -1 : g.indexOfComponent(doc.getComponent());
		if(index != -1)
		{
			g.setTitleAt(index, doc.getDisplayTitle());
			g.setTabClosableAt(index, doc.isClosable());
		}
	}

	private TdiGroup groupOf(DocumentComponent doc)
	{
		for(TdiGroup g : groups)
		{
			if(g.indexOfComponent(doc.getComponent()) != -1)
			{
				return g;
			}
		}
		return null;
	}

	/** Makes the selected document of the group the active one, firing (de)activation. */
	private void activateSelected(TdiGroup g)
	{
		Component selected = g.getSelectedComponent();
		String name = selected == null ? null : getNameOf(selected);
		DocumentComponent doc = name == null ? null : documents.get(name);
		if(doc == active || (doc == null && active != null && documents.containsValue(active)))
		{
			return;
		}
		DocumentComponent old = active;
		active = doc;
		if(old != null)
		{
			old.fire(DocumentComponentListener::documentComponentDeactivated);
		}
		if(doc != null)
		{
			doc.fire(DocumentComponentListener::documentComponentActivated);
			Component focus = doc.getDefaultFocusComponent();
			if(focus != null)
			{
				SwingUtilities.invokeLater(focus::requestFocusInWindow);
			}
		}
	}

	private void showGroupMenu(TdiGroup g, int index, MouseEvent e)
	{
		DocumentComponent doc = documents.get(getNameOf(g.getComponentAt(index)));
		int at = groups.indexOf(g);
		JPopupMenu menu = new JPopupMenu();
		if(g.getTabCount() > 1)
		{
			JMenuItem split = new JMenuItem("New Group");
			split.addActionListener(a -> moveDocument(doc, at + 1, true));
			menu.add(split);
		}
		if(at > 0)
		{
			JMenuItem prev = new JMenuItem("Move to Previous Group");
			prev.addActionListener(a -> moveDocument(doc, at - 1, false));
			menu.add(prev);
		}
		if(at < groups.size() - 1)
		{
			JMenuItem next = new JMenuItem("Move to Next Group");
			next.addActionListener(a -> moveDocument(doc, at + 1, false));
			menu.add(next);
		}
		if(menu.getComponentCount() > 0)
		{
			menu.show(g, e.getX(), e.getY());
		}
	}

	/** Moves a document into the group at index, or into a new group inserted there. */
	private void moveDocument(DocumentComponent doc, int index, boolean newGroup)
	{
		doc.fire(DocumentComponentListener::documentComponentMoving);
		TdiGroup from = groupOf(doc);
		if(newGroup)
		{
			groups.add(index, newGroup());
		}
		TdiGroup to = groups.get(index);
		updating = true;
		try
		{
			from.remove(doc.getComponent());
			to.addTab(doc.getDisplayTitle(), doc.getComponent());
			to.setSelectedComponent(doc.getComponent());
		}
		finally
		{
			updating = false;
		}
		refreshTab(doc);
		if(from.getTabCount() == 0)
		{
			groups.remove(from);
		}
		layoutGroups();
		doc.fire(DocumentComponentListener::documentComponentMoved);
		activateSelected(to);
	}

	private void layoutGroups()
	{
		removeAll();
		Component c = groups.get(groups.size() - 1);
		for(int i = groups.size() - 2; i >= 0; i--)
		{
			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, groups.get(i), c);
			split.setResizeWeight(1.0 / (groups.size() - i));
			split.setBorder(null);
			c = split;
		}
		add(c, BorderLayout.CENTER);
		revalidate();
		repaint();
	}
}
