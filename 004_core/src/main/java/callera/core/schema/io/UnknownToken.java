package callera.core.schema.io;

import callera.core.schema.eval.EvaluationContext;
import callera.core.schema.model.constraints.ConstraintPredicate;

/**
 * Constraint predicate standing for a token that is not recognized.
 * Its check never succeeds.
 */
public record UnknownToken (String name) implements ConstraintPredicate {
    @Override
    public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {
        // Returns false whatever the arguments are, so an unrecognized token makes the check fail
        // instead of throwing.
        return false;
    }
}
