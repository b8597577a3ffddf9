package callera.sw.app.editors.snippet.designer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.core.lib.code.design.Definition;
import callera.core.lib.io.IOHelper;
import callera.core.lib.resource.ResourceBucket;
import callera.core.lib.resource.ResourceBucket.BucketMap;
import callera.core.util.ParsingHelper;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.SWResourceTypes;

/**
 * Rewrites the IDs in design source XML (see DesignModeFormat) whose blocks name a snippet, a
 * custom block or a variable in their tags: "get-val-S-V" and "set-val-S-V" (variable V of
 * snippet S), "get-byobval-S-C-P" (parameter P of custom block C of snippet S), "custom-C" (a use
 * of custom block C) and "receiver-R-C" or "ureceiver-R-C" (receiver R of custom block C).
 */
public final class SnippetRemappingHelper
{
	private SnippetRemappingHelper() {}
	
	private static final Pattern VAR_TAG = Pattern.compile("(get-val-|set-val-)(\\d+)-(\\d+)");
	private static final Pattern BYOB_GETTER_TAG = Pattern.compile("get-byobval-(\\d+)-(\\d+)-(\\d+)");
	private static final Pattern CUSTOM_TAG = Pattern.compile("custom-(\\d+)");
	private static final Pattern RECEIVER_TAG = Pattern.compile("(u?receiver)-(\\d+)-(\\d+)");
	
	/**
	 * The ID of the snippet the blocks under the element were written in, as the tags of its
	 * variable and parameter blocks give it; -1 when no block names it.
	 */
	public static int getOldSnippetID(Document doc, Element e)
	{
		for(Element b : blocks(e == null ? doc.getDocumentElement() : e))
		{
			String tag = b.getAttribute("tag");
			Matcher m = VAR_TAG.matcher(tag);
			if(m.matches())
			{
				return Integer.parseInt(m.group(2));
			}
			m = BYOB_GETTER_TAG.matcher(tag);
			if(m.matches())
			{
				return Integer.parseInt(m.group(1));
			}
		}
		return -1;
	}
	
	/**
	 * The IDs of the receivers among the blocks under the element.
	 */
	public static Set<Integer> getReceiverIds(Element e)
	{
		Set<Integer> ids = new HashSet<>();
		for(Element b : blocks(e))
		{
			Matcher m = RECEIVER_TAG.matcher(b.getAttribute("tag"));
			if(m.matches())
			{
				ids.add(Integer.parseInt(m.group(2)));
			}
		}
		return ids;
	}
	
	/**
	 * Gives the snippets and custom blocks named in the tags under the element the IDs the map
	 * gives them. With strict, an ID the map lacks is an error; otherwise it stays.
	 */
	public static void remapSnippetElement(BucketMap<Map<Integer, Integer>> idMap, Document doc, Element e, boolean strict)
	{
		for(Element b : blocks(e))
		{
			String tag = b.getAttribute("tag");
			Matcher m;
			if((m = VAR_TAG.matcher(tag)).matches())
			{
				tag = m.group(1) + snippet(idMap, m.group(2), strict) + "-" + m.group(3);
			}
			else if((m = BYOB_GETTER_TAG.matcher(tag)).matches())
			{
				tag = "get-byobval-" + snippet(idMap, m.group(1), strict) + "-" + customBlock(idMap, m.group(2), strict) + "-" + m.group(3);
			}
			else if((m = CUSTOM_TAG.matcher(tag)).matches())
			{
				tag = "custom-" + customBlock(idMap, m.group(1), strict);
			}
			else if((m = RECEIVER_TAG.matcher(tag)).matches())
			{
				tag = m.group(1) + "-" + m.group(2) + "-" + customBlock(idMap, m.group(3), strict);
			}
			b.setAttribute("tag", tag);
		}
	}
	
	private static int snippet(BucketMap<Map<Integer, Integer>> idMap, String id, boolean strict)
	{
		return remap(idMap, SWResourceTypes.snippet.getIdBucket(), Integer.parseInt(id), strict);
	}
	
	private static int customBlock(BucketMap<Map<Integer, Integer>> idMap, String id, boolean strict)
	{
		return remap(idMap, SWResourceTypes.customblock.getIdBucket(), Integer.parseInt(id), strict);
	}
	
	private static int remap(BucketMap<Map<Integer, Integer>> idMap, ResourceBucket bucket, int id, boolean strict)
	{
		if(strict && (idMap.get(bucket) == null || !idMap.get(bucket).containsKey(id)))
		{
			throw new IllegalStateException("No new ID for " + id + " in " + bucket);
		}
		return IOHelper.remap(id, idMap, bucket);
	}
	
	/**
	 * Makes blocks copied out of snippet oldSnippetID fit snippet newSnippetID: the variables
	 * their getters, setters, variable fields and variable dropdowns use are brought into the new
	 * snippet and named by their IDs there.
	 */
	public static void remapPastedSnippetElement(Game game, int oldSnippetID, int newSnippetID, Document doc, Element e, VariableTransferHelper vars)
	{
		for(Element b : blocks(e))
		{
			String tag = b.getAttribute("tag");
			Matcher m = VAR_TAG.matcher(tag);
			if(m.matches() && Integer.parseInt(m.group(2)) == oldSnippetID)
			{
				int newVar = vars.transfer(Integer.parseInt(m.group(3)));
				if(newVar != -1)
				{
					b.setAttribute("tag", m.group(1) + newSnippetID + "-" + newVar);
				}
			}
			
			Definition def = game.getDefinitions().get(tag);
			NodeList children = b.getChildNodes();
			for(int i = 0; i < children.getLength(); i++)
			{
				if(!(children.item(i) instanceof Element field) || !field.hasAttribute("id"))
				{
					continue;
				}
				int id = ParsingHelper.parseInt(field.getAttribute("id"), -1);
				if(field.getTagName().equals("var"))
				{
					remapAttribute(field, "vid", vars);
				}
				else if(field.getTagName().equals("code") && def.known && id >= 0 && id < def.fields.length
					&& def.fields[id] == HaxeAttributeTypes.DROPDOWN && def.dropdowns != null && id < def.dropdowns.length
					&& def.dropdowns[id] != null && def.dropdowns[id].containsVariable())
				{
					remapAttribute(field, "val", vars);
				}
			}
		}
	}
	
	private static void remapAttribute(Element field, String attribute, VariableTransferHelper vars)
	{
		int newVar = vars.transfer(ParsingHelper.parseInt(field.getAttribute(attribute), -1));
		if(newVar != -1)
		{
			field.setAttribute(attribute, String.valueOf(newVar));
		}
	}
	
	/**
	 * The element, if it is a block, and every block element under it, in document order.
	 */
	private static Iterable<Element> blocks(Element e)
	{
		List<Element> list = new ArrayList<>();
		if(e.getTagName().equals("block"))
		{
			list.add(e);
		}
		NodeList all = e.getElementsByTagName("block");
		for(int i = 0; i < all.getLength(); i++)
		{
			list.add((Element) all.item(i));
		}
		return list;
	}
}
