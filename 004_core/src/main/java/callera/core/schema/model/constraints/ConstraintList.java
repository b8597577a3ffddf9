/*
 * Gives read access to an ordered list of entries of one ClEntry subtype.
 */
package callera.core.schema.model.constraints;

import java.util.List;

public interface ConstraintList<T extends ClEntry> {

	List<T> entries();

}
