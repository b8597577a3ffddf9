package callera.sw.core.lib.snippet.designer.ast;

import callera.core.lib.code.snippet.Snippet;

/**
 * A path together with the snippet it leads through.
 */
public interface FullBlockPath
{
    Snippet inSnippet();

    BlockPath path();
}
