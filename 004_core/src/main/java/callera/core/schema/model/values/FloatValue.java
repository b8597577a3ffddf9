/*
 * Holds a schema decimal both as its written text and as a BigDecimal, so output can keep the
 * original spelling while checks compare numbers. check goes by numeric value alone, while equals
 * and hashCode also require the same text.
 */
package callera.core.schema.model.values;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.regex.Pattern;

import callera.core.schema.eval.EvaluationContext;
import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.constraints.ConstraintPredicate;

/**
 * A decimal number as written, e.g. "1.50" or "-2e3". raw is the text written back; value is null
 * when raw is not a number.
 */
public final class FloatValue implements Constraint.ConcreteConstraint {
    /**
     * Accepts an optional minus, digits with an optional fraction or a bare fraction such as ".5",
     * and an optional exponent; a leading '+' or surrounding whitespace is rejected.
     */
    private static final Pattern FLOAT = Pattern.compile("-?([0-9]+(\\.[0-9]*)?|\\.[0-9]+)([eE]-?[0-9]+)?");

    public final String raw;
    public final BigDecimal value;

    public FloatValue(String raw, BigDecimal value) {
        this.raw = raw;
        this.value = value;
    }

    public FloatValue(String raw) {
        this(raw, parseFloat(raw));
    }

    public FloatValue(BigDecimal value) {
        this(String.valueOf(value), value);
    }

    public static BigDecimal parseFloat(String s) {
        return s != null && FLOAT.matcher(s).matches() ? new BigDecimal(s) : null;
    }

    /**
     * Compares by numeric value, so 2.0 matches 2.00.
     */
    @Override
    public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {
        // Two unparsable values match each other whatever their text. 2.0 matches 2.00 because
        // compareTo ignores scale, unlike BigDecimal.equals.
        return constraint instanceof FloatValue fv && (value == null ? fv.value == null : fv.value != null && value.compareTo(fv.value) == 0);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FloatValue fv && Objects.equals(raw, fv.raw) && Objects.equals(value, fv.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(raw, value);
    }
}
