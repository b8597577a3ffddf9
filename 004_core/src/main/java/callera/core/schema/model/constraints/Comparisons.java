/*
 * Defines ordering and equality predicates over int, float and string values, plus a regex
 * predicate for strings. Each comparison check either tests a value against its stored bound or,
 * when given the same kind of predicate, tests whether that predicate's bound is at least as
 * tight. areComparableValues guards the value comparisons, so compareConstraintToConstraint, which
 * throws on mismatched kinds, only sees pairs it can order. Ints and floats are compared
 * numerically through BigDecimal.
 */
package callera.core.schema.model.constraints;

import java.math.BigDecimal;
import java.util.List;
import java.util.regex.Pattern;

import callera.core.schema.eval.EvaluationContext;
import callera.core.schema.model.values.FloatValue;
import callera.core.schema.model.values.IntValue;
import callera.core.schema.model.values.StringValue;

public class Comparisons {
	/**
	 * True only for non-null int and float values in any mix, or for two non-null strings. A
	 * string against a number gives false.
	 */
	private static boolean areComparableValues(ConstraintPredicate constraint1, ConstraintPredicate constraint2) {
		if (constraint1 instanceof IntValue intv) {
			return (intv.value != null && (constraint2 instanceof IntValue intv2 && intv2.value != null || constraint2 instanceof FloatValue floatv2 && floatv2.value != null));
		} else if (constraint1 instanceof StringValue stringv) {
			return (stringv.value != null && constraint2 instanceof StringValue stringv2 && stringv2.value != null);
		} else if (constraint1 instanceof FloatValue floatv) {
			return (floatv.value != null && (constraint2 instanceof IntValue intv2 && intv2.value != null || constraint2 instanceof FloatValue floatv2 && floatv2.value != null));
		}
		return false;
	}

	public interface ComparisonConstraint extends ConstraintPredicate {
		Constraint<?> other();

		@Override
		default List<Constraint<?>> subConstraints() {
			// The bound is the only child reported for tree traversal.
			return List.of(other());
		}
	}

	public record EqualConstraint(Constraint<?> other) implements ComparisonConstraint {
		@Override
		public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {
			// An equality predicate against another equality predicate compares their bounds, so
			// Equal(3) accepts Equal(3).
			if (constraint instanceof EqualConstraint(Constraint<?> other1)) {
				return other.check(other1, ctx);
			}
			return areComparableValues(other.ctype(), constraint) && compareConstraintToConstraint(constraint, other.ctype()) == 0;
		}
	}

	public record NotEqualConstraint(Constraint<?> other) implements ComparisonConstraint {
		@Override
		public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {
			if (constraint instanceof NotEqualConstraint(Constraint<?> other1)) {
				return other1.check(other, ctx);
			}
			return areComparableValues(other.ctype(), constraint) && compareConstraintToConstraint(constraint, other.ctype()) != 0;
		}
	}

	public record GtConstraint(Constraint<?> min, boolean inclusive) implements ComparisonConstraint {
		@Override
		public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {
			if (constraint instanceof GtConstraint gt) {
				if (!areComparableValues(min.ctype(), gt.min.ctype()))
					return false;
				// A strict minimum accepts an inclusive one only if that one is strictly higher.
				// For example, Gt(>3) accepts Gt(>=4) but not Gt(>=3), since 3 itself would be let
				// through.
				if (!inclusive && gt.inclusive) {
					return compareConstraintToConstraint(gt.min.ctype(), min.ctype()) > 0;
				} else {
					// In the other cases an equal or higher minimum is enough, so Gt(>=3) accepts
					// both Gt(>3) and Gt(>=3).
					return compareConstraintToConstraint(gt.min.ctype(), min.ctype()) >= 0;
				}
			} else {
				if (!areComparableValues(min.ctype(), constraint))
					return false;
				// For a plain value, 3 passes an inclusive bound of 3 but fails an exclusive one.
				if (inclusive) {
					return compareConstraintToConstraint(constraint, min.ctype()) >= 0;
				} else {
					return compareConstraintToConstraint(constraint, min.ctype()) > 0;
				}
			}
		}

		@Override
		public Constraint<?> other() {
			return min;
		}
	}

	public record LtConstraint(Constraint<?> max, boolean inclusive) implements ComparisonConstraint {
		@Override
		public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {
			if (constraint instanceof LtConstraint lt) {
				if (!areComparableValues(max.ctype(), lt.max.ctype()))
					return false;
				// Mirrors GtConstraint: a strict maximum accepts an inclusive one only if that one
				// is strictly lower.
				if (!inclusive && lt.inclusive) {
					return compareConstraintToConstraint(lt.max.ctype(), max.ctype()) < 0;
				} else {
					return compareConstraintToConstraint(lt.max.ctype(), max.ctype()) <= 0;
				}
			} else {
				if (!areComparableValues(max.ctype(), constraint))
					return false;
				if (inclusive) {
					return compareConstraintToConstraint(constraint, max.ctype()) <= 0;
				} else {
					return compareConstraintToConstraint(constraint, max.ctype()) < 0;
				}
			}
		}

		@Override
		public Constraint<?> other() {
			return max;
		}
	}

	private static int compareIntToFloat(IntValue iv, FloatValue fv) {
		assert (iv.value != null);
		assert (fv.value != null);
		// Widens the int to BigDecimal, so 2 against 2.0 gives 0, since BigDecimal.compareTo
		// ignores scale.
		return new BigDecimal(iv.value).compareTo(fv.value);
	}

	private static int compareIntToInt(IntValue iv1, IntValue iv2) {
		assert (iv1.value != null);
		assert (iv2.value != null);
		return iv1.value.compareTo(iv2.value);
	}

	private static int compareFloatToFloat(FloatValue fv1, FloatValue fv2) {
		assert (fv1.value != null);
		assert (fv2.value != null);
		return fv1.value.compareTo(fv2.value);
	}

	private static int compareConstraintToConstraint(ConstraintPredicate c1, ConstraintPredicate c2) {
		if (c1 instanceof IntValue intv1 && c2 instanceof IntValue intv2) {
			return compareIntToInt(intv1, intv2);
		} else if (c1 instanceof FloatValue floatv1 && c2 instanceof FloatValue floatv2) {
			return compareFloatToFloat(floatv1, floatv2);
		} else if (c1 instanceof IntValue intv1 && c2 instanceof FloatValue floatv2) {
			return compareIntToFloat(intv1, floatv2);
		} else if (c1 instanceof FloatValue floatv1 && c2 instanceof IntValue intv2) {
			// Swaps the arguments to reuse compareIntToFloat, then negates the sign to keep the
			// c1-versus-c2 order.
			return -compareIntToFloat(intv2, floatv1);
		} else if (c1 instanceof StringValue stringv1 && c2 instanceof StringValue stringv2) {
			return stringv1.value.compareTo(stringv2.value);
		}

		// Reached for mixed kinds such as a string against an int. The comparison predicates avoid
		// this by calling areComparableValues first.
		throw new IllegalArgumentException();
	}

	public static final class StringPatternConstraint implements TypeConstraints.StringConstraint {
		final String pattern;
		final Pattern compiledPattern;
		public StringPatternConstraint(String pattern) {
			this.pattern = pattern;
			// The pattern is compiled once at construction, so an invalid pattern throws
			// PatternSyntaxException here rather than at the first check.
			this.compiledPattern = Pattern.compile(pattern);
		}

		public String getPattern() {
			return this.pattern;
		}
		@Override
		public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {
			// A string value must match the whole pattern. Another pattern predicate is accepted
			// only if its pattern text is identical, not merely equivalent.
			return (constraint instanceof StringValue sv && this.compiledPattern.matcher(sv.value).matches()) || (
					constraint instanceof StringPatternConstraint spc && this.pattern.equals(spc.pattern));
		}
	}
}
