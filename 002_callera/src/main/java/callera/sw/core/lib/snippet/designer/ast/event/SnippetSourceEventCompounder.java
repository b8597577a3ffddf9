package callera.sw.core.lib.snippet.designer.ast.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers the events of a batch of edits and hands them on together when the outermost edit
 * handle closes, with the source that handle was opened with. A batch without events is not
 * passed on.
 */
public class SnippetSourceEventCompounder implements SnippetSourceListener
{
    private final CompoundSnippetSourceListener listener;
    private final List<SnippetSourceEvent> events = new ArrayList<>();
    private Object source;
    private int depth;

    public SnippetSourceEventCompounder(CompoundSnippetSourceListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void snippetSourceChangeStarted(Object editSource)
    {
        if(depth++ == 0)
        {
            source = editSource;
        }
    }

    @Override
    public void snippetSourceChanged(SnippetSourceEvent event)
    {
        events.add(event);
    }

    @Override
    public void snippetSourceChangeEnded()
    {
        // A listener added while a handle is open hears that handle's end without its start.
        if(depth > 0)
        {
            depth--;
        }
        if(depth == 0 && !events.isEmpty())
        {
            List<SnippetSourceEvent> batch = List.copyOf(events);
            events.clear();
            listener.snippetSourceChanged(batch, source);
        }
    }
}
