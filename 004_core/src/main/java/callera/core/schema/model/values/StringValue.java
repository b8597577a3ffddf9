/*
 * A string constant that matches, and equals, only another StringValue whose text is equal by
 * Objects.equals, so a null text matches only a null text. check and equals use the same test.
 */
package callera.core.schema.model.values;

import java.util.Objects;

import callera.core.schema.eval.EvaluationContext;
import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.constraints.ConstraintPredicate;

public final class StringValue implements Constraint.ConcreteConstraint {
    public final String value;

    public StringValue(String value) {
        this.value = value;
    }

    @Override
    public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {
        return constraint instanceof StringValue sv && Objects.equals(value, sv.value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringValue sv && Objects.equals(value, sv.value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }
}
