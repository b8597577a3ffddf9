/*
 * Renders schema values as colored terminal text, optionally annotated with their type constraints
 * and with values that fail their type highlighted. printString is the entry point: scalars print
 * inline, while lists and maps print inline, as indexed lines, or as an aligned grid. For the
 * grid, determineGridLayout and determineColumnLayout turn the type into a tree of
 * GridColumnLayout nodes that own CliGrid columns. printValuesToGrid then writes header rows of
 * type text level by level and asks that tree to append one row per entry. Brace colors cycle with
 * nesting depth, and SchemaPrintContext carries the definitions, evaluation context and error
 * options shared by every step.
 */
package callera.core.schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;

import callera.core.log.Ansi;
import callera.core.schema.eval.EvaluationContext;
import callera.core.schema.io.IoContext;
import callera.core.schema.io.ValueWriter;
import callera.core.schema.model.constraints.ClEntry;
import callera.core.schema.model.constraints.Comparisons;
import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.constraints.ConstraintPredicate;
import callera.core.schema.model.constraints.JoinedConstraint;
import callera.core.schema.model.constraints.MetConstraint;
import callera.core.schema.model.functions.AsString;
import callera.core.schema.model.values.BoolValue;
import callera.core.schema.model.values.DefinitionReference;
import callera.core.schema.model.values.FloatValue;
import callera.core.schema.model.values.IntValue;
import callera.core.schema.model.values.ListValue;
import callera.core.schema.model.values.MapValue;
import callera.core.schema.model.values.StringValue;
import callera.core.schema.model.values.StructValue;
import callera.core.util.cli.CliGrid;
import callera.core.util.cli.CliGrid.Cell;
import callera.core.util.cli.CliGrid.Column;
import callera.core.util.cli.CliGrid.Grid;
import callera.core.util.cli.CliGrid.MultiColumnCell;
import callera.core.util.cli.RGB;

public class SchemaPrinter {

    /**
     * Produces the compact type text used in labels and grid headers. A MetConstraint made of
     * exactly a lower bound followed by an upper bound prints as a range: when both ends are
     * inclusive it reads "1...5", and otherwise brackets mark each end, so an exclusive min with
     * an inclusive max reads "(1...5]". Other MetConstraints join their parts with " & ",
     * JoinedConstraint alternatives join with " | ", and anything unmatched falls back to
     * ValueWriter.
     */
    public static String printType(ConstraintPredicate type, IoContext ioCtx) {
        return switch (type) {
            case IntValue iv -> iv.raw;
            case FloatValue fv -> fv.raw;
            // String literals appear unquoted here, unlike printSingleValue, which quotes them.
            case StringValue sv -> sv.value;
            case MetConstraint mc -> {
                var c = mc.constraints();
                // Order matters: a pair given as upper bound then lower bound is not treated as a
                // range and prints with " & ".
                if (c.length == 2 && c[0].ctype() instanceof Comparisons.GtConstraint gt && c[1].ctype() instanceof Comparisons.LtConstraint lt)
                    yield gt.inclusive() && lt.inclusive()
                            ? (printType(gt.min().ctype(), ioCtx) + "..." + printType(lt.max().ctype(), ioCtx))
                            : (
                            (gt.inclusive() ? "[" : "(")
                                    + printType(gt.min().ctype(), ioCtx)
                                    + "..." + printType(lt.max().ctype(), ioCtx)
                                    + (lt.inclusive() ? "]" : ")")
                    );
                else {
                    yield Arrays.stream(c).map(cc -> printType(cc.ctype(), ioCtx)).collect(Collectors.joining(" & "));
                }
            }
            case JoinedConstraint jc -> {
                yield Arrays.stream(jc.constraints()).map(cc -> printType(cc.ctype(), ioCtx)).collect(Collectors.joining(" | "));
            }
            // AsString prints its parsed constraint's type text inside "s(" and ")".
            case AsString ass -> "s(" + printType(ass.getParsedConstraint().ctype(), ioCtx) + ")";
            default -> ValueWriter.valueToString(type, ioCtx);
        };
    }

    /**
     * Color for type annotations and header labels; ERROR_COLOR marks values whose check against
     * their type fails.
     */
    private static final RGB TYPE_COLOR = new RGB(182, 142, 51);
    private static final RGB ERROR_COLOR = new RGB(175, 71, 38);

    /**
     * State passed to every print call: evalCtx is used for all constraint checks, definitions
     * resolves DefinitionReference names, highlightErrors colors failing values, and focusErrors
     * keeps only failing entries as grid rows.
     */
    public record SchemaPrintContext(
            EvaluationContext evalCtx,
            IoContext ioCtx,
            Map<String, Constraint<?>> definitions,
            boolean highlightErrors,
            boolean focusErrors
    ) {
        /**
         * Decides whether a list or map entry gets a grid row. With focusErrors off, every entry
         * prints. Otherwise a list entry prints only when its value fails the entry type, and a
         * map entry prints when either its key or its value fails. Any other pairing, such as a
         * list type with a map value, throws IllegalArgumentException.
         */
        boolean shouldPrint(ClEntry entryType, ClEntry entryValue) {
            if (!focusErrors)
                return true;
            if (entryType instanceof ListValue.ListEntry let && entryValue instanceof ListValue.ListEntry lev) {
                return !let.constraint().check(lev.constraint(), evalCtx);
            }
            if (entryType instanceof MapValue.MapEntry met && entryValue instanceof MapValue.MapEntry mev) {
                return !met.key().check(mev.key(), evalCtx) || !met.constraint().check(mev.constraint(), evalCtx);
            }
            throw new IllegalArgumentException();
        }
    }

    /**
     * Renders one value against an optional type. When type is null, nothing is annotated or
     * checked, and printType controls whether the type text precedes the value. depth selects the
     * brace color and indentation, and startingColumn is recomputed as (depth + 1) * 2 whenever a
     * list or map breaks onto new lines.
     */
    public static String printString(Constraint<?> type, boolean printType, Constraint<?> value, int startingColumn, int depth, SchemaPrintContext ctx) {
        // Only one level of DefinitionReference is resolved here; a name absent from definitions
        // makes Map.get return null, so the value then prints without annotation or checks.
        type = type != null && type.ctype() instanceof DefinitionReference def ? ctx.definitions.get(def.value) : type;
        var info = printType && type != null ? printType(type.ctype(), ctx.ioCtx) : "";
        var formattedInfo = info.isEmpty() ? "" : (TYPE_COLOR.ansiFg() + info + Ansi.RESET);
        // Lists choose among three forms: a grid when the type allows one, indexed lines when any
        // element is itself a list, and a single inline line otherwise.
        if (value.ctype() instanceof ListValue) {
            Constraint<ListValue> lv = Constraint.asOrNull(value, ListValue.class);
            // lh may be null, and each use below checks for that before reading type entries.
            Constraint<ListValue> lh = Constraint.asOrNull(type, ListValue.class);
            var values = lv.ctype().value;
            var braceColor = braceColors.get(depth % braceColors.size());
            String listPrefix = braceColor.ansiFg() + "[" + Ansi.RESET;
            String listSuffix = braceColor.ansiFg() + "]" + Ansi.RESET;
            var sb = new StringBuilder();
            sb.append(formattedInfo).append(listPrefix);
            // Grid form: the opening brace ends its own line, rows start two columns further right
            // for each depth level, and tab length is capped at 25 through limitTabLength.
            if (lh != null && determineGridLayout(lh, ctx.definitions, depth + 1) instanceof GridColumnLayout gridLayout) {
                sb.append("\n");
                startingColumn = (depth + 1) * 2;
                var grid = new Grid();
                printValuesToGrid(grid, gridLayout, lh, lv, ctx);
                grid.limitTabLength(25);
                sb.repeat(' ', startingColumn);
                CliGrid.printGrid(sb, grid.columns, startingColumn);
            } else if (lv.ctype().value.stream().anyMatch(entry -> entry.constraint().ctype() instanceof ListValue)) {
                sb.append("\n");
                startingColumn = (depth + 1) * 2;
                sb.repeat(' ', startingColumn);
                // Digits needed for the largest index, capped at 5: a list of 150 elements needs
                // 3, so index 7 is left-padded to "  7".
                var indexWidth = values.size() < 10 ? 1 : (values.size() < 100 ? 2 : (values.size() < 1000 ? 3 : (values.size() < 10000 ? 4 : 5)));
                // Column where a nested value begins, past the index digits and the ": "
                // separator; with startingColumn 4 and indexWidth 3 this is 9.
                var nextStartingColumn = startingColumn + 2 + indexWidth;
                var newlineStartingColumn = startingColumn;
                var index = 0;
                // Element types are shown unless there is no type, or the type is an open list
                // with no fixed entries whose element type is not a JoinedConstraint.
                var printValueTypes = true;
                if (lh == null) {
                    printValueTypes = false;
                } else if (lh.ctype().value.isEmpty() && lh.ctype().isOpen() && !(lh.ctype().getOpenEntry().constraint().ctype() instanceof JoinedConstraint)) {
                    printValueTypes = false;
                }
                for (var subValue : values) {
                    // Each element after the first goes on a new line, indented to the list's
                    // starting column.
                    if (index != 0) {
                        sb.append(",\n").append(StringUtils.repeat(' ', newlineStartingColumn));
                    }
                    sb.append(StringUtils.leftPad(String.valueOf(index), indexWidth));
                    sb.append(": ");
                    // Each element is printed one level deeper, against the type's entry for the
                    // same position.
                    sb.append(printString(lh == null ? null : lh.ctype().get(index).constraint(), printValueTypes, subValue.constraint(), nextStartingColumn, depth + 1, ctx));
                    index += 1;
                }
            } else {
                // Inline form: elements are comma separated, printed at depth 0 without type text,
                // so any nested map braces use the first brace color.
                var index = 0;
                for (var subValue : values) {
                    if (index++ != 0) {
                        sb.append(", ");
                    }
                    sb.append(printString(lh == null ? null : lh.ctype().get(index - 1).constraint(), false, subValue.constraint(), 0, 0, ctx));
                }
            }
            sb.append(listSuffix);
            return sb.toString();
        } else if (value.ctype() instanceof MapValue) {
            Constraint<MapValue> mv = Constraint.asOrNull(value, MapValue.class);
            Constraint<MapValue> mh = Constraint.asOrNull(type, MapValue.class);
            var values = mv.ctype().value;
            var braceColor = braceColors.get(depth % braceColors.size());
            String listPrefix = braceColor.ansiFg() + "{{" + Ansi.RESET;
            String listSuffix = braceColor.ansiFg() + "}}" + Ansi.RESET;
            var sb = new StringBuilder();
            sb.append(formattedInfo).append(listPrefix);
            if (mh != null && determineGridLayout(mh, ctx.definitions, depth + 1) instanceof GridColumnLayout gridLayout) {
                sb.append("\n");
                startingColumn = (depth + 1) * 2;
                var grid = new Grid();
                printValuesToGrid(grid, gridLayout, mh, mv, ctx);
                grid.limitTabLength(25);
                sb.repeat(' ', startingColumn);
                CliGrid.printGrid(sb, grid.columns, startingColumn);
            } else {
                var index = 0;
                for (var subValue : values) {
                    if (index++ != 0) {
                        sb.append(", ");
                    }
                    // Inline entries print as key: value, with each side checked against the
                    // type's key or value entry at the same position.
                    sb.append(printString(mh == null ? null : mh.ctype().get(index - 1).key(), false, subValue.key(), 0, 0, ctx)).append(": ");
                    sb.append(printString(mh == null ? null : mh.ctype().get(index - 1).constraint(), false, subValue.constraint(), 0, 0, ctx));
                }
            }
            sb.append(listSuffix);
            return sb.toString();
        } else {
            // Anything that is neither a list nor a map prints as its type text followed directly
            // by the value.
            return formattedInfo + printSingleValue(type, value, ctx);
        }
    }

    /**
     * Renders a scalar: strings are quoted, integers and floats keep their raw text, booleans
     * become true or false, and other kinds go through ValueWriter. With highlightErrors on and a
     * non-null type, a value failing type.check is wrapped in ERROR_COLOR.
     */
    private static String printSingleValue(Constraint<?> type, Constraint<?> value, SchemaPrintContext ctx) {
        var valid = !ctx.highlightErrors || type == null || type.check(value, ctx.evalCtx);
        var valueString = switch (value.ctype()) {
            case IntValue i -> i.raw;
            case FloatValue f -> f.raw;
            case StringValue s -> "\"" + s.value + "\"";
            case BoolValue b -> b.value() ? "true" : "false";
            default -> ValueWriter.valueToString(value.ctype(), ctx.ioCtx);
        };
        if (valid) {
            return valueString;
        } else {
            return ERROR_COLOR.ansiFg() + valueString + Ansi.RESET;
        }
    }

    /**
     * A node in the grid layout tree built from a type. Each node owns one or more CliGrid
     * columns, which getAllColumns lists from left to right, and printValue appends the cells that
     * one entry contributes to them. Nodes spanning several columns override getAllColumns, and
     * single-column nodes supply getSingleColumn.
     */
    private sealed interface GridColumnLayout permits StructColumns, IndexColumn, SeparatorColumn, FieldColumn,
            GridList, IndexedRows {
        default Column getSingleColumn() {
            throw new NotImplementedException();
        }
        default List<Column> getAllColumns() {
            return List.of(getSingleColumn());
        }
        void printValue(Object key, Constraint<?> value, SchemaPrintContext ctx);
    }

    // Used for cases like `[int, int, bool]`
    // Will print as `[1, 2, false]`
    private record StructColumns(
            List<GridColumnLayout> fieldColumns,
            List<GridColumnLayout> allColumns,
            Constraint<?> type,
            Constraint<?> resolvedType,
            RGB braceColor
    ) implements GridColumnLayout {
        /**
         * Flattens every separator and field node in left-to-right order, recursing into nested
         * layouts.
         */
        @Override
        public List<Column> getAllColumns() {
            var columns = new ArrayList<Column>();
            for (var subLayout : allColumns) {
                columns.addAll(subLayout.getAllColumns());
            }
            return List.copyOf(columns);
        }

        /**
         * Sends each element to the field node for its position, then gives every separator column
         * its text, so a row reads like "[1, 2, false]". A non-list value throws
         * IllegalArgumentException, and a list longer than fieldColumns makes List.get throw.
         */
        @Override
        public void printValue(Object key, Constraint<?> value, SchemaPrintContext ctx) {
            if (value.ctype() instanceof ListValue lv) {
                for (var i = 0; i < lv.value.size(); i++) {
                    fieldColumns.get(i).printValue(key, lv.value.get(i).constraint(), ctx);
                }
                for (var column : allColumns) {
                    // Only this node's own separators are filled here; the separators of a nested
                    // StructColumns are written by that node's own printValue.
                    if (column instanceof SeparatorColumn)
                        column.printValue(null, null, null);
                }
            } else {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * The key column of a row. It is filled through printIndex, and its printValue throws.
     */
    private static final class IndexColumn implements GridColumnLayout {
        private final Column column;
        public IndexColumn(Column column) { this.column = column; }
        @Override public Column getSingleColumn() { return column; }
        @Override public void printValue(Object key, Constraint value, SchemaPrintContext ctx) {
            throw new NotImplementedException();
        }
        /**
         * Map and struct keys arrive as constraints and are printed as values with no type, so
         * string keys appear quoted and are never error-colored; list indices arrive as plain
         * integers. Every cell ends with ": ".
         */
        private void printIndex(Object indexValue, SchemaPrintContext ctx) {
            if (indexValue instanceof Constraint<?> indexConstraint) {
                column.addCell(new Cell(printSingleValue(null, indexConstraint, ctx) + ": "));
            } else {
                column.addCell(new Cell(indexValue + ": "));
            }
        }
    }

    /**
     * A column of fixed text, such as a brace or ", ", written once per row in the given color;
     * the comma separators pass a null color.
     */
    private record SeparatorColumn(Column column, String text, RGB color) implements GridColumnLayout {
        @Override
        public Column getSingleColumn() {
            return column;
        }

        @Override
        public void printValue(Object key, Constraint value, SchemaPrintContext ctx) {
            column.addCell(new Cell(text, color));
        }
    }

    /**
     * A leaf column holding one value per row, rendered through ValueWriter. type is the declared
     * column type and resolvedType is the type after following definition names; printValuesToGrid
     * uses both for the header.
     */
    private record FieldColumn(
            Column column,
            Constraint type,
            Constraint resolvedType
    ) implements GridColumnLayout {
        @Override public Column getSingleColumn() { return column; }
        @Override public void printValue(Object key, Constraint value, SchemaPrintContext ctx) {
            // Values are checked against the declared type, and with highlightErrors on, a failure
            // is colored with ERROR_COLOR.
            if (ctx.highlightErrors && !type.check(value, ctx.evalCtx)) {
                column.addCell(new Cell(ValueWriter.valueToString(value.ctype(), ctx.ioCtx), ERROR_COLOR));
            } else {
                column.addCell(new Cell(ValueWriter.valueToString(value.ctype(), ctx.ioCtx)));
            }
        }
    }

    /**
     * Decides whether a list or map type can be shown as a grid, and returns its layout or null
     * for the non-grid forms. After following definition names, the type must be an open list or
     * map with no fixed entries, and its element layout must be more than a single FieldColumn;
     * elements that are themselves lists qualify, while scalar elements do not.
     */
    private static GridColumnLayout determineGridLayout(Constraint<?> type, Map<String, Constraint<?>> definitions, int depth) {
        Constraint<?> resolvedType = type;
        // The chain stops at a name absent from definitions, because definitions.get then returns
        // null and the pattern fails, leaving the reference itself as the type.
        while (resolvedType != null && resolvedType.ctype() instanceof DefinitionReference dref && definitions.get(dref.value) instanceof Constraint<?> t) {
            resolvedType = t;
        }
        if (resolvedType == null) {
            return null;
        } else if (resolvedType.ctype() instanceof ListValue lh) {
            if (!lh.value.isEmpty())
                return null;
            if (!lh.isOpen())
                return null;
            var layout = determineColumnLayout(lh.getOpenEntry().constraint(), definitions, depth);
            if (layout instanceof FieldColumn || layout == null) {
                return null;
            }
            // Row keys go in an extra IndexColumn placed in front of the element layout.
            return new IndexedRows(new IndexColumn(new Column()), layout);
        } else if (resolvedType.ctype() instanceof MapValue mh) {
            if (!mh.value.isEmpty())
                return null;
            if (!mh.isOpen())
                return null;
            var layout = determineColumnLayout(mh.getOpenEntry().constraint(), definitions, depth);
            if (layout instanceof FieldColumn || layout == null) {
                return null;
            }
            return new IndexedRows(new IndexColumn(new Column()), layout);
        } else {
            return null;
        }
    }

    // A nested open list, framed by its braces, with one indexed row per element
    private record GridList(
            IndexColumn indexColumn,
            SeparatorColumn startColumn,
            GridColumnLayout primaryColumn,
            SeparatorColumn endColumn,
            Constraint<?> type,
            Constraint<?> resolvedType,
            RGB braceColor
    ) implements GridColumnLayout {
        /**
         * Columns run in this order: opening brace, index, the element's own columns, closing
         * brace.
         */
        @Override
        public List<Column> getAllColumns() {
            var columns = new ArrayList<Column>(primaryColumn.getAllColumns());
            columns.add(0, startColumn.column);
            columns.add(1, indexColumn.column);
            columns.add(endColumn.column);
            return List.copyOf(columns);
        }

        /**
         * Writes one nested list across several rows. The opening brace sits on the first row,
         * each printed element takes a row with its index and value, and the closing brace lands
         * on the last element's row. When only elements 0 and 2 print, the start column reads "["
         * then blank and the end column reads blank then "]"; when nothing prints, both braces
         * share one row.
         */
        @Override
        public void printValue(Object key, Constraint<?> value, SchemaPrintContext ctx) {
            var blankCell = new Cell("");
            if (value.ctype() instanceof ListValue lv) {
                if (resolvedType.ctype() instanceof ListValue lh) {
                    var hasPrintedValues = false;
                    startColumn.printValue(key, value, ctx);
                    for (var i = 0; i < lv.value.size(); i++) {
                        // shouldPrint applies focusErrors inside nested lists too, so only failing
                        // elements get rows there.
                        if (ctx.shouldPrint(lh.get(i), lv.get(i))) {
                            if (hasPrintedValues) {
                                // Rows after the first get a blank start cell, so the opening
                                // brace appears only once.
                                startColumn.column.addCell(blankCell);
                            }
                            hasPrintedValues = true;
                            indexColumn.printIndex(i, ctx);
                            primaryColumn.printValue(i, lv.value.get(i).constraint(), ctx);
                            // Each element row reserves a blank end cell; the last one is removed
                            // below and replaced by the closing brace.
                            endColumn.column.addCell(blankCell);
                        }
                    }
                    if (hasPrintedValues)
                        endColumn.column.removeLast();
                    endColumn.printValue(key, value, ctx);
                } else {
                    // resolvedType must be a list, which holds whenever determineColumnLayout
                    // creates a GridList; the value must also be a list.
                    throw new IllegalStateException();
                }
            } else {
                throw new IllegalStateException();
            }
        }
    }

    // Top-level rows of a list or map, each prefixed with its index or key
    private record IndexedRows(IndexColumn indexColumn, GridColumnLayout primaryColumn) implements GridColumnLayout {
        /**
         * The key column comes first, followed by the element's columns.
         */
        @Override
        public List<Column> getAllColumns() {
            var columns = new ArrayList<Column>(primaryColumn.getAllColumns());
            columns.addFirst(indexColumn.column);
            return List.copyOf(columns);
        }

        @Override
        public void printValue(Object key, Constraint<?> value, SchemaPrintContext ctx) {
            indexColumn.printIndex(key, ctx);
            primaryColumn.printValue(key, value, ctx);
        }
    }

    /**
     * Builds the layout for one element or field type, going one depth deeper for each nested
     * list. An open list with no fixed entries and non-scalar elements becomes a GridList, a
     * closed list becomes StructColumns with a column per position, and every other type, maps
     * included, becomes a single FieldColumn. A null result means the type cannot be laid out, and
     * callers then fall back to non-grid printing.
     */
    private static GridColumnLayout determineColumnLayout(Constraint<?> columnType, Map<String, Constraint<?>> definitions, int depth) {
        Constraint resolvedType = columnType;
        while (resolvedType != null && resolvedType.ctype() instanceof DefinitionReference dref && definitions.get(dref.value) instanceof Constraint<?> t) {
            resolvedType = t;
        }
        if (resolvedType == null) {
            return null;
        } else if (resolvedType.ctype() instanceof ListValue lv) {
            if (lv.isOpen()) {
                // Open lists that also have fixed entries are not laid out.
                if (!lv.value.isEmpty())
                    return null;
                var subLayout = determineColumnLayout(lv.getOpenEntry().constraint(), definitions, depth + 1);
                // A list of scalars gives no grid, and a null sub-layout propagates upward.
                if (subLayout instanceof FieldColumn || subLayout == null) {
                    return null;
                }
                // The brace color cycles through braceColors by depth, as printString does.
                RGB braceColor = braceColors.get(depth % braceColors.size());
                SeparatorColumn scStart = new SeparatorColumn(new Column(), "[", braceColor);
                SeparatorColumn scEnd = new SeparatorColumn(new Column(), "]", braceColor);
                scStart.column.setExpandable(false);
                scEnd.column.setExpandable(false);
                return new GridList(new IndexColumn(new Column()), scStart, subLayout, scEnd, columnType, resolvedType, braceColor);
            } else {
                // A closed list is a tuple of positions, each with its own field layout, joined by
                // ", " columns and framed by brace columns; for two positions, allColumns is "[",
                // field, ", ", field, "]".
                var fieldColumns = new ArrayList<GridColumnLayout>();
                var allColumns = new ArrayList<GridColumnLayout>();
                RGB braceColor = braceColors.get(depth % braceColors.size());
                allColumns.add(new SeparatorColumn(new Column(), "[", braceColor));
                for (var i = 0; i < lv.value.size(); i++) {
                    var c = lv.value.get(i).constraint();
                    var fieldLayout = determineColumnLayout(c, definitions, depth + 1);
                    // A single position that cannot be laid out makes the whole tuple
                    // unlayoutable.
                    if (fieldLayout == null)
                        return null;
                    fieldColumns.add(fieldLayout);
                    allColumns.add(fieldLayout);
                    if (i + 1 < lv.value.size()) {
                        allColumns.add(new SeparatorColumn(new Column(), ", ", null));
                    }
                }
                allColumns.add(new SeparatorColumn(new Column(), "]", braceColor));
                for (var cl : allColumns) {
                    if (cl instanceof SeparatorColumn sc) {
                        sc.column.setExpandable(false);
                    }
                }
                return new StructColumns(fieldColumns, allColumns, columnType, resolvedType, braceColor);
            }
        } else {
            return new FieldColumn(new Column(), columnType, resolvedType);
        }
    }

    // Lists & maps are printed as rows, whose columns depend on the element type.
    //
    //     Homogeneous list rows use a separate index and value column:
    //         Ex: `[[int]]`
    //
    //     Heterogenous list rows align each position in its own column across all rows:
    //         Ex: `[[int, string]]`
    //
    // Header rows with the types are printed first, then one row per printed entry.
    private static void printValuesToGrid(Grid grid, GridColumnLayout layout, Constraint<?> type, Constraint<?> value, SchemaPrintContext ctx) {
        // All columns are registered up front. Header rows are then filled breadth-first, one
        // nesting level per pass, before any values are written.
        var allColumns = layout.getAllColumns();
        grid.columns.addAll(allColumns);
        var nextHeaderRow = new ArrayList<GridColumnLayout>();
        nextHeaderRow.add(layout);
        while (!nextHeaderRow.isEmpty()) {
            var currentHeaderRow = List.copyOf(nextHeaderRow);
            nextHeaderRow.clear();
            for (var headerNode : currentHeaderRow) {
                switch (headerNode) {
                    case FieldColumn fieldColumn -> {
                        // When the column type was reached through a definition name, the name is
                        // shown above the resolved type, so the column gets two header cells; the
                        // two references differ only when at least one name was followed.
                        if (fieldColumn.type != fieldColumn.resolvedType)
                            fieldColumn.column.addCell(new Cell(printType(fieldColumn.type.ctype(), ctx.ioCtx), TYPE_COLOR));
                        fieldColumn.column.addCell(new Cell(printType(fieldColumn.resolvedType.ctype(), ctx.ioCtx), TYPE_COLOR));
                    }
                    case GridList gridList -> {
                        var allSubColumns = gridList.getAllColumns();
                        var headerLabel = printType(gridList.type.ctype(), ctx.ioCtx);
                        // A GridList header is one MultiColumnCell added to each of its columns.
                        // Its size is the label length plus two for the corner characters, and
                        // decorateGridHeader draws it.
                        MultiColumnCell header = new MultiColumnCell(headerLabel.length() + 2, (sb, width) -> decorateGridHeader(headerLabel, gridList.braceColor, sb, width), gridList.braceColor);
                        for (var subColumn : allSubColumns) {
                            subColumn.addCell(header);
                        }
                        nextHeaderRow.add(gridList.primaryColumn);
                    }
                    case IndexedRows indexedRows -> {
                        // IndexedRows has no header of its own; its element layout is headed on
                        // the next pass.
                        nextHeaderRow.add(indexedRows.primaryColumn);
                    }
                    case StructColumns structColumns -> {
                        // Tuples get a framed header only when reached through a definition name,
                        // and their fields are headed on the next pass either way.
                        if (structColumns.type != structColumns.resolvedType) {
                            var allSubColumns = structColumns.getAllColumns();
                            var headerLabel = printType(structColumns.type.ctype(), ctx.ioCtx);
                            MultiColumnCell header = new MultiColumnCell(headerLabel.length() + 2, (sb, width) -> decorateGridHeader(headerLabel, structColumns.braceColor, sb, width), structColumns.braceColor);
                            for (var subColumn : allSubColumns) {
                                subColumn.addCell(header);
                            }
                        }
                        nextHeaderRow.addAll(structColumns.fieldColumns);
                    }
                    // Index and separator columns get no header.
                    default -> {
                    }
                }
            }
            // Called after every header level, and after every entry below, so that rows from one
            // level or entry line up across all columns.
            grid.ensureSameNumberOfRows();
        }
        // Rows follow value order, keyed by index for lists and by key constraint for maps and
        // structs. shouldPrint applies the focusErrors filter, and a value whose kind differs from
        // the type's kind throws IllegalArgumentException.
        if (value.ctype() instanceof ListValue lv) {
            if (type.ctype() instanceof ListValue lh) {
                for (var i = 0; i < lv.value.size(); i++) {
                    if (ctx.shouldPrint(lh.get(i), lv.get(i))) {
                        layout.printValue(i, lv.value.get(i).constraint(), ctx);
                        grid.ensureSameNumberOfRows();
                    }
                }
            } else {
                throw new IllegalArgumentException();
            }
        } else if (value.ctype() instanceof MapValue mv) {
            if (type.ctype() instanceof MapValue mh) {
                for (var i = 0; i < mv.value.size(); i++) {
                    if (ctx.shouldPrint(mh.get(i), mv.get(i))) {
                        layout.printValue(mv.value.get(i).key(), mv.value.get(i).constraint(), ctx);
                        grid.ensureSameNumberOfRows();
                    }
                }
            } else {
                throw new IllegalArgumentException();
            }
        } else if (value.ctype() instanceof StructValue sv) {
            if (type.ctype() instanceof StructValue sh) {
                for (var i = 0; i < sv.value.size(); i++) {
                    if (ctx.shouldPrint(sh.value.get(i), sv.value.get(i))) {
                        layout.printValue(sv.value.get(i).key(), sv.value.get(i).value(), ctx);
                        grid.ensureSameNumberOfRows();
                    }
                }
            } else {
                throw new IllegalArgumentException();
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Draws a header frame exactly width characters wide: corner characters around the label,
     * which is centered in dashes. The label is colored with TYPE_COLOR, and the color then
     * switches back to mainColor for the rest of the frame.
     */
    private static void decorateGridHeader(String headerLabel, RGB mainColor, StringBuilder sb, int width) {
        // Too narrow for two corners: width 1 gives a single dash, and width 0 gives nothing.
        if (width < 2) {
            sb.repeat('─', width);
            return;
        }
        sb.append('┌');
        width -= 2;
        if (width > headerLabel.length()) {
            // On an odd split the extra dash goes to the right: label "int" at width 12 leaves 10
            // inner columns, drawn as 3 dashes, the label, then 4 dashes.
            var beginLabel = (width - headerLabel.length()) / 2;
            sb.repeat('─', beginLabel);
            sb.append(TYPE_COLOR.ansiFg()).append(headerLabel).append(mainColor.ansiFg());
            var remaining = width - beginLabel - headerLabel.length();
            if (remaining > 0)
                sb.repeat('─', remaining);
        } else if (width == headerLabel.length()) {
            sb.append(TYPE_COLOR.ansiFg()).append(headerLabel).append(mainColor.ansiFg());
        } else {
            // A label longer than the space is cut. From 4 columns up, abbreviate ends it with an
            // ellipsis; below that the first characters are kept, so "string" in 3 columns becomes
            // "str".
            sb.append(TYPE_COLOR.ansiFg()).append(
                    width >= 4 ? StringUtils.abbreviate(headerLabel, width) : headerLabel.substring(0, width)
            ).append(mainColor.ansiFg());
        }
        sb.append('┐');
    }

    /**
     * Brace colors are indexed by depth modulo the list size, so nesting deeper than the last
     * color wraps back to the first.
     */
    private static final List<RGB> braceColors = List.of(
            new RGB(0xC8, 0x8C, 0x37),
            new RGB(0xB4, 0x7E, 0x32),
            new RGB(0xD4, 0x60, 0x13),
            new RGB(0x4A, 0x6C, 0x96),
            new RGB(0x04, 0x80, 0xC8),
            new RGB(0x32, 0x83, 0x5A),
            new RGB(0x74, 0x8C, 0x51),
            new RGB(0x89, 0x4A, 0x89),
            new RGB(0x64, 0x64, 0x64),
            new RGB(0x4D, 0x4D, 0x4D),
            new RGB(0x82, 0x82, 0x82),
            new RGB(0xBB, 0x4A, 0x61)
    );

}
