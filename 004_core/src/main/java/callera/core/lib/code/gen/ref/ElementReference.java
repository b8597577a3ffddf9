package callera.core.lib.code.gen.ref;

/**
 * A thing a block field points at by ID, such as a resource or an object placed in a scene, with
 * the name it is shown by.
 */
public record ElementReference(String refType, int id, String name)
{
}
