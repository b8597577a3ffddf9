package callera.core.schema.model.values;

import java.math.BigInteger;
import java.util.Objects;
import java.util.regex.Pattern;

import callera.core.schema.eval.EvaluationContext;
import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.constraints.ConstraintPredicate;

/**
 * An integer as written, e.g. "42", "-7" or "0xFF00FF". raw is the text written back; value is
 * null when raw is not an integer.
 */
public final class IntValue implements Constraint.ConcreteConstraint {
    private static final Pattern INTEGER = Pattern.compile("-?(0[xX][0-9a-fA-F]+|[0-9]+)");

    public final String raw;
    public final BigInteger value;

    public IntValue(String raw, BigInteger value) {
        this.raw = raw;
        this.value = value;
    }

    public IntValue(String raw) {
        this(raw, parseInteger(raw));
    }

    public IntValue(BigInteger value) {
        this(String.valueOf(value), value);
    }

    /**
     * Decimal or 0x-prefixed hex digits with an optional leading '-'; anything else gives null.
     */
    public static BigInteger parseInteger(String s) {
        if (s == null || !INTEGER.matcher(s).matches()) {
            return null;
        }
        boolean negative = s.startsWith("-");
        String digits = negative ? s.substring(1) : s;
        BigInteger parsed = digits.length() > 2 && (digits.charAt(1) == 'x' || digits.charAt(1) == 'X')
                ? new BigInteger(digits.substring(2), 16)
                : new BigInteger(digits);
        return negative ? parsed.negate() : parsed;
    }

    /**
     * Same text rules as parseInteger; values outside the int range give null.
     */
    public static Integer parseInt32(String s) {
        BigInteger parsed = parseInteger(s);
        return parsed != null && parsed.bitLength() < 32 ? parsed.intValue() : null;
    }

    @Override
    public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {
        return constraint instanceof IntValue iv && Objects.equals(value, iv.value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntValue iv && Objects.equals(raw, iv.raw) && Objects.equals(value, iv.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(raw, value);
    }
}
