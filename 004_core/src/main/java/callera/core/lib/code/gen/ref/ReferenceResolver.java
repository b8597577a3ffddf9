package callera.core.lib.code.gen.ref;

/**
 * Finds what a reference field points at.
 */
public interface ReferenceResolver
{
	/**
	 * Null when nothing of that type has the ID.
	 */
	ElementReference resolve(String refType, int id);
}
