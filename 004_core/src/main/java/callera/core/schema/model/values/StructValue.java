/*
 * A struct constraint as an ordered list of named fields; matching, concreteness and the list of
 * sub-constraints all walk that list in order. check pairs fields by index, so two structs with
 * the same names in a different order do not match. There is no open form, so extra fields are
 * always rejected.
 */
package callera.core.schema.model.values;

import java.util.List;

import callera.core.schema.eval.EvaluationContext;
import callera.core.schema.model.constraints.Attribute;
import callera.core.schema.model.constraints.ClEntry;
import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.constraints.ConstraintPredicate;

/**
 * Named fields in order, written {name: value}. The top level of a schema text file is one.
 */
public final class StructValue implements ConstraintPredicate {
    public final List<StructEntry> value;

    /**
     * constraint() exposes the field value, and withConstraint and withAttributes return a new
     * entry with the same key.
     */
    public record StructEntry(String key, Constraint<?> value, List<Attribute> attributes) implements ClEntry {
        public StructEntry(String key, ClEntry entry) {
            this(key, entry.constraint(), entry.attributes());
        }

        @Override
        public Constraint<?> constraint() {
            return value;
        }

        @Override
        public ClEntry withConstraint(Constraint constraint) {
            return new StructEntry(key, constraint, attributes);
        }

        @Override
        public ClEntry withAttributes(List<Attribute> attributes) {
            return new StructEntry(key, value, attributes);
        }
    }

    public StructValue(List<StructEntry> value) {
        this.value = value;
    }

    /**
     * Accepts a struct with the same field names in the same order, each value matching.
     */
    @Override
    public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {
        // The sizes are compared first, which keeps sv.value.get(i) in range. {a: 1} therefore
        // never accepts {a: 1, b: 2}.
        if (!(constraint instanceof StructValue sv) || sv.value.size() != value.size()) {
            return false;
        }
        for (int i = 0; i < value.size(); i++) {
            StructEntry type = value.get(i);
            StructEntry entry = sv.value.get(i);
            // The name is tested before the value, so a field with the wrong name is rejected
            // without its value being checked.
            if (!type.key.equals(entry.key) || !type.value.check(entry.value, ctx)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isConcrete() {
        // An empty struct is concrete, since allMatch is true on an empty stream.
        return value.stream().allMatch(e -> e.value.ctype().isConcrete());
    }

    @Override
    public List<Constraint<?>> subConstraints() {
        // Stream.toList gives an unmodifiable list holding each field value in field order.
        return value.stream().<Constraint<?>>map(StructEntry::value).toList();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StructValue sv && value.equals(sv.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
