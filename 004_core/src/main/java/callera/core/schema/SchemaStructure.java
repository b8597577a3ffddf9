/*
 * Structural helpers for schema constraints. checkShape tests whether a value's list length fits a
 * list-like type constraint. transformEntries rebuilds a composite constraint with each entry
 * mapped through a function. The remaining methods walk the constraint tree depth-first and
 * collect the constraints that pass a predicate, or flatten the entries of every ConstraintList
 * they find. The resolved variants consult an EvaluationContext, which swaps each
 * DefinitionReference for its definition and expands any one definition at most once per walk.
 */
package callera.core.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.function.Function;
import java.util.function.Predicate;

import callera.core.schema.eval.EvaluationContext;
import callera.core.schema.model.constraints.ClEntry;
import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.constraints.ConstraintList;
import callera.core.schema.model.functions.ListByIndex;
import callera.core.schema.model.functions.RepeatingList;
import callera.core.schema.model.values.DefinitionReference;
import callera.core.schema.model.values.ListValue;
import callera.core.schema.model.values.MapValue;
import callera.core.schema.model.values.StructValue;

public class SchemaStructure {

    /**
     * Any type that is not a ListValue, ListByIndex or RepeatingList passes, so only list shapes
     * are checked. A value that is not a ListValue never fits a list-like type.
     */
    public static boolean checkShape(Constraint<?> type, Constraint<?> value) {
        if (type.ctype() instanceof ListValue type_lv) {
            if (value.ctype() instanceof ListValue value_lv) {
                // For a fixed list, an equal length fits and a shorter value never fits. A longer
                // value fits only when the type is open: a type of 2 entries accepts a value of 3
                // only if open.
                if (value_lv.value.size() == type_lv.value.size()) {
                    return true;
                } else if (value_lv.value.size() > type_lv.value.size()) {
                    return type_lv.isOpen();
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else if (type.ctype() instanceof ListByIndex type_lbi) {
            if (value.ctype() instanceof ListValue value_lv) {
                // The length must equal constructedValue's size exactly.
                return value_lv.value.size() == type_lbi.constructedValue.size();
            }
            return false;
        } else if (type.ctype() instanceof RepeatingList type_rl) {
            if (value.ctype() instanceof ListValue value_lv) {
                // The value's length must be a whole number of cycles: a cycle size of 3 accepts
                // lengths 0, 3 and 6 and rejects 4.
                return value_lv.value.size() % type_rl.cycleSize() == 0;
            }
            return false;
        }
        return true;
    }

    /**
     * transform must return the same entry subtype it receives, or the casts throw
     * ClassCastException. Constraints of any other kind are returned as the same instance.
     */
    public static Constraint<?> transformEntries(Constraint<?> constraint, Function<ClEntry, ClEntry> transform) {
        if (constraint.ctype() instanceof StructValue sv) {
            List<StructValue.StructEntry> newValues = new ArrayList<>();
            for (var se : sv.value) {
                newValues.add((StructValue.StructEntry) transform.apply(se));
            }
            return new Constraint<StructValue>(new StructValue(newValues), null);
        } else if (constraint.ctype() instanceof ListValue lv) {
            List<ListValue.ListEntry> newValues = new ArrayList<>();
            for (var le : lv.value) {
                newValues.add((ListValue.ListEntry) transform.apply(le));
            }
            // The open entry is transformed only when present, and openness is carried over
            // unchanged.
            ListValue.ListEntry openEntry = lv.getOpenEntry() == null ? null : (ListValue.ListEntry) transform.apply(lv.getOpenEntry());
            return new Constraint<ListValue>(new ListValue(newValues, lv.isOpen(), openEntry), null);
        } else if (constraint.ctype() instanceof MapValue mv) {
            List<MapValue.MapEntry> newValues = new ArrayList<>();
            for (var le : mv.value) {
                newValues.add((MapValue.MapEntry) transform.apply(le));
            }
            MapValue.MapEntry openEntry = mv.getOpenEntry() == null ? null : (MapValue.MapEntry) transform.apply(mv.getOpenEntry());
            return new Constraint<MapValue>(new MapValue(newValues, mv.isOpen(), openEntry), null);
        } else if (constraint.ctype() instanceof ListByIndex lbi) {
            List<ListByIndex.IndexRangedEntry> newValues = new ArrayList<>();
            for (var ire : lbi.original) {
                newValues.add((ListByIndex.IndexRangedEntry) transform.apply(ire));
            }
            ListByIndex.IndexRangedEntry defaultEntry = lbi.defaultConstraint == null ? null : (ListByIndex.IndexRangedEntry) transform.apply(lbi.defaultConstraint);
            return new Constraint<ListByIndex>(new ListByIndex(newValues, defaultEntry, lbi.constructedValue.size()), null);
        } else if (constraint.ctype() instanceof RepeatingList rl) {
            List<ListValue.ListEntry> newValues = new ArrayList<>();
            for (var le : rl.getRepeatingConstraints()) {
                newValues.add((ListValue.ListEntry) transform.apply(le));
            }
            return new Constraint<RepeatingList>(new RepeatingList(newValues), null);
        }
        return constraint;
    }

    /**
     * References are not resolved here, and the root counts if it is itself a ConstraintList.
     * Entries are appended in visit order.
     */
    public static List<ClEntry> gatherEntries(Constraint<?> constraint) {
        List<ClEntry> gathered = new ArrayList<>();
        List<Constraint<?>> allConstraints = SchemaUtils.recursiveGather(Constraint.class, constraint, Constraint::subConstraints, c -> ((Constraint) c).ctype() instanceof ConstraintList);
        for (Constraint<?> c : allConstraints) {
            gathered.addAll(((ConstraintList)c.ctype()).entries());
        }
        return gathered;
    }

    /**
     * The walk follows definitions through the evaluation context, so the entries of referenced
     * definitions are included too.
     */
    public static List<ClEntry> gatherResolvedEntries(Constraint<?> constraint, EvaluationContext evaluationContext) {
        List<ClEntry> gathered = new ArrayList<>();
        List<Constraint<?>> allConstraints = gatherResolvedSubConstraints(constraint, c -> c.ctype() instanceof ConstraintList, evaluationContext);
        for (Constraint<?> c : allConstraints) {
            gathered.addAll(((ConstraintList)c.ctype()).entries());
        }
        return gathered;
    }


    /**
     * The root comes first, then all direct children in order, then the subtree of the last child
     * before earlier ones, because each popped list's children are tested at once while their own
     * lists wait on the stack. For root R with children A and B, holding A1 and B1, the order is
     * R, A, B, B1, A1.
     */
    public static List<Constraint<?>> gatherSubConstraints(Constraint<?> constraint, Predicate<Constraint<?>> test) {
        Stack<List<Constraint<?>>> collectionStack = new Stack<>();
        collectionStack.add(constraint.subConstraints());
        List<Constraint<?>> results = new ArrayList<>();
        if (test.test(constraint)) results.add(constraint);
        while(!collectionStack.isEmpty()) {
            Collection<Constraint<?>> c = collectionStack.pop();
            for (Constraint<?> o : c) {
                collectionStack.push(o.subConstraints());
                if (test.test(o)) {
                    results.add(o);
                }
            }
        }
        return results;
    }

    public static List<Constraint<?>> gatherResolvedSubConstraints(Constraint<?> constraint, Predicate<Constraint<?>> test, EvaluationContext evaluationContext) {
        // Identity-based, so equal but distinct definitions are each walked. This set is what
        // stops a definition that reaches itself from being expanded forever.
        Set<Constraint<?>> expanded = Collections.newSetFromMap(new IdentityHashMap<>());
        // A name missing from the context leaves the reference in place, and it is then tested and
        // walked like any other constraint.
        if ((constraint.ctype() instanceof DefinitionReference dref)
                && (evaluationContext.get(dref.value) instanceof Constraint<?> defined)) {
            constraint = defined;
            expanded.add(defined);
        }
        Stack<List<Constraint<?>>> collectionStack = new Stack<>();
        collectionStack.add(constraint.subConstraints());
        List<Constraint<?>> results = new ArrayList<>();
        if (test.test(constraint)) results.add(constraint);
        while(!collectionStack.isEmpty()) {
            Collection<Constraint<?>> c = collectionStack.pop();
            for (Constraint<?> o : c) {
                // The resolved definition replaces the reference for both the test and the descent
                // into its children. A definition that was already expanded is not walked again.
                if ((o.ctype() instanceof DefinitionReference dref)
                        && (evaluationContext.get(dref.value) instanceof Constraint<?> defined)) {
                    if (!expanded.add(defined)) continue;
                    o = defined;
                }
                collectionStack.push(o.subConstraints());
                if (test.test(o)) {
                    results.add(o);
                }
            }
        }
        return results;
    }


}
