package callera.core.lib.code.gen;

/**
 * A code element that adds something around another element's code.
 */
public interface CodeElementWrapper
{
	CodeElement getInternal();
}
