package callera.core.schema.model.constraints;

import java.util.List;

import org.apache.commons.lang3.NotImplementedException;

/**
 * Represents an entry of a {@link ConstraintList}. It optionally carries a Key, a list of attributes and has a
 * constraint.
 */
// TODO: check if rawtype error is a problem
@SuppressWarnings("rawtypes")
public interface ClEntry {
	/**
	 * Holds a constraint only: key() and attributes() return null rather than an empty list, and
	 * withAttributes throws NotImplementedException.
	 */
	record PlainEntry(Constraint constraint) implements ClEntry {

		@Override
		public Object key() {
			return null;
		}

		@Override
		public List<Attribute> attributes() {
			return null;
		}

		@Override
		public ClEntry withConstraint(Constraint constraint) {
			return new PlainEntry(constraint);
		}

		@Override
		public ClEntry withAttributes(List<Attribute> attributes) {
			throw new NotImplementedException();
		}
	}

	Object key();
	Constraint constraint();

	// TODO: use some enum / typed key for this List<Attribute> thing
	List<Attribute> attributes();

	ClEntry withConstraint(Constraint constraint);
	ClEntry withAttributes(List<Attribute> attributes);

	/**
	 * Wraps c in a PlainEntry with no key and no attributes.
	 */
	static ClEntry of(Constraint c) {
		return new PlainEntry(c);
	}
}
