package callera.sw.app.editors.snippet;

import callera.core.lib.code.snippet.Snippet;

/**
 * A view editing a snippet's code or blocks.
 */
public interface SnippetHolder
{
	Snippet getModel();
	
	/**
	 * The snippet's source as the view holds it: Haxe code, or the design source as XML.
	 */
	String getText();
}
