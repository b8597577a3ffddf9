/*
 * Checks a string by splitting it on a one-character separator and matching each field, by
 * position, against its own constraint. The parser takes the first argument as the separator,
 * which must be a one-character string, and turns the remaining arguments into list entries; write
 * emits the separator and then the entries in the same order. check needs the field count to equal
 * the number of entries exactly, then tests each field as a StringValue.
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
import callera.core.schema.model.constraints.ConstraintList;
import callera.core.schema.model.constraints.ConstraintPredicate;
import callera.core.schema.model.values.ListValue;
import callera.core.schema.model.values.StringValue;

public class StructString implements ConstraintPredicate, ConstraintList<ListValue.ListEntry> {
    private char separator;
    private List<ListValue.ListEntry> internalConstraints;
    private Pattern separatorPattern;

    public static final class StructStringParser implements ValueFunctionParser<StructString> {

        @Override
        public String name() {
            return "structstring";
        }

        @Override
        public Class<StructString> constraintClass() {
            return StructString.class;
        }

        @Override
        public StructString read(ValuePos pos, List<AttributedConstraint<?>> args) throws ValueParseException {
            // Only the first argument is validated as the separator. An empty argument list is
            // passed on empty because subList(0, 1) would throw on it.
            var validated = validate1(pos, StringValue.class, args.isEmpty() ? List.of() : args.subList(0, 1));
            StringValue sepSv = validated.arg1().constraint().ctype();

            if(sepSv.value.length() != 1) {
                throw new ValueParseException("Expected a single-char separator", validated.arg1().constraint().src());
            }

            // Every argument after the separator becomes one field constraint, in order; there may
            // be none.
            List<ListValue.ListEntry> internalConstraints = asListValues(args.subList(1, args.size()));

            return new StructString(sepSv.value.charAt(0), internalConstraints);
        }

        @Override
        public List<? extends ClEntry> write(StructString ss) {
            var toWrite = new ArrayList<ClEntry>();

            // The separator goes first so that read takes it back as the first argument.
            toWrite.add(ClEntry.of(new Constraint<StringValue>(new StringValue("" + ss.separator))));
            toWrite.addAll(ss.internalConstraints);

            return toWrite;
        }

    }

    public StructString(char separator, List<ListValue.ListEntry> internalConstraints) {
        this.separator = separator;
        this.internalConstraints = internalConstraints;
        // Quoting makes regex metacharacters in the separator split literally.
        this.separatorPattern = Pattern.compile(Pattern.quote("" + separator));
    }

    @Override
    public boolean check(ConstraintPredicate constraint, EvaluationContext ctx) {
        if(constraint instanceof StringValue sv) {
            // Pattern.split drops trailing empty fields, so "a:b:" gives two fields and fails
            // against three constraints.
            String[] rawFields = separatorPattern.split(sv.value);

            // The field count must match the constraint count exactly, with no open or optional
            // trailing fields.
            if(rawFields.length != internalConstraints.size()) {
                return false;

            } else {
                for(int i = 0; i < rawFields.length; i++) {
                    // Each field is checked on its own as a fresh StringValue, not wrapped in a
                    // list as ListString does.
                    StringValue asString = new StringValue(rawFields[i]);

                    if(!internalConstraints.get(i).constraint().check(asString, ctx)) {
                        return false;
                    }
                }

                return true;
            }

        } else {
            return false;
        }
    }

    public char getSeparator() {
        return separator;
    }

    public Pattern getSeparatorPattern() {
        return separatorPattern;
    }

    public List<ListValue.ListEntry> getInternalConstraints() {
        return internalConstraints;
    }

    @Override
    public List<Constraint<?>> subConstraints() {

        List<Constraint<?>> scList = new ArrayList<>();
        // One constraint per field, in field order.
        for(ListValue.ListEntry e : internalConstraints) {
            scList.add(e.constraint());
        }

        return scList;
    }

    @Override
    public List<ListValue.ListEntry> entries() {
        return internalConstraints;
    }
}
