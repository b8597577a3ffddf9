/*
 * Acts as one code element over an ordered list: code generation and error checks visit each
 * element in list order.
 */
package callera.core.lib.code.gen;

import java.util.Iterator;
import java.util.List;

import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.block.BlockErrorMapper;

/**
 * Code elements written one after another, as a code template is split into.
 */
public class CodeElementList implements CodeElement, Iterable<CodeElement>
{
	private final List<CodeElement> elements;
	
	public CodeElementList(List<CodeElement> elements)
	{
		// List.copyOf makes an unmodifiable copy, so later changes to the caller's list don't
		// reach it; it throws on null entries.
		this.elements = List.copyOf(elements);
	}
	
	@Override
	public void toCode(CodeBuilder builder)
	{
		for(CodeElement e : elements)
			e.toCode(builder);
	}
	
	@Override
	public void analyzeErrors(BlockErrorMapper.ErrorMapperContext ctx, AstBlock block, boolean enabled)
	{
		for(CodeElement e : elements)
			e.analyzeErrors(ctx, block, enabled);
	}
	
	@Override
	public Iterator<CodeElement> iterator()
	{
		// The iterator's remove throws, since the list is unmodifiable.
		return elements.iterator();
	}
}
