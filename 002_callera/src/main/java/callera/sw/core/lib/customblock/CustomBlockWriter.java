package callera.sw.core.lib.customblock;

import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.lib.IProject;
import callera.core.lib.code.customblock.CustomBlock;
import callera.core.lib.code.design.Definition;
import callera.core.lib.io.AbstractWriter;
import callera.core.lib.io.IOHelper;

/**
 * Writes a custom block as a "customblock" element: its ID, name, description, snippet, message
 * name, whether it is global, and its spec (tag, text, block type, return type, and a "field"
 * element per field with its type and name).
 */
public class CustomBlockWriter extends AbstractWriter<CustomBlock>
{
	@Override
	public Element write(Document doc, IProject project, CustomBlock resource, int ID, IOHelper.WriteType type, int option)
	{
		return writeBlock(doc, project, resource, ID, type, option);
	}
	
	public static Element writeBlock(Document doc, IProject project, CustomBlock cb, int ID, IOHelper.WriteType type, int option)
	{
		Definition spec = cb.getSpec();
		Element e = doc.createElement("customblock");
		e.setAttribute("id", String.valueOf(ID));
		e.setAttribute("name", cb.getName());
		e.setAttribute("desc", cb.getDescription());
		e.setAttribute("snippetID", String.valueOf(cb.getParentSnippetID()));
		e.setAttribute("message", cb.getMessageName());
		e.setAttribute("global", String.valueOf(cb.isGlobal()));
		e.setAttribute("tag", spec.tag);
		e.setAttribute("spec", spec.guiTemplate);
		e.setAttribute("type", spec.blockType.name().toLowerCase(Locale.ENGLISH));
		e.setAttribute("returns", spec.returnType.getTag());
		for(int i = 0; i < spec.fields.length; i++)
		{
			Element f = doc.createElement("field");
			f.setAttribute("type", spec.fields[i].getTag());
			f.setAttribute("name", spec.fieldNames != null && spec.fieldNames[i] != null ? spec.fieldNames[i] : "");
			e.appendChild(f);
		}
		return e;
	}
}
