package callera.sw.app.editors.snippet.designer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import callera.core.ext.addon.Addon;
import callera.core.ext.engine.EngineExtension;
import callera.core.io.XmlHelper;
import callera.core.loc.LanguagePack;
import callera.sw.app.editors.snippet.designer.palette.tree.TreeNode;
import callera.sw.core.lib.game.Game;

/**
 * The events a behavior can have, as the "add event" menu lists them: categories holding sections
 * holding events, as the engine's events.xml gives them, followed by those extensions add at the
 * addon point. The file's elements:
 *
 * <pre>
 * &lt;events&gt;
 *     &lt;category title="T" icon="EXTENSION:ICON"&gt;
 *         &lt;section title="T" condition="actor"&gt;     (condition: offered in actor behaviors only)
 *             &lt;event block="TAG" description="T" icon="EXTENSION:ICON" menuIcon="EXTENSION:ICON"/&gt;
 *     &lt;separator/&gt;
 * </pre>
 *
 * A title or description starting with "@" is a language key of the extension.
 */
public final class EventTree
{
	private static final LanguagePack lang = LanguagePack.get();
	
	private EventTree() {}
	
	private static final Addon.AddonPoint<EventsAddon> EXTENSION_POINT = new Addon.AddonPoint<>("events", EventsAddon.class);
	
	/**
	 * The root: the categories and separators, and the events by block tag.
	 */
	public static final class EventsNode implements TreeNode
	{
		private final Game game;
		private final List<TreeNode> elements = new ArrayList<>();
		private final Map<String, EventsPane.EventItem> items = new HashMap<>();
		
		public EventsNode(Game game)
		{
			this.game = game;
		}
		
		/**
		 * Reads the events element of an extension; a null element gives no events.
		 */
		public void readFromXML(Element root, EngineExtension ext)
		{
			elements.clear();
			items.clear();
			if(root == null)
			{
				return;
			}
			for(Element c : XmlHelper.children(root))
			{
				if(c.getTagName().equals("separator"))
				{
					elements.add(new SeperatorNode());
				}
				else if(c.getTagName().equals("category"))
				{
					CategoryNode category = new CategoryNode(text(c.getAttribute("title"), ext), c.getAttribute("icon"));
					for(Element s : XmlHelper.children(c, "section"))
					{
						SectionNode section = new SectionNode(text(s.getAttribute("title"), ext), s.hasAttribute("condition") ? s.getAttribute("condition") : null);
						for(Element e : XmlHelper.children(s, "event"))
						{
							String block = e.getAttribute("block");
							String description = text(e.getAttribute("description"), ext);
							items.put(block, new EventsPane.EventItem(description, description, e.getAttribute("icon"), e.getAttribute("menuIcon"), block));
							section.elements.add(new EventNode(block));
						}
						category.elements.add(section);
					}
					elements.add(category);
				}
			}
		}
		
		/**
		 * The categories and separators, then those the extensions add.
		 */
		public List<TreeNode> getElements()
		{
			List<TreeNode> all = new ArrayList<>(elements);
			for(Map.Entry<Object, EventsAddon> e : game.getAddonManager().getAddonsAtPoint(EXTENSION_POINT).getContributions())
			{
				all.addAll(e.getValue().getEvents().elements);
			}
			return all;
		}
		
		/**
		 * The event of the block, or null when no listing has it.
		 */
		public EventsPane.EventItem getEventItem(String block)
		{
			if(items.get(block) instanceof EventsPane.EventItem item)
			{
				return item;
			}
			for(Map.Entry<Object, EventsAddon> e : game.getAddonManager().getAddonsAtPoint(EXTENSION_POINT).getContributions())
			{
				if(e.getValue().getEvents().items.get(block) instanceof EventsPane.EventItem item)
				{
					return item;
				}
			}
			return null;
		}
	}
	
	public static final class CategoryNode implements TreeNode
	{
		public final String title;
		/**
		 * As "EXTENSION:ICON".
		 */
		public final String icon;
		private final List<TreeNode> elements = new ArrayList<>();
		
		public CategoryNode(String title, String icon)
		{
			this.title = title;
			this.icon = icon;
		}
		
		/**
		 * The sections.
		 */
		public List<TreeNode> getElements()
		{
			return elements;
		}
	}
	
	public static final class SectionNode implements TreeNode
	{
		public final String title;
		/**
		 * The kind of behavior the events are offered in ("actor"), or null for every kind.
		 */
		public final String condition;
		private final List<TreeNode> elements = new ArrayList<>();
		
		public SectionNode(String title, String condition)
		{
			this.title = title;
			this.condition = condition;
		}
		
		/**
		 * The events.
		 */
		public List<TreeNode> getElements()
		{
			return elements;
		}
	}
	
	public static final class EventNode implements TreeNode
	{
		/**
		 * The tag of the event's block.
		 */
		public final String block;
		
		public EventNode(String block)
		{
			this.block = block;
		}
	}
	
	public static final class SeperatorNode implements TreeNode
	{
	}
	
	static String text(String s, EngineExtension ext)
	{
		return s.startsWith("@") ? lang.get(ext.getLangPrefix() + s.substring(1)) : s;
	}
}
