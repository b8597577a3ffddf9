package callera.core.lib;

/**
 * A value that points at a resource by its ID.
 */
public interface Reference
{
	int asInt();
}
