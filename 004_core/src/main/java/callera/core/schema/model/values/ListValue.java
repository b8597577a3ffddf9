/*
 * Models a list constraint as its fixed entries plus an optional open entry that stands for every
 * index past them. Indexing, size and matching all treat positions beyond the fixed entries as
 * that open entry. check walks another ListValue position by position through get. It then
 * compares the two open entries when the other list is open too.
 */
package callera.core.schema.model.values;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import callera.core.schema.eval.EvaluationContext;
import callera.core.schema.model.constraints.Attribute;
import callera.core.schema.model.constraints.ClEntry;
import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.constraints.ConstraintPredicate;
import callera.core.schema.model.constraints.IndexedConstraintsValue;

/**
 * A list of entries, written [a, b]. An open list, written [a, ...b], also takes any number of
 * further entries matching its open entry; a null open entry ("..._") accepts anything.
 */
public final class ListValue implements ConstraintPredicate, IndexedConstraintsValue {
    public final List<ListEntry> value;
    private final boolean isOpen;
    private final ListEntry openEntry;

    /**
     * A list entry has no key, since its index is its place; withConstraint and withAttributes
     * build a new entry and leave this one as it was.
     */
    public record ListEntry(Constraint<?> constraint, List<Attribute> attributes) implements ClEntry {
        public ListEntry(ClEntry entry) {
            this(entry.constraint(), entry.attributes());
        }

        @Override
        public Object key() {
            return null;
        }

        @Override
        public ClEntry withConstraint(Constraint constraint) {
            return new ListEntry(constraint, attributes);
        }

        @Override
        public ClEntry withAttributes(List<Attribute> attributes) {
            return new ListEntry(constraint, attributes);
        }
    }

    public ListValue(List<ListEntry> value, boolean isOpen, ListEntry openEntry) {
        this.value = value;
        this.isOpen = isOpen;
        this.openEntry = openEntry;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public ListEntry getOpenEntry() {
        return openEntry;
    }

    /**
     * Past the fixed entries an open list gives its open entry.
     */
    @Override
    public ListEntry get(int i) throws IndexOutOfBoundsException {
        // A closed list sends every index to value.get, so an index past its end throws
        // IndexOutOfBoundsException. With two fixed entries and an open one, get(5) returns
        // openEntry, which is null for "..._".
        if (i < value.size() || !isOpen) {
            return value.get(i);
        }
        return openEntry;
    }

    @Override
    public Optional<ListEntry> getOptional(int i) {
        // Optional.ofNullable turns a null open entry into empty, so "..._" gives empty past the
        // fixed entries. A closed list gives empty there instead of throwing.
        return i < value.size() || isOpen ? Optional.ofNullable(get(i)) : Optional.empty();
    }

    @Override
    public boolean unbounded() {
        return isOpen;
    }

    @Override
    public int size() {
        // An open list has no fixed length, so it reports UNBOUNDED instead of its count of fixed
        // entries.
        return isOpen ? UNBOUNDED : value.size();
    }

    /**
     * Accepts a list whose entries match position by position, extra entries only when this list
     * is open, and an open list only when this one is open too and the open entries match.
     */
    @Override
    public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {
        // For example, closed [a, b] rejects [x] as too short, [x, y, z] as too long and [x, y,
        // ...z] as open. Open [a, ...c] accepts [x, y, z] and checks y and z against c.
        if (!(constraint instanceof ListValue lv) || lv.value.size() < value.size() || !isOpen && (lv.isOpen || lv.value.size() > value.size())) {
            return false;
        }
        // The loop runs over the other list's fixed entries; past this list's own fixed entries,
        // get(i) supplies its open entry.
        for (int i = 0; i < lv.value.size(); i++) {
            if (!checkEntry(get(i), lv.value.get(i), ctx)) {
                return false;
            }
        }
        // When the other list is open, its open entry stands for entries not yet written, so it
        // too must satisfy this list's open entry.
        return !lv.isOpen || checkEntry(openEntry, lv.openEntry, ctx);
    }

    private static boolean checkEntry(ListEntry type, ListEntry entry, EvaluationContext ctx) {
        // A null type, an open "..._", accepts anything. A null entry on the other side is checked
        // as TOP, so only a type that accepts TOP accepts it.
        return type == null || type.constraint().check(entry == null ? new Constraint.TOP() : entry.constraint().ctype(), ctx);
    }

    @Override
    public boolean isConcrete() {
        // An open list is never concrete, because its length is not fixed.
        return !isOpen && value.stream().allMatch(e -> e.constraint().ctype().isConcrete());
    }

    @Override
    public List<Constraint<?>> subConstraints() {
        List<Constraint<?>> sub = new ArrayList<>();
        for (ListEntry e : value) {
            sub.add(e.constraint());
        }
        // The open entry's constraint comes last, after all fixed entries, and only when there is
        // one.
        if (openEntry != null) {
            sub.add(openEntry.constraint());
        }
        return sub;
    }

    @Override
    public boolean equals(Object o) {
        // isOpen is compared apart from openEntry, so closed [a] and open [a, ..._] differ even
        // though both have a null open entry.
        return o instanceof ListValue lv && isOpen == lv.isOpen && value.equals(lv.value) && Objects.equals(openEntry, lv.openEntry);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, isOpen, openEntry);
    }
}
