/*
 * Keeps raw text whose meaning is left to the code that reads it. It matches only another
 * UntypedValue with the same text. Because check tests the class first, it never matches a
 * StringValue or IntValue written the same way.
 */
package callera.core.schema.model.values;

import java.util.Objects;

import callera.core.schema.eval.EvaluationContext;
import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.constraints.ConstraintPredicate;

/**
 * Raw text whose type is decided by the view that reads it (BoolView, Int32View, ColorView,
 * PathView).
 */
public final class UntypedValue implements Constraint.ConcreteConstraint {
    public final String value;

    public UntypedValue(String value) {
        this.value = value;
    }

    @Override
    public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {
        return constraint instanceof UntypedValue uv && Objects.equals(value, uv.value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UntypedValue uv && Objects.equals(value, uv.value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }
}
