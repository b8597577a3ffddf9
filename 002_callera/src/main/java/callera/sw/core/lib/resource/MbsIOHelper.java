/*
 * A static registry from a resource type's ID to the writer that puts resources of that type into
 * MBS form. registerWriter fills it, canWrite only asks whether an entry exists, and write looks
 * the writer up by the resource's type ID and hands the work to it.
 */
package callera.sw.core.lib.resource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import callera.core.lib.IProject;
import callera.core.lib.resource.Resource;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * The MBS writers of the resource types, by type ID.
 */
public final class MbsIOHelper
{
	private MbsIOHelper() {}

	/**
	 * A ConcurrentHashMap, so registering and looking up from different threads is allowed.
	 */
	private static final Map<String, AbstractMbsWriter<?>> writers = new ConcurrentHashMap<>();

	public static void registerWriter(String typeID, AbstractMbsWriter<?> writer)
	{
		// A later registration under the same ID replaces the earlier writer.
		writers.put(typeID, writer);
	}

	/**
	 * Whether resources of the type can be written in MBS form.
	 */
	public static boolean canWrite(Resource r)
	{
		return writers.containsKey(r.getResourceType().getId());
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static MbsObject write(MbsWriter mbs, IProject project, Resource r) throws MbsSerializationException
	{
		AbstractMbsWriter writer = writers.get(r.getResourceType().getId());
		// Unlike canWrite, which just answers false, writing an unregistered type is an error.
		if(writer == null)
		{
			throw new MbsSerializationException("No MBS writer for resources of type " + r.getResourceType().getId());
		}
		// The raw type lets any Resource be passed through to a writer declared for one resource
		// class.
		return writer.writeMbs(mbs, project, r);
	}
}
