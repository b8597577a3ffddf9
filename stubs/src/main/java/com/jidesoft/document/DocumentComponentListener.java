// Replaces the commercial JIDE com.jidesoft.document.DocumentComponentListener: told what happens
// to a document of a DocumentPane.
package com.jidesoft.document;

import java.util.EventListener;

public interface DocumentComponentListener extends EventListener
{
	void documentComponentOpened(DocumentComponentEvent e);

	/** The listener may veto with getDocumentComponent().setAllowClosing(false). */
	void documentComponentClosing(DocumentComponentEvent e);

	void documentComponentClosed(DocumentComponentEvent e);

	void documentComponentMoving(DocumentComponentEvent e);

	void documentComponentMoved(DocumentComponentEvent e);

	void documentComponentActivated(DocumentComponentEvent e);

	void documentComponentDeactivated(DocumentComponentEvent e);
}
