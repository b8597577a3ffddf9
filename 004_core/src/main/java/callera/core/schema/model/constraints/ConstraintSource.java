package callera.core.schema.model.constraints;

/**
 * Represents the source of the given {@link Constraint}, aimed at representing source code or file where the given
 * constraint was defined.
 */
public interface ConstraintSource {
}
