package callera.sw.core.lib.snippet.designer.ast.event;

import java.util.List;

/**
 * Told once per batch of edits, with all its events in order; see SnippetSourceEventCompounder.
 */
public interface CompoundSnippetSourceListener
{
    void snippetSourceChanged(List<SnippetSourceEvent> events, Object source);
}
