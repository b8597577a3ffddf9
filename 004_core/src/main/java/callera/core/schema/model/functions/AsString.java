/*
 * Validates a string value by parsing its text as a schema value and checking the result against a
 * wrapped constraint. The nested parser builds an instance from a single predicate argument, and
 * write emits that wrapped constraint back as the lone argument. check fails on non-string input
 * and on any text that ValueReader.valueFromString cannot parse.
 */
package callera.core.schema.model.functions;

import java.text.ParseException;
import java.util.List;

import callera.core.schema.eval.EvaluationContext;
import callera.core.schema.io.AttributedConstraint;
import callera.core.schema.io.ValueFunctionParser;
import callera.core.schema.io.ValueParseException;
import callera.core.schema.io.ValuePos;
import callera.core.schema.io.ValueReader;
import callera.core.schema.model.constraints.ClEntry;
import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.constraints.ConstraintPredicate;
import callera.core.schema.model.values.StringValue;

public class AsString implements ConstraintPredicate {
    private Constraint<?> parsedConstraint;

    public static final class AsStringParser implements ValueFunctionParser<AsString> {

        @Override
        public String name() {
            return "asstring";
        }

        @Override
        public Class<AsString> constraintClass() {
            return AsString.class;
        }

        @Override
        public AsString read(ValuePos pos, List<AttributedConstraint<?>> args) throws ValueParseException {
            var validated = validate1(pos, ConstraintPredicate.class, args);

            // Attributes on the argument are refused, and the error points at the source position
            // of the first one.
            if(validated.arg1().attributes() != null) {
                throw new ValueParseException("asstring does not expect attributes on arguments", validated.arg1().attributes().getFirst().src());
            }

            // The argument's constraint is kept as it stands; its attributes have just been shown
            // to be absent.
            return new AsString(validated.arg1().constraint());
        }

        @Override
        public List<? extends ClEntry> write(AsString fn) {
            return List.of(ClEntry.of(fn.parsedConstraint));
        }
    }

    public AsString(Constraint<?> parsedConstraint) {
        this.parsedConstraint = parsedConstraint;
    }



    @Override
    public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {

        try {
            // A non-string input short-circuits to false before any parsing; otherwise the
            // string's text is parsed and the resulting value is checked by the wrapped constraint
            // with the same context.
            return (constraint instanceof StringValue sv) && parsedConstraint.check(ValueReader.valueFromString(sv.value), ctx);
        } catch (ParseException e) {
            // Text that fails to parse counts as a failed check, not as an error for the caller.
            return false;
        }
    }

    public Constraint<?> getParsedConstraint() {
        return parsedConstraint;
    }

    @Override
    public List<Constraint<?>> subConstraints() {
        return List.of(parsedConstraint);
    }
}
