package callera.sw.core.lib.snippet.designer.ast.event;

/**
 * Told of the edits of a snippet's design source. A batch of edits (one edit handle) starts with
 * snippetSourceChangeStarted, brings one snippetSourceChanged per edit, applied, and ends with
 * snippetSourceChangeEnded. Handles may nest on one thread, and each one sends its own start and
 * end.
 */
public interface SnippetSourceListener
{
    /**
     * source is what the edit handle was opened with, null if nothing.
     */
    default void snippetSourceChangeStarted(Object source)
    {
    }

    void snippetSourceChanged(SnippetSourceEvent event);

    void snippetSourceChangeEnded();
}
