package callera.core.lib.io;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.lib.IProject;
import callera.core.lib.resource.Resource;

/**
 * Writes resources of one type as elements of the project files.
 */
public abstract class AbstractWriter<T extends Resource>
{
	/**
	 * @param ID the ID to write for the resource
	 * @param option a value the writer of the type gives its own meaning to
	 */
	public abstract Element write(Document doc, IProject project, T resource, int ID, IOHelper.WriteType type, int option);
}
