package callera.core.lib.code.gen.codemap;

import static callera.core.lib.code.gen.CodeElement.ArgumentType.STRING;

import java.util.Map;

import callera.core.lib.code.gen.CodeBuilder;
import callera.core.lib.code.gen.CodeElement;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.block.BlockErrorMapper;

/**
 * Code written from a template: "~" fills in the next field, "#{n}" field n, and "${id}" the
 * block's code element with that id (or the shared one of that name).
 */
public class BasicCodeMap implements CodeElement
{
	private final String code;
	private final Map<String, CodeElement> subElements;
	private final CodeElement parsed;
	
	public BasicCodeMap(String code)
	{
		this(code, Map.of());
	}
	
	@CodeElementConstructor
	(
		args = @Argument(name = "code", type = STRING)
	)
	public BasicCodeMap(String code, Map<String, CodeElement> subElements)
	{
		this.code = code;
		this.subElements = subElements;
		this.parsed = CodeBuilder.split(code, subElements);
	}
	
	/**
	 * The template, split into its parts.
	 */
	public CodeElement getCode()
	{
		return parsed;
	}
	
	@Override
	public void toCode(CodeBuilder builder)
	{
		parsed.toCode(builder);
	}
	
	@Override
	public void analyzeErrors(BlockErrorMapper.ErrorMapperContext ctx, AstBlock block, boolean enabled)
	{
		parsed.analyzeErrors(ctx, block, enabled);
	}
	
	@Override
	public String getCETag()
	{
		return "basic-code-map";
	}
	
	@Override
	public Map<String, String> destruct()
	{
		return Map.of("code", code);
	}
	
	@Override
	public Map<String, CodeElement> getSubElements()
	{
		return subElements;
	}
	
	@Override
	public String toString()
	{
		return code;
	}
}
