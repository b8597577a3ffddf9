/*
 * Constrains a list whose elements follow a fixed cycle of constraints repeated any number of
 * whole times. The parser turns its arguments into list entries through asListValues, and write
 * returns a copy of them. get wraps the index around the cycle, size reports -1 alongside
 * unbounded() returning true, and check requires the list length to be a multiple of the cycle
 * before matching each element to its position in the cycle.
 */
package callera.core.schema.model.functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import callera.core.schema.eval.EvaluationContext;
import callera.core.schema.io.AttributedConstraint;
import callera.core.schema.io.ValueFunctionParser;
import callera.core.schema.io.ValueParseException;
import callera.core.schema.io.ValuePos;
import callera.core.schema.model.constraints.ClEntry;
import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.constraints.ConstraintList;
import callera.core.schema.model.constraints.ConstraintPredicate;
import callera.core.schema.model.constraints.IndexedConstraintsValue;
import callera.core.schema.model.values.ListValue;

public class RepeatingList
        implements ConstraintPredicate, IndexedConstraintsValue, ConstraintList<ListValue.ListEntry> {
    private List<ListValue.ListEntry> internalConstraints;

    public static final class RepeatingListParser implements ValueFunctionParser<RepeatingList> {

        @Override
        public String name() {
            return "repeatinglist";
        }

        @Override
        public Class<RepeatingList> constraintClass() {
            return RepeatingList.class;
        }

        @Override
        public RepeatingList read(ValuePos pos, List<AttributedConstraint<?>> args) throws ValueParseException {
            return new RepeatingList(asListValues(args));
        }

        @Override
        public List<? extends ClEntry> write(RepeatingList fn) {
            // A copy of the entries, so the returned list is separate from the stored one.
            return List.copyOf(fn.internalConstraints);
        }
    }

    public RepeatingList(List<ListValue.ListEntry> internalConstraints) {
        this.internalConstraints = internalConstraints;
    }

    /**
     * ListString uses this to require a whole number of cycles in its field count.
     */
    public int cycleSize() {
        return internalConstraints.size();
    }

    public List<ListValue.ListEntry> getRepeatingConstraints() {
        return internalConstraints;
    }


    @Override
    public ListValue.ListEntry get(int i) throws IndexOutOfBoundsException {
        // The index wraps around the cycle; with three entries, get(7) returns entry 1. A negative
        // index gives a negative remainder, and the list lookup throws.
        return internalConstraints.get(i % internalConstraints.size());
    }

    @Override
    public Optional<ListValue.ListEntry> getOptional(int i) {
        return Optional.of(get(i));
    }

    @Override
    public boolean unbounded() {
        return true;
    }

    @Override
    public int size() {
        // -1 marks that there is no fixed length, matching unbounded().
        return -1;
    }

    @Override
    public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {
        if(constraint instanceof ListValue lv) {
            int cycleLength = internalConstraints.size();

            // A partial last cycle fails; with a cycle of 2, a list of 5 is rejected, while an
            // empty list passes because 0 is a multiple of any cycle length.
            if(lv.value.size() % cycleLength != 0) {
                return false;
            } else {
                int i = 0;
                for(ListValue.ListEntry e : lv.value) {
                    if(!internalConstraints.get(i).constraint().check(e.constraint(), ctx)) {
                        return false;
                    }

                    // The position resets after each full cycle, so with three constraints the
                    // element at index 3 is checked against constraint 0 again.
                    i = (i + 1) % cycleLength;
                }

                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public List<Constraint<?>> subConstraints() {
        List<Constraint<?>> scList = new ArrayList<>();
        // One constraint per cycle position, in cycle order.
        for(ListValue.ListEntry e : internalConstraints) {
            scList.add(e.constraint());
        }

        return scList;
    }

    @Override
    public List<ListValue.ListEntry> entries() {
        return internalConstraints;
    }
}
