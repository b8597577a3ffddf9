package callera.sw.app.editors.snippet;

import callera.core.lib.code.snippet.Snippet;

/**
 * The tab of a snippet's editor: saving takes the snippet's source from the open editor.
 */
public interface SnippetSourceHolder
{
	Snippet getSnippet();
}
