package callera.core.schema.model.constraints;

/**
 * Represents an attribute of a given {@link ConstraintPredicate}. It can be used to associate certain properties with
 * a ConstraintPredicate that can carry a meaning separate from the ConstraintPredicate itself.
 * @param name string containing the name of the attribute/property
 * @param value value of the attribute/property
 * @param src the source of the attribute
 */
public record Attribute(String name, String value, ConstraintSource src) {

}
