package callera.core.schema.model.functions;

import java.util.List;

import callera.core.schema.eval.EvaluationContext;
import callera.core.schema.io.AttributedConstraint;
import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.constraints.ConstraintPredicate;

/**
 * A call to a function no reader is registered for, kept with its arguments. Like UnknownToken,
 * its check never succeeds.
 */
public record UnknownFunction(String name, List<AttributedConstraint<?>> args) implements ConstraintPredicate {
    @Override
    public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {
        return false;
    }

    @Override
    public List<Constraint<?>> subConstraints() {
        return args.stream().<Constraint<?>>map(AttributedConstraint::constraint).toList();
    }
}
