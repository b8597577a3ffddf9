/*
 * A conjunction: check passes only if every member accepts the input, so an empty array accepts
 * everything. createFromConstraints either picks the more specific of two constraints or merges
 * them into one flat conjunction.
 */
package callera.core.schema.model.constraints;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

import callera.core.schema.eval.EvaluationContext;

public record MetConstraint(Constraint[] constraints) implements ConstraintPredicate {
	@Override
	public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {
		for (Constraint subConstraint : this.constraints) {
			if (!subConstraint.check(constraint, ctx)) {
				return false;
			}
		}
		return true;
	}

	public static Constraint createFromConstraints(Constraint a, Constraint b, boolean unify, EvaluationContext unifyCtx) {
		if (unify) {
			// todo: delay this to after optimizer
			boolean aMoreSpecific = b.check(a, unifyCtx);
			boolean bMoreSpecific = a.check(b, unifyCtx);

			if (aMoreSpecific && bMoreSpecific) {
				return a;
			} else if (aMoreSpecific) {
				return a;
			} else if (bMoreSpecific) {
				return b;
			} else {
				// TODO: (HardTypeError) not unifiable
				// TODO: return type error instead
				return new Constraint<>(new Constraint.BOTTOM());
			}
		}
		Constraint[] constraints;
		// Without unify, existing conjunctions are spliced in rather than nested, so combining (x
		// and y) with z gives three members in that order.
		if (a.ctype() instanceof MetConstraint metA && b.ctype() instanceof MetConstraint metB) {
			constraints = ArrayUtils.addAll(metA.constraints, metB.constraints);
		} else if (a.ctype() instanceof MetConstraint metA) {
			constraints = ArrayUtils.add(metA.constraints, b);
		} else if (b.ctype() instanceof MetConstraint metB) {
			constraints = ArrayUtils.add(metB.constraints, 0, a);
		} else {
			constraints = new Constraint[]{a, b};
		}
		return new Constraint<>(new MetConstraint(constraints));
	}

	@Override
	public List<Constraint<?>> subConstraints() {
		return Arrays.asList(constraints);
	}
}
