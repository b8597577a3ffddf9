/*
 * Turns a named function applied to already parsed constrained arguments into a predicate (read),
 * and a predicate back into entries (write). Implementations typically call validate1 or validate2
 * first. These check the argument count and each argument's predicate class, then return the
 * arguments as typed records. Failures raise ValueParseException positioned at the call or at the
 * offending argument.
 */
package callera.core.schema.io;

import java.util.ArrayList;
import java.util.List;

import callera.core.schema.model.constraints.ClEntry;
import callera.core.schema.model.constraints.ConstraintPredicate;
import callera.core.schema.model.values.ListValue;

public interface ValueFunctionParser <CType extends ConstraintPredicate> {
    public record CastResult1<T extends ConstraintPredicate> (AttributedConstraint<T> arg1) {}
    public record CastResult2<T extends ConstraintPredicate, U extends ConstraintPredicate> (AttributedConstraint<T> arg1, AttributedConstraint<U> arg2) {}

    /**
     * The size is checked before getFirst, so an empty list yields "Expected 1 arguments but got
     * 0" instead of NoSuchElementException.
     */
    default <T extends ConstraintPredicate> CastResult1<T> validate1(ValuePos pos, Class<T> expectedClass1, List<AttributedConstraint<?>> args) throws ValueParseException {
        validateSize(pos, 1, args);
        validateClass(expectedClass1, args.getFirst());

        // The record is built raw; validateClass has just confirmed the argument's class, which
        // makes the T typing hold.
        return new CastResult1(args.getFirst());
    }

    /**
     * For three arguments the message is "Expected 2 arguments but got 3", and it is placed at
     * pos.
     */
    default <T extends ConstraintPredicate, U extends ConstraintPredicate> CastResult2<T, U> validate2(ValuePos pos, Class<T> expectedClass1, Class<U> expectedClass2, List<AttributedConstraint<?>> args) throws ValueParseException {
        validateSize(pos, 2, args);
        validateClass(expectedClass1, args.get(0));
        validateClass(expectedClass2, args.get(1));

        return new CastResult2(args.get(0), args.get(1));
    }

    default void validateSize(ValuePos pos, int expectedSize, List<AttributedConstraint<?>> args) throws ValueParseException {
        if (expectedSize != args.size())
            throw new ValueParseException("Expected " + expectedSize + " arguments but got " + args.size(), pos);
    }

    /**
     * A null ctype fails isInstance, and the message then reports "null". The position comes from
     * the argument's own source.
     */
    default void validateClass(Class<?> expectedClass, AttributedConstraint<?> arg) throws ValueParseException {
        if (!expectedClass.isInstance(arg.constraint().ctype()))
            throw new ValueParseException("Expected " + expectedClass.getName() + " but got " + (arg.constraint().ctype() == null ? "null" : arg.constraint().ctype().getClass().getName()), arg.constraint().src());
    }

    /**
     * Each entry keeps the constraint and an immutable copy of its attributes. Null attributes
     * stay null; List.copyOf would throw on a null element.
     */
    default List<ListValue.ListEntry> asListValues(List<AttributedConstraint<?>> args) {
        List<ListValue.ListEntry> entries = new ArrayList<>();
        for (AttributedConstraint<?> arg : args)
            entries.add(new ListValue.ListEntry(arg.constraint(), arg.attributes() == null ? null : List.copyOf(arg.attributes())));

        return entries;
    }

    String name();
    Class<CType> constraintClass();
    CType read(ValuePos pos, List<AttributedConstraint<?>> args) throws ValueParseException;
    List<? extends ClEntry> write(CType value);
}
