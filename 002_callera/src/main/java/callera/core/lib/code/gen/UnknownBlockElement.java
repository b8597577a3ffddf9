package callera.core.lib.code.gen;

/**
 * The code of a block whose definition is unknown or was dropped: it can't be generated, so the
 * build is marked as failed and the tag is named in a comment.
 */
public class UnknownBlockElement implements CodeElement
{
	@Override
	public void toCode(CodeBuilder builder)
	{
		builder.error();
		builder.append("/* unknown block: " + builder.peekBlock().getDefinition().tag + " */");
	}
}
