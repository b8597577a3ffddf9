package callera.engine.mbs;

import callera.engine.mbs.snippet.MbsAttributeDef;
import callera.engine.mbs.snippet.MbsBlock;
import callera.engine.mbs.snippet.MbsEvent;
import callera.engine.mbs.snippet.MbsSnippetDef;
import mbs.core.MbsTypedefs;

/**
 * The MBS types of the engine data. Each generated class (an MbsObject subclass) declares its
 * TYPE with its fields in order, a constructor taking the MbsWriter, one setter per field
 * (set(index, value)), createXxx(size) for list fields and new_Xxx_list(writer) for top-level
 * lists. Its TYPE is listed here once; the position is the type id written to files, so new
 * types are appended.
 */
public final class Typedefs extends MbsTypedefs
{
	public static final Typedefs instance = new Typedefs();

	private Typedefs()
	{
		super(
			MbsSnippetDef.TYPE,
			MbsBlock.TYPE,
			MbsEvent.TYPE,
			MbsAttributeDef.TYPE
		);
	}
}
