// Replaces the commercial JIDE com.jidesoft.document.DocumentComponentEvent: the document a
// DocumentComponentListener is told about.
package com.jidesoft.document;

import java.util.EventObject;

public class DocumentComponentEvent extends EventObject
{
	private final DocumentComponent document;

	public DocumentComponentEvent(DocumentPane source, DocumentComponent document)
	{
		super(source);
		this.document = document;
	}

	public DocumentComponent getDocumentComponent()
	{
		return document;
	}
}
