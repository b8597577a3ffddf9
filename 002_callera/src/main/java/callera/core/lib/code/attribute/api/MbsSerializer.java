package callera.core.lib.code.attribute.api;

import java.util.Map;

import mbs.io.MbsWriter;

/**
 * Turns a value into what an MBS file stores: a Boolean, number, String, MBS object or list, or a
 * List or String-keyed Map of these.
 */
public interface MbsSerializer
{
	Object createMbsObject(MbsWriter mbs, Object value, Map<String, Object> context);
}
