/*
 * Holds the registered value function parsers and constraint suppliers, each indexed twice: by
 * name for reading text and by predicate class for writing values back.
 */
package callera.core.schema.io;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import callera.core.schema.model.constraints.ConstraintPredicate;

public record IoContext (
    List<ValueFunctionParser> functionParsers,
    List<ConstraintSupplier> constraintSuppliers,
    Map<String, ValueFunctionParser> functionReaders,
    Map<String, ConstraintSupplier> tokenReaders,
    Map<Class<? extends ConstraintPredicate>, ValueFunctionParser> functionWriters,
    Map<Class<? extends ConstraintPredicate>, ConstraintSupplier> tokenWriters
) {
    /**
     * Collectors.toMap throws IllegalStateException if two parsers or two suppliers share a name
     * or a predicate class, so every name and every class must be registered only once.
     */
    public IoContext(List<ValueFunctionParser> vfp, List<ConstraintSupplier> cs) {
        this(
            vfp,
            cs,
            vfp.stream().collect(Collectors.toMap(ValueFunctionParser::name, obj -> obj)),
            cs.stream().collect(Collectors.toMap(ConstraintSupplier::name, obj -> obj)),
            vfp.stream().collect(Collectors.toMap(ValueFunctionParser::constraintClass, obj -> obj)),
            cs.stream().collect(Collectors.toMap(ConstraintSupplier::constraintClass, obj -> obj))
        );
    }
}
