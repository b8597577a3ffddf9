/*
 * An edit replacing the value of a block field, keeping old and new; the field reference's eventID
 * names its edit area.
 */
package callera.sw.core.lib.snippet.designer.ast.event;

import callera.sw.core.lib.snippet.designer.ast.AstFieldValue;
import callera.sw.core.lib.snippet.designer.ast.BlockReference;

public record BlockFieldModifiedEvent(BlockReference fieldReference, AstFieldValue oldValue, AstFieldValue newValue) implements SnippetSourceEvent
{
    @Override
    public int eventID()
    {
        return fieldReference.eventID;
    }
}
