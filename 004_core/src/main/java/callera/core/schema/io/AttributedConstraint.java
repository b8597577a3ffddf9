/*
 * Pairs a parsed constraint with the attribute list written alongside it, and serves as the
 * argument type that value function parsers check and unpack.
 */
package callera.core.schema.io;

import java.util.List;

import org.apache.commons.lang3.NotImplementedException;

import callera.core.schema.model.constraints.Attribute;
import callera.core.schema.model.constraints.ClEntry;
import callera.core.schema.model.constraints.Constraint;
import callera.core.schema.model.constraints.ConstraintPredicate;

/**
 * ValueFunctionParser.validateClass type-checks constraint().ctype() and takes error positions
 * from constraint().src(), while asListValues copies the attributes into list entries.
 */
public record AttributedConstraint <T extends ConstraintPredicate> (Constraint<T> constraint, List<Attribute> attributes) implements ClEntry {
    @Override
    public Object key() {
        throw new NotImplementedException();
    }

    @Override
    public ClEntry withConstraint(Constraint constraint) {
        throw new NotImplementedException();
    }

    @Override
    public ClEntry withAttributes(List<Attribute> attributes) {
        throw new NotImplementedException();
    }
}
