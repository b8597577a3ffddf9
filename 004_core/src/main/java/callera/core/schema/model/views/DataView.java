package callera.core.schema.model.views;

import callera.core.schema.model.constraints.ConstraintPredicate;

/**
 * This class describes a view of how to interpret a ConstraintPredicate.
 */
public interface DataView <JavaType> {
    /**
     * The raw schema value this view interprets.
     */
    public ConstraintPredicate getData();
    public boolean isValid();
    /**
     * Check isValid first; an invalid value may give null or a default.
     */
    public JavaType getValue();
}
