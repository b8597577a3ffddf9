// Replaces the commercial JIDE com.jidesoft.document.DocumentComponent: a component shown as one
// tab of a DocumentPane, found there by its unique name.
package com.jidesoft.document;

import java.awt.Component;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import javax.swing.JComponent;

public class DocumentComponent
{
	private final JComponent component;
	private final List<DocumentComponentListener> listeners = new CopyOnWriteArrayList<>();
	private String name;
	private String title;
	private boolean closable = true;
	private boolean allowClosing = true;
	private Component defaultFocusComponent;
	DocumentPane pane;

	public DocumentComponent(JComponent component, String name, String title)
	{
		this.component = component;
		this.name = name;
		this.title = title;
	}

	public JComponent getComponent()
	{
		return component;
	}

	public String getName()
	{
		return name;
	}

	void setName(String name)
	{
		this.name = name;
	}

	public void setTitle(String title)
	{
		this.title = title;
		refreshTab();
	}

	/** The text on the tab: the title, or the name when there is no title. */
	public String getDisplayTitle()
	{
		return title != null ? title : name;
	}

	public boolean isClosable()
	{
		return closable;
	}

	/** A document that is not closable shows no close button and is not closed by its pane. */
	public void setClosable(boolean closable)
	{
		this.closable = closable;
		refreshTab();
	}

	public boolean isAllowClosing()
	{
		return allowClosing;
	}

	/** Set to false by a closing listener to keep the document open. */
	public void setAllowClosing(boolean allowClosing)
	{
		this.allowClosing = allowClosing;
	}

	public Component getDefaultFocusComponent()
	{
		return defaultFocusComponent;
	}

	/** Gets the focus when the document is activated. */
	public void setDefaultFocusComponent(Component c)
	{
		defaultFocusComponent = c;
	}

	public void addDocumentComponentListener(DocumentComponentListener l)
	{
		listeners.add(l);
	}

	void fire(BiConsumer<DocumentComponentListener, DocumentComponentEvent> method)
	{
		DocumentComponentEvent e = new DocumentComponentEvent(pane, this);
		for(DocumentComponentListener l : listeners)
		{
			method.accept(l, e);
		}
	}

	private void refreshTab()
	{
		if(pane != null)
		{
			pane.refreshTab(this);
		}
	}
}
