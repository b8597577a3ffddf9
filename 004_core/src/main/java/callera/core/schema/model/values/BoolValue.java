/*
 * A boolean constant in the schema model that matches only a BoolValue holding the same value,
 * because the record's generated equals compares both type and field.
 */
package callera.core.schema.model.values;

import callera.core.schema.eval.EvaluationContext;
import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.constraints.ConstraintPredicate;

public record BoolValue(boolean value) implements Constraint.ConcreteConstraint {
    @Override
    public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {
        return equals(constraint);
    }
}
