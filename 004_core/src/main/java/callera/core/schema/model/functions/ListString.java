/*
 * Checks a string by splitting it on a one-character separator and validating the pieces, as a
 * list of strings, against an inner list constraint. The parser requires a single-character string
 * and a constraint whose type is ListValue, ListByIndex or RepeatingList. check first applies a
 * length test for that type in checkNumFields, then wraps each field as a StringValue entry in a
 * new ListValue and hands it to the inner constraint.
 */
package callera.core.schema.model.functions;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import callera.core.schema.eval.EvaluationContext;
import callera.core.schema.io.AttributedConstraint;
import callera.core.schema.io.ValueFunctionParser;
import callera.core.schema.io.ValueParseException;
import callera.core.schema.io.ValuePos;
import callera.core.schema.model.constraints.ClEntry;
import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.constraints.ConstraintPredicate;
import callera.core.schema.model.values.ListValue;
import callera.core.schema.model.values.StringValue;

public class ListString implements ConstraintPredicate {
    private char separator;
    private Constraint<?> internalListConstraint;
    /**
     * Compiled from the quoted separator, so regex metacharacters such as "." or "|" split
     * literally.
     */
    private Pattern separatorPattern;

    public static final class ListStringParser implements ValueFunctionParser<ListString> {

        @Override
        public String name() {
            return "liststring";
        }

        @Override
        public Class<ListString> constraintClass() {
            return ListString.class;
        }

        @Override
        public ListString read(ValuePos pos, List<AttributedConstraint<?>> args) throws ValueParseException {
            var validated = validate2(pos, StringValue.class, ConstraintPredicate.class, args);

            StringValue sepSv = validated.arg1().constraint().ctype();
            Constraint<?> internalList = validated.arg2().constraint();

            // Empty and multi-character separators are both rejected.
            if(sepSv.value.length() != 1) {
                throw new ValueParseException("Expected a single-char separator", validated.arg1().constraint().src());
            }

            // Only these three list types are accepted; checkNumFields matches exactly these and
            // throws for any other.
            if(!(internalList.ctype() instanceof ListValue)
                    && !(internalList.ctype() instanceof ListByIndex)
                    && !(internalList.ctype() instanceof RepeatingList)) {
                throw new ValueParseException("Expected a list-type constraint", validated.arg2().constraint().src());
            }

            return new ListString(sepSv.value.charAt(0), internalList);
        }

        @Override
        public List<? extends ClEntry> write(ListString ls) {
            return List.of(ClEntry.of(new Constraint<>(new StringValue("" + ls.separator))),
                    ClEntry.of(ls.internalListConstraint));
        }
    }

    public ListString(char separator, Constraint<?> internalListConstraint) {
        this.separator = separator;
        this.internalListConstraint = internalListConstraint;
        this.separatorPattern = Pattern.compile(Pattern.quote("" + separator));
    }


    @Override
    public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {
        if(constraint instanceof StringValue sv) {
            // Pattern.split drops trailing empty fields, so "a,b,," gives two fields; an empty
            // input gives one empty field, and a lone separator gives none.
            String[] rawFields = separatorPattern.split(sv.value);

            // The cheap length test runs before the field list is built.
            if(!checkNumFields(rawFields.length)) {
                return false;
            }

            List<ListValue.ListEntry> virtualEntries = new ArrayList<>();

            for(String rawField : rawFields) {
                virtualEntries.add(new ListValue.ListEntry(new Constraint<>(new StringValue(rawField)), null));
            }

            // The list is rebuilt on each check from the raw fields, with no attributes.
            var virtualList = new ListValue(virtualEntries, false, null);

            return internalListConstraint.check(virtualList, ctx);

        } else {
            return false;
        }
    }

    public boolean checkNumFields(int count) {

        return switch (internalListConstraint.ctype()) {
            // A ListValue needs exactly as many fields as entries, or more when it is open; an
            // open two-entry list accepts three fields but not one.
            case ListValue lv -> lv.value.size() == count
                    || (lv.value.size() < count && lv.isOpen());

            // A ListByIndex needs exactly its painted size.
            case ListByIndex lbi -> lbi.constructedValue.size() == count;

            // A RepeatingList needs a whole number of cycles; a cycle of 3 accepts 0, 3 or 6
            // fields.
            case RepeatingList rl -> count % rl.cycleSize() == 0;

            // The parser allows only the three types above.
            default -> throw new IllegalStateException();
        };

    }


    public char getSeparator() {
        return separator;
    }

    public Pattern getSeparatorPattern() {
        return separatorPattern;
    }

    public Constraint<?> getInternalListConstraint() {
        return internalListConstraint;
    }

    @Override
    public List<Constraint<?>> subConstraints() {
        return List.of(internalListConstraint);
    }
}
