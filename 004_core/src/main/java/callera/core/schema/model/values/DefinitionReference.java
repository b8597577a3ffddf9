package callera.core.schema.model.values;

import java.util.Objects;

import callera.core.schema.eval.EvaluationContext;
import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.constraints.ConstraintPredicate;

/**
 * A name such as "#Color", kept as written (with its '#'), that stands for the constraint the
 * evaluation context defines under that name.
 */
public final class DefinitionReference implements ConstraintPredicate {
    public final String value;

    public DefinitionReference(String value) {
        this.value = value;
    }

    /**
     * The same name always matches; otherwise the definition decides, and an undefined name
     * matches nothing.
     */
    @Override
    public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {
        if (constraint instanceof DefinitionReference dref && value.equals(dref.value)) {
            return true;
        }
        return ctx != null && ctx.get(value) instanceof Constraint<?> defined && defined.check(constraint, ctx);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DefinitionReference dref && Objects.equals(value, dref.value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }
}
