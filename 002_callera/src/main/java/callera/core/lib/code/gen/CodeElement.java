package callera.core.lib.code.gen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Map;

import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.block.BlockErrorMapper;

/**
 * A piece of a block's code generator: it writes its Haxe into a CodeBuilder.
 */
public interface CodeElement
{
	enum ArgumentType
	{
		STRING, BOOLEAN, INT
	}
	
	/**
	 * One attribute of the element's tag in a block definition file.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({})
	@interface Argument
	{
		String name();
		
		ArgumentType type();
		
		boolean optional() default false;
	}
	
	/**
	 * Marks the constructor a block definition file builds the element with: it takes the
	 * arguments in order, then the map of the block's other code elements by id.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.CONSTRUCTOR)
	@interface CodeElementConstructor
	{
		Argument[] args() default {};
	}
	
	void toCode(CodeBuilder builder);
	
	/**
	 * The tag this element is written under in a block definition file; null when it can't be
	 * written.
	 */
	default String getCETag()
	{
		return null;
	}
	
	/**
	 * The attributes the element is written with, the inverse of its CodeElementConstructor.
	 */
	default Map<String, String> destruct()
	{
		return null;
	}
	
	/**
	 * The other code elements of the block, by id, that this one can refer to.
	 */
	default Map<String, CodeElement> getSubElements()
	{
		return null;
	}
	
	/**
	 * Checks a block this element generates the code of and adds what's wrong to the context.
	 * Most elements have nothing to check.
	 */
	default void analyzeErrors(BlockErrorMapper.ErrorMapperContext ctx, AstBlock block, boolean enabled)
	{
	}
}
