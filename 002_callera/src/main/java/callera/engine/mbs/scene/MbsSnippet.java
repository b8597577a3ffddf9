package callera.engine.mbs.scene;

import static mbs.core.MbsField.field;
import static mbs.core.MbsKind.BOOLEAN;
import static mbs.core.MbsKind.DYNAMIC;
import static mbs.core.MbsKind.INT;

import mbs.core.MbsType;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * A snippet attached to a scene or an actor. The properties map the attribute IDs (as text) to
 * their values as the attribute types give them in MBS form.
 */
public final class MbsSnippet extends MbsObject
{
	public static final MbsType TYPE = new MbsType("scene.SnippetInstance", MbsSnippet::new,
		field("id", INT),
		field("enabled", BOOLEAN),
		field("properties", DYNAMIC));

	public MbsSnippet(MbsWriter mbs)
	{
		super(mbs, TYPE);
	}

	public void setId(int value)
	{
		set(0, value);
	}

	public void setEnabled(boolean value)
	{
		set(1, value);
	}

	public void setProperties(Object value)
	{
		set(2, value);
	}
}
