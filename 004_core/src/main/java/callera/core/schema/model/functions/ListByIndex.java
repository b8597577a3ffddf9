/*
 * Constrains a fixed-length list by assigning constraints to index ranges, written as a map whose
 * string keys are ranges such as "1,3,5-12", plus an optional "*" key for a default. The parser
 * turns each key into an IndexRange.Multi with its expanded index list, derives the list size from
 * the largest range end, and, without a default, rejects any index left uncovered. The constructor
 * paints one entry per slot into constructedValue and records which slots the default fills.
 * check, get and size work from that painted list, while write and entries go back to the explicit
 * entries.
 */
package callera.core.schema.model.functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.NotImplementedException;

import callera.core.schema.SchemaUtils;
import callera.core.schema.eval.EvaluationContext;
import callera.core.schema.io.AttributedConstraint;
import callera.core.schema.io.ValueFunctionParser;
import callera.core.schema.io.ValueParseException;
import callera.core.schema.io.ValuePos;
import callera.core.schema.model.IndexRange;
import callera.core.schema.model.constraints.Attribute;
import callera.core.schema.model.constraints.ClEntry;
import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.constraints.ConstraintList;
import callera.core.schema.model.constraints.ConstraintPredicate;
import callera.core.schema.model.constraints.IndexedConstraintsValue;
import callera.core.schema.model.constraints.SplittableConstraint;
import callera.core.schema.model.values.ListValue;
import callera.core.schema.model.values.MapValue;
import callera.core.schema.model.values.StringValue;

public class ListByIndex implements ConstraintPredicate, IndexedConstraintsValue, ConstraintList<ListByIndex.IndexRangedEntry> {

    /**
     * Explicit entries in parse order; write serializes these rather than the painted slots, and
     * check iterates them.
     */
    public final List<IndexRangedEntry> original;
    public final IndexRangedEntry defaultConstraint;
    /**
     * One entry per list index, built by the constructor; its size is the list length that check
     * demands.
     */
    public final List<IndexRangedEntry> constructedValue;
    /**
     * Indices that no explicit entry covered and that therefore hold the default; isConcrete and
     * check consult only these for the default.
     */
    private final List<Integer> defaultValueIndices;

    public static final class ListByIndexParser implements ValueFunctionParser<ListByIndex> {

        @Override
        public String name() {
            return "listbyindex";
        }

        @Override
        public Class<ListByIndex> constraintClass() {
            return ListByIndex.class;
        }

        @Override
        public ListByIndex read(ValuePos pos, List<AttributedConstraint<?>> args) throws ValueParseException {

            // The single argument must be a map from range keys to constraints.
            var validated = validate1(pos, MapValue.class, args);

            if(validated.arg1().attributes() != null) {
                throw new ValueParseException("listbyindex does not expect attributes on arguments", validated.arg1().attributes().getFirst().src());
            }

            var indexMap = validated.arg1();

            List<IndexRangedEntry> entries = new ArrayList<>();
            IndexRangedEntry defaultConstraint = null;
            int listSize = 0;

            // Every key must be a string: either "*" for the default or a comma-separated list of
            // indices and ranges.
            for(var e : indexMap.constraint().ctype().value) {
                if(e.key().ctype() instanceof StringValue sv) {
                   if(sv.value.equals("*")) {
                       // A second "*" key is an error rather than replacing the first default.
                       if(defaultConstraint != null) {
                           throw new ValueParseException("Cannot declare multiple default constraints", e.key().src());
                       }

                       // The default carries no range or index list, so the constructor's painting
                       // loop never places it; it only fills gaps.
                       defaultConstraint = new IndexRangedEntry(null, null, e.value(), e.attributes());

                   } else {
                       try {
                           var range = getIntRange(sv.value);
                           // The range and its expanded index list from getList() are kept
                           // together; the constructor and check iterate the index list.
                           entries.add(new IndexRangedEntry(range, range.getList(), e.value(), e.attributes()));
                           // The size comes from the max of each key's ranges. For "1,3,5-12"
                           // that is 12, giving a size of 13.
                           for(var r : range.range()) listSize = Math.max(listSize, r.max() + 1);

                       } catch(NumberFormatException ex) {
                           // NumberFormatException from getIntRange, for non-numeric items or a
                           // dash with a missing end, becomes a parse error at the key.
                           throw new ValueParseException("Bad range: " + sv.value, e.key().src());
                       }
                   }

                } else {
                    throw new ValueParseException("String expected", e.key().src());
                }
            }

            // Without a default, every slot from 0 to listSize-1 must be named by some key. With
            // keys "0" and "2-3", listSize is 4, slot 1 stays false, and the error reports "1".
            if(defaultConstraint == null) {
                boolean[] specifiedSlots = new boolean[listSize];

                for(var e : entries) {
                    for(int slot : e.parsed) {
                        specifiedSlots[slot] = true;
                    }
                }

                // The slot names are collected only when at least one is missing. An empty map
                // gives listSize 0 and an empty array, so nothing is reported.
                if(ArrayUtils.contains(specifiedSlots, false)) {
                    List<String> unspecifiedSlots = new ArrayList<>();

                    for (int i = 0; i < specifiedSlots.length; i++) {
                        if(!specifiedSlots[i]) {
                            unspecifiedSlots.add(String.valueOf(i));
                        }
                    }

                    throw new ValueParseException("ListByIndex slots unspecified: " + String.join(", ", unspecifiedSlots), pos);
                }
            }

            return new ListByIndex(entries, defaultConstraint, listSize);
        }


        @Override
        public List<? extends ClEntry> write(ListByIndex listByIndex) {
            List<MapValue.MapEntry> entries = new ArrayList<>();

            // The default is written under "*" first, then the explicit entries in order. Keys are
            // regenerated by writeIntRange, so "5-5" comes back as "5".
            if(listByIndex.defaultConstraint != null) {
                entries.add(new MapValue.MapEntry(new Constraint<>(new StringValue("*")), listByIndex.defaultConstraint));
            }

            for(var e : listByIndex.original) {
                entries.add(new MapValue.MapEntry(new Constraint<>(new StringValue(writeIntRange(e.range))), e));
            }

            return List.of(ClEntry.of(new Constraint<>(new MapValue(List.copyOf(entries), false, null))));
        }

        //parses a string of ranges such as "1,3,5-12" into its single ranges
        private IndexRange.Multi getIntRange(String token) throws NumberFormatException {

            List<IndexRange.Single> ranges = new ArrayList<>();

            // Each comma-separated item is a single index or a dash range; an empty key yields one
            // empty item, which parseInt rejects.
            for(String csi : token.split(",")) { //csi = comma-separated items

                // A lone number becomes the range n..n, so "3" covers only index 3.
                if(!csi.contains("-")) {
                    int fullRange = Integer.parseInt(csi);
                    ranges.add(new IndexRange.Single(fullRange, fullRange));

                } else {
                    // "5-12" splits into "5" and "12". "5-" splits to just "5" because trailing
                    // empty strings are dropped, which the length check then catches; "-3" leaves
                    // an empty first item, which parseInt rejects.
                    String[] dsi = csi.split("-"); //dsi = dash-separated items
                    if(dsi.length < 2) {
                        throw new NumberFormatException("Bad range: " + csi);
                    }
                    int firstIndex = Integer.parseInt(dsi[0]);
                    int lastIndex = Integer.parseInt(dsi[1]);

                    ranges.add(new IndexRange.Single(firstIndex, lastIndex));
                }
            }

            return new IndexRange.Multi(ranges);
        }

        /**
         * Writes each single range as "min" or "min-max", joined by commas; ranges (1,1) and
         * (5,12) give "1,5-12".
         */
        private String writeIntRange(IndexRange.Multi range) {
            StringBuilder sb = new StringBuilder();

            for(var part : range.range()) {
                sb.append(part.min());

                // A range whose max equals its min is written as one number, matching how
                // getIntRange reads a lone index.
                if(part.max() > part.min()) {
                    sb.append("-").append(part.max());
                }

                sb.append(",");
            }

            // Drops the trailing comma; an empty range list yields an empty string.
            if(!range.range().isEmpty()) {
                sb.setLength(sb.length() - 1);
            }

            return sb.toString();
        }
    }

    /**
     * A map entry with its parsed range and expanded indices. The default entry has null range and
     * indices, and key() is unsupported.
     */
    public static record IndexRangedEntry(IndexRange.Multi range, List<Integer> parsed, Constraint constraint, List<Attribute> attributes) implements ClEntry {

        @Override
        public Object key() {
            throw new NotImplementedException();
        }

        /**
         * Copies keep the range and index list, so only the constraint or the attributes change.
         */
        @Override
        public ClEntry withConstraint(Constraint constraint) {
            return new IndexRangedEntry(range, parsed, constraint, attributes);
        }

        @Override
        public ClEntry withAttributes(List<Attribute> attributes) {
            return new IndexRangedEntry(range, parsed, constraint, attributes);
        }
    }

    /**
     * listSize is the largest range end plus one; the default may be null when every slot is
     * covered.
     */
    public ListByIndex(List<IndexRangedEntry> rangedValues, IndexRangedEntry defaultValue, int listSize) {
        this.original = rangedValues;
        this.constructedValue = new ArrayList<>(listSize);
        this.defaultConstraint = defaultValue;
        this.defaultValueIndices = new ArrayList<>();

        //paint the list
        for(int i = 0; i < listSize; ++i)
            constructedValue.add(null);

        // Explicit entries are painted in order, so where ranges overlap the later entry owns the
        // slot in constructedValue.
        for(var e : rangedValues) {
            for(Integer index : e.parsed) {
                constructedValue.set(index, e);
            }
        }

        // Remaining gaps receive the default, and their indices are recorded for isConcrete and
        // check.
        for(int i = 0; i < listSize; i++) {
            if(constructedValue.get(i) == null) {
                constructedValue.set(i, defaultValue);
                defaultValueIndices.add(i);
            }
        }

    }

    @Override
    public boolean isConcrete() {
        // The explicit entries are inspected, and the default when it fills any slot.
        for(var e : original) {
            if(!e.constraint().ctype().isConcrete()) {
                return false;
            }
        }

        // The default matters only when it fills at least one slot.
        if(!defaultValueIndices.isEmpty() && !defaultConstraint.constraint().ctype().isConcrete()) {
            return false;
        }

        return true;
    }

    @Override
    public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {
        if(constraint instanceof ListValue lv) {
            // Open lists and lists whose length differs from the painted size fail outright.
            if(lv.isOpen() || lv.value.size() != constructedValue.size()) {
                return false;

            } else {
                // Each explicit entry is tested against all of its own indices, so a slot named by
                // two overlapping keys must satisfy both constraints, even though constructedValue
                // holds only the later one.
                for(var e : original) {
                    // A single-index entry is checked directly against that one element.
                    if(e.parsed.size() == 1) {
                        if(!e.constraint().check(lv.value.get(e.parsed.getFirst()).constraint(), ctx)) {
                            return false;
                        }
                    } else {
                        //special case for splittable constraints
                        if(e.constraint().ctype() instanceof SplittableConstraint sc) {

                            // A splittable constraint receives the whole list and the entry's
                            // indices and decides for them all at once; the evaluation context is
                            // not passed.
                            if(!sc.checkSplit(lv, e.parsed)) {
                                return false;
                            }

                        } else {
                            // Otherwise every index in the entry is checked separately against the
                            // same constraint.
                            for(Integer i : e.parsed) {
                                if(!e.constraint().check(lv.value.get(i).constraint(), ctx)) {
                                    return false;
                                }
                            }
                        }
                    }
                }

                //slots filled by the default value
                for(Integer i : defaultValueIndices) {
                    // For these indices constructedValue holds the default entry, so this checks
                    // each gap against the default.
                    if(!constructedValue.get(i).constraint().check(lv.value.get(i).constraint(), ctx)) {
                        return false;
                    }
                }

                return true;
            }
        }

        return false;
    }


    @Override
    public ListByIndex.IndexRangedEntry get(int i) throws IndexOutOfBoundsException {
        // Indices at or past the painted size throw here; a negative index throws from the list
        // lookup itself.
        if(i < constructedValue.size()) {
            return constructedValue.get(i);
        }
        throw new IndexOutOfBoundsException(i);
    }

    @Override
    public Optional<ListByIndex.IndexRangedEntry> getOptional(int i) {
        // Out-of-range indices past the end give an empty Optional instead of throwing.
        if(i < constructedValue.size()) {
            return Optional.of(constructedValue.get(i));
        }
        return Optional.empty();
    }

    @Override
    public boolean unbounded() {
        // The length is fixed by the parsed ranges.
        return false;
    }

    @Override
    public int size() {
        return constructedValue.size();
    }

    @Override
    public List<Constraint<?>> subConstraints() {
        // The constraints of all entries, including the default when present.
        return (List) entries().stream().map(ClEntry::constraint).toList();
    }

    @Override
    public List<IndexRangedEntry> entries() {
        // Without a default the explicit list is returned as is; otherwise the default is added
        // through SchemaUtils.concatenate.
        return defaultConstraint == null ?
                original
                :
                SchemaUtils.concatenate(original, defaultConstraint);
    }
}
