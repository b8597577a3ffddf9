package callera.core.schema.model.constraints;

import java.util.List;

import callera.core.schema.eval.EvaluationContext;

/**
 * Represents constraints that do not carry extra information about themselves, and
 * cannot be applied recursively, like composite constaints.
 */
public interface ConstraintPredicate {
	/**
	 * Checks whether two types overlap.
	 * @param constraint other constraint to check
	 * @param ctx the context object used for stateful constraints such as RefConstraint / AndConstraint / OrConstraint
	 * @return true if they overlap, false if they don't
	 */
	default boolean check(Constraint<?> constraint, EvaluationContext ctx) {
		// Unwraps the Constraint so implementations only handle the bare predicate.
		return check(constraint.ctype(), ctx);
	}

	boolean check(ConstraintPredicate constraint, EvaluationContext ctx);

	/**
	 * False unless overridden, as Constraint.ConcreteConstraint does.
	 */
	default boolean isConcrete() {
		return false;
	}

	// used for traversal of constraint tree
	default List<Constraint<?>> subConstraints() {
		// Leaf predicates have no children.
		return List.of();
	}
}
