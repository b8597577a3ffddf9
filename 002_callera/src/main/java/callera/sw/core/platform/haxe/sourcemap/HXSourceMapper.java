package callera.sw.core.platform.haxe.sourcemap;

import java.util.List;

/**
 * Finds the Haxe source lines that what a running game printed (an error and its stack trace)
 * refers to.
 */
public interface HXSourceMapper
{
	/**
	 * The source lines the text names, in the order it names them; empty when it names none.
	 */
	List<HXSourceReference> findSourceReferences(String text);
}
