package callera.core.schema.model.constraints;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

import callera.core.schema.eval.EvaluationContext;
import callera.core.schema.model.values.StringValue;

/**
 * Constraint for joined types.
 * Can represent the type `A | B`, where A and B are constraints in constraints array
 */
public interface JoinedConstraint extends ConstraintPredicate {
	/**
	 * Union of at least two constraints; the constructor throws IllegalArgumentException when
	 * given fewer.
	 */
	public record JoinedTypesConstraint(Constraint[] constraints) implements JoinedConstraint {

		public JoinedTypesConstraint(Constraint[] constraints) {
			this.constraints = constraints;
            if(constraints.length < 2)
				throw new IllegalArgumentException();
        }

		@Override
		public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {
			// Overlaps if any member does, checked in array order and stopping at the first match.
			for (Constraint subConstraint : this.constraints()) {
				if (subConstraint.check(constraint, ctx)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Union of string values, looked up by value through the map instead of checking each member.
	 */
	public static final class StringSetConstraint implements JoinedConstraint {
		private final Constraint[] constraints;
		private final Map<String, Constraint<StringValue>> map;

		public StringSetConstraint(Constraint[] constraints) {
			this.constraints = constraints;
			this.map = new HashMap<>();
			for (Constraint c : constraints) {
				if (!(c.ctype() instanceof StringValue sv)) {
					throw new IllegalArgumentException("All constraints in a StringSetConstraint must be strings");
				}
				// A duplicate string replaces the earlier map entry, while the array keeps both.
				this.map.put(sv.value, c);
			}
		}

		@SuppressWarnings("rawtypes")
		@Override
		public Constraint[] constraints() {
			return this.constraints;
		}

		@Override
		public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {
			// Only a plain string value can match; any other predicate, even another string set,
			// gives false.
			if (constraint instanceof StringValue sv)
				return this.map.containsKey(sv.value);

			return false;
		}

		public Constraint<StringValue> getConstraint(String key) {
			return this.map.get(key);
		}

		public List<String> getStrings() {
			// Returns an immutable copy whose order follows the HashMap, not the array.
			return List.copyOf(this.map.keySet());
		}
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	Constraint[] constraints();

	/**
	 * Create internal nodes.
	 * a and b are joined together in one joined constraint.
	 * however, this function will try to join the sub-constraints of a
	 * and b together if they're also joined constraints, and then
	 * create a new joined constraint with all sub-constraints of a and b.
	 * @param a first constraint to join together
	 * @param b second constraint to join together
	 * @return the resulting constraint
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	static Constraint createFromConstraints(Constraint a, Constraint b, boolean unify, EvaluationContext unifyCtx) {
		if (unify) {
			// The union keeps the wider side: when b accepts a the result is b, and when a accepts
			// b, or both accept each other, the result is a.
			boolean aMoreSpecific = b.ctype().check(a, unifyCtx);
			boolean bMoreSpecific = a.ctype().check(b, unifyCtx);
			if (aMoreSpecific && bMoreSpecific) {
				return a;
			} else if (aMoreSpecific) {
				return b;
			} else if (bMoreSpecific) {
				return a;
			} else {
				return new Constraint<>(new JoinedTypesConstraint(new Constraint[]{a, b}));
			}
		}

		Constraint[] constraints;
		// Without unify, joined operands are flattened one level, with a's members before b's; a
		// StringSetConstraint operand is flattened too.
		if (a.ctype() instanceof JoinedConstraint joinedA && b.ctype() instanceof JoinedConstraint joinedB) {
			constraints = ArrayUtils.addAll(joinedA.constraints(), joinedB.constraints());
		} else if (a.ctype() instanceof JoinedConstraint joinedA) {
			constraints = ArrayUtils.add(joinedA.constraints(), b);
		} else if (b.ctype() instanceof JoinedConstraint joinedB) {
			constraints = ArrayUtils.add(joinedB.constraints(), 0, a);
		} else {
			constraints = new Constraint[]{a, b};
		}

		return new Constraint<>(new JoinedTypesConstraint(constraints));
	}

	@Override
	default List<Constraint<?>> subConstraints() {
		return Arrays.asList(constraints());
	}
}
