/*
 * A predicate that can also be checked against chosen index positions of a list value.
 */
package callera.core.schema.model.constraints;

import java.util.List;

import callera.core.schema.model.values.ListValue;

public interface SplittableConstraint extends ConstraintPredicate {
	boolean checkSplit(ListValue list, List<Integer> indices);
}
