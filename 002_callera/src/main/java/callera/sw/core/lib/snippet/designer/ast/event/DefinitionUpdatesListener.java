package callera.sw.core.lib.snippet.designer.ast.event;

import java.util.Set;

/**
 * Told of the tags whose definitions were added, changed or removed in the game's Definitions.
 */
public interface DefinitionUpdatesListener
{
    void definitionsUpdated(Set<String> changedTags);
}
