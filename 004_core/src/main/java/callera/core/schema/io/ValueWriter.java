/*
 * Turns constraint and value trees into schema text, written to a file or returned as a string, by
 * appending to one shared StringBuilder. writeValue dispatches on the predicate's type and
 * recurses. Lists, maps, structs and multi-argument functions go through writeCl, which first
 * measures every entry with getPreAttrWidth so that the trailing @name("value") attributes line up
 * in columns. The writer tracks the current column with depth and lastNewline, and the instance
 * entry points reset that state, so one instance holds state for one write at a time. A static
 * section links typeSwitch call sites through SwitchBootstraps and caches each link in an atomic
 * slot.
 */
package callera.core.schema.io;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.runtime.SwitchBootstraps;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.NotImplementedException;

import callera.core.schema.eval.EvaluationContext;
import callera.core.schema.model.constraints.Attribute;
import callera.core.schema.model.constraints.ClEntry;
import callera.core.schema.model.constraints.Comparisons;
import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.constraints.ConstraintPredicate;
import callera.core.schema.model.constraints.DefaultConstraint;
import callera.core.schema.model.constraints.JoinedConstraint;
import callera.core.schema.model.constraints.MetConstraint;
import callera.core.schema.model.constraints.TypeConstraints;
import callera.core.schema.model.values.BoolValue;
import callera.core.schema.model.values.DefinitionReference;
import callera.core.schema.model.values.FloatValue;
import callera.core.schema.model.values.IntValue;
import callera.core.schema.model.values.ListValue;
import callera.core.schema.model.values.MapValue;
import callera.core.schema.model.values.NullValue;
import callera.core.schema.model.values.StringValue;
import callera.core.schema.model.values.StructValue;

public class ValueWriter {
    /**
     * Output buffer shared by every write method; nested writes append to it in order, so the
     * result is only read once the outermost call returns.
     */
    StringBuilder sb = new StringBuilder();
    /**
     * Current indentation in spaces. Container writers raise it by 2 around their entries and
     * restore it before the closing bracket is indented.
     */
    int depth = 0;
    /**
     * Supplies the function and token writers used for predicate types that have no built-in case.
     */
    IoContext ctx;
    /**
     * When false, containers and functions are written on one line; when true, each entry ends
     * with a newline and is indented by depth.
     */
    boolean multiline = false;
    /**
     * Optional; when null, writeValue(Constraint) skips both hook calls.
     */
    Hooks hooks;

    public ValueWriter(IoContext ctx) {
        this.ctx = ctx;
    }

    public void setMultiline(boolean multiline) {
        this.multiline = multiline;
    }

    public void setWriteHooks(Hooks hooks) {
        this.hooks = hooks;
    }

    /**
     * Callbacks that may append to the buffer right before and right after a Constraint is
     * written. They fire only where a Constraint wrapper is written, not for bare predicates.
     */
    public static interface Hooks {
        void prewrite(StringBuilder sb, Constraint<?> constraint);
        void postwrite(StringBuilder sb, Constraint<?> constraint);
    }

    enum StructFieldOrdering {
        ALPHABETICAL,
        AS_IS,
        AS_DEFINED
    }

    /**
     * Writes the struct's entries as keyed top-level lines with no enclosing braces, encoded as
     * UTF-8. The buffer, column and depth are reset first so leftovers from an earlier write
     * cannot leak in, and the buffer is cleared afterwards.
     */
    public void writeFile(Path path, StructValue sv) throws IOException {
        sb.setLength(0);
        lastNewline = 0;
        depth = 0;
        writeCl(sv.value, false, null, true);
        depth = 0;
        Files.writeString(path, sb.toString(), StandardCharsets.UTF_8);
        sb.setLength(0);
    }

    /**
     * Collects the attributes of every entry in a comma list into one table. There is one row per
     * entry, and columns are attribute names in first-seen order after any seeded names. The table
     * also records the widest escaped value per column.
     */
    private static final class AttributeSorter {
        public AttributeSorter(String[] attrNames) {
            this.attrNames = attrNames;
            attrLengths = new int[attrNames.length];
            Arrays.fill(attrLengths, -1);
            attrValues = new ArrayList<>();
        }

        /**
         * Column names. The array is replaced with a new one, never changed in place, so a seeded
         * array passed in is not altered.
         */
        String[] attrNames;
        /**
         * One row per added entry, in call order. A row is sized to the number of columns known
         * when it was added, so earlier rows may be shorter than attrNames.
         */
        List<String[]> attrValues;
        /**
         * Widest escaped value per column, or -1 while no entry has that attribute. writeCl drops
         * -1 columns entirely.
         */
        int[] attrLengths;

        /**
         * A null or empty list still adds an empty row, so row i keeps matching entry i.
         */
        void addAttributes(List<Attribute> attributes) {
            if (attributes == null || attributes.isEmpty()) {
                attrValues.add(ArrayUtils.EMPTY_STRING_ARRAY);
            } else {
                // First pass maps each attribute to its column, adding a column with width -1 for
                // a new name. The row array can then be sized to include any new columns.
                int[] attrPositions = new int[attributes.size()];
                for (int currAttr = 0; currAttr < attributes.size(); currAttr++) {
                    var attr = attributes.get(currAttr);
                    int pos = ArrayUtils.indexOf(attrNames, attr.name());
                    if (pos == -1) {
                        attrNames = ArrayUtils.add(attrNames, attr.name());
                        attrLengths = ArrayUtils.add(attrLengths, -1);
                        attrPositions[currAttr] = attrNames.length - 1;
                    } else {
                        attrPositions[currAttr] = pos;
                    }
                }

                // update attrValues
                String[] newAttrValues = new String[attrNames.length];
                for (int currAttr = 0; currAttr < attributes.size(); currAttr++) {
                    int pos = attrPositions[currAttr];
                    newAttrValues[pos] = attributes.get(currAttr).value();
                    // Keeps the column's maximum. An empty value has width 0, which still beats
                    // -1, so the column is marked as used.
                    if (getEscapedWidth(newAttrValues[pos]) > attrLengths[pos]) {
                        attrLengths[pos] = getEscapedWidth(newAttrValues[pos]);
                    }
                }
                // With a repeated name inside one entry, both attributes map to the same slot and
                // the later value overwrites the earlier one in the row.
                attrValues.add(newAttrValues);
            }
        }
    }

    /**
     * Writes the entries of a list, map, struct or function as a comma list, one aligned row per
     * entry. It runs in two passes. The first measures the widest key-and-value width and collects
     * the attributes. The second writes each entry, pads to that width, then writes the attribute
     * columns. When isOpen is set, openEntry is written last with a "..." prefix; openEntry may be
     * null.
     */
    private <T extends ClEntry> void writeCl(List<T> list, boolean isOpen, T openEntry, boolean hasKeys) {
        // Seeding with attributeOrdering puts those names first; with the default empty array,
        // columns follow first appearance.
        var attrSort = new AttributeSorter(attributeOrdering);
        int baseWidth = 0;
        for (T t : list) {
            int keyValueWidth = getClEntryBaseWidth(t, hasKeys, false,  depth);
            if (keyValueWidth > baseWidth)
                baseWidth = keyValueWidth;

            attrSort.addAttributes(t.attributes());
        }

        // The open entry is measured and gets a row even when it is null, so the row count is
        // list.size() + 1 and the last row identifies it.
        if (isOpen) {
            int keyValueWidth = openEntry == null ? 0 : getClEntryBaseWidth(openEntry, hasKeys, true,  depth);
            if (keyValueWidth > baseWidth)
                baseWidth = keyValueWidth;

            attrSort.addAttributes(openEntry == null ? null : openEntry.attributes());
        }
        // The list of attributes is now collected, and it's known how many of each attr exists.

        // Compute the widths of each attribute, accounting for alignment
        int[] attrWidths = new int[attrSort.attrLengths.length];
        for (int i = 0; i < attrSort.attrLengths.length; i++) {
            // @name("value")
            // the name, the escaped value, and 5 characters for @, (, ", " and )
            if (attrSort.attrLengths[i] != -1) {
                // For example, name "doc" with a widest escaped value of 4 gives 3 + 5 + 4 = 12,
                // the length of @doc("a\"b").
                attrWidths[i] = attrSort.attrNames[i].length() + 5 + attrSort.attrLengths[i];
            }
        }

        // Write out all the CL entries
        for (int i = 0; i < attrSort.attrValues.size(); i++) {
            // The open entry is always the extra last row, so earlier rows map straight to list
            // positions.
            boolean renderingOpenEntry = isOpen && i == attrSort.attrValues.size() - 1;
            T entry = renderingOpenEntry ? openEntry : list.get(i);
            String[] currAttrValues = attrSort.attrValues.get(i);

            // Indentation is written even in single-line mode, where depth stays 0 unless raised
            // by an enclosing multiline writer.
            sb.repeat(' ', depth);

            if (renderingOpenEntry) {
                sb.append("...");
            }

            if (hasKeys) {
                // A null entry or null key is written as "_". Keys can be plain strings or
                // constraints, and any other key type is rejected.
                switch (entry == null ? null : entry.key()) {
                    case null -> sb.append("_");
                    case String str -> sb.append(str);
                    case Constraint<?> constraint -> writeValue(constraint);
                    default -> throw new IllegalStateException();
                }

                writeKeyValueSeparator();
            }

            if (entry != null && entry.constraint() != null) {
                writeValue(entry.constraint());
            } else {
                sb.append("_");
            }

            // Remembers where the real text ends so the padding added below can be trimmed if no
            // attribute follows.
            int lastWrittenNonSpace = sb.length() - 1;

            // the cursor pos is baseWidth
            ensureDistanceFromLastNewline(baseWidth);

            // Skipping -1 columns means an attribute name in the seed order that no entry uses
            // takes no space.
            for (int attrIdx = 0; attrIdx < attrSort.attrNames.length; attrIdx++) {
                if (attrSort.attrLengths[attrIdx] != -1) {
                    sb.append(' ');
                    // Rows added before a column existed are shorter, so the length check treats
                    // them as lacking that attribute.
                    if (currAttrValues.length >= (attrIdx + 1)
                            && currAttrValues[attrIdx] != null) {
                        // have the attr
                        var attrValue = currAttrValues[attrIdx];

                        // Padding is computed from what was actually written, so each column
                        // starts at the same offset on every row.
                        int attrStartPos = sb.length();
                        // each field is aligned individually, so pad here
                        sb.append('@');
                        sb.append(attrSort.attrNames[attrIdx]);
                        sb.append('(').append('"');
                        appendEscaped(attrValue);
                        sb.append('"').append(')');

                        // don't want to have trailing whitespace
                        lastWrittenNonSpace = sb.length() - 1;

                        int attrLength = sb.length() - attrStartPos;

                        if (attrLength < attrWidths[attrIdx]) {
                            sb.repeat(' ', attrWidths[attrIdx] - attrLength);
                        }
                    } else {
                        // empty attr, so pad
                        sb.repeat(' ', attrWidths[attrIdx]);
                    }
                }
            }

            // no trailing spaces at the end
            if (lastWrittenNonSpace < sb.length() - 1) {
                // Cuts padding written after the last value or attribute, so rows with missing
                // trailing attributes do not end in spaces.
                sb.setLength(lastWrittenNonSpace + 1);
            }

            // Closed entries are always followed by a comma, including the last one. The open
            // entry never is. In single-line mode entries follow each other with no space.
            if (!renderingOpenEntry)
                sb.append(',');

            // The newline also updates lastNewline, which the next row's column padding relies on.
            if (multiline) {
                writeNewline();
            }
        }
    }

    /**
     * Width of the text written before attributes. When afterNewline is set, the text breaks onto
     * a new line and width counts only the last line, excluding indentation.
     */
    record TextWidth(int width, boolean afterNewline) {}
    /**
     * Column where attributes may start for this entry. It counts depth, 3 for "...", the key, 2
     * for ": ", and the value. For example, at depth 2, key "port" and IntValue raw "8080" give 2
     * + 4 + 2 + 4 = 12. If the value ends on a later line, only depth and its last-line width
     * count.
     */
    private int getClEntryBaseWidth(ClEntry entry, boolean hasKeys, boolean isOpenEntry, int depth) {
        TextWidth keyWidth = null;

        // TODO: Make this more in line with how I want to format attrs

        if (hasKeys) {
            // Unlike writeCl, there is no null case here, so a keyed entry must have a non-null
            // key when measured.
            switch (entry.key()) {
                case String str -> keyWidth = new TextWidth(str.length(), false);
                case Constraint<?> constraint -> keyWidth = getPreAttrWidth(constraint);
                default -> throw new IllegalStateException();
            }
        }

        // The entry's constraint must be non-null here, since getPreAttrWidth reads it directly.
        TextWidth valueWidth = getPreAttrWidth(entry.constraint());

        // keyWidth is only counted when the value stays on the key's line.
        if (valueWidth.afterNewline || keyWidth == null) {
            // we don't have to travel back
            return depth + (isOpenEntry ? 3 : 0) + valueWidth.width;
        } else {
            // we need to travel to the beginning of the value
            return depth + (isOpenEntry ? 3 : 0) + keyWidth.width + 2 + valueWidth.width;
        }
    }

    /**
     * Sums the widths of constraints written with a separator between them. For example, ints 1
     * and 2 with separator 3 give 1 + 3 + 1 = 5, the length of "1 & 2". When a part breaks the
     * line, the running sum restarts at that part's last-line width.
     */
    private TextWidth joinWidths(Constraint<?>[] constraints, int separatorWidth) {
        boolean afterNewline = false;
        int accumulatedWidth = 0;
        for (int i = 0; i < constraints.length; i++) {
            var tw = getPreAttrWidth(constraints[i]);
            if (tw.afterNewline) {
                afterNewline = true;
                accumulatedWidth = tw.width;
            } else {
                accumulatedWidth += tw.width;
            }

            // Separators go only between parts, never after the last one.
            if (i + 1 < constraints.length) {
                accumulatedWidth += separatorWidth;
            }
        }

        return new TextWidth(accumulatedWidth, afterNewline);
    }

    /**
     * Width of a fixed prefix followed by a constraint. If the constraint breaks the line, the
     * prefix is on an earlier line and is dropped.
     */
    private TextWidth prepend(int width, Constraint<?> next) {
        TextWidth nw = getPreAttrWidth(next);
        if (nw.afterNewline) {
            return nw;
        } else {
            return new TextWidth(width + nw.width, false);
        }
    }

    /**
     * Must mirror writeValue(ConstraintPredicate) case for case, because a mismatch misaligns
     * attribute columns. Each fixed number is the length of the token that method appends.
     */
    private TextWidth getPreAttrWidth(Constraint<?> constraint) {
        ConstraintPredicate predicate = constraint.ctype();
        return switch (predicate) {
            // Separator width 3 matches " & " and " | ". A joined constraint's met children are
            // measured the same way they are written, flattened into the sequence.
            case MetConstraint metConstraint -> joinWidths(metConstraint.constraints(), 3);
            case JoinedConstraint joinedConstraint -> joinWidths(joinedConstraint.constraints(), 3);

            // Only strings without a newline or quote stay inline with their two quotes; other
            // strings end with a lone closing quote on its own line.
            case StringValue stringValue -> getStringWidth(stringValue);
            case IntValue intValue -> new TextWidth(intValue.raw.length(), false);
            case FloatValue floatValue -> new TextWidth(floatValue.raw.length(), false);

            // Unless empty and written inline, these end with their closing bracket on a later
            // line, so only the bracket is counted, "}}" for maps.
            case ListValue list -> list.value.isEmpty() && !list.isOpen() ? new TextWidth(2, false) : new TextWidth(1, true);
            // "{}" (2) when empty, else the closing "}" on a later line.
            case StructValue struct -> struct.value.isEmpty() ? new TextWidth(2, false) : new TextWidth(1, true);
            // An empty closed map is "{{}}" (4); otherwise the closing "}}" (2) is on a later
            // line.
            case MapValue map -> map.value.isEmpty() && !map.isOpen() ? new TextWidth(4, false) : new TextWidth(2, true);
            case DefinitionReference defref -> new TextWidth(defref.value.length(), false);
            // The 1 is the "*" written before the default data.
            case DefaultConstraint defaultConstraint -> prepend(1, defaultConstraint.defaultData());
            // "_" for TOP and "_|_" for BOTTOM.
            case Constraint.TOP ignored -> new TextWidth(1, false);
            case Constraint.BOTTOM ignored -> new TextWidth(3, false);
            case NullValue ignored -> new TextWidth(4, false);
            case BoolValue boolValue -> new TextWidth(boolValue.value() ? 4 : 5, false);

            case TypeConstraints.BooleanType ignored -> new TextWidth(4, false);
            case TypeConstraints.FloatType ignored -> new TextWidth(5, false);
            case TypeConstraints.IntegerType ignored -> new TextWidth(3, false);
            case TypeConstraints.NumberType ignored -> new TextWidth(6, false);
            case TypeConstraints.StringType ignored -> new TextWidth(6, false);

            // The prefix widths are those of "== ", "!= ", ">= "/"<= " (3) and "> "/"< " (2).
            case Comparisons.EqualConstraint equalConstraint -> prepend(3, equalConstraint.other());
            case Comparisons.NotEqualConstraint notEqualConstraint -> prepend(3, notEqualConstraint.other());
            case Comparisons.GtConstraint gtConstraint -> prepend(gtConstraint.inclusive() ? 3 : 2, gtConstraint.min());
            case Comparisons.LtConstraint ltConstraint -> prepend(ltConstraint.inclusive() ? 3 : 2, ltConstraint.max());
            // For example, pattern a\d has escaped width 4 (the backslash is doubled), giving 4 +
            // 4 + 1 = 9, the length of ~= "a\\d".
            case Comparisons.StringPatternConstraint pattern -> {
                // 4 characters: ~= "
                // 1 character: "
                // plus the escaped width of the pattern
                yield new TextWidth(4 + getEscapedWidth(pattern.getPattern()) + 1, false);
            }
            // Other types are measured like writeValue's default case: first as a function writer,
            // then as a token writer, and otherwise rejected.
            default  -> {
                var functionWriter = ctx.functionWriters().get(constraint.ctype().getClass());
                if (functionWriter instanceof ValueFunctionParser vfp) {
                    // write produces the argument entries that writeValue will print, so both
                    // methods see the same arguments.
                    List<ClEntry> args = vfp.write(constraint.ctype());
                    // We can't nicely get the equivalent width of args when they change lines,
                    // because there is a multiline heuristic, and because the args can change lines themselves.
                    if (multiline && (args.size() > 1 || (!args.isEmpty() && args.getFirst().attributes() != null))) {
                        // This is the same condition writeValue uses to put the arguments on
                        // separate lines, where only the closing ")" sits on the last line.
                        yield new TextWidth(1, true);
                    } else if (!args.isEmpty()) {
                        Constraint<?>[] argList = new Constraint[args.size()];
                        for (int i = 0; i < args.size(); i++) {
                            argList[i] = args.get(i).constraint();
                        }
                        // Separator width 2 matches ", ". For example, name "max" with args 1 and
                        // 2 gives 1 + 2 + 1 = 4, plus 3 + 2 = 9, the length of "max(1, 2)". If the
                        // args break the line, only ")" is added.
                        var tw = joinWidths(argList, 2);
                        yield tw.afterNewline ? new TextWidth(tw.width + 1, true): new TextWidth(tw.width + vfp.name().length() + 2, false);
                    } else {
                        // No arguments: just the name and "()".
                        yield new TextWidth(vfp.name().length() + 2, false);
                    }
                }
                var tokenWriter = ctx.tokenWriters().get(constraint.ctype().getClass());
                if (tokenWriter instanceof ConstraintSupplier cw) {
                    // TODO: check if this is actually properly sized
                    yield new TextWidth(cw.name().length(), false);
                }

                throw new IllegalArgumentException();
            }
        };
    }

    /**
     * Predicate that wraps a list of argument entries. Its check always throws.
     */
    record FunctionToWrite(List<? extends ClEntry> args) implements ConstraintPredicate {
        @Override
        public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {
            throw new NotImplementedException();
        }
    }
    /**
     * Column names placed first in every attribute table. The empty default lets column order
     * follow first appearance.
     */
    String[] attributeOrdering = new String[0];

    /**
     * Buffer index just after the latest '\n', so sb.length() - lastNewline is the current column.
     * Only writeNewline and the entry points move it.
     */
    int lastNewline = 0;

    /**
     * Resets the buffer and column but not depth, multiline or hooks, so those settings carry over
     * between calls.
     */
    public String writeToString(Constraint<?> constraint) {
        sb.setLength(0);
        lastNewline = 0;
        writeValue(constraint);
        return sb.toString();
    }

    /**
     * A fresh writer, so output is single-line and no hooks run, even for nested constraints.
     */
    public static String valueToString(ConstraintPredicate constraint, IoContext ctx) {
        ValueWriter sdw = new ValueWriter(ctx);
        sdw.writeValue(constraint);
        return sdw.sb.toString();
    }

    /**
     * Like valueToString, but the hooks fire around every Constraint written, including the top
     * one.
     */
    public static String valueToString(Constraint<?> constraint, IoContext ctx, Hooks hooks) {
        ValueWriter sdw = new ValueWriter(ctx);
        sdw.setWriteHooks(hooks);
        sdw.writeValue(constraint);
        return sdw.sb.toString();
    }

    private void writeKeyValueSeparator() {
        sb.append(": ");
    }

    private void writeWhitespace(int numChars) {
        for (int i = 0; i < numChars; i++) {
            sb.append(' ');
        }
    }

    /**
     * Every line break must go through here so column padding stays correct.
     */
    private void writeNewline() {
        sb.append('\n');
        lastNewline = sb.length();
    }

    /**
     * Pads only forward. If the text already reaches past space, nothing is removed and the
     * columns on that row shift.
     */
    private void ensureDistanceFromLastNewline(int space) {
        if (sb.length() - lastNewline < space) {
            sb.repeat(' ', space - (sb.length() - lastNewline));
        }
    }

    /**
     * Hook output lands in the same buffer, so hooks should leave the column state alone if
     * alignment matters.
     */
    private void writeValue(Constraint<?> constraint) {
        if (hooks != null) {
            hooks.prewrite(sb, constraint);
        }
        writeValue(constraint.ctype());
        if (hooks != null) {
            hooks.postwrite(sb, constraint);
        }
    }

    /**
     * Null predicates fail immediately with a NullPointerException instead of reaching the type
     * switch.
     */
    private void writeValue(ConstraintPredicate predicate) {
        switch (Objects.requireNonNull(predicate)) {
            // Writes children separated by " | ". A child that is a met constraint is written
            // without its own wrapper, so the hooks fire for its parts but not for the met
            // constraint itself.
            case JoinedConstraint joinedConstraint -> {
                for (int i = 0; i < joinedConstraint.constraints().length; i++) {
                    Constraint<?> constraint = joinedConstraint.constraints()[i];
                    // If it's a met subconstraint, inline all its subconstraints directly.
                    if (constraint.ctype() instanceof MetConstraint metConstraint) {
                        // Met parts are joined with " & " inline, keeping one flat expression such
                        // as a & b | c.
                        for (int j = 0; j < metConstraint.constraints().length; j++) {
                            writeValue(metConstraint.constraints()[j]);
                            if (j + 1 < metConstraint.constraints().length) {
                                sb.append(" & ");
                            }
                        }
                    } else {
                        writeValue(constraint);
                    }
                    if (i + 1 < joinedConstraint.constraints().length) {
                        sb.append(" | ");
                    }
                }
            }
            // An empty constraints array writes nothing.
            case MetConstraint metConstraint -> {
                for (int i = 0; i < metConstraint.constraints().length; i++) {
                    Constraint<?> constraint = metConstraint.constraints()[i];
                    writeValue(constraint);
                    if (i + 1 < metConstraint.constraints().length) {
                        sb.append(" & ");
                    }
                }
            }

            case ListValue list -> writeList(list);
            case StringValue string -> writeString(string);
            case MapValue map -> writeMap(map);
            case StructValue struct -> writeStruct(struct);
            case IntValue intValue -> sb.append(intValue.raw);
            case FloatValue floatValue -> sb.append(floatValue.raw);
            case BoolValue boolValue -> sb.append(boolValue.value() ? "true" : "false");
            case DefinitionReference defref -> sb.append(defref.value);

            // "*" marks a default, followed by the default data.
            case DefaultConstraint defaultConstraint -> {
                sb.append('*');
                writeValue(defaultConstraint.defaultData());
            }

            // TOP is written as "_", the same text writeCl uses for a missing key or value.
            case Constraint.TOP ignored -> sb.append("_");
            case Constraint.BOTTOM ignored -> sb.append("_|_");
            case NullValue ignored -> sb.append("null");

            case TypeConstraints.BooleanType ignored -> sb.append("bool");
            case TypeConstraints.FloatType ignored -> sb.append("float");
            case TypeConstraints.IntegerType ignored -> sb.append("int");
            case TypeConstraints.NumberType ignored -> sb.append("number");
            case TypeConstraints.StringType ignored -> sb.append("string");
            
            case Comparisons.EqualConstraint equalConstraint -> {
                sb.append("== ");
                writeValue(equalConstraint.other());
            }
            case Comparisons.NotEqualConstraint notEqualConstraint -> {
                sb.append("!= ");
                writeValue(notEqualConstraint.other());
            }
            case Comparisons.GtConstraint gtConstraint -> {
                if (gtConstraint.inclusive()) {
                    sb.append(">= ");
                } else {
                    sb.append("> ");
                }
                writeValue(gtConstraint.min());
            }
            case Comparisons.LtConstraint ltConstraint -> {
                if (ltConstraint.inclusive()) {
                    sb.append("<= ");
                } else {
                    sb.append("< ");
                }
                writeValue(ltConstraint.max());
            }
            case Comparisons.StringPatternConstraint pattern -> {
                sb.append("~= ").append('"');
                appendEscaped(pattern.getPattern());
                sb.append('"');
            }

            // The function writer is tried before the token writer, so a class registered as both
            // is written as a function.
            default -> {
                var functionWriter = ctx.functionWriters().get(predicate.getClass());
                if (functionWriter instanceof ValueFunctionParser vfp) {
                    // The returned entries are written as the arguments; their attributes are
                    // written too.
                    List<ClEntry> args = vfp.write(predicate);
                    sb.append(vfp.name()).append('(');
                    // Several arguments, or one with attributes, go on separate lines through
                    // writeCl without keys. The closing ")" is then indented at the restored
                    // depth.
                    if (multiline && (args.size() > 1 || (!args.isEmpty() && args.getFirst().attributes() != null))) {
                        writeNewline();
                        depth += 2;
                        writeCl(args, false, null, false);
                        depth -= 2;
                        writeWhitespace(depth);
                    } else if (!args.isEmpty()) {
                        // Each argument is followed by ", ", and the last one is removed below.
                        // This is safe because this branch only runs with at least one argument.
                        for (var c : args) {
                            writeValueWithAttribute(c.constraint(), c.attributes());
                            sb.append(", ");
                        }
                        sb.setLength(sb.length() - 2);
                    }
                    sb.append(')');
                    return;
                }
                // Token writers print only their name, with no arguments.
                var tokenWriter = ctx.tokenWriters().get(predicate.getClass());
                if (tokenWriter instanceof ConstraintSupplier cw) {
                    sb.append(cw.name());
                    return;
                }

                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Backslash-escapes every backslash and double quote, copying the runs between them in bulk.
     * For example, a"b becomes a\"b.
     */
    private void appendEscaped(String pattern) {
        int lastWritten = -1;
        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            if (ch == '\\' || ch == '"') {
                sb.append(pattern, lastWritten + 1, i);
                sb.append('\\');
                sb.append(pattern.charAt(i));
                lastWritten = i;
            }
        }

        // Without any escapes, the whole string is appended in one call.
        if (lastWritten == -1) {
            sb.append(pattern);
        } else {
            sb.append(pattern, lastWritten + 1, pattern.length());
        }
    }

    /**
     * Width that appendEscaped will produce: one extra character per backslash or quote. Alignment
     * depends on the two methods staying in step.
     */
    private static int getEscapedWidth(String pattern) {
        int baseWidth = pattern.length();
        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            if (ch == '\\' || ch == '"') {
                baseWidth++;
            }
        }
        return baseWidth;
    }

    /**
     * A null attribute list writes no trailing space; an empty list writes just the space.
     */
    private void writeValueWithAttribute(Constraint<?> constraint, List<Attribute> attributes) {
        writeValue(constraint);
        if (attributes != null) {
            sb.append(' ');
            writeAttributes(attributes);
        }
    }

    /**
     * Same as the Constraint overload, but skips the hooks because there is no Constraint wrapper.
     */
    private void writeValueWithAttribute(ConstraintPredicate constraint, List<Attribute> attributes) {
        writeValue(constraint);
        if (attributes != null) {
            sb.append(' ');
            writeAttributes(attributes);
        }
    }

    private void writeAttributes(List<Attribute> attributes) {
        for (var attribute : attributes) {
            sb.append('@').append(attribute.name()).append('(');
            sb.append('"');
            appendEscaped(attribute.value());
            sb.append('"');
            sb.append(')');
        }
    }

    /**
     * In multiline mode, each entry line ends with a newline written by writeCl, so the closing
     * bracket always starts a fresh line.
     */
    private void writeList(ListValue list) {
        sb.append('[');
        // An open but empty list still goes through writeCl and prints the "..." entry.
        if (list.value.isEmpty() && !list.isOpen()) {
            sb.append(']');
            return;
        }
        // Depth is raised after the newline, so the bracket's own line keeps the outer indent
        // while entries get two more spaces.
        if (multiline) {
            writeNewline();
        }

        if (multiline)
            depth += 2;

        writeCl(list.value, list.isOpen(), list.getOpenEntry(), false);
        if (multiline) {
            depth -= 2;
            writeWhitespace(depth);
        }
        sb.append(']');
    }

    /**
     * Strings with a newline or a quote use the block form. For example, a<newline>b at depth 0
     * becomes a quote, a newline, "  a", a newline, "  b", a newline, then the closing quote. This
     * form does not escape quotes.
     */
    private void writeString(StringValue string) {
        sb.append('"');
        // The plain form writes the text unescaped; this check keeps quotes out of it.
        if (string.value.indexOf('\n') == -1 && string.value.indexOf('"') == -1) {
            sb.append(string.value);
        } else {
            writeNewline();
            depth += 2;
            // Pattern.quote makes the split literal. String.split drops trailing empty parts, so a
            // value ending in a newline writes no extra blank line.
            for (String s : string.value.split(Pattern.quote("\n"))) {
                writeWhitespace(depth);
                sb.append(s);
                writeNewline();
            }
            depth -= 2;
            writeWhitespace(depth);
        }
        sb.append('"');
    }

    /**
     * Must match writeString's choice of form, since getPreAttrWidth relies on it.
     */
    private static TextWidth getStringWidth(StringValue string) {
        if (string.value.indexOf('\n') == -1 && string.value.indexOf('"') == -1) {
            return new TextWidth(string.value.length() + 2, false);
        } else {
            return new TextWidth(1, true);
        }
    }

    /**
     * Same layout as writeList, but with "{{" and "}}" and keyed entries.
     */
    private void writeMap(MapValue map) {
        sb.append("{{");
        if (map.value.isEmpty() && !map.isOpen()) {
            sb.append("}}");
            return;
        }

        if (multiline) {
            writeNewline();
        }

        if (multiline)
            depth += 2;
        writeCl(map.value, map.isOpen(), map.getOpenEntry(), true);
        if (multiline) {
            depth -= 2;
            writeWhitespace(depth);
        }
        sb.append("}}");
    }

    /**
     * Structs have no open form. Entries are keyed and written through writeCl, and an empty
     * struct is "{}".
     */
    private void writeStruct(StructValue struct) {
        sb.append('{');
        if (struct.value.isEmpty()) {
            sb.append('}');
            return;
        }
        if (multiline) {
            writeNewline();
        }

        if (multiline)
            depth += 2;
        writeCl(struct.value, false, null, true);
        if (multiline) {
            depth -= 2;
            writeWhitespace(depth);
        }
        sb.append('}');
    }

    /**
     * Returns the position of the first listed class the predicate is an instance of, searching
     * from offset. The call site is linked on first use and cached in slot 0. A link failure is
     * cached too and rethrown on every later call.
     */
    private static int widthSwitch(ConstraintPredicate predicate, int offset) {
        LinkageCell linked;

        var cell = LinkageCell.cells.get(0);
        if (cell != null) {
            linked = cell;
        } else try {
            // The order of the label classes defines the returned positions, so callers depend on
            // it. Concurrent first calls may each link a site, but keep stores only the first.
            linked = LinkageCell.keep(0, LinkageCell.site(typeSwitchHandle(), MethodHandles.lookup(), "typeSwitch", switchMethodType(), JoinedConstraint.class, MetConstraint.class, StringValue.class, IntValue.class, FloatValue.class, ListValue.class, StructValue.class, MapValue.class,
            DefinitionReference.class, DefaultConstraint.class, Constraint.TOP.class, NullValue.class, BoolValue.class, TypeConstraints.BooleanType.class, TypeConstraints.NumberType.class, TypeConstraints.FloatType.class, TypeConstraints.IntegerType.class, TypeConstraints.StringType.class, Comparisons.EqualConstraint.class, Comparisons.NotEqualConstraint.class, Comparisons.GtConstraint.class, Comparisons.LtConstraint.class, Comparisons.StringPatternConstraint.class), null);
        } catch (LinkageError error) {
            linked = LinkageCell.keep(0, null, error);
        }

        try {
            // invokeExact needs the exact (ConstraintPredicate, int)int type that switchMethodType
            // declares, which site has already checked.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(predicate, offset);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Looks up SwitchBootstraps.typeSwitch once and caches the handle or the failure in slot 1. A
     * failed lookup is turned into a LinkageError so slot 1 holds one kind of failure.
     */
    private static MethodHandle typeSwitchHandle() {
        LinkageCell linked;

        var cell = LinkageCell.cells.get(1);
        if (cell != null) {
            linked = cell;
        } else try {
            linked = LinkageCell.keep(1, MethodHandles.lookup().findStatic(SwitchBootstraps.class, "typeSwitch", bootstrapMethodType()), null);
        } catch (ReflectiveOperationException error) {
            linked = LinkageCell.keep(1, null, LinkageCell.failure(error));
        } catch (LinkageError error) {
            linked = LinkageCell.keep(1, null, error);
        }

        return (MethodHandle) linked.get();
    }

    /**
     * The standard bootstrap signature: lookup, name, call-site type and static arguments,
     * returning a CallSite.
     */
    private static MethodType bootstrapMethodType() {
        Class<?>[] args = {MethodHandles.Lookup.class, String.class, MethodType.class, Object[].class};
        
        return MethodType.methodType(CallSite.class, args);
    }

    /**
     * Call-site type used by widthSwitch and writeSwitch: a predicate and a restart index in, a
     * label position out.
     */
    private static MethodType switchMethodType() {
        Class<?>[] args = {ConstraintPredicate.class, int.class};
        
        return MethodType.methodType(int.class, args);
    }

    /**
     * Same scheme as widthSwitch with its own slot 2 and a label list that also includes
     * Constraint.BOTTOM, so positions after it differ between the two methods.
     */
    private static int writeSwitch(ConstraintPredicate predicate, int offset) {
        LinkageCell linked;

        var cell = LinkageCell.cells.get(2);
        if (cell != null) {
            linked = cell;
        } else try {
            linked = LinkageCell.keep(2, LinkageCell.site(typeSwitchHandle(), MethodHandles.lookup(), "typeSwitch", switchMethodType(), JoinedConstraint.class, MetConstraint.class, StringValue.class, IntValue.class, FloatValue.class, ListValue.class, StructValue.class, MapValue.class,
            DefinitionReference.class, DefaultConstraint.class, Constraint.TOP.class, Constraint.BOTTOM.class, NullValue.class, BoolValue.class, TypeConstraints.BooleanType.class, TypeConstraints.NumberType.class, TypeConstraints.FloatType.class, TypeConstraints.IntegerType.class, TypeConstraints.StringType.class, Comparisons.EqualConstraint.class, Comparisons.NotEqualConstraint.class, Comparisons.GtConstraint.class, Comparisons.LtConstraint.class, Comparisons.StringPatternConstraint.class), null);
        } catch (LinkageError error) {
            linked = LinkageCell.keep(2, null, error);
        }

        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(predicate, offset);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    /**
     * Holds one linked result, or the LinkageError from linking it. Once a slot is set it never
     * changes, so every caller sees the same outcome.
     */
    private static final class LinkageCell {
        /**
         * Slot 0 holds the widthSwitch site, slot 1 the typeSwitch handle and slot 2 the
         * writeSwitch site.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCell keep(int cell, Object value, LinkageError error) {
            // compareAndSet only fills an empty slot, and the stored cell is returned, so a caller
            // that lost a race uses the winner's result.
            cells.compareAndSet(cell, null, new LinkageCell(value, error));
            return cells.get(cell);
        }

        /**
         * Cached failures are rethrown as the same error object on every call.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args[2] must be the MethodType for the call site. The result is rejected unless it is a
         * CallSite whose target has exactly that type. Errors pass through unchanged; other
         * throwables are wrapped in a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                var made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Runs a bootstrap whose first parameter is a Lookup and returns its result, passed
         * through an identity handle for the class in args[2], which casts or unboxes it to that
         * type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. An existing LinkageError cause is
         * returned as is. Otherwise the specific type is chosen by the checks below, with
         * IncompatibleClassChangeError as the fallback.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // Keeps the underlying cause when there is one, so the original stack trace stays
            // reachable.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Rethrows any Throwable, checked or not, without wrapping it, because the cast to T is
         * unchecked. The RuntimeException return type lets callers write "throw pass(...)" so the
         * method ends there.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
