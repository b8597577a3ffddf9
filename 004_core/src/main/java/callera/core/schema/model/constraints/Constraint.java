/*
 * Pairs a predicate with an optional source and forwards checking and traversal to that predicate.
 * It also holds TOP, which accepts everything, and BOTTOM, which accepts nothing.
 */
package callera.core.schema.model.constraints;

import java.util.List;

import callera.core.schema.eval.EvaluationContext;

/**
 * The class representing constraints. Recursively structured.
 */
@SuppressWarnings("rawtypes")
public record Constraint<T extends ConstraintPredicate>(T ctype, ConstraintSource src) {

	/**
	 * The source defaults to null, which makes toString print only the predicate.
	 */
	public Constraint(T ctype) {
		this(ctype, null);
	}

	@SuppressWarnings("unchecked")
	public static <T extends ConstraintPredicate> Constraint<T> asOrNull(Constraint<?> c, Class<T> cls) {
		// Returns the same object recast, not a copy. A null constraint, or one whose predicate is
		// of another class, yields null.
		return c != null && cls.isInstance(c.ctype) ?
				(Constraint<T>) c
				: null;

	}

	public record TOP() implements ConstraintPredicate {
		@Override
		public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {
			return true;
		}
	}

	public record BOTTOM() implements ConstraintPredicate {
		@Override
		public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {
			return false;
		}
	}

	/**
	 * Predicates that mix this in report isConcrete as true. All other predicates inherit false.
	 */
	public interface ConcreteConstraint extends ConstraintPredicate {
		@Override
		default boolean isConcrete() {
			return true;
		}
	}


	// TODO: remove?
	public boolean check(Constraint<?> constraint, EvaluationContext ctx) {
		return ctype().check(constraint.ctype(), ctx);
	}
	public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {
		return ctype().check(constraint, ctx);
	}

	@SuppressWarnings("unchecked")
	public List<Constraint<?>> subConstraints() {
		return ctype.subConstraints();
	}

	@Override
	public String toString() {
		if (src == null) {
			return ctype.toString();
		}
		return "Constraint{" +
				"ctype=" + ctype +
				", src=" + src +
				'}';
	}
}
