package callera.sw.app.editors.snippet.designer.palette.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import org.w3c.dom.Element;

import callera.app.io.IconLoader;
import callera.core.ext.addon.Addon;
import callera.core.ext.engine.EngineExtension;
import callera.core.io.XmlHelper;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.game.Game;

/**
 * The block palette of a game: its categories, each holding sections of rows of blocks, as the
 * engine's palette.xml gives them, followed by the categories extensions add at the palette's
 * addon point. The file's elements:
 *
 * <pre>
 * &lt;palette&gt;
 *     &lt;category title="T" icon="EXTENSION:ICON"&gt;
 *         &lt;section title="T"&gt;
 *             &lt;block tag="TAG"/&gt;                 a row of one block
 *             &lt;row&gt;&lt;block tag="TAG"/&gt;...&lt;/row&gt;   a row of blocks side by side
 *             &lt;header title="T"/&gt;  &lt;label text="T"/&gt;  &lt;spacer/&gt;
 *             &lt;button name="N" action="ACTION" arg="A"/&gt;
 *             &lt;list source="S"/&gt;                 blocks a registered provider lists
 * </pre>
 *
 * A title or text starting with "@" is a language key of the extension.
 */
public class PaletteNode extends SectionNode
{
	private static final LanguagePack lang = LanguagePack.get();
	
	private static final Addon.AddonPoint<PaletteAddon> EXTENSION_POINT = new Addon.AddonPoint<>("palette", PaletteAddon.class);
	
	private final Game game;
	
	public PaletteNode(Game game)
	{
		super("palette");
		this.game = game;
		game.getAddonManager().listenForChangesAtPoint(EXTENSION_POINT, this::fireChanged);
	}
	
	public Addon.AddonPoint<PaletteAddon> getExtensionPoint()
	{
		return EXTENSION_POINT;
	}
	
	public void readFromXML(Element root, EngineExtension ext)
	{
		replace(read(game, root, ext));
	}
	
	/**
	 * The categories, then those the extensions add.
	 */
	@Override
	public List<TreeNode> getElements()
	{
		List<TreeNode> all = super.getElements();
		for(Map.Entry<Object, PaletteAddon> e : game.getAddonManager().getAddonsAtPoint(EXTENSION_POINT).getContributions())
		{
			all.addAll(e.getValue().getCategories());
		}
		return all;
	}
	
	/**
	 * The categories of a palette element.
	 */
	static List<TreeNode> read(Game game, Element root, EngineExtension ext)
	{
		List<TreeNode> categories = new ArrayList<>();
		for(Element c : XmlHelper.children(root))
		{
			if(!c.getTagName().equals("category"))
			{
				continue;
			}
			SectionNode category = new SectionNode(text(c.getAttribute("title"), ext), icon(game, c.getAttribute("icon")));
			for(Element s : XmlHelper.children(c))
			{
				if(s.getTagName().equals("section"))
				{
					SectionNode section = new SectionNode(text(s.getAttribute("title"), ext));
					for(Element item : XmlHelper.children(s))
					{
						if(readItem(item, ext) instanceof TreeNode node)
						{
							section.addItem(node);
						}
					}
					category.addItem(section);
				}
			}
			categories.add(category);
		}
		return categories;
	}
	
	private static TreeNode readItem(Element e, EngineExtension ext)
	{
		return switch(e.getTagName())
		{
			case "block" -> new BlockTagNode(new String[] {e.getAttribute("tag")});
			case "row" -> new BlockTagNode(XmlHelper.children(e).stream().map(b -> b.getAttribute("tag")).toArray(String[]::new));
			case "header" -> new HeaderNode(text(e.getAttribute("title"), ext));
			case "label" -> new LabelNode(text(e.getAttribute("text"), ext));
			case "spacer" -> new SpacerNode();
			case "button" -> new ButtonNode(new ActionNode(text(e.getAttribute("name"), ext), e.getAttribute("action"), e.getAttribute("arg")));
			case "list" -> new BlockListNode(e.getAttribute("source"));
			default -> null;
		};
	}
	
	static String text(String s, EngineExtension ext)
	{
		return s.startsWith("@") ? lang.get(ext.getLangPrefix() + s.substring(1)) : s;
	}
	
	/**
	 * An icon named "EXTENSION:ICON", from the icons folder of that extension; null for none.
	 */
	static ImageIcon icon(Game game, String name)
	{
		int split = name.indexOf(':');
		if(split == -1 || !(game.getExtensionManager().getExtension(name.substring(0, split)) instanceof EngineExtension owner))
		{
			return null;
		}
		return IconLoader.loadLocalIcon(owner.getBlockIconsLocation(name.substring(split + 1)));
	}
}
