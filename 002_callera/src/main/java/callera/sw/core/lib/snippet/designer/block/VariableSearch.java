package callera.sw.core.lib.snippet.designer.block;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.log4j.Logger;

import callera.core.api.search.DefaultCodeFindResult;
import callera.core.lib.IProject;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.design.block.IBlock;
import callera.core.lib.code.design.block.IField;
import callera.core.lib.code.design.field.FieldInputTypes;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.Variable;
import callera.core.log.AnsiHelper;
import callera.core.util.CollectionHelper;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.attribute.SWAttributeTypes;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.game.GameAttribute;
import callera.sw.core.lib.snippet.designer.CodePrinter;
import callera.sw.core.lib.snippet.designer.Definitions;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.AstFieldValue;
import callera.sw.core.lib.snippet.designer.ast.BlockPath;
import callera.sw.core.lib.snippet.designer.ast.FullBlockPath;
import callera.sw.core.lib.snippet.designer.ast.SnippetSourceVisitor;

/**
 * Utility class for searching through a projects snippets to find what snippet's access what variable
 */
public class VariableSearch
{
    private static final Logger log = Logger.getLogger(VariableSearch.class);

    private final IProject project;

    public VariableSearch(IProject project)
    {
        this.project = project;
    }

    /**
     * Map that creates a value with the given supplier whenever a missing key is requested.
     */
    private static class AutoGenMap<K, V> extends HashMap<K, V>
    {
        private final Supplier<V> ctor;

        public AutoGenMap(Supplier<V> ctor)
        {
            this.ctor = ctor;
        }

        @Override
        public V get(Object key)
        {
            // Any get() on this map inserts a fresh value for a missing key, so a plain lookup
            // also changes the map. Use containsKey() to test for a key without creating it.
            return super.computeIfAbsent((K) key, o -> ctor.get());
        }
    }

    /**
     * Variable accesses per snippet ID, for variables belonging to that snippet
     */
    public final Map<Integer, SnippetVariableAccess> snippets = new AutoGenMap<>(SnippetVariableAccess::new);

    /**
     * All variable accesses for a specified game attribute
     */
    public final Map<Integer, List<VariableAccess>> globalVars = new AutoGenMap<>(ArrayList::new);

    /**
     * Game attribute accesses by a constant name that does not match any existing game attribute. Key is the name used.
     */
    public final Map<String, List<VariableAccess>> dynamicNamedGlobalVars = new AutoGenMap<>(ArrayList::new);

    /**
     * Unknown variable accesses for game attributes
     */
    public final List<VariableAccess> unknownGlobalVars = new ArrayList<>();

    /**
     * All variable accesses for a specified actor property
     */
    public final Map<String, List<VariableAccess>> actorProperties = new AutoGenMap<>(ArrayList::new);

    /**
     * Unknown variable accesses for actor properties
     */
    public final List<VariableAccess> unknownActorProperties = new ArrayList<>();

    /**
     * Attribute accesses using reflection with a known attribute name but an unknown snippet. Key is the attribute name.
     */
    public final Map<String, List<VariableAccess>> unknownSnippetReflections = new AutoGenMap<>(ArrayList::new);

    /**
     * Attribute accesses using reflection where neither the snippet nor the attribute name is known
     */
    public final List<VariableAccess> unknownSnippetAndAttributeReflections = new ArrayList<>();

    /**
     * Class representing all variable accesses to a specified snippet.
     */
    public static class SnippetVariableAccess
    {
        /**
         * Access to variables in the snippet.
         * <p>
         * Requesting a missing variable ID creates an empty list for it.
         */
        public final Map<Integer, List<VariableAccess>> vars = new AutoGenMap<>(ArrayList::new);

        /**
         * Unknown variable accesses for a specified snippet
         */
        public final List<VariableAccess> unknownVariableReflections = new ArrayList<>();
    }

    /**
     * Represents an access to a variable.
     *
     * @param type         What kind of access to the variable this is
     * @param inSnippet    The snippet where the access occurs
     * @param path         A path to the block that is accessing the variable
     * @param snippetName  The AstFieldValue that indicates the snippet that variable is from.
     * @param varName      The AstFieldValue that indicates the variable that is being accessed (fetched or assigned)
     * @param newValue     If the type is {@link AccessType#ASSIGN}, this may indicate the value that will be set.
     */
    public record VariableAccess(AccessType type, Snippet inSnippet, BlockPath path, AstFieldValue snippetName, AstFieldValue varName, AstFieldValue newValue) implements FullBlockPath
    {
        /**
         * The human readable location of where this access occurs
         *
         * @see CodePrinter#location(Snippet, BlockPath)
         */
        public String location()
        {
            // Combines the containing snippet and the block path into readable text.
            return CodePrinter.location(inSnippet, path);
        }
    }

    /**
     * A type of variable access being a query (x) or an assign (x = 3)
     */
    public enum AccessType
    {
        /**
         * We are requesting the value of a variable
         */
        QUERY,

        /**
         * We are setting a fixed value for a variable
         */
        ASSIGN
    }

    /**
     * Find all variable accesses of a game and categorize them by if they access snippets' local variables, or global variables (game attributes).
     */
    public void search()
    {
        // Snippets not in design mode are skipped entirely, so their variables are not registered
        // either.
        for (Snippet snippet : project.getResources(Snippet.class))
        {
            if (!snippet.isDesignMode())
                continue;

            // Analysis runs first and the registration below uses computeIfAbsent. This keeps
            // lists already filled by this snippet or by snippets analyzed earlier. Only snippets
            // in design mode are analyzed or registered.
            analyze(snippet);

            // Register the snippet's variables even if they are never accessed
            SnippetVariableAccess snippetResults = snippets.get(snippet.getID());
            for (Variable var : snippet.getVariables().values())
            {
                snippetResults.vars.computeIfAbsent(var.getID(), integer -> new ArrayList<>());
            }
        }

        // Also make sure game attributes are tracked even if they aren't accessed
        for (GameAttribute attr : ((Game)project).getAttributes().values())
        {
            // The cast above requires the project to be a Game; any other IProject throws
            // ClassCastException. computeIfAbsent keeps accesses recorded during the snippet pass.
            globalVars.computeIfAbsent(attr.getID(), integer -> new ArrayList<>());
        }
    }

    /**
     * Given a snippet, find all variable accesses of that snippet
     */
    public void refresh(Snippet snippet)
    {
        // Remove references to this snippet everywhere
        for (List<VariableAccess> accessList : globalVars.values())
            removeAccessFromSnippet(snippet, accessList);

        // Lists emptied by the removals below are kept. A name or ID that is no longer used still
        // appears as a key with an empty list.
        for (List<VariableAccess> accessList : dynamicNamedGlobalVars.values())
            removeAccessFromSnippet(snippet, accessList);

        for (List<VariableAccess> accessList : actorProperties.values())
            removeAccessFromSnippet(snippet, accessList);

        for (List<VariableAccess> accessList : unknownSnippetReflections.values())
            removeAccessFromSnippet(snippet, accessList);

        removeAccessFromSnippet(snippet, unknownActorProperties);
        removeAccessFromSnippet(snippet, unknownGlobalVars);
        removeAccessFromSnippet(snippet, unknownSnippetAndAttributeReflections);

        // Another snippet's variables can hold accesses from this snippet through attribute
        // reflection, so every snippet's lists are purged, not just this snippet's own. The purge
        // must finish before re-analysis, or the new accesses would sit next to stale copies.
        for (SnippetVariableAccess sva : snippets.values())
        {
            for(List<VariableAccess> accessList : sva.vars.values())
                removeAccessFromSnippet(snippet, accessList);

            removeAccessFromSnippet(snippet, sva.unknownVariableReflections);
        }

        // Re-analyze the snippet
        analyze(snippet);
        // Register analyzed variables. This may create a new empty map entry if a snippet is never accessed, but atleast it has its vars
        SnippetVariableAccess snippetResults = snippets.get(snippet.getID());

        // Get rid of variables that have been deleted
        snippetResults.vars.keySet().removeIf(varID -> !snippet.getVariables().containsKey(varID));

        // Add new variables / init existing variables (create their lists)
        for (Variable var : snippet.getVariables().values())
            snippetResults.vars.computeIfAbsent(var.getID(), integer -> new ArrayList<>());
    }

    private void removeAccessFromSnippet(Snippet s, List<VariableAccess> accessList)
    {
        // Matching is by object identity, not by ID. Accesses recorded from another Snippet object
        // with the same ID stay in the lists.
        accessList.removeIf(variableAccess -> variableAccess.inSnippet() == s);
    }

    private void analyze(Snippet snippet)
    {
        // This creates an entry for the analyzed snippet even when it holds no variable accesses.
        SnippetVariableAccess snippetVariableAccess = snippets.get(snippet.getID());
        Game game = snippet.getGame();

        SnippetSourceVisitor.visit(snippet, new SnippetSourceVisitor.SnippetSourceVisitorImpl()
        {
            @Override
            public SnippetSourceVisitor.VisitResult preVisitBlock(SnippetSourceVisitor.VisitorContext ctx, AstBlock block)
            {
                // Unknown or malformed blocks cannot be analyzed, so report and skip them.
                if (!block.isKnownAndWellFormed())
                {
                    log.warn("Skipping analysis of unknown or malformed block: " + block.def.tag + " in " + snippet.getClassName() + " at " + ctx.getReference());
                    // The block is not analyzed, and the visitor is told to continue.
                    return SnippetSourceVisitor.VisitResult.CONTINUE;
                }

                String tag = block.def.tag;

                // First, handle if we are an attribute block
                if (block.def.isAttributeBlock)
                {
                    // For attribute blocks, a "get-" tag prefix marks a query. Otherwise the block
                    // assigns, and field 0 holds the new value.
                    AstFieldValue newValue = tag.startsWith("get-") ? null : block.fields[0];
                    VariableAccess varAccess = new VariableAccess(tag.startsWith("get-") ? AccessType.QUERY : AccessType.ASSIGN, snippet, ctx.getPath(), null, null, newValue);

                    if(block.isAttributeBlock())
                    {
                        // The variable ID is the fourth dash-separated part of the tag, so
                        // "a-b-c-7" gives 7. A tag with fewer parts throws
                        // ArrayIndexOutOfBoundsException, and a non-numeric part throws
                        // NumberFormatException.
                        int id = Integer.parseInt(tag.split("-")[3]);
                        // get() creates the list when this ID is not yet registered, even if the
                        // snippet has no such variable.
                        snippetVariableAccess.vars.get(id).add(varAccess);
                    }
                    else if(block.isGameAttributeBlock())
                    {
                        // Game attribute blocks use the same tag layout, but the ID refers to a
                        // game attribute, not a snippet variable.
                        int id = Integer.parseInt(tag.split("-")[3]);
                        globalVars.get(id).add(varAccess);
                    }
                } else
                {
                    // Handle specific exceptions.
                    switch (tag)
                    {
                        case "get-game-att":
                        case "set-game-att":
                            // For game attribute blocks, field 0 is the attribute name and field 1
                            // is the assigned value.
                            AstFieldValue newValue = tag.startsWith("get-") ? null : block.fields[1];
                            VariableAccess varAccess = new VariableAccess(tag.startsWith("get-") ? AccessType.QUERY : AccessType.ASSIGN, snippet, ctx.getPath(), null, block.fields[0], newValue);
                            String varName = asCodeInput(block.fields[0]);

                            // Regular variable
                            if (varName != null)
                            {
                                // We can treat this as a static variable if we find it
                                GameAttribute ga = CollectionHelper.getElementWithProperty(game.getAttributes(), GameAttribute::getName, varName);

                                if (ga != null)
                                {
                                    globalVars.get(ga.getID()).add(varAccess);
                                    // Leaves the switch, so an attribute found by name is never
                                    // also filed under dynamicNamedGlobalVars.
                                    break;
                                }

                                // Otherwise assume this is a dynamic variable access and look for a match later
                                dynamicNamedGlobalVars.get(varName).add(varAccess);
                            }
                            // Naming is dynamic somehow. We should have a conditional "potentialVar" field access set
                            else
                            {
                                // The name field is not a constant code input, so the attribute
                                // cannot be identified.
                                unknownGlobalVars.add(varAccess);
                            }
                            break;
                        case "actor-get-prop":
                        case "actor-set-prop":
                            // The tag begins with "actor-", so "-get-" is searched anywhere in it
                            // rather than as a prefix. Field 1 is the property name and field 2 is
                            // the assigned value.
                            newValue = tag.contains("-get-") ? null : block.fields[2];
                            varAccess = new VariableAccess(tag.contains("-get-") ? AccessType.QUERY : AccessType.ASSIGN, snippet, ctx.getPath(), null, block.fields[1], newValue);
                            varName = asCodeInput(block.fields[1]);

                            // Regular property
                            if (varName != null)
                                actorProperties.get(varName).add(varAccess);
                            // Naming is dynamic somehow. We should have a conditional "potentialVar" field access set
                            else
                                unknownActorProperties.add(varAccess);
                            break;
                    }
                }

                // Now we can process the fields of this block
                for (int i = 0; i < block.fields.length; i++)
                {
                    // This assumes the definition declares at least as many fields as the block
                    // holds.
                    AttributeType fieldType = block.def.fields[i];
                    AstFieldValue fieldValue = block.fields[i];

                    // Only add this as a possible query
                    if (fieldValue.getInputType() == FieldInputTypes.VariableInput.class)
                    {
                        // A variable input's value is the variable's integer ID. Using it as a
                        // field is always recorded as a query.
                        int id = (Integer) fieldValue.getInputValue();
                        snippetVariableAccess.vars.get(id).add(new VariableAccess(AccessType.QUERY, snippet, ctx.getPath(), null, null, null));
                    }

                    // It's a specifically a variable name field
                    if (fieldType == HaxeAttributeTypes.DROPDOWN)
                    {
                        if (block.def.dropdowns[i].containsVariable())
                        {
                            // Variable dropdowns store the variable ID as a String, so it is
                            // parsed here.
                            int id = Integer.parseInt((String) fieldValue.getInputValue());
                            AccessType varAccess = switch (tag)
                            {
                                // Blocks that assign to the selected variable
                                case "tween-number",
                                        "cancel-tween-number",
                                        "clear",
                                        "incdec",
                                        "increment",
                                        "decrement"
                                        -> AccessType.ASSIGN;

                                // If all else fails, we can use the "set-val-" prefix to associate getting and setting.
                                // Otherwise assume query
                                default -> tag.startsWith("set-val-") ? AccessType.ASSIGN : AccessType.QUERY;
                            };

                            snippetVariableAccess.vars.get(id).add(new VariableAccess(varAccess, snippet, ctx.getPath(), null, null, null));
                        }
                    }
                    // A behavior attribute reflection access
                    else if (fieldType == SWAttributeTypes.ATTRIBUTE_REFERENCE)
                    {
                        // An attribute reference field sits between the behavior name field and
                        // the value field. For example, a reference at i = 1 reads the behavior
                        // from field 0 and the value from field 2.
                        int behaviorField = i - 1, attributeField = i, valueField = i + 1;
                        String behaviorNameInput = asCodeInput(block.getField(behaviorField));
                        String attributeNameInput = asCodeInput(block.getField(attributeField));
                        AstFieldValue newValue = tag.contains("get") ? null : block.getField(valueField);

                        VariableAccess varAccess = new VariableAccess(tag.contains("get") ? AccessType.QUERY : AccessType.ASSIGN, snippet, ctx.getPath(), block.getField(behaviorField), block.getField(attributeField), newValue);

                        // Which map gets the access depends on which of the behavior and attribute
                        // names are constants. The branches below cover the other three
                        // combinations.
                        if (behaviorNameInput == null && attributeNameInput == null)
                        {
                            unknownSnippetAndAttributeReflections.add(varAccess);
                        } else if (attributeNameInput == null)
                        {
                            // We know which snippet, but a non-constant name for the variable
                            Snippet targetSnippet = lookupSnippet(game, behaviorNameInput);

                            // The referenced snippet may not exist, e.g. when it has been deleted
                            if (targetSnippet == null)
                            {
                                BlockPath path = varAccess.path();
                                log.warn("Skipping analysis of broken attribute reference: " + CodePrinter.location(snippet, path) + " " + AnsiHelper.toAnsiString(CodePrinter.printLineWithHighlight(snippet, path)));
                                // Returning here ends this block's visit early, so fields after
                                // the broken reference in the same block are not analyzed.
                                return SnippetSourceVisitor.VisitResult.CONTINUE;
                            }

                            // The access is recorded under the target snippet, not under the
                            // snippet where it occurs.
                            snippets.get(targetSnippet.getID()).unknownVariableReflections.add(varAccess);
                        } else if (behaviorNameInput == null)
                        {
                            // We know the attribute name, but we have no clue what snippet it belongs to
                            unknownSnippetReflections.get(attributeNameInput).add(varAccess);
                        } else
                        {
                            // We have everything we need to store this as a snippet specific variable access.
                            Definitions.AttributeReference.ResolvedRef ref = Definitions.AttributeReference.resolve(game, behaviorNameInput, attributeNameInput);

                            // The reference may not resolve, e.g. when the snippet or attribute has been deleted
                            if (ref == null)
                            {
                                BlockPath path = varAccess.path();
                                log.warn("Skipping analysis of broken attribute reference: " + CodePrinter.location(snippet, path) + " " + AnsiHelper.toAnsiString(CodePrinter.printLineWithHighlight(snippet, path)));
                                // As above, this return skips the block's remaining fields, not
                                // just this reference.
                                return SnippetSourceVisitor.VisitResult.CONTINUE;
                            }

                            // Both names are constant and resolve, so this is filed the same way
                            // as a direct access to that variable.
                            snippets.get(ref.snippet().getID()).vars.get(ref.var().getID()).add(varAccess);
                        }
                    }
                }

                return SnippetSourceVisitor.VisitResult.CONTINUE;
            }
        });
    }

    private static String asCodeInput(AstFieldValue astFieldValue)
    {
        // Returns the text only for a code input whose value is a String. Null tells callers the
        // name is not a constant.
        return astFieldValue.getInputType() == FieldInputTypes.CodeInput.class && astFieldValue.getInputValue() instanceof String input ? input : null;
    }

    /**
     * Used by {@link #analyzeName(IField)}
     *
     * @param value A string representation of the name this refers to, either a constant or a regular expression.
     * @param regex If the name is a regular expression or not.
     */
    public record AnalyzedName(String value, boolean regex)
    {
        /**
         * Indexed by character code. Every listed character is ASCII, so each byte is a valid
         * non-negative index.
         */
        private static final boolean[] escaped = new boolean[256];

        static
        {
            for (byte b : "<([{\\^-=$!|]})?*+.>".getBytes(StandardCharsets.UTF_8))
                escaped[b] = true;
        }

        public String asRegex()
        {
            // A regex name is returned unchanged; only constant names are escaped.
            if (regex)
                return value;

            StringBuilder sb = new StringBuilder();

            // Escape regex metacharacters; other characters are copied as-is
            for (char c : value.toCharArray())
            {
                // Characters at or above 256 are never escaped. For example, "a.b" becomes "a\.b"
                // and "-3" becomes "\-3".
                if (c < escaped.length && escaped[c])
                    sb.append("\\").append(c);
                else
                    sb.append(c);
            }

            return sb.toString();
        }
    }

    /**
     * Given a field, that likely represents a name, determine if it represents a constant name, or if it is dynamic.
     * If it is a dynamically created name, this method also returns what form that name takes.
     *
     * @param field The field that should represent a name (string)
     * @return If that field is a code input, it is a simple name, otherwise it is a regex name.
     */
    public static AnalyzedName analyzeName(IField field)
    {
        // Already a constant name
        if (field.asCode() instanceof String code)
        {
            return new AnalyzedName(code, false);
        }

        // Number to Text conversion. Handle this inline as it is such a common conversion
        // Something like Text + Number needs to refer to numbers as regex
        else if (field.getInputValue() instanceof IBlock block)
        {
            // Number blocks match any digits.
            if (block.getDefinition().returnType == HaxeAttributeTypes.INT
                    || block.getDefinition().returnType == HaxeAttributeTypes.NUMBER)
            {
                // A block returning INT or NUMBER gives a name of one or more digits, e.g. "12".
                return new AnalyzedName(DIGITS_PATTERN, true);
            }

            AnalyzedName name;

            // Both number-to-text and text-to-text operations are allowed, but we treat them differently
            switch (block.getDefinition().tag)
            {
                // Combine both sides by concatenating them together
                case "str-combine":
                    // Both sides are analyzed recursively, so nested combinations are handled. For
                    // example, a constant "enemy" combined with a number block gives the regex
                    // "enemy\d+".
                    AnalyzedName name1 = analyzeName(block.getField(0));
                    AnalyzedName name2 = analyzeName(block.getField(1));

                    // If either is false, then we want the result to be true as we will contain some regex.
                    // If we combine a regex and a constant, we want to treat the constant as a regex. ie: "-3" should be usable by "\-3" which is why asRegex() is used over value
                    name = !name1.regex && !name2.regex ? new AnalyzedName(name1.value + name2.value, false) : new AnalyzedName(name1.asRegex() + name2.asRegex(), true);
                    break;
                // Cast to text. If the field is a block that is an int or a number, we will return regex to parse any number
                case "tostring":
                    // A constant wrapped in a cast. Might as well be a constant instead of a regex
                    if (block.getField(0).asCode() instanceof String simpleNumberToText)
                        name = new AnalyzedName(simpleNumberToText, false);
                    // Otherwise the cast wraps a block
                    else if (block.getField(0).getInputValue() instanceof AstBlock castToText)
                    {
                        // We cast from a number
                        if (castToText.def.returnType == HaxeAttributeTypes.INT
                                || castToText.def.returnType == HaxeAttributeTypes.NUMBER)
                        {
                            // A cast from a number gives the same digit pattern as an uncast
                            // number block.
                            name = new AnalyzedName(DIGITS_PATTERN, true);
                        }
                        // If we cast text, analyze the wrapped block
                        else if (castToText.def.returnType == HaxeAttributeTypes.TEXT)
                            name = analyzeName(castToText);
                            // Otherwise, we can treat this as a dynamic value that could be anything
                        else
                            name = new AnalyzedName(ANYTHING_PATTERN, true);
                    }
                    // Default behavior
                    else
                        name = new AnalyzedName(ANYTHING_PATTERN, true);
                    break;
                default:
                    // Any other text-producing block could yield any name, so it matches
                    // everything.
                    name = new AnalyzedName(ANYTHING_PATTERN, true);
                    break;
            }

            return name;
        }

        // If this is not a code input or a block, the code is invalid
        return new AnalyzedName(ANYTHING_PATTERN, true);
    }

    /**
     * One or more decimal digits.
     */
    public static final String DIGITS_PATTERN = "\\d+";
    /**
     * Matches any text, used when nothing is known about the name.
     */
    public static final String ANYTHING_PATTERN = ".*";

    // Look the snippet up by classname first, then by name
    private static Snippet lookupSnippet(Game game, String snippetNameOrClassname)
    {
        // The class name, prefixed with "scripts.", is tried first, so a class name match wins
        // over a snippet with the same display name.
        if (game.getSnippetByClassname("scripts." + snippetNameOrClassname) instanceof Snippet s)
            return s;
        if (game.getResourceWithName(Snippet.class, snippetNameOrClassname) instanceof Snippet s)
            return s;

        // Null when neither the class name nor the name matches a snippet.
        return null;
    }

    /**
     * Wraps {@link VariableAccess} a specific instance of variable access as a code find result.
     * <p>
     * {@code potential} is true if this access is a potential access and not provably accessing that variable.
     */
    public static class AttributeAccessWrapper extends DefaultCodeFindResult
    {
        public final VariableAccess access;

        public final boolean potential;

        public AttributeAccessWrapper(VariableAccess access, boolean exact)
        {
            // The result points at the snippet and block path of the access.
            super(access.inSnippet, access.path);
            this.access = access;
            // The stored flag is the inverse of the constructor argument: exact = true gives
            // potential = false.
            this.potential = !exact;
        }

        /**
         * For accesses known to target the variable.
         */
        public static AttributeAccessWrapper exactMatch(VariableAccess va)
        {
            return new AttributeAccessWrapper(va, true);
        }

        /**
         * For accesses that may target the variable, such as ones matched only through a regex
         * name.
         */
        public static AttributeAccessWrapper potentialMatch(VariableAccess va)
        {
            return new AttributeAccessWrapper(va, false);
        }
    }
}
