/*
 * Declares arithmetic over constraint predicates: one unary negation and five binary operators.
 * Each takes and returns ConstraintPredicate values for an implementation to evaluate.
 */
package callera.core.schema.eval;

import callera.core.schema.model.constraints.ConstraintPredicate;

public interface ExecutionContext {

    public abstract ConstraintPredicate neg(ConstraintPredicate val);

    public abstract ConstraintPredicate add(ConstraintPredicate lhs, ConstraintPredicate rhs);

    public abstract ConstraintPredicate sub(ConstraintPredicate lhs, ConstraintPredicate rhs);

    public abstract ConstraintPredicate div(ConstraintPredicate lhs, ConstraintPredicate rhs);

    public abstract ConstraintPredicate mul(ConstraintPredicate lhs, ConstraintPredicate rhs);

    public abstract ConstraintPredicate rem(ConstraintPredicate lhs, ConstraintPredicate rhs);


}
