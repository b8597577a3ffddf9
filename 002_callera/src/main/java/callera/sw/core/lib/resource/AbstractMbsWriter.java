package callera.sw.core.lib.resource;

import callera.core.lib.IProject;
import callera.core.lib.io.AbstractWriter;
import callera.core.lib.resource.Resource;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * A writer that also gives resources of its type in the MBS form the engine reads.
 */
public abstract class AbstractMbsWriter<T extends Resource> extends AbstractWriter<T>
{
	/**
	 * The resource as an object of the writer's tree.
	 */
	public abstract MbsObject writeMbs(MbsWriter mbs, IProject project, T resource) throws MbsSerializationException;
}
