/*
 * Binds a token name and predicate class to a factory; get() calls the factory for a new
 * predicate.
 */
package callera.core.schema.io;

import java.util.function.Supplier;

import callera.core.schema.model.constraints.ConstraintPredicate;

public record ConstraintSupplier (String name, Supplier<ConstraintPredicate> ctor, Class<? extends ConstraintPredicate> constraintClass) {
    ConstraintPredicate get() {
        return ctor.get();
    }
}
