package callera.core.schema.model.functions;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import callera.core.schema.eval.EvaluationContext;
import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.constraints.ConstraintPredicate;
import callera.core.schema.model.constraints.SplittableConstraint;
import callera.core.schema.model.values.DefinitionReference;
import callera.core.schema.model.values.ListValue;

/**
 * A closed list of equal-length closed lists, read across: item i of every member forms struct i,
 * which must match def when def is defined as a list. [[1, 2], [a, b]] gives [1, a] and [2, b].
 */
public record StructureOfArrays(DefinitionReference def) implements SplittableConstraint {

    @Override
    public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {
        if (!(constraint instanceof ListValue lv) || lv.isOpen()
                || !checkSplit(lv, IntStream.range(0, lv.value.size()).boxed().toList())) {
            return false;
        }
        if (lv.value.isEmpty() || ctx == null || !(ctx.get(def.value) instanceof Constraint<?> defined && defined.ctype() instanceof ListValue)) {
            return true;
        }
        int numStructs = ((ListValue) lv.value.getFirst().constraint().ctype()).value.size();
        for (int i = 0; i < numStructs; i++) {
            List<ListValue.ListEntry> struct = new ArrayList<>();
            for (ListValue.ListEntry member : lv.value) {
                struct.add(((ListValue) member.constraint().ctype()).value.get(i));
            }
            if (!defined.check(new ListValue(struct, false, null), ctx)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the shape only: the items at indices must be closed lists of one length.
     */
    @Override
    public boolean checkSplit(ListValue list, List<Integer> indices) {
        int numStructs = -1;
        for (int i : indices) {
            if (!(list.value.get(i).constraint().ctype() instanceof ListValue member) || member.isOpen()
                    || numStructs != -1 && numStructs != member.value.size()) {
                return false;
            }
            numStructs = member.value.size();
        }
        return true;
    }
}
