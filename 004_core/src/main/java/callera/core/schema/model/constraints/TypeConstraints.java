/*
 * Groups marker interfaces for the numeric, string and boolean constraint families, along with
 * predicates that accept a value by its runtime kind. No check here uses the context. The map and
 * set types also require the value to pass a view's validity test.
 */
package callera.core.schema.model.constraints;

import callera.core.schema.eval.EvaluationContext;
import callera.core.schema.model.values.BoolValue;
import callera.core.schema.model.values.FloatValue;
import callera.core.schema.model.values.IntValue;
import callera.core.schema.model.values.ListValue;
import callera.core.schema.model.values.MapValue;
import callera.core.schema.model.values.StringValue;
import callera.core.schema.model.views.MapView;
import callera.core.schema.model.views.SetView;

public class TypeConstraints {
	/**
	 * The marker interfaces add no methods. FloatConstraint and IntConstraint both extend
	 * NumericConstraint, so a single instanceof test covers either numeric family.
	 */
	public interface NumericConstraint extends ConstraintPredicate {}

	public interface FloatConstraint extends NumericConstraint {}

	public interface IntConstraint extends NumericConstraint {}

	public interface StringConstraint extends ConstraintPredicate {}

	public interface BoolConstraint extends ConstraintPredicate {}

	public record BooleanType() implements BoolConstraint {

		@Override
		public boolean check(ConstraintPredicate value, EvaluationContext ctx) {
			return value instanceof BoolValue;
		}
	}

	public record NumberType() implements NumericConstraint {

		@Override
		public boolean check(ConstraintPredicate value, EvaluationContext ctx) {
			// This is the union of IntegerType and FloatType: an int such as 3 passes here and in
			// IntegerType, but not in FloatType.
			return value instanceof IntValue || value instanceof FloatValue;
		}
	}

	public record IntegerType() implements IntConstraint {

		@Override
		public boolean check(ConstraintPredicate value, EvaluationContext ctx) {
			return value instanceof IntValue;
		}
	}

	public record FloatType() implements FloatConstraint {

		@Override
		public boolean check(ConstraintPredicate value, EvaluationContext ctx) {
			return value instanceof FloatValue;
		}
	}

	public record StringType() implements StringConstraint {

		@Override
		public boolean check(ConstraintPredicate value, EvaluationContext ctx) {
			return value instanceof StringValue;
		}
	}

	public record ListType() implements ConstraintPredicate {
		@Override
		public boolean check(ConstraintPredicate value, EvaluationContext ctx) {
			return value instanceof ListValue;
		}
	}

	public record MapType() implements ConstraintPredicate {

		@Override
		public boolean check(ConstraintPredicate value, EvaluationContext ctx) {
			// Being a map value is not enough on its own; MapView must also report the value as
			// valid.
			return value instanceof MapValue mv && MapView.of(mv).isValid();
		}
	}

	public record SetType() implements ConstraintPredicate {

		@Override
		public boolean check(ConstraintPredicate value, EvaluationContext ctx) {
			// Sets are list values that SetView reports as valid. A list value that fails this
			// test is still accepted by ListType.
			return value instanceof ListValue lv && SetView.of(lv).isValid();
		}
	}

	/**
	 * Accepts exactly the values IntegerType accepts, so this check cannot tell a color from a
	 * plain integer.
	 */
	public record ColorType() implements ConstraintPredicate {

		@Override
		public boolean check(ConstraintPredicate value, EvaluationContext ctx) {
			// TODO: add a Hex/int value type (IntValue is used for now)
			return value instanceof IntValue;
		}
	}
}
