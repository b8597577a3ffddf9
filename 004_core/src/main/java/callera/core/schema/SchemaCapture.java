/*
 * Matches a value tree against a type-hint tree and groups the value nodes by the hint node, and
 * by the named definition, that each one matched. extractValueGroups recurses through both trees
 * in step, scores each node with a match ratio and appends what it finds to a pending capture
 * list; a failed subtree is undone by cutting that list back to where the subtree began.
 * applyCaptures then commits the pending captures into the per-name maps and the identity-keyed
 * matches map. getGroupedValues drives one whole run: it extracts, commits, infers a list-or-TOP
 * structure for every name with no usable definition, re-extracts those values against it, commits
 * again and wraps everything in an ExtractedStructure. An instance holds mutable state for one
 * run, and getGroupedValues creates one per call.
 */
package callera.core.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import callera.core.api.tasks.Console;
import callera.core.io.ConsolePrintStream;
import callera.core.log.Ansi;
import callera.core.schema.eval.EvaluationContext;
import callera.core.schema.io.IoContext;
import callera.core.schema.io.ValueWriter;
import callera.core.schema.model.constraints.ClEntry;
import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.constraints.ConstraintPredicate;
import callera.core.schema.model.constraints.JoinedConstraint;
import callera.core.schema.model.constraints.MetConstraint;
import callera.core.schema.model.constraints.SplittableConstraint;
import callera.core.schema.model.functions.ListByIndex;
import callera.core.schema.model.functions.ListString;
import callera.core.schema.model.functions.RepeatingList;
import callera.core.schema.model.functions.StructString;
import callera.core.schema.model.functions.StructureOfArrays;
import callera.core.schema.model.values.DefinitionReference;
import callera.core.schema.model.values.ListValue;
import callera.core.schema.model.values.MapValue;
import callera.core.schema.model.values.StringValue;
import callera.core.util.cli.RGB;

@SuppressWarnings("preview")
public class SchemaCapture {
    /**
     * Reference name to the values bound to it where evalContext held no Constraint for the name;
     * filled only by applyCaptures, and getGroupedValues also copies unresolvable defined names
     * into it.
     */
    private final Map<String, List<Constraint<?>>> undefinedRefsMap = new HashMap<>();
    /**
     * Reference name to the values bound to it through a resolved reference or a
     * structure-of-arrays definition; returned to callers as defValMap, including names later
     * found unresolvable.
     */
    private final Map<String, List<Constraint<?>>> definedRefsMap = new HashMap<>();
    /**
     * Hint node to every value node it matched, keyed by object identity so two equal-looking hint
     * nodes at different places in the tree stay separate groups.
     */
    private final IdentityHashMap<Constraint<?>, List<Constraint<?>>> matches = new IdentityHashMap<>();

    /**
     * Sealed, so the switch in applyCaptures covers every kind without a default branch.
     */
    private sealed interface Capture permits UndefinedRefCapture, DefinedRefCapture, UnnamedValueCapture {}

    /**
     * A value bound to a reference name that evalContext could not resolve; type is the hint node
     * that holds the reference.
     */
    record UndefinedRefCapture(Constraint<?> type, String ref, Constraint<?> value) implements Capture {}
    /**
     * A value bound to a resolved reference, or one struct built from a structure-of-arrays value,
     * under the definition name.
     */
    record DefinedRefCapture(Constraint<?> type, String ref, Constraint<?> value) implements Capture {}
    /**
     * A value matched by a hint node that carries no name.
     */
    record UnnamedValueCapture(Constraint<?> type, Constraint<?> value) implements Capture {}

    private final EvaluationContext evalContext;

    /**
     * Pending captures in the order they were made; a failing subtree truncates this list back to
     * its start index, so nothing reaches the maps until applyCaptures runs.
     */
    private final List<Capture> captures;
    /**
     * Exceptions recorded for failed matches; the first cancelMatch overload and, with
     * GATHER_ERRORS, accumulateMatchRatios append here, and a join discards the ones raised by its
     * own alternatives.
     */
    private final List<ValueGroupExtractionException> errorCaptures;
    private final boolean strict;
    private final boolean gatherErrors;
    private final boolean shapeOnly;
    /**
     * Lowest match ratio a node may score and still count as matched.
     */
    private final float failureRatio;

    public enum ValueMatchingMode {
        STRICT, // All values must match hint
        SHAPE_ONLY, // For unsplittable types, don't check value, just shape
        GATHER_ERRORS // Continue processing past errors in non-critical areas to extract debugging information
    }

    /**
     * Modes combine freely; with none given, matching is lenient, primitive values are checked and
     * errors are not gathered. STRICT raises failureRatio to 1, so every child must match;
     * otherwise a container passes when its children average at least 0.33.
     */
    public SchemaCapture(EvaluationContext evalContext, ValueMatchingMode... mode) {
        this.evalContext = evalContext;
        this.captures = new ArrayList<>();
        this.errorCaptures = new ArrayList<>();
        this.strict = ArrayUtils.contains(mode, ValueMatchingMode.STRICT);
        this.gatherErrors = ArrayUtils.contains(mode, ValueMatchingMode.GATHER_ERRORS);
        this.shapeOnly = ArrayUtils.contains(mode, ValueMatchingMode.SHAPE_ONLY);
        this.failureRatio = strict ? 1.f : 0.33f;
    }

    /**
     * Commits pending captures: each capture adds its value to matches under its hint node, and
     * the named kinds also add it to the list for their name.
     */
    private void applyCaptures() {
        for (var capture : this.captures) {
            switch (capture) {
                case DefinedRefCapture cap -> {
                    this.definedRefsMap.computeIfAbsent(cap.ref, s -> new ArrayList<>())
                            .add(cap.value);
                    this.matches.computeIfAbsent(cap.type, constraint -> new ArrayList<>()).add(cap.value);
                }
                case UndefinedRefCapture cap -> {
                    this.undefinedRefsMap.computeIfAbsent(cap.ref, s -> new ArrayList<>())
                            .add(cap.value);
                    this.matches.computeIfAbsent(cap.type, constraint -> new ArrayList<>()).add(cap.value);
                }
                case UnnamedValueCapture cap -> {
                    this.matches.computeIfAbsent(cap.type, constraint -> new ArrayList<>()).add(cap.value);
                }
            }
        }
        // Clearing is required because getGroupedValues commits twice; without it the second call
        // would add the first pass's values again.
        this.captures.clear();
    }

    /**
     * Throws only when the whole value fails against typeHint; a failing join alternative or a
     * child outvoted by a passing average does not reach here. The returned definitions map holds
     * each name's definition from evalContext or, if it has none, the structure inferred from its
     * values.
     */
    public static ExtractedStructure getGroupedValues(String id, Constraint<?> typeHint, Constraint<?> value, EvaluationContext evalContext, IoContext ioContext, ValueMatchingMode mode) throws ValueGroupExtractionException {
        var capture = new SchemaCapture(evalContext, mode);
        // The instance lives for this call only; its maps and pending captures are read directly
        // below.
        var result = capture.extractValueGroups(typeHint, value);
        if (result.ex != null) {
            throw result.ex;
        }
        // The name maps are filled only here, so this must come before the scan of definedRefsMap.
        capture.applyCaptures();
        Map<String, Constraint<?>> definitions = new HashMap<>();

        for (var defEntry : capture.definedRefsMap.entrySet()) {
            // A name recorded as defined that evalContext cannot resolve gets its structure
            // inferred below, like an undefined name.
            if (evalContext.get(defEntry.getKey()) instanceof Constraint<?> defined) {
                definitions.put(defEntry.getKey(), defined);
            } else {
                capture.undefinedRefsMap.computeIfAbsent(defEntry.getKey(), s -> new ArrayList<>()).addAll(defEntry.getValue());
            }
        }

        // Every list here holds at least one value, since entries are created only when a value is
        // added, which getCommonUntypedStructure needs for getFirst. The loop only appends to
        // captures, so undefinedRefsMap is not changed while it is iterated.
        for (var newDefEntry : capture.undefinedRefsMap.entrySet()) {
            // drill into untyped values if possible
            Constraint<?> newConstraint = new Constraint<>(getCommonUntypedStructure(newDefEntry.getValue()));
            definitions.put(newDefEntry.getKey(), newConstraint);
            // The inferred constraint is a new object, so this second pass keys matches by it and
            // not by any node of typeHint.
            for (var valueMatchingDefinition : newDefEntry.getValue()) {
                // Now that the common structure is extracted, find the value groups within
                var partResult = capture.extractValueGroups(newConstraint, valueMatchingDefinition);
                if (partResult.ex != null) {
                    throw partResult.ex;
                }
            }
        }

        // Commits the captures from the second pass over the inferred structures.
        capture.applyCaptures();

        // defValMap receives definedRefsMap as it stands, so names that evalContext could not
        // resolve appear there as well as in definitions.
        ExtractedStructure toReturn = new ExtractedStructure(capture.definedRefsMap, capture.matches, definitions, evalContext, typeHint, value, ioContext);
        // Errors are collected in every mode, but they are reported only when GATHER_ERRORS was
        // requested.
        if (capture.gatherErrors && !capture.errorCaptures.isEmpty()) {
            var printContext = new SchemaPrinter.SchemaPrintContext(evalContext, ioContext, definitions, true, true);
            Console.get().out.println(
                    "<Errors in " + id + ">: " + SchemaPrinter.printString(typeHint, false, value, 0, 0, printContext)
            );
        }

        return toReturn;
    }

    /**
     * Prints the hint tree, each definition and the value tree, coloring every value with the
     * color picked for the hint that matched it so the grouping can be read on a terminal.
     */
    private static void printMatches(Constraint<?> typeHint, Constraint<?> value, IoContext ioContext, ExtractedStructure extracted) {
        Map<Constraint<?>, Constraint<?>> reverseMap = new IdentityHashMap<>();
        Map<Constraint<?>, RGB> colorMap = new IdentityHashMap<>();

        for (var typeToValues : extracted.matches.entrySet()) {
            Constraint<?> type = typeToValues.getKey();
            // A reference hint is replaced by its definition's node as key, so values matched
            // through different references to one name share one color.
            if (type.ctype() instanceof DefinitionReference dref) {
                if (extracted.definitions.get(dref.value) instanceof Constraint<?> defined) {
                    type = defined;
                }
            }
            for (var valueItem : typeToValues.getValue()) {
                // A value captured under several hints keeps whichever is visited last, and
                // IdentityHashMap iteration order is unspecified.
                reverseMap.put(valueItem, type);
            }
            // Each channel is a random integer from 0 to 255, since Math.random()*256 stays below
            // 256 before truncation; a definition reached again through another reference gets its
            // color replaced.
            colorMap.put(type, new RGB((int) (Math.random()*256), (int) (Math.random()*256), (int) (Math.random()*256)));
        }

        ValueWriter.Hooks typeColorizer = new ValueWriter.Hooks() {

            // Colors of the nodes currently being written, innermost on top; a null entry means
            // that node has no color.
            Stack<RGB> colorStack = new Stack<>();

            // Switches to this node's color, or resets when the hint has none.
            @Override
            public void prewrite(StringBuilder sb, Constraint<?> c) {
                RGB rgb = colorMap.get(c);
                colorStack.push(rgb);
                sb.append(rgb == null ? Ansi.RESET : rgb.ansiFg());
            }

            // Restores the enclosing node's color after a node is written; prewrite and postwrite
            // must arrive in nested pairs, since pop on an empty Stack throws EmptyStackException.
            @Override
            public void postwrite(StringBuilder sb, Constraint<?> c) {
                colorStack.pop();
                var rgb = colorStack.isEmpty() ? null : colorStack.peek();
                sb.append(rgb == null ? Ansi.RESET : rgb.ansiFg());
            }
        };

        ValueWriter.Hooks valueColorizer = new ValueWriter.Hooks() {
            Stack<RGB> colorStack = new Stack<>();

            @Override
            public void prewrite(StringBuilder sb, Constraint<?> c) {
                // The value is looked up by identity, so only the exact nodes that were captured
                // get a color.
                Constraint<?> type = reverseMap.get(c);
                RGB rgb = colorMap.get(type);
                colorStack.push(rgb);
                sb.append(rgb == null ? Ansi.RESET : rgb.ansiFg());
            }

            @Override
            public void postwrite(StringBuilder sb, Constraint<?> c) {
                colorStack.pop();
                var rgb = colorStack.isEmpty() ? null : colorStack.peek();
                sb.append(rgb == null ? Ansi.RESET : rgb.ansiFg());
            }
        };

        ConsolePrintStream out = Console.get().out;
        final ValueWriter writer = new ValueWriter(ioContext);
        writer.setMultiline(true);
        // The hint tree and definitions are written with the hint colors; the hooks are swapped
        // before the value tree is written.
        writer.setWriteHooks(typeColorizer);
        out.println(writer.writeToString(typeHint));
        for (var defEntry : extracted.definitions.entrySet()) {
            String def = defEntry.getKey();
            Constraint<?> hint = defEntry.getValue();
            out.println("   " + def + ": " + writer.writeToString(hint));
        }
        writer.setWriteHooks(valueColorizer);
        out.println(writer.writeToString(value));
    }

    private static void printErrors(Constraint<?> typeHint, Constraint<?> value, IoContext ioContext, ExtractedStructure extracted, List<ValueGroupExtractionException> errors) {
        Map<ConstraintPredicate, ConstraintPredicate> reverseMap = new IdentityHashMap<>();
        Map<ConstraintPredicate, RGB> colorMap = new IdentityHashMap<>();

        for (var error : errors) {
            if (error.getCause() != null) {
                continue;
            }
            colorMap.computeIfAbsent(error.hint, predicate -> new RGB((int) (Math.random()*256), (int) (Math.random()*256), (int) (Math.random()*256)));
            reverseMap.put(error.value, error.hint);
        }

        ValueWriter.Hooks typeColorizer = new ValueWriter.Hooks() {

            Stack<RGB> colorStack = new Stack<>();

            @Override
            public void prewrite(StringBuilder sb, Constraint<?> c) {
                RGB rgb = colorMap.get(c.ctype());
                colorStack.push(rgb);
                sb.append(rgb == null ? Ansi.RESET : rgb.ansiFg());
            }

            @Override
            public void postwrite(StringBuilder sb, Constraint<?> c) {
                colorStack.pop();
                var rgb = colorStack.isEmpty() ? null : colorStack.peek();
                sb.append(rgb == null ? Ansi.RESET : rgb.ansiFg());
            }
        };

        ValueWriter.Hooks valueColorizer = new ValueWriter.Hooks() {
            Stack<RGB> colorStack = new Stack<>();

            @Override
            public void prewrite(StringBuilder sb, Constraint<?> c) {
                ConstraintPredicate type = reverseMap.get(c.ctype());
                RGB rgb = colorMap.get(type);
                colorStack.push(rgb);
                sb.append(rgb == null ? Ansi.RESET : rgb.ansiFg());
            }

            @Override
            public void postwrite(StringBuilder sb, Constraint<?> c) {
                colorStack.pop();
                var rgb = colorStack.isEmpty() ? null : colorStack.peek();
                sb.append(rgb == null ? Ansi.RESET : rgb.ansiFg());
            }
        };

        ConsolePrintStream out = Console.get().out;
        final ValueWriter writer = new ValueWriter(ioContext);
        writer.setMultiline(true);
        writer.setWriteHooks(typeColorizer);
        out.println(writer.writeToString(typeHint));
        for (var defEntry : extracted.definitions.entrySet()) {
            String def = defEntry.getKey();
            Constraint<?> hint = defEntry.getValue();
            if (hint.ctype() instanceof JoinedConstraint jc && jc.constraints().length > 20) {
                out.println("   " + def + ": (" + jc.constraints().length + " values)");
                continue;
            }
            out.println("   " + def + ": " + writer.writeToString(hint));
        }
        writer.setWriteHooks(valueColorizer);
        out.println(writer.writeToString(value));
    }

    /**
     * Abandons the current node: drops every capture made since newCapturesStart, including a
     * DefinedRefCapture added for this node, records a new error and returns ratio 0. Inside a
     * resolved reference the message is prefixed, as in "(In name) Type doesn't match value".
     */
    private MatchResult cancelMatch(int newCapturesStart, String inDef, Constraint typeHint, Constraint value, String message) {
        captures.subList(newCapturesStart, captures.size()).clear();
        if (inDef != null) {
            message = "(In " + inDef + ") " + message;
        }
        // The exception keeps the ctypes of hint and value, not the Constraint wrappers.
        var ex = new ValueGroupExtractionException(message, typeHint.ctype(), value.ctype());
        errorCaptures.add(ex);
        return new MatchResult(0f, ex, null);
    }

    /**
     * Same rollback and prefix, but the error chains the first child result's exception as its
     * cause and is returned without being added to errorCaptures.
     */
    private MatchResult cancelMatch(int newCapturesStart, String inDef, Constraint typeHint, Constraint value, String message, MatchResult[] cause) {
        captures.subList(newCapturesStart, captures.size()).clear();
        if (inDef != null) {
            message = "(In " + inDef + ") " + message;
        }
        return new MatchResult(0f, new ValueGroupExtractionException(message, typeHint.ctype(), value.ctype(), cause[0].ex), cause);
    }

    /**
     * Averages the children's ratios; a null array, as left in strict mode without GATHER_ERRORS,
     * means every child already passed and counts as 1. A zero-length array gives 0/0, which is
     * NaN, and NaN compares false against failureRatio, so an empty container passes. Example in
     * lenient mode: children scoring 1, 0, 0 average 0.333, not below 0.33, and pass; 1, 0, 0, 0
     * average 0.25 and cancel.
     */
    private MatchResult determineMatch(int newCapturesStart, String inDef, Constraint typeHint, Constraint value, MatchResult[] partResults) {
        float matchRatio = partResults == null ? 1 : accumulateMatchRatios(partResults) / partResults.length;
        if (matchRatio < failureRatio) {
            return cancelMatch(newCapturesStart, inDef, typeHint, value, "Type doesn't match due to " + matchRatio + "% match", partResults);
        }
        // A passing node records itself after its children's captures.
        captures.add(new UnnamedValueCapture(typeHint, value));
        return new MatchResult(matchRatio, null, partResults);
    }

    /**
     * matchRatio is 0 for a cancelled node, 1 for a full match, an average in between for
     * containers, or NaN for an empty child array; ex is set only when the node was cancelled.
     */
    private record MatchResult(float matchRatio, ValueGroupExtractionException ex, MatchResult[] subResults) {}

    /**
     * Matches value against typeHint recursively, appending captures and returning a ratio. Every
     * container case returns from the switch; other hint kinds fall through to the primitive check
     * at the end.
     */
    private MatchResult extractValueGroups(Constraint<?> typeHint, Constraint<?> value) {
        final int newCapturesStart = captures.size(); // Keep track of where captures start
        String inDef = null;

        MatchResult[] partResults = null;

        // A reference is resolved first; its DefinedRefCapture is added after newCapturesStart, so
        // it is rolled back if the definition then fails to match.
        if (typeHint.ctype() instanceof DefinitionReference def) {
            // An unresolvable name binds the value without checking it and scores 1, leaving
            // getGroupedValues to infer its structure later.
            if (!(evalContext.get(def.value) instanceof Constraint<?> definedHint)) {
                captures.add(new UndefinedRefCapture(typeHint, def.value, value));
                return new MatchResult(1, null, null);
            }
            captures.add(new DefinedRefCapture(typeHint, def.value, value));
            inDef = def.value;
            typeHint = definedHint;
        }

        switch (typeHint.ctype()) {
            case ListValue listHint -> {
                if (value.ctype() instanceof ListValue listValue) {
                    // The value may not be shorter than the hint, and may be longer only when the
                    // hint is open, in which case the extra items are checked against the open
                    // entry. Example: a closed two-entry hint rejects a three-item list, while an
                    // open one checks item 2 against its open entry.
                    if (listValue.value.size() < listHint.value.size()) {
                        return cancelMatch(newCapturesStart, inDef, typeHint, value, "List type size (" + listHint.value.size() + ") doesn't match list value size (" + listValue.value.size() + ")");
                    }
                    if (listValue.value.size() > listHint.value.size() && !listHint.isOpen()) {
                        return cancelMatch(newCapturesStart, inDef, typeHint, value, "List type size (" + listHint.value.size() + ") doesn't match list value size (" + listValue.value.size() + ")");
                    }

                    // A result array is kept only when children must be averaged or errors
                    // gathered; in strict mode without GATHER_ERRORS it stays null and the first
                    // child below failureRatio cancels the whole list.
                    if (gatherErrors || !strict) {
                        partResults = new MatchResult[listValue.value.size()];
                    }

                    for (int i = 0; i < listHint.value.size(); i++) {
                        Constraint<?> listHintConstraint = listHint.value.get(i).constraint();
                        Constraint<?> listValueConstraint = listValue.value.get(i).constraint();
                        var partResult = extractValueGroups(listHintConstraint, listValueConstraint);
                        if (partResults != null) {
                            partResults[i] = partResult;
                        } else if (partResult.matchRatio < failureRatio) {
                            return cancelMatch(newCapturesStart, inDef, typeHint, value, "List type constraint doesn't match value at index " + i, new MatchResult[]{partResult});
                        }
                    }
                    if (listHint.isOpen()) {
                        Constraint<?> listHintOpenConstraint = listHint.getOpenEntry().constraint();
                        for (int i = listHint.value.size(); i < listValue.value.size(); i++) {
                            Constraint<?> listValueConstraint = listValue.value.get(i).constraint();
                            var partResult = extractValueGroups(listHintOpenConstraint, listValueConstraint);
                            if (partResults != null) {
                                partResults[i] = partResult;
                            } else if (partResult.matchRatio < failureRatio) {
                                return cancelMatch(newCapturesStart, inDef, typeHint, value, "List type open constraint doesn't match value at index " + i, new MatchResult[]{partResult});
                            }
                        }
                    }

                    return determineMatch(newCapturesStart, inDef, typeHint, value, partResults);
                } else {
                    return cancelMatch(newCapturesStart, inDef, typeHint, value, "Type doesn't match value: list type requires a list");
                }
            }
            case MapValue mapHint -> {
                if (value.ctype() instanceof MapValue mapValue) {
                    // Entries are paired by position, not looked up by key, and the same size
                    // rules as for lists apply.
                    if (mapValue.value.size() < mapHint.value.size()) {
                        return cancelMatch(newCapturesStart, inDef, typeHint, value, "Map type size (" + mapHint.value.size() + ") doesn't match map value size (" + mapValue.value.size() + ")");
                    }
                    if (mapValue.value.size() > mapHint.value.size() && !mapHint.isOpen()) {
                        return cancelMatch(newCapturesStart, inDef, typeHint, value, "Map type size (" + mapHint.value.size() + ") doesn't match map value size (" + mapValue.value.size() + ")");
                    }

                    if (gatherErrors || !strict) {
                        // Two slots per entry: the key's result goes to 2i and the value's to
                        // 2i+1, so entry 1 fills slots 2 and 3.
                        partResults = new MatchResult[mapValue.value.size()*2];
                    }

                    for (int i = 0; i < mapHint.value.size(); i++) {
                        Constraint<?> mapHintKeyConstraint = mapHint.value.get(i).key();
                        Constraint<?> mapValueKeyConstraint = mapValue.value.get(i).key();
                        Constraint<?> mapHintValueConstraint = mapHint.value.get(i).value();
                        Constraint<?> mapValueValueConstraint = mapValue.value.get(i).value();
                        var partResult1 = extractValueGroups(mapHintKeyConstraint, mapValueKeyConstraint);
                        var partResult2 = extractValueGroups(mapHintValueConstraint, mapValueValueConstraint);
                        if (partResults != null) {
                            partResults[i*2] = partResult1;
                            partResults[i*2+1] = partResult2;
                        } else if (partResult1.matchRatio < failureRatio || partResult2.matchRatio < failureRatio) {
                            return cancelMatch(newCapturesStart, inDef, typeHint, value, "Map type constraint doesn't match value at index " + i, new MatchResult[]{partResult1, partResult2});
                        }
                    }
                    if (mapHint.isOpen()) {
                        Constraint<?> mapHintOpenKeyConstraint = mapHint.getOpenEntry().key();
                        Constraint<?> mapHintOpenValueConstraint = mapHint.getOpenEntry().value();
                        for (int i = mapHint.value.size(); i < mapValue.value.size(); i++) {
                            Constraint<?> mapValueKeyConstraint = mapValue.value.get(i).key();
                            Constraint<?> mapValueValueConstraint = mapValue.value.get(i).value();
                            var partResult1 = extractValueGroups(mapHintOpenKeyConstraint, mapValueKeyConstraint);
                            var partResult2 = extractValueGroups(mapHintOpenValueConstraint, mapValueValueConstraint);
                            if (partResults != null) {
                                partResults[i*2] = partResult1;
                                partResults[i*2+1] = partResult2;
                            } else if (partResult1.matchRatio < failureRatio || partResult2.matchRatio < failureRatio) {
                                return cancelMatch(newCapturesStart, inDef, typeHint, value, "Map type open constraint doesn't match value at index " + i, new MatchResult[]{partResult1, partResult2});
                            }
                        }
                    }

                    return determineMatch(newCapturesStart, inDef, typeHint, value, partResults);
                } else {
                    return cancelMatch(newCapturesStart, inDef, typeHint, value, "Type doesn't match value: map type requires a map");
                }
            }
            case ListByIndex listByIndexHint -> {
                if (value.ctype() instanceof ListValue listValue) {
                    // The value must have exactly as many items as the hint's constructed list.
                    if (listValue.value.size() != listByIndexHint.constructedValue.size()) {
                        return cancelMatch(newCapturesStart, inDef, typeHint, value, "List-by-index type bounds (" + listByIndexHint.constructedValue.size() + ") don't match value list bounds (" + listValue.value.size() + ")" );
                    }

                    if (gatherErrors || !strict) {
                        partResults = new MatchResult[listValue.value.size()];
                    }

                    // Marks indices claimed by an indexed rule; any left unmarked are matched
                    // against the constructed list's entry at the same position.
                    boolean[] processed = new boolean[listValue.value.size()];
                    for (var ir : listByIndexHint.original) {
                        List<Integer> indices = ir.parsed();
                        // A splittable rule is matched once against all its indices together and
                        // that one result is copied into each of their slots, so with indices [0,
                        // 2] it fills slots 0 and 2 and weighs twice in the average.
                        if (ir.constraint().ctype() instanceof SplittableConstraint splittable) {
                            var partResult = extractSplittableValueGroups(ir.constraint(), value, inDef, splittable, listValue, indices);
                            if (partResults == null && partResult.matchRatio < failureRatio) {
                                return cancelMatch(newCapturesStart, inDef, typeHint, value, "List-by-index type constraint doesn't match value at indices " + indices, new MatchResult[]{partResult});
                            }
                            for (int index : indices) {
                                processed[index] = true;
                                if (partResults != null) {
                                    partResults[index] = partResult;
                                }
                            }
                            continue;
                        }

                        for (int index : indices) {
                            processed[index] = true;
                            var partResult = extractValueGroups(ir.constraint(), listValue.value.get(index).constraint());
                            if (partResults != null) {
                                partResults[index] = partResult;
                            } else if (partResult.matchRatio < failureRatio) {
                                return cancelMatch(newCapturesStart, inDef, typeHint, value, "List-by-index type constraint doesn't match value at index " + index, new MatchResult[]{partResult});
                            }
                        }
                    }
                    for (int i = 0; i < listValue.value.size(); i++) {
                        if (!processed[i]) {
                            var partResult = extractValueGroups(listByIndexHint.constructedValue.get(i).constraint(), listValue.value.get(i).constraint());
                            if (partResults != null) {
                                partResults[i] = partResult;
                            } else if (partResult.matchRatio < failureRatio) {
                                return cancelMatch(newCapturesStart, inDef, typeHint, value, "List-by-index type constraint doesn't match value at index " + i, new MatchResult[]{partResult});
                            }
                        }
                    }

                    return determineMatch(newCapturesStart, inDef, typeHint, value, partResults);
                } else {
                    return cancelMatch(newCapturesStart, inDef, typeHint, value, "Type doesn't match value: List-by-index type requires a list");
                }
            }
            case RepeatingList repeatingList -> {
                if (value.ctype() instanceof ListValue listValue) {
                    // The length must be a whole number of cycles; this needs a nonzero cycle
                    // size, since the modulo would otherwise throw ArithmeticException.
                    if (listValue.value.size() % repeatingList.cycleSize() != 0) {
                        return cancelMatch(newCapturesStart, inDef, typeHint, value, "Repeating-list type expects " + repeatingList.cycleSize() + "-value cycle, but the list value has " + listValue.value.size() + " items");
                    }
                    int cycleSize = repeatingList.cycleSize();
                    int numCycles = listValue.value.size() / cycleSize;

                    List<ListValue.ListEntry> repeatingConstraints = repeatingList.getRepeatingConstraints();

                    if (gatherErrors || !strict) {
                        partResults = new MatchResult[listValue.value.size()];
                    }

                    // Walks by cycle position, then by cycle, with valueIndex = j*cycleSize + i:
                    // with a cycle of 2 and six items, position 1 checks items 1, 3 and 5.
                    for (int i = 0; i < repeatingList.cycleSize(); i++) {
                        Constraint<?> c = repeatingConstraints.get(i).constraint();
                        for (int j = 0; j < numCycles; j++) {
                            int valueIndex = j*cycleSize + i;
                            Constraint<?> v = listValue.value.get(valueIndex).constraint();
                            MatchResult partResult = extractValueGroups(c, v);
                            if (partResults != null) {
                                partResults[valueIndex] = partResult;
                            } else if (partResult.matchRatio < failureRatio) {
                                return cancelMatch(newCapturesStart, inDef, typeHint, value, "Repeating-list type constraint doesn't match value at index " + valueIndex + "(" + i + " in repeating cycle)", new MatchResult[]{partResult});
                            }
                        }
                    }

                    return determineMatch(newCapturesStart, inDef, typeHint, value, partResults);
                } else {
                    return cancelMatch(newCapturesStart, inDef, typeHint, value, "Type doesn't match value: Repeating-list type requires a list");
                }
            }
            case StructString structString -> {
                if (value.ctype() instanceof StringValue sv) {
                    // The string is split into fields, and the field count must equal the number
                    // of field constraints.
                    String[] parts = structString.getSeparatorPattern().split(sv.value);
                    if (parts.length != structString.getInternalConstraints().size()) {
                        return cancelMatch(newCapturesStart, inDef, typeHint, value, "Struct-string type has " + structString.getInternalConstraints().size() + " fields, but string value has " + parts.length + " fields");
                    }

                    if (gatherErrors || !strict) {
                        partResults = new MatchResult[parts.length];
                    }

                    for (int i = 0; i < parts.length; i++) {
                        Constraint<?> typeAtI = structString.getInternalConstraints().get(i).constraint();
                        // Each trimmed field is wrapped in a new string node, so its captures
                        // refer to that node and not to anything in the original value tree.
                        Constraint<?> valueAtI = new Constraint<>(new StringValue(parts[i].trim()));
                        var partResult = extractValueGroups(typeAtI, valueAtI);
                        if (partResults != null) {
                            partResults[i] = partResult;
                        } else if (partResult.matchRatio < failureRatio) {
                            return cancelMatch(newCapturesStart, inDef, typeHint, value, "Struct-string type constraint doesn't match value at index " + i, new MatchResult[]{partResult});
                        }
                    }

                    return determineMatch(newCapturesStart, inDef, typeHint, value, partResults);
                } else {
                    return cancelMatch(newCapturesStart, inDef, typeHint, value, "Type doesn't match value: Struct-string type requires a string");
                }
            }
            case ListString listString -> {
                if (value.ctype() instanceof StringValue sv) {
                    String[] parts = listString.getSeparatorPattern().split(sv.value);
                    // checkNumFields decides which field counts this hint accepts.
                    if (!listString.checkNumFields(parts.length)) {
                        return cancelMatch(newCapturesStart, inDef, typeHint, value, "List-string type does not accept a list of " + parts.length + " values");
                    }
                    // The trimmed parts become a list value that is matched against the internal
                    // list hint, so list rules apply to the pieces of the string.
                    List<ListValue.ListEntry> virtualEntries = Stream.of(parts).map((s) -> new ListValue.ListEntry(new Constraint<>(new StringValue(s.trim())), null)).toList();
                    Constraint<?> virtualList = new Constraint<>(new ListValue(virtualEntries, false, null), null);
                    var partResult = extractValueGroups(listString.getInternalListConstraint(), virtualList);
                    if (partResult.matchRatio < failureRatio) {
                        return cancelMatch(newCapturesStart, inDef, typeHint, value, "List-String type doesn't match value", new MatchResult[]{partResult});
                    }
                    // Records the string under this hint after its virtual list passed, passing up
                    // that list's ratio.
                    captures.add(new UnnamedValueCapture(typeHint, value));
                    return new MatchResult(partResult.matchRatio, null, new MatchResult[]{partResult});
                } else {
                    return cancelMatch(newCapturesStart, inDef, typeHint, value, "Type doesn't match value: List-string type requires a string");
                }
            }
            case StructureOfArrays soa -> {
                // Needs a non-open list whose items are all non-open lists of one length; the
                // first item sets that length, which is the number of structs.
                if (value.ctype() instanceof ListValue lv && !lv.isOpen()) {
                    int numStructs = -1; // the number of structs to produce
                    List<List<ListValue.ListEntry>> cLists = new ArrayList<>();
                    for (ClEntry c : lv.value) {
                        if (c.constraint().ctype() instanceof ListValue clv && !clv.isOpen()) {
                            if (numStructs == -1) {
                                numStructs = clv.value.size();
                            } else if (numStructs != clv.value.size()) {
                                return cancelMatch(newCapturesStart, inDef, typeHint, value, "Structure-of-arrays type requires each member item in the value to be a same-sized list");
                            }
                            cLists.add(clv.value);
                        } else {
                            return cancelMatch(newCapturesStart, inDef, typeHint, value, "Structure-of-arrays type requires each member item in the value to be a same-sized list");
                        }
                    }

                    int numFields = lv.value.size();
                    List<Constraint<?>> newCaptures = new ArrayList<>();
                    // Transposes columns into rows: struct i gathers entry i of each column.
                    // Example: columns [a1, a2, a3] and [b1, b2, b3] give three structs [a1, b1],
                    // [a2, b2], [a3, b3]. An empty value list leaves numStructs at -1 and builds
                    // none.
                    for (int i = 0; i < numStructs; i++) {
                        List<ListValue.ListEntry> virtualList = new ArrayList<>();
                        for (int j = 0; j < numFields; j++) {
                            virtualList.add(cLists.get(j).get(i));
                        }
                        newCaptures.add(new Constraint<>(new ListValue(virtualList, false, null)));
                    }

                    if (gatherErrors || !strict) {
                        partResults = new MatchResult[newCaptures.size()];
                    }

                    for (Constraint<?> newCapture : newCaptures) {
                        // Each struct is bound to the definition name even when evalContext cannot
                        // resolve it; getGroupedValues then infers a structure for such names.
                        captures.add(new DefinedRefCapture(typeHint, soa.def().value, newCapture));
                    }

                    // Make sure all the places references are populated are accorded the same structure
                    if (evalContext.get(soa.def().value) instanceof Constraint<?> definedHint && definedHint.ctype() instanceof ListValue) {
                        for (int i = 0; i < newCaptures.size(); i++) {
                            var virtualConstraint = newCaptures.get(i);

                            // Each struct is matched against the list definition, so its entries
                            // are grouped like any other use of that name.
                            var partResult = extractValueGroups(definedHint, virtualConstraint);
                            if (partResults != null) {
                                partResults[i] = partResult;
                            } else if (partResult.matchRatio < failureRatio) {
                                return cancelMatch(newCapturesStart, inDef, typeHint, value, "Structure-of-Arrays type doesn't match", new MatchResult[]{partResult});
                            }
                        }
                    } else {
                        // Without a list definition the structs go unchecked, and the null array
                        // makes determineMatch score this node 1.
                        partResults = null;
                    }

                    return determineMatch(newCapturesStart, inDef, typeHint, value, partResults);
                } else {
                    return cancelMatch(newCapturesStart, inDef, typeHint, value, "Type doesn't match value: Structure-of-arrays type requires a closed list");
                }
            }
            // Handled before the general join case; the string selects a member constraint, and
            // the value is recorded under both the set and that member.
            case JoinedConstraint.StringSetConstraint stringSet -> {
                if (value.ctype() instanceof StringValue sv) {
                    if (stringSet.getConstraint(sv.value) instanceof Constraint<StringValue> matched) {
                        captures.add(new UnnamedValueCapture(typeHint, value));
                        captures.add(new UnnamedValueCapture(matched, value));
                        return new MatchResult(1f, null, null);
                    } else {
                        return cancelMatch(newCapturesStart, inDef, typeHint, value, "No matching constraints in join");
                    }
                } else {
                    return cancelMatch(newCapturesStart, inDef, typeHint, value, "Type doesn't match value: String-Set type requires a string");
                }
            }
            // Keeps only the best alternative's captures: each attempt's captures are copied aside
            // if it beats every earlier score, then removed, so each attempt starts from the same
            // captures list.
            case JoinedConstraint jc -> {
                Constraint<?> passedUndefined = null;
                partResults  = new MatchResult[jc.constraints().length];

                float bestMatchRatio = 0.f;
                int bestMatchIndex = -1;
                List<Capture> bestCaptures = new ArrayList<>();
                // verify that at least one joined element *without definition references* matches the given value
                final int newJoinCapturesStart = captures.size();
                final int newErrorsStart = errorCaptures.size();
                for (int i = 0; i < jc.constraints().length; i++) {
                    Constraint<?> c = jc.constraints()[i];
                    // Alternatives that reference names missing from evalContext are skipped here;
                    // the first such one is kept as a fallback.
                    if (c.ctype() instanceof DefinitionReference dref && !evalContext.containsKey(dref.value)) {
                        if (passedUndefined == null) {
                            passedUndefined = c;
                        }
                    } else {
                        MatchResult partResult = extractValueGroups(c, value);
                        List<Capture> capturedPart = captures.subList(newJoinCapturesStart, captures.size());
                        partResults[i] = partResult;

                        // A NaN ratio, from an alternative with an empty child array, counts as a
                        // full match.
                        float partRatio = Float.isNaN(partResult.matchRatio) ? 1f : partResult.matchRatio;
                        // Strictly greater, so on a tie the earlier alternative wins.
                        if (partRatio > bestMatchRatio) {
                            bestMatchRatio = partRatio;
                            bestMatchIndex = i;
                            bestCaptures.clear();
                            bestCaptures.addAll(capturedPart);
                        }

                        capturedPart.clear();

                        // A score of 1 cannot be beaten, so later alternatives are not tried.
                        if (bestMatchRatio == 1) {
                            break;
                        }
                    }
                }

                // Only when no tried alternative passed is the value bound to the first undefined
                // one.
                if (bestMatchRatio < failureRatio && passedUndefined != null) {
                    // A failure here escapes every enclosing match as an unchecked
                    // IllegalStateException wrapping the extraction exception.
                    MatchResult partResult = extractValueGroups(passedUndefined, value);
                    if (partResult.ex != null) {
                        throw new IllegalStateException(partResult.ex); // FIXME refactor how joins are dispatched rather than throwing
                    }
                    bestMatchRatio = partResult.matchRatio;
                }

                // Errors raised while trying alternatives are dropped; a failing join reports one
                // error of its own instead.
                errorCaptures.subList(newErrorsStart, errorCaptures.size()).clear();

                if (bestMatchRatio >= failureRatio) {
                    // The winning alternative's captures are appended before the join's own
                    // capture; no child results are returned.
                    captures.addAll(bestCaptures);
                    captures.add(new UnnamedValueCapture(typeHint, value));
                    return new MatchResult(bestMatchRatio, null, null);
                } else {
                    return cancelMatch(newCapturesStart, inDef, typeHint, value, "No matching constraints in join");
                }
            }
            case MetConstraint mc -> {
                // explores the meet branches and their subcaptures, then takes the averaged match ratio
                partResults = new MatchResult[mc.constraints().length];
                for (int i = 0; i < mc.constraints().length; i++) {
                    Constraint<?> c = mc.constraints()[i];
                    var partResult = extractValueGroups(c, value);
                    partResults[i] = partResult;
                    // In strict mode without GATHER_ERRORS the first failing branch cancels the
                    // meet; otherwise every branch runs and the average decides, which in strict
                    // mode must reach exactly 1.
                    if (strict && !gatherErrors && partResult.matchRatio < failureRatio) {
                        return cancelMatch(newCapturesStart, inDef, typeHint, value, "Not all constraints in meet match", new MatchResult[]{partResult});
                    }
                }

                return determineMatch(newCapturesStart, inDef, typeHint, value, partResults);
            }
            default -> {}
        }

        // Reached only by hint kinds not handled above, including a resolved definition of such a
        // kind. With SHAPE_ONLY the value check is skipped, so any value matches here.
        final boolean checkPrimitive;
        if (!shapeOnly) {
            checkPrimitive = typeHint.check(value, evalContext);
        } else {
            checkPrimitive = true;
        }

        if (!checkPrimitive)
            return cancelMatch(newCapturesStart, inDef, typeHint, value, "Type doesn't match value");

        captures.add(new UnnamedValueCapture(typeHint, value));

        return new MatchResult(1f, null, null);
    }

    /**
     * Sums the ratios for determineMatch to average; with GATHER_ERRORS it also records the
     * exception of each child below failureRatio.
     */
    private float accumulateMatchRatios(MatchResult[] results) {
        float matchRatioAccumulator = 0;
        for (MatchResult r : results) {
            if (gatherErrors && r.matchRatio < failureRatio) {
                errorCaptures.add(r.ex);
            }
            matchRatioAccumulator += r.matchRatio;
        }
        return matchRatioAccumulator;
    }

    private boolean errorsShouldCauseMismatch(MatchResult[] results) {
        if (results == null) return false;

        float matchRatioAccumulator = 0;
        for (MatchResult r : results) {
            if (gatherErrors && r.matchRatio < failureRatio) {
                errorCaptures.add(r.ex);
            }
            matchRatioAccumulator += r.matchRatio;
        }
        if (strict && matchRatioAccumulator < results.length) {
            return true;
        }
        return matchRatioAccumulator < 0.33f;
    }

    /**
     * Builds a non-open list of the entries at the given indices, in the order given; it is a new
     * node on every call, so captures and errors made with it refer to this view, not the original
     * list.
     */
    private static Constraint<ListValue> buildSplitListView(ListValue lv, List<Integer> indices) {
        List<ListValue.ListEntry> splitList = new ArrayList<>();
        for (int i : indices) {
            splitList.add(lv.value.get(i));
        }
        return new Constraint<>(new ListValue(splitList, false, null));
    }

    /**
     * Matches a splittable hint against only the selected items of a list, for list-by-index
     * rules. type must hold exactly splittable as its ctype, or IllegalArgumentException is
     * thrown.
     */
    private MatchResult extractSplittableValueGroups(Constraint<?> type, Constraint<?> value, String inDef, SplittableConstraint splittable, ListValue lv, List<Integer> indices) {
        if (type.ctype() != splittable) throw new IllegalArgumentException();
        final int newCapturesStart = captures.size();
        switch (splittable) {
            case StructureOfArrays soa -> {
                int numStructs = -1; // the number of structs to produce
                List<List<ListValue.ListEntry>> cLists = new ArrayList<>();
                // As with a whole structure-of-arrays value, each selected item must be a non-open
                // list of the first selected item's length.
                for (int i : indices) {
                    if (lv.value.get(i).constraint().ctype() instanceof ListValue clv && !clv.isOpen()) {
                        if (numStructs == -1) {
                            numStructs = clv.value.size();
                        } else if (numStructs != clv.value.size()) {
                            return cancelMatch(newCapturesStart, inDef, type, buildSplitListView(lv, indices), "Structure-of-arrays hint requires each member item in the value to be a same-sized list");
                        }
                        cLists.add(clv.value);
                    } else {
                        return cancelMatch(newCapturesStart, inDef, type, buildSplitListView(lv, indices), "Structure-of-arrays hint requires each member item in the value to be a same-sized list");
                    }
                }

                // Fields come from the selected items in the order of indices; for indices [1, 3]
                // whose items hold two entries each, struct 0 is [item1[0], item3[0]] and struct 1
                // is [item1[1], item3[1]].
                int numFields = indices.size();
                List<Constraint<?>> newCaptures = new ArrayList<>();
                for (int i = 0; i < numStructs; i++) {
                    var virtualList = new ArrayList<ListValue.ListEntry>();
                    for (int j = 0; j < numFields; j++) {
                        virtualList.add(cLists.get(j).get(i));
                    }
                    newCaptures.add(new Constraint<>(new ListValue(virtualList, false, null)));
                }

                for (Constraint<?> newCapture : newCaptures) {
                    captures.add(new DefinedRefCapture(type, soa.def().value, newCapture));
                }

                MatchResult[] partResults = null;

                if (gatherErrors || !strict) {
                    partResults = new MatchResult[newCaptures.size()];
                }

                // Make sure all the places references are populated are accorded the same structure
                if (evalContext.get(soa.def().value) instanceof Constraint<?> definedHint && definedHint.ctype() instanceof ListValue) {
                    for (int i = 0; i < newCaptures.size(); i++) {
                        var virtualConstraint = newCaptures.get(i);

                        var partResult = extractValueGroups(definedHint, virtualConstraint);
                        if (partResults != null) {
                            partResults[i] = partResult;
                        } else if (partResult.matchRatio < failureRatio) {
                            return cancelMatch(newCapturesStart, inDef, type, buildSplitListView(lv, indices), "", new MatchResult[]{partResult});
                        }
                    }
                } else {
                    partResults = null;
                }

                return determineMatch(newCapturesStart, inDef, type, buildSplitListView(lv, indices), partResults);
            }
            // Any other splittable kind cancels the match.
            case null, default -> {
                return cancelMatch(newCapturesStart, inDef, type, buildSplitListView(lv, indices), "Unhandled splittable-constraint type");
            }
        }
    }

    /**
     * Infers the shape shared by a name's values: if every value is a list with as many entries as
     * the first, a list of that many TOP entries, otherwise TOP. Example: [a, b] and [c, d] give a
     * two-entry list; [a, b] and [c] give TOP. The list must not be empty, since getFirst throws
     * NoSuchElementException.
     */
    public static ConstraintPredicate getCommonUntypedStructure(List<Constraint<?>> constraints) {
        if (constraints.getFirst().ctype() instanceof ListValue firstList) {
            var numFields = firstList.value.size();
            for (Constraint<?> c : constraints) {
                if (c.ctype() instanceof ListValue lv && lv.value.size() == numFields) {
                    continue;
                }
                return new Constraint.TOP();
            }
            return new ListValue(IntStream.range(0, numFields).mapToObj((i) -> new ListValue.ListEntry(new Constraint<>(new Constraint.TOP()), null)).toList(), false, null);
        } else {
            return new Constraint.TOP();
        }
    }

    /**
     * Result of one getGroupedValues run: values per name, hint-to-values matches keyed by
     * identity, each name's definition, and the hint, value and contexts they came from.
     */
    public record ExtractedStructure(Map<String, List<Constraint<?>>> defValMap,
                                     IdentityHashMap<Constraint<?>, List<Constraint<?>>> matches,
                                     Map<String, Constraint<?>> definitions, EvaluationContext evalContext,
                                     Constraint<?> extractedFromSchema, Constraint<?> extractedFromValue, IoContext ioContext) {
        /**
         * Prints the colored match view built by printMatches.
         */
        public void printDebugInfo() {
            printMatches(this.extractedFromSchema, this.extractedFromValue, ioContext, this);
        }
    }

    /**
     * Carries the ctypes of the hint and value that failed, so printError can show them alongside
     * the message.
     */
    public static final class ValueGroupExtractionException extends Exception {
        private final ConstraintPredicate hint;
        private final ConstraintPredicate value;

        public ValueGroupExtractionException(String message, ConstraintPredicate hint, ConstraintPredicate value, ValueGroupExtractionException cause) {
            super(message, cause);
            this.hint = hint;
            this.value = value;
        }

        public ValueGroupExtractionException(String message, ConstraintPredicate hint, ConstraintPredicate value) {
            super(message);
            this.hint = hint;
            this.value = value;
        }

        public ConstraintPredicate getHint() {
            return hint;
        }

        public ConstraintPredicate getValue() {
            return value;
        }

        /**
         * Prints the message in red, then follows chained causes, indenting two spaces further at
         * each level. The chain stops at a cause whose hint is a join of more than 20
         * alternatives, printing this level's own hint and value instead, which keeps large joins
         * out of the output.
         */
        public void printError(IoContext ctx, int depth) {
            ConsolePrintStream out = Console.get().out;
            String prefix = StringUtils.repeat(" ", depth);
            out.println(Ansi.RED + getMessage() + ":" + Ansi.RESET);
            if (getCause() instanceof ValueGroupExtractionException ex && !(ex.hint instanceof JoinedConstraint jc && jc.constraints().length > 20)) {
                out.print(Ansi.RED + prefix + "  Cause:  " + Ansi.RESET);
                ex.printError(ctx, depth + 2);
            } else {
                out.println(Ansi.RED + prefix + "  Type:  " + ValueWriter.valueToString(hint, ctx) + "\n" + prefix + "  Value: " + ValueWriter.valueToString(value, ctx) + Ansi.RESET);
            }
        }
    }
}
