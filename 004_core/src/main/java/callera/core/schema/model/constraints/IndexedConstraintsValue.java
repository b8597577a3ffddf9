package callera.core.schema.model.constraints;

import java.util.Optional;

/**
 * Implements list-like behavior for a list of ConstraintPredicate values.
 * Depending on the implementation, it may implement both random/indexed access and append-only behavior.
 * N.B.: One should note that some class may say 'unbounded' in regards to the amount of entries while in fact
 * it maybe be bounded in practice. Doing this would also allow the optimizer to reduce redundancy, because typically
 * if a list entry is available it can be assumed not to be empty.
 * However it should be noted that if the list is unbounded then all entries must be valid.
 * Semantically, it doesn't make sense for unbounded lists to have empty elements.
 */
public interface IndexedConstraintsValue {
	/**
	 * This is negative, so it cannot collide with any real size or index.
	 */
	int UNBOUNDED = -1;

	ClEntry get(int index) throws IndexOutOfBoundsException;

	Optional<? extends ClEntry> getOptional(int index);

	boolean unbounded();

	int size();

	/**
	 * this method should also work for unbounded lists, as long as all for elements below size
	 * return valid constraints it should also be true
	 * @param i element to check
	 * @return true if the value is available / constraint is specified, false if there's no information on i
	 */
	default boolean hasValueAt(int i) {
		// An unbounded list reports a value at every index, since all its entries must be valid; a
		// bounded list does so only below size().
		return this.unbounded() || i < this.size();
	}

	// NOTE: difference to ConstraintPredicate, just to make sure the behavior is clear:
	// a ConstraintPredicate list, unlike IndexedConstraintsValue depend on other ConstraintPredicate'
	// types, and in general doesn't feature append-only behavior or indexed access
	// an IndexedConstraintsValue is also a value, where a ConstraintPredicate represents constraint type
	// these can of course be conflated: one could make an IndexedConstraintsValue that represents a regular list
	// of constraints, which have variable length instead ofdepending on other ConstraintPredicate types.
}
