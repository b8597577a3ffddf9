/*
 * Wraps a default constraint. Its check is delegated unchanged to the wrapped constraint, which is
 * also the only child reported for traversal.
 */
package callera.core.schema.model.constraints;

import java.util.List;

import callera.core.schema.eval.EvaluationContext;

public record DefaultConstraint(Constraint<?> defaultData) implements ConstraintPredicate {
	// DefaultConstraint is valid if data.ctype() matches constraint
	@Override
	public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {
		return defaultData().check(constraint, ctx);
	}

	@Override
	public List<Constraint<?>> subConstraints() {
		return List.of(defaultData);
	}
}
