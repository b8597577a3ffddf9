package callera.core.lib.code.gen;

import java.util.Iterator;
import java.util.List;

/**
 * Code elements written one after another, as a code template is split into.
 */
public class CodeElementList implements CodeElement, Iterable<CodeElement>
{
	private final List<CodeElement> elements;
	
	public CodeElementList(List<CodeElement> elements)
	{
		this.elements = List.copyOf(elements);
	}
	
	@Override
	public void toCode(CodeBuilder builder)
	{
		for(CodeElement e : elements)
			e.toCode(builder);
	}
	
	@Override
	public Iterator<CodeElement> iterator()
	{
		return elements.iterator();
	}
}
