/*
 * Tracks the smallest and largest of a sequence of numbers, whether all of them were whole, and
 * whether the first one arrived as text, then turns that into a constraint. Each addNumber call
 * widens min and max and keeps the spelling of each bound. getRange and getNumericRange build a
 * single value, a union of two adjacent integers, or an inclusive lower/upper comparison pair. At
 * least one addNumber call must come before any getter, because min, max and storedAsString stay
 * null until then.
 */
package callera.core.schema.model;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import callera.core.schema.model.constraints.Comparisons;
import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.constraints.ConstraintPredicate;
import callera.core.schema.model.constraints.JoinedConstraint;
import callera.core.schema.model.constraints.MetConstraint;
import callera.core.schema.model.functions.AsString;
import callera.core.schema.model.values.FloatValue;
import callera.core.schema.model.values.IntValue;

public final class NumberRange {
	private boolean initialized;
	private boolean onlyInts;
	private BigDecimal min;
	private BigDecimal max;
	private String minString;
	private String maxString;
	/**
	 * Set only by the first number added. When true, getRange wraps its result in AsString.
	 */
	private Boolean storedAsString;

	public void addNumber(String s) {
		var d = new BigDecimal(s);
		if (!this.initialized) {
			this.storedAsString = true;
			this.onlyInts = isIntegerValue(d);
			this.min = d;
			this.max = d;
			this.minString = s;
			this.maxString = s;
			this.initialized = true;
			return;
		}

		if (this.onlyInts) {
			if (!isIntegerValue(d)) {
				this.onlyInts = false;
			}
		}

		// Ties keep the earlier spelling, so adding "1.0" after "1" leaves minString as "1".
		if (d.compareTo(this.min) < 0) {
			this.min = d;
			this.minString = s;
		}
		if (d.compareTo(this.max) > 0) {
			this.max = d;
			this.maxString = s;
		}
	}

	public void addNumber(BigInteger d) {
		addNumber(new BigDecimal(d));
	}

	public void addNumber(BigDecimal d) {
		if (!this.initialized) {
			this.storedAsString = false;
			this.onlyInts = isIntegerValue(d);
			this.min = d;
			this.max = d;
			this.minString = String.valueOf(d);
			this.maxString = String.valueOf(d);
			this.initialized = true;
			return;
		}

		if (this.onlyInts) {
			if (!isIntegerValue(d)) {
				this.onlyInts = false;
			}
		}

		if (d.compareTo(this.min) < 0) {
			this.min = d;
			this.minString = String.valueOf(d);
		}
		if (d.compareTo(this.max) > 0) {
			this.max = d;
			this.maxString = String.valueOf(d);
		}
	}

	private boolean isIntegerValue(BigDecimal bd) {
		// Whole values have a non-positive scale after stripping zeros: 2.50 strips to 2.5 (scale
		// 1), while 100 strips to 1E+2 (scale -2).
		return bd.stripTrailingZeros().scale() <= 0;
	}

	private List<Integer> asIntSet(BigDecimal min, BigDecimal max, int maxNumberOfValues) {
		try {
			int minInt = min.intValueExact();
			int maxInt = max.intValueExact();

			// Uses long so the count cannot overflow int, even for Integer.MIN_VALUE to
			// Integer.MAX_VALUE.
			long range = (long) maxInt - minInt + 1; // how many ints are in the range
			if (range > maxNumberOfValues) {
				return null;
			}
			List<Integer> intList = new ArrayList<>();
			for (long i = minInt; i <= maxInt; i++) {
				intList.add((int) i);
			}
			return intList;

		} catch (ArithmeticException ex) {
			// Bounds outside the int range make intValueExact throw, and the null result sends the
			// caller to the comparison branch.
			return null;
		}
	}

	public ConstraintPredicate getMin() {
		// With only integers, the bound is rebuilt from its value, so "5.00" becomes "5".
		// Otherwise the first spelling seen is kept.
		return this.onlyInts ?
				new IntValue(this.min.toBigIntegerExact().toString())
				: new FloatValue(this.minString);
	}

	public ConstraintPredicate getMax() {
		return this.onlyInts ?
				new IntValue(this.max.toBigIntegerExact().toString())
				: new FloatValue(this.maxString);
	}

	public ConstraintPredicate getRange() {
		if (this.storedAsString) {
			return new AsString(new Constraint<>(
					getNumericRange()));
		} else {
			return getNumericRange();
		}
	}

	public ConstraintPredicate getNumericRange() {
		// BigDecimal.equals also compares scale, but min and max only change for strictly smaller
		// or larger values, so this means a single distinct number.
		if (this.min.equals(this.max)) {
			if (this.onlyInts) {
				return new IntValue(String.valueOf(this.min.toBigIntegerExact()));
			} else {
				return new FloatValue(this.minString);
			}
		} else if (this.onlyInts && asIntSet(this.min, this.max, 2) instanceof List<Integer> intList) {
			// joined int type
			int minInt = intList.getFirst();
			int maxInt = intList.getLast();
			@SuppressWarnings("rawtypes")
			Constraint[] members = new Constraint[maxInt - minInt + 1];

			for (int i : intList) {
				// Each value goes in the slot at its offset from minInt, so 3 and 4 fill slots 0
				// and 1.
				members[i - minInt] = new Constraint<>(new IntValue(String.valueOf(i)));
			}

			return new JoinedConstraint.JoinedTypesConstraint(members);

		} else {
			return new MetConstraint(new Constraint[]{
					new Constraint<>(new Comparisons.GtConstraint(new Constraint<>(getMin()), true)),
					new Constraint<>(new Comparisons.LtConstraint(new Constraint<>(getMax()), true))});
		}
	}
}
