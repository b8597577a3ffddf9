package callera.core.schema.model.values;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import callera.core.schema.eval.EvaluationContext;
import callera.core.schema.model.constraints.Attribute;
import callera.core.schema.model.constraints.ClEntry;
import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.constraints.ConstraintPredicate;

/**
 * A map of key constraints to value constraints, written {{k: v}}. An open map, written
 * {{k: v, ...k2: v2}}, also takes any number of further entries matching its open entry; a null
 * open entry accepts anything.
 */
public final class MapValue implements ConstraintPredicate {
    public final List<MapEntry> value;
    private final boolean isOpen;
    private final MapEntry openEntry;

    public record MapEntry(Constraint<?> key, Constraint<?> value, List<Attribute> attributes) implements ClEntry {
        public MapEntry(Constraint<?> key, ClEntry entry) {
            this(key, entry.constraint(), entry.attributes());
        }

        @Override
        public Constraint<?> constraint() {
            return value;
        }

        @Override
        public ClEntry withConstraint(Constraint constraint) {
            return new MapEntry(key, constraint, attributes);
        }

        @Override
        public ClEntry withAttributes(List<Attribute> attributes) {
            return new MapEntry(key, value, attributes);
        }
    }

    public MapValue(List<MapEntry> value, boolean isOpen, MapEntry openEntry) {
        this.value = value;
        this.isOpen = isOpen;
        this.openEntry = openEntry;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public MapEntry getOpenEntry() {
        return openEntry;
    }

    /**
     * Past the fixed entries an open map gives its open entry.
     */
    public MapEntry get(int i) {
        if (i < value.size() || !isOpen) {
            return value.get(i);
        }
        return openEntry;
    }

    /**
     * Entries are paired by position, as SchemaCapture pairs them; both key and value must match.
     * Extra entries are accepted only when this map is open, and an open map only when this one is
     * open too and the open entries match.
     */
    @Override
    public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {
        if (!(constraint instanceof MapValue mv) || mv.value.size() < value.size() || !isOpen && (mv.isOpen || mv.value.size() > value.size())) {
            return false;
        }
        for (int i = 0; i < mv.value.size(); i++) {
            if (!checkEntry(get(i), mv.value.get(i), ctx)) {
                return false;
            }
        }
        return !mv.isOpen || checkEntry(openEntry, mv.openEntry, ctx);
    }

    private static boolean checkEntry(MapEntry type, MapEntry entry, EvaluationContext ctx) {
        if (type == null) {
            return true;
        }
        return entry == null
                ? type.key.check(new Constraint.TOP(), ctx) && type.value.check(new Constraint.TOP(), ctx)
                : type.key.check(entry.key, ctx) && type.value.check(entry.value, ctx);
    }

    @Override
    public boolean isConcrete() {
        return !isOpen && value.stream().allMatch(e -> e.key.ctype().isConcrete() && e.value.ctype().isConcrete());
    }

    @Override
    public List<Constraint<?>> subConstraints() {
        List<Constraint<?>> sub = new ArrayList<>();
        for (MapEntry e : value) {
            sub.add(e.key);
            sub.add(e.value);
        }
        if (openEntry != null) {
            sub.add(openEntry.key);
            sub.add(openEntry.value);
        }
        return sub;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MapValue mv && isOpen == mv.isOpen && value.equals(mv.value) && Objects.equals(openEntry, mv.openEntry);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, isOpen, openEntry);
    }
}
