/*
 * Negates constraint predicates case by case. Number-type constraints pass through, literal values
 * are negated, one-sided bounds flip direction, and met or joined groups are negated element by
 * element. A predicate with no rule gives Constraint.BOTTOM.
 */
package callera.core.schema.eval;

import java.util.function.Function;

import callera.core.schema.model.constraints.Comparisons;
import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.constraints.ConstraintPredicate;
import callera.core.schema.model.constraints.JoinedConstraint;
import callera.core.schema.model.constraints.MetConstraint;
import callera.core.schema.model.constraints.TypeConstraints;
import callera.core.schema.model.values.FloatValue;
import callera.core.schema.model.values.IntValue;

public class HaxeExecutionContext implements ExecutionContext {

    /**
     * Every result is wrapped in a new Constraint, a BOTTOM result included, so each failure stays
     * in place within the group.
     */
    private static Constraint[] applyOrError(Constraint[] arr, Function<ConstraintPredicate, ConstraintPredicate> fn) {
        Constraint[] newArr = new Constraint[arr.length];
        for (int i = 0; i < arr.length; i++) {
            newArr[i] = new Constraint<>(fn.apply(arr[i].ctype()));
        }
        return newArr;
    }

    /**
     * Where fn gives BOTTOM, the original element is kept instead.
     */
    private static Constraint[] applyOrSkip(Constraint[] arr, Function<ConstraintPredicate, ConstraintPredicate> fn) {
        Constraint[] newArr = new Constraint[arr.length];
        for (int i = 0; i < arr.length; i++) {
            ConstraintPredicate cp = fn.apply(arr[i].ctype());
            if (cp instanceof Constraint.BOTTOM) {
                newArr[i] = arr[i];
            } else {
                newArr[i] = new Constraint<>(cp);
            }

        }
        return newArr;
    }


    @Override
    public ConstraintPredicate neg(ConstraintPredicate val) {
        return switch (val) {
            // These pass through unchanged because negation maps each such set onto itself; any
            // integer negated is still an integer.
            case Constraint.TOP t -> t;
            case TypeConstraints.NumberType n -> n;
            case TypeConstraints.FloatType f -> f;
            case TypeConstraints.IntegerType i -> i;
            case IntValue ci -> new IntValue(ci.value.negate());
            case FloatValue cn -> new FloatValue(cn.value.negate());
            // A lower bound becomes an upper bound on the negated value, keeping its
            // inclusiveness: x > 3 becomes x < -3, and x >= 3 becomes x <= -3. A bound whose
            // constraint is not numeric is not matched here.
            case Comparisons.GtConstraint gt when gt.min().ctype() instanceof TypeConstraints.NumericConstraint min -> new Comparisons.LtConstraint(new Constraint<>(neg(min)), gt.inclusive());
            case Comparisons.LtConstraint lt when lt.max().ctype() instanceof TypeConstraints.NumericConstraint max -> new Comparisons.GtConstraint(new Constraint<>(neg(max)), lt.inclusive());

            case MetConstraint mc -> new MetConstraint(applyOrError(mc.constraints(), this::neg));
            // The result is a JoinedTypesConstraint whatever JoinedConstraint subtype came in.
            case JoinedConstraint jc -> new JoinedConstraint.JoinedTypesConstraint(applyOrError(jc.constraints(), this::neg));

            default -> new Constraint.BOTTOM();
        };
    }

    @Override
    public ConstraintPredicate add(ConstraintPredicate lhs, ConstraintPredicate rhs) {
        return null;
    }

    @Override
    public ConstraintPredicate sub(ConstraintPredicate lhs, ConstraintPredicate rhs) {
        return null;
    }

    @Override
    public ConstraintPredicate div(ConstraintPredicate lhs, ConstraintPredicate rhs) {
        return null;
    }

    @Override
    public ConstraintPredicate mul(ConstraintPredicate lhs, ConstraintPredicate rhs) {
        return null;
    }

    @Override
    public ConstraintPredicate rem(ConstraintPredicate lhs, ConstraintPredicate rhs) {
        return null;
    }
}
