package callera.core.lib.code.gen;

import java.util.Map;

import callera.sw.core.lib.snippet.designer.Definitions;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.block.BlockErrorMapper;

/**
 * The pieces a code template is split into.
 */
public final class SpecialCodeElement
{
	private SpecialCodeElement() {}
	
	/**
	 * Text written as it is.
	 */
	public record TextElement(String text) implements CodeElement
	{
		@Override
		public void toCode(CodeBuilder builder)
		{
			builder.append(text);
		}
	}
	
	/**
	 * A field of the block: "#{n}" fills in field n, and "~" the builder's current field, after
	 * which the builder moves on to the next one. The index of a "~" counts the tildes before it
	 * in its template.
	 */
	public static final class HashReplaceElement implements CodeElement
	{
		private final int index;
		private final boolean next;
		
		public HashReplaceElement(int index, boolean next)
		{
			this.index = index;
			this.next = next;
		}
		
		public int getIndex()
		{
			return index;
		}
		
		@Override
		public void toCode(CodeBuilder builder)
		{
			if(next)
			{
				builder.fillinAt(builder.currentFieldIndex());
				builder.nextField();
			}
			else
			{
				builder.fillinAt(index);
			}
		}
	}
	
	/**
	 * "${id}": the block's code element with that id, or else the shared one of that name.
	 */
	public static final class SubElementReference implements CodeElement
	{
		private final String id;
		private final Map<String, CodeElement> subElements;
		
		public SubElementReference(String id, Map<String, CodeElement> subElements)
		{
			this.id = id;
			this.subElements = subElements;
		}
		
		public String getId()
		{
			return id;
		}
		
		private CodeElement element()
		{
			CodeElement ce = subElements.get(id);
			return ce != null ? ce : Definitions.getCodeElement(id);
		}
		
		@Override
		public void toCode(CodeBuilder builder)
		{
			CodeElement ce = element();
			if(ce == null)
			{
				builder.error();
				builder.append("/* missing code element " + id + " */");
				return;
			}
			ce.toCode(builder);
		}
		
		@Override
		public void analyzeErrors(BlockErrorMapper.ErrorMapperContext ctx, AstBlock block, boolean enabled)
		{
			CodeElement ce = element();
			if(ce != null)
				ce.analyzeErrors(ctx, block, enabled);
		}
	}
}
