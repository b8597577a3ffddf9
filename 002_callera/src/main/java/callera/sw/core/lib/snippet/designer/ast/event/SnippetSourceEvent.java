package callera.sw.core.lib.snippet.designer.ast.event;

/**
 * One edit of a snippet's design source, as SnippetSource.SnippetSourceEditHandle.performEdit
 * applies it. Each event carries what is needed to apply it and to know what it changed.
 */
public sealed interface SnippetSourceEvent permits AddEditAreaEvent, RemoveEditAreaEvent, ToggleEditAreaEvent, RenameEditAreaEvent,
    CreateAnchorEvent, RemoveAnchorEvent, MoveAnchorEvent, AddCustomBlockEvent, RemoveCustomBlockEvent, AddCustomBlockOnlyEvent,
    RemoveCustomBlockOnlyEvent, AddReceiverOnlyEvent, RemoveReceiverOnlyEvent, ChangeCustomBlockEvent, AddVariableEvent,
    RemoveVariableEvent, ChangeVariableEvent, BlocksInsertedEvent, BlocksRemovedEvent, BlocksMovedEvent, BlockFieldModifiedEvent,
    BlockCommentEvent
{
    /**
     * Events that touch no edit area (variables, custom blocks, receivers) give this ID.
     */
    int NO_AREA = -2;

    /**
     * The edit area the event changes, or NO_AREA.
     */
    int eventID();
}
