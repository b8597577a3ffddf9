/*
 * Structural find-and-replace over snippet block trees, where the find pattern is itself a group
 * of blocks. doSearch visits every block of a snippet and, where a block's tag equals the tag of
 * the pattern's first block, hands its path to analyzeForSearch. That method matches the pattern
 * against the block and its following siblings through the analyze*ForSearch methods, which all
 * share one mutable captures map per attempt. analyzeCaptures checks a pattern for empty or
 * duplicate capture IDs, and replaceCaptures builds a replacement group by swapping each
 * dm-ref-capture block for what was captured under its ID.
 */
package callera.sw.app.editors.snippet.designer.search;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import callera.app.comp.dg.MessageDialog;
import callera.core.api.search.DefaultCodeFindResult;
import callera.core.lib.code.design.field.FieldInputTypes;
import callera.core.lib.code.snippet.Snippet;
import callera.sw.app.editors.snippet.designer.SnippetDesigner;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.AstElement;
import callera.sw.core.lib.snippet.designer.ast.AstFieldValue;
import callera.sw.core.lib.snippet.designer.ast.AstGroup;
import callera.sw.core.lib.snippet.designer.ast.BlockPath;
import callera.sw.core.lib.snippet.designer.ast.BlockPathRange;
import callera.sw.core.lib.snippet.designer.ast.BlockReference;
import callera.sw.core.lib.snippet.designer.ast.SnippetSourceVisitor;
import callera.sw.core.lib.snippet.designer.block.VariableSearch;

public class FindAndReplace
{
    /**
     * Read once at class initialization from the system property; true only when the property is
     * set to "true", case ignored. When on, code-pattern fields may also be tested against fields
     * that are not code inputs.
     */
    private static final boolean analyzePatterns = Boolean.getBoolean("CALLERA_SEARCH_ANALYZE_PATTERNS");

    /**
     * One match: the snippet, the range of sibling block paths it covers, and an unmodifiable map
     * from capture ID to the blocks or field values bound to it.
     */
    public static record SearchResult(
        Snippet snippet,
        BlockPathRange matched,
        Map<String, List<AstElement>> captures
    ) {}

    /**
     * Adapts a SearchResult to the generic code-find result type, positioned at the first path of
     * the matched range, while keeping the full result available.
     */
    public static class SearchResultWrapper extends DefaultCodeFindResult
    {
        public final SearchResult searchResult;

        public SearchResultWrapper(SearchResult searchResult)
        {
            super(searchResult.snippet, searchResult.matched.getFirst());

            this.searchResult = searchResult;
        }
    }

    /**
     * Check that capture block IDs are non-empty and unique.
     *
     * @param inGroup Group of blocks to check in.
     * @param captureIds Set that will get mutated
     * @return True if all captures are valid, false after an error message was shown
     */
    public static boolean analyzeCaptures(AstGroup inGroup, Set<String> captureIds)
    {
        for(AstBlock b : inGroup.getBlocks())
        {
            if(!analyzeCaptures(b, captureIds))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Pre-order walk. A capture block registers the ID from its field 0 and is not descended into,
     * so captures nested inside a capture are not checked. Other blocks recurse into block-valued
     * fields and then into their wrapped group. The first failure shows a dialog and stops the
     * walk.
     */
    private static boolean analyzeCaptures(AstBlock inBlock, Set<String> captureIds)
    {
        if(inBlock.def.tag.startsWith("dm-capture-"))
        {
            var captureIdField = inBlock.fields[0];

            if(captureIdField.getInputType() != FieldInputTypes.CodeInput.class)
            {
                MessageDialog.showErrorDialog("Invalid capture", ""); // TODO: message
                return false;
            }

            var captureId = (String) captureIdField.getInputValue();

            if(captureId.isEmpty())
            {
                MessageDialog.showErrorDialog("Invalid capture", "Capture block id field is empty");
                return false;
            }

            if(captureIds.contains(captureId))
            {
                MessageDialog.showErrorDialog("Invalid capture", "Capture ID " + captureId + " is already used");
                return false;
            }

            // The set persists across the whole walk, so an ID seen anywhere earlier in the
            // pattern counts as a duplicate.
            captureIds.add(captureId);

            return true;
        }

        for(int i = 0; i < inBlock.fields.length; i++)
        {
            if(inBlock.fields[i].getInputValue() instanceof AstBlock nested)
            {
                if(!analyzeCaptures(nested, captureIds))
                {
                    return false;
                }
            }
        }

        if(inBlock.isWrapper())
        {
            return analyzeCaptures(inBlock.group, captureIds);
        }

        return true;
    }

    /**
     * Reads the ID the same way analyzeCaptures does, but returns null instead of showing a dialog
     * when field 0 is not a code input.
     */
    private static String getCaptureId(AstBlock captureBlock)
    {
        var captureIdField = captureBlock.fields[0];

        if(captureIdField.getInputType() != FieldInputTypes.CodeInput.class)
        {
            return null;
        }

        return (String) captureIdField.getInputValue();
    }

    public static void doSearch(Snippet snippet, AstGroup findGroup, List<SearchResult> results)
    {
        // Only the first pattern block's tag is used to pick candidate positions; the full
        // comparison happens in analyzeForSearch.
        final String findTrigger = findGroup.getFirst().getDefinition().tag;

        SnippetSourceVisitor.visit(snippet, new SnippetSourceVisitor.SnippetSourceVisitorImpl()
        {
            @Override
            public SnippetSourceVisitor.VisitResult preVisitBlock(SnippetSourceVisitor.VisitorContext ctx, AstBlock block)
            {
                if(block.def.tag.equals(findTrigger))
                {
                    // Each candidate is tried on its own with a fresh captures map, and a null
                    // result means no match. Candidates at overlapping positions are each tried
                    // and can all be reported.
                    if(analyzeForSearch(snippet, ctx.getPath(), findGroup) instanceof SearchResult result)
                    {
                        results.add(result);
                    }
                }

                return SnippetSourceVisitor.VisitResult.CONTINUE;
            }
        });
    }

    /**
     * Builds the group to match against from the candidate's position, then matches either a
     * single ordinary block or the whole pattern group. Because the search group starts at the
     * candidate, the end index from analyzeInGroupForSearch equals the number of matched blocks.
     * For siblings [P,Q,R,S] with candidate Q at index 1, the group is [Q,R,S], and a two-block
     * match returns 2, giving a range of size 2 starting at Q.
     */
    public static SearchResult analyzeForSearch(Snippet snippet, BlockPath searchStartingPoint, AstGroup blocksToFind)
    {
        BlockReference searchStartingRef = searchStartingPoint.ref();

        AstGroup searchInGroup;

        // get sub of group starting from the found search term block
        if(searchStartingPoint.parentOfLastNode() instanceof AstGroup g)
        {
            searchInGroup = new AstGroup(g.getBlocks().subList(searchStartingRef.lastIndex(), g.getNumBlocks()));
        }
        else if(searchStartingPoint.parentOfLastNode() instanceof AstBlock && searchStartingPoint.lastNode() instanceof AstBlock b)
        {
            searchInGroup = new AstGroup(List.of(b));
        }
        else
        {
            // Any other parent shape cannot be matched.
            return null;
        }

        Map<String, List<AstElement>> captures = new HashMap<>();

        // A lone normal pattern block is compared directly, bypassing the group walk and its
        // handling of dm- blocks.
        if(blocksToFind.getNumBlocks() == 1 && blocksToFind.getFirst().isNormal())
        {
            AstBlock blockToFind   = blocksToFind.getBlocks().getFirst();
            AstBlock blockToSearchIn = searchInGroup.getBlocks().getFirst();

            if(!analyzeBlockForSearch(blockToSearchIn, blockToFind, captures))
            {
                return null;
            }

            // Map.copyOf gives an unmodifiable copy, so the result does not depend on the working
            // map.
            return new SearchResult(snippet, searchStartingPoint.toRangeOfSize(1), Map.copyOf(captures));
        }

        int matchedBlocks = analyzeInGroupForSearch(searchInGroup, blocksToFind, 0, 0, captures);

        if(matchedBlocks == -1)
        {
            return null;
        }

        return new SearchResult(snippet, searchStartingPoint.toRangeOfSize(matchedBlocks), Map.copyOf(captures));
    }

    /**
     * Tags must match exactly. Field counts may differ only when each block's own field count fits
     * its definition, and then only the shared leading fields are compared; for example, 3 find
     * fields against 5 searched fields compares fields 0 to 2. For wrapper patterns, the wrapped
     * group must match completely.
     */
    private static boolean analyzeBlockForSearch(AstBlock searchInBlock, AstBlock blockToFind, Map<String, List<AstElement>> captures)
    {
        if(!blockToFind.def.tag.equals(searchInBlock.def.tag))
        {
            return false;
        }

        int lastField;

        if(blockToFind.fields.length != searchInBlock.fields.length)
        {
            // differing field counts are tolerated if both blocks match their definition's field count
            boolean shouldBeFine = blockToFind.matchesDefinitionFieldCount(blockToFind.fields) &&
                                   searchInBlock.matchesDefinitionFieldCount(searchInBlock.fields);

            if(!shouldBeFine)
            {
                return false;
            }

            lastField = Math.min(blockToFind.fields.length, searchInBlock.fields.length);
        }
        else
        {
            lastField = blockToFind.fields.length;
        }

        for(int i = 0; i < lastField; i++)
        {
            AstFieldValue fieldToFind = blockToFind.fields[i];
            AstFieldValue searchInField = searchInBlock.fields[i];

            if(!analyzeFieldForSearch(searchInField, fieldToFind, captures))
            {
                return false;
            }
        }

        if(blockToFind.isWrapper())
        {
            // The searched block's whole inner group must be consumed, not just a prefix.
            if(!analyzeFullGroupForSearch(searchInBlock.group, blockToFind.group, captures))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * A find field holding a dm- pattern block is interpreted specially. Anything else, including
     * a dm-field-code- tag other than literal or regex, falls through to a plain comparison of
     * input type and value.
     */
    private static boolean analyzeFieldForSearch(AstFieldValue searchInField, AstFieldValue fieldToFind, Map<String, List<AstElement>> captures)
    {
        if(fieldToFind.getInputValue() instanceof AstBlock b) // custom field?
        {
            String tag = b.def.tag;

            if(tag.equals("dm-capture-field"))
            {
                // Field 1 of a field capture holds the constraint that the searched field must
                // also satisfy; without a block there, the capture never matches.
                if(!(b.fields[1] instanceof AstBlock captureConstraint))
                {
                    return false;
                }

                if(!analyzeFieldForSearch(searchInField, captureConstraint, captures))
                {
                    return false;
                }

                // The ID is bound only after the constraint matched. It maps to a single-element
                // list holding the searched field value, which is the shape a field-level
                // dm-ref-capture later expects.
                captures.put(getCaptureId(b), List.of(searchInField));

                return true;
            }
            else if(tag.startsWith("dm-field-code-"))
            {
                var captureConstraint = b.fields[0];

                if(!(captureConstraint.getInputValue() instanceof String codeConstraint))
                {
                    return false;
                }

                // Non-code fields cannot be compared as strings. With pattern analysis enabled,
                // the field's variable-name pattern is compared with the constraint, regex against
                // regex.
                if(searchInField.getInputType() != FieldInputTypes.CodeInput.class)
                {
                    if(analyzePatterns)
                    {
                        SnippetDesigner.TwoWayMatcher matcher = tag.equals("dm-field-code-literal") ? SnippetDesigner.TwoWayMatcher.fromExact(codeConstraint) :
                                                                tag.equals("dm-field-code-regex")   ? SnippetDesigner.TwoWayMatcher.fromPattern(codeConstraint) : null;

                        if(matcher != null)
                        {
                            return matcher.testPatternString(VariableSearch.analyzeName(searchInField).asRegex());
                        }
                    }

                    // can't analyze field if it's not a code input
                    return false;
                }

                if(!(searchInField.getInputValue() instanceof String codeValue))
                {
                    return false;
                }

                if(tag.equals("dm-field-code-literal"))
                {
                    return codeConstraint.equals(codeValue);
                }
                else if(tag.equals("dm-field-code-regex"))
                {
                    // Pattern.matches requires the whole value to match: the constraint a.*
                    // matches the value ab, while the constraint b does not.
                    return Pattern.matches(codeConstraint, codeValue);
                }
            }
            else if(tag.equals("dm-field-any"))
            {
                // Wildcard field: it matches any value and binds nothing.
                return true;
            }
        }

        if(fieldToFind.getInputType() != searchInField.getInputType())
        {
            return false;
        }

        // Nested blocks are compared structurally, so captures inside them are collected too.
        if(fieldToFind.getInputValue() instanceof AstBlock nestedToFind && searchInField.getInputValue() instanceof AstBlock nestedToSearchIn)
        {
            return analyzeBlockForSearch(nestedToSearchIn, nestedToFind, captures);
        }

        return Objects.equals(fieldToFind.getInputValue(), searchInField.getInputValue());
    }

    /**
     * Requiring the end index to equal the searched group's size rejects matches that leave
     * trailing blocks. For example, pattern [A] against [A,B] returns 1, not 2, and fails.
     */
    private static boolean analyzeFullGroupForSearch(AstGroup searchInGroup, AstGroup groupToFind, Map<String, List<AstElement>> captures)
    {
        return analyzeInGroupForSearch(searchInGroup, groupToFind, 0, 0, captures) == searchInGroup.getNumBlocks();
    }

    /**
     * Finds the index just past the last block where a match test succeeded.
     *
     * @param searchInGroup Group to search in.
     * @param groupToFind Group to find.
     * @param startIndexInSearch The index in `searchInGroup` where the search term should begin.
     * @return -1 if the `groupToFind` term was not found (i.e. one of the blocks did not match, or the block
     *            count didn't match), otherwise an index in [`startIndexInSearch`, `searchInGroup.getNumBlocks()`]
     */
    private static int analyzeInGroupForSearch(AstGroup searchInGroup, AstGroup groupToFind, int startIndexInSearch, int startIndexInFind, Map<String, List<AstElement>> captures)
    {
        // Set by a dm-action-any block and never cleared within this call. While it is set, the
        // find index stays on the wildcard and each step consumes one more searched block, until
        // the last one, where the find index advances. For example, pattern [X, any] against
        // [A,B,C] matches X to A, then the wildcard consumes B and C, and the method returns 3.
        boolean greedy = false;

        int currentIndexInSearch = startIndexInSearch;
        int currentIndexInFind = startIndexInFind;

        while(currentIndexInFind < groupToFind.getNumBlocks())
        {
            AstBlock nextBlockToFind = groupToFind.getBlocks().get(currentIndexInFind);

            // Running out of searched blocks while pattern blocks remain is a failed match.
            if(searchInGroup.getNumBlocks() <= currentIndexInSearch)
            {
                return -1;
            }

            AstBlock nextBlockToSearchIn = searchInGroup.getBlocks().get(currentIndexInSearch);

            // dm- blocks are not compared with the searched block's content. One that is neither a
            // wildcard nor an action capture simply consumes one searched block.
            if(nextBlockToFind.def.tag.startsWith("dm-"))
            {
                if(nextBlockToFind.def.tag.equals("dm-action-any"))
                {
                    greedy = true;
                }

                if(nextBlockToFind.def.tag.equals("dm-capture-actions"))
                {
                    // The capture's inner pattern is matched in place from the current searched
                    // block and shares the captures map, so captures nested inside it are recorded
                    // too.
                    int captureEnd = analyzeInGroupForSearch(searchInGroup, nextBlockToFind.group, currentIndexInSearch, 0, captures);

                    if(captureEnd == -1)
                    {
                        return -1;
                    }

                    // the recursive call returns an end index, not a count
                    int blocksCaptured = captureEnd - currentIndexInSearch;

                    captures.put(
                        getCaptureId(nextBlockToFind),
                        List.copyOf(searchInGroup.getBlocks().subList(currentIndexInSearch, currentIndexInSearch + blocksCaptured))
                    );

                    // Minus one because the shared increment below also advances. For example,
                    // capturing 3 blocks from index 2 leaves the index at 4 here and at 5 after
                    // the loop step.
                    currentIndexInSearch += (blocksCaptured - 1);
                }
            }
            else if(!analyzeBlockForSearch(nextBlockToSearchIn, nextBlockToFind, captures))
            {
                return -1;
            }

            if(!greedy || currentIndexInSearch + 1 == searchInGroup.getNumBlocks())
            {
                currentIndexInFind++;
            }

            currentIndexInSearch++;
        }

        return currentIndexInSearch;
    }

    /**
     * Returns the group with each top-level dm-ref-capture block replaced by the full list of
     * captured blocks, and every other block rebuilt by the block overload. toResult tracks the
     * position in the result, which shifts as references expand. With [A, ref x, B] and x bound to
     * [C, D], A stays at 0, the reference becomes C and D at 1 and 2, and B is replaced at 3.
     */
    public static AstGroup replaceCaptures(AstGroup inGroup, Map<String, List<AstElement>> captures)
    {
        AstGroup result = inGroup;
        int toResult = 0;

        for(int fromInGroup = 0; fromInGroup < inGroup.getNumBlocks(); ++fromInGroup)
        {
            var original = inGroup.getBlocks().get(fromInGroup);

            if(original.def.tag.startsWith("dm-ref-capture-"))
            {
                var captureId = getCaptureId(original);
                var captured = captures.get(captureId);
                // Block-level references expect blocks, as bound by dm-capture-actions; the cast
                // throws ClassCastException for any captured element that is not an AstBlock.
                var asBlocks = captured.stream().map(AstBlock.class::cast).toList();

                result = result.replaceRange(toResult, toResult + 1, asBlocks);
                toResult += asBlocks.size();
            }
            else
            {
                var replaced = replaceCaptures(original, captures);
                result = result.replaceBlock(toResult, replaced);

                ++toResult;
            }
        }

        return result;
    }

    /**
     * Rebuilds one block. A block that is itself a reference must have exactly one captured block,
     * and a field holding a reference must have exactly one captured field value; either mismatch
     * throws IllegalStateException. Other nested field blocks and the wrapped group are rebuilt
     * recursively, with each step reassigning inBlock to the block returned by withField or
     * withGroup.
     */
    private static AstBlock replaceCaptures(AstBlock inBlock, Map<String, List<AstElement>> captures)
    {
        if(inBlock.def.tag.startsWith("dm-ref-capture-"))
        {
            var captureId = getCaptureId(inBlock);
            var captured = captures.get(captureId);

            if(captured.size() != 1 || !(captured.getFirst() instanceof AstBlock capturedBlock))
            {
                throw new IllegalStateException();
            }

            return capturedBlock;
        }

        for(int i = 0; i < inBlock.fields.length; i++)
        {
            if(inBlock.fields[i].getInputValue() instanceof AstBlock nested)
            {
                if(nested.def.tag.startsWith("dm-ref-capture-"))
                {
                    var captureId = getCaptureId(nested);
                    var captured = captures.get(captureId);

                    if(captured.size() != 1 || !(captured.getFirst() instanceof AstFieldValue capturedField))
                    {
                        throw new IllegalStateException();
                    }

                    // The captured field value replaces the whole field, so its input type comes
                    // from the matched snippet rather than from the replacement pattern.
                    inBlock = inBlock.withField(i, capturedField);
                }
                else
                {
                    inBlock = inBlock.withField(i, replaceCaptures(nested, captures));
                }
            }
        }

        if(inBlock.isWrapper())
        {
            inBlock = inBlock.withGroup(replaceCaptures(inBlock.group, captures));
        }

        return inBlock;
    }
}
