/*
 * Builds a scrollable palette of template blocks for a snippet designer, placing every child by
 * absolute coordinates. addNodes flattens a section tree into the nodes list: tag nodes become
 * definition nodes, and provider-backed list nodes are expanded and their sections listened to.
 * loadBlocks then runs createNodes, which stacks headers, labels, buttons and blocks downward from
 * a running nextY while growing the preferred height. Blocks are queued in groups and only placed
 * when finishGroup runs from a vertical strut. Loading is lazy (paint or highlight triggers it),
 * and refresh rebuilds the nodes when the context changes; without a section, favorites are shown
 * if a manager is set.
 */
package callera.sw.app.editors.snippet.designer.palette;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

import callera.app.comp.GroupButton;
import callera.app.comp.PulsatingBorder;
import callera.app.comp.RoundedLabel;
import callera.app.comp.UI;
import callera.app.comp.dnd.DragSource;
import callera.app.comp.dnd.DropListener;
import callera.app.comp.format.HTML;
import callera.app.lnf.Fonts;
import callera.app.lnf.Theme;
import callera.app.main.App;
import callera.core.SWC;
import callera.core.lib.IProject;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.design.ContextSet;
import callera.core.lib.code.design.Definition;
import callera.core.lib.code.snippet.Snippet;
import callera.core.loc.LanguagePack;
import callera.sw.app.dg.GameWindows;
import callera.sw.app.editors.snippet.designer.SnippetDesigner;
import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.app.editors.snippet.designer.block.BlockHolder;
import callera.sw.app.editors.snippet.designer.palette.tree.ActionNode;
import callera.sw.app.editors.snippet.designer.palette.tree.BlockDefNode;
import callera.sw.app.editors.snippet.designer.palette.tree.BlockListNode;
import callera.sw.app.editors.snippet.designer.palette.tree.BlockListProvider;
import callera.sw.app.editors.snippet.designer.palette.tree.BlockNode;
import callera.sw.app.editors.snippet.designer.palette.tree.BlockTagNode;
import callera.sw.app.editors.snippet.designer.palette.tree.ButtonNode;
import callera.sw.app.editors.snippet.designer.palette.tree.HeaderNode;
import callera.sw.app.editors.snippet.designer.palette.tree.LabelNode;
import callera.sw.app.editors.snippet.designer.palette.tree.SectionNode;
import callera.sw.app.editors.snippet.designer.palette.tree.SpacerNode;
import callera.sw.app.editors.snippet.designer.palette.tree.TreeNode;
import callera.sw.app.main.SW;
import callera.sw.app.main.SWApp;
import callera.sw.core.lib.snippet.designer.Definitions;

public final class Palette extends JPanel implements DragSource, DropListener, ListDataListener, BlockHolder
{	
	private static final Logger log = Logger.getLogger(Palette.class);
	private static final LanguagePack lang = LanguagePack.get();
	
	/**
	 * Left margin for every element, and also the starting nextY, so it doubles as the top margin.
	 */
	private static final int X_OFFSET = 8;
	
	/**
	 * Added to each block's width when tracking the widest block of a group, so same-row blocks
	 * are spaced apart.
	 */
	private static final int X_GAP = 10;
	/**
	 * Height of a full vertical strut; the short strut adds only 1 pixel.
	 */
	private static final int Y_GAP = 20;
	
	private JScrollPane scroller;

	private SnippetDesigner designer;  
	private Snippet snippet;
	private Definitions defs;
	private SectionNode section;
	
	private FavoriteManager favoriteManager;
	
	private ContextSet currentContext = new ContextSet();
	private boolean blocksLoaded;
	
	/**
	 * prevY keeps the y of the last block that started a new row so later same-row blocks line up
	 * with it; nextY is where the next row or element goes.
	 */
	private int prevY = 0;
	private int nextY = X_OFFSET;
	
	/**
	 * Flattened output of addNodes; createNodes, containsBlock and getAllDefinitions read it, so
	 * it is valid before any block exists.
	 */
	private final List<TreeNode> nodes = new ArrayList<>();
	/**
	 * Keyed by definition tag, or by the index string for favorites; a second block with the same
	 * key replaces the first in the map though both stay on the panel.
	 */
	private final Map<String, Block> allBlocks = new HashMap<String, Block>();
	/**
	 * toAdd and horiz are parallel lists: the pending blocks of the current group and whether each
	 * continues the previous block's row.
	 */
	private final List<Block> toAdd = new ArrayList<Block>();
	private final List<Boolean> horiz = new ArrayList<Boolean>();
	
	private int currMaxX = 0;
	/**
	 * Running maximum of width plus X_GAP after each pending block, same index as toAdd; with
	 * widths 100 then 120 it holds 110 then 130.
	 */
	private final List<Integer> maxX = new ArrayList<Integer>();

	/**
	 * Previous node handled by createNodes, used only to choose spacing; loadBlocks nulls it
	 * before and after so runs do not affect each other.
	 */
	TreeNode lastNode;
	ArrayList<SectionNode> dynamicSections;
	
	public Palette(SnippetDesigner designer, Snippet snippet)
	{	
		this.designer = designer;
		this.snippet = snippet;
		this.defs = snippet.getGame().getDefinitions();
		
		// The add methods below only ever add to the height, keeping the width as set here.
		setPreferredSize(new Dimension(1, 1));
		setBackground(Theme.NEUTRAL_BG_COLOR);
		// With no layout manager, every child is positioned by setBounds in moveElement.
		setLayout(null);
		allBlocks.clear();
	}
	
	/**
	 * Resets the layout cursor and pending group and removes all children, so the next loadBlocks
	 * starts from the top; nodes is kept, so the same content is rebuilt.
	 */
	public void unloadBlocks()
	{
		prevY = 0;
		nextY = X_OFFSET;
		currMaxX = 0;
		maxX.clear();
		toAdd.clear();
		horiz.clear();
		
		removeAll();
		revalidate();
		repaint();
		
		setPreferredSize(new Dimension(1, 1));
		allBlocks.clear();
		
		blocksLoaded = false;
	}
	
	/**
	 * After this, methods that reach designer or snippet, such as getProject or the created
	 * actions, hit null.
	 */
	public void close()
	{
		for(Block b : allBlocks.values())
		{
			b.close();
		}
		
		unregisterDynamicSections();
		dynamicSections = null;
		
		designer = null;
		snippet = null;
	}
	
	public SnippetDesigner getDesigner()
	{
		return designer;
	}
	
	public IProject getProject()
	{
		return snippet.getProject();
	}
	
	public Snippet getSnippet()
	{
		return snippet;
	}
	
	public Block getBlock(String tag)
	{
		return allBlocks.get(tag);
	}
	
	public int getNumberOfBlocks()
	{
		return allBlocks.size();
	}

	/**
	 * Linear scan using equals; returns an empty string when the block is not in the map.
	 */
	public String getTag(Block b)
	{
		for(String key : allBlocks.keySet())
		{
			if(allBlocks.get(key).equals(b))
			{
				return key;
			}
		}

		return "";
	}
	
	/**
	 * Reads nodes rather than created blocks, so it works before loading; a repeated tag
	 * overwrites the earlier entry in defMap.
	 */
	public void getAllDefinitions(Map<String, Definition> defMap)
	{
		for (TreeNode node : nodes)
		{
			if (node instanceof BlockDefNode)
			{
				BlockDefNode bnode = (BlockDefNode) node;
				for (Definition def : bnode.getTags())
				{
					defMap.put(def.tag, def);
				}
			}
		}
	}
	
	public boolean containsBlock(Block b)
	{
		return containsBlock(b.getDefinition().tag);
	}
	
	public boolean containsBlock(String tag)
	{
		for (TreeNode node : nodes)
		{
			if (node instanceof BlockDefNode)
			{
				BlockDefNode bnode = (BlockDefNode) node;
				for (Definition def : bnode.getTags())
				{
					if (tag.equals(def.tag))
						return true;
				}
			}
		}
		
		return false;
	}
	
	public void highlight(Block b)
	{
		highlight(b.getDefinition());
	}
	
	/**
	 * Loads first if needed so the matching block exists, then pulses only the first match and
	 * scrolls its top to the viewport top; setScrollPane must have been called before a match is
	 * found.
	 */
	public void highlight(Definition d)
	{
		if (!blocksLoaded && containsBlock(d.tag))
			loadBlocks();
		
		for (Block block : allBlocks.values())
		{
			if (d.tag.equals(block.getDefinition().tag))
			{
				PulsatingBorder.pulse(block);
				scroller.getViewport().setViewPosition(new Point(0, block.getY()));
				scroller.revalidate();
				scroller.repaint();
				break;
			}
		}
	}
	
	public static HeaderNode getBlockHeaderForType(AttributeType type, VariableAccess access)
	{
		String typeName = type.getDisplayName();
		// The type's display name is passed as the single argument of the localized getters or
		// setters text.
		String name = lang.get(access == VariableAccess.GET ? "header.getters" : "header.setters", new String[] {typeName});
		return new HeaderNode(name);
	}
	
	public enum VariableAccess
	{
		GET,
		SET
	};
	
	/**
	 * Does nothing without a section, or when the context is unchanged and not forced; the rebuilt
	 * nodes are drawn now only if blocks were already loaded, otherwise on the next paint.
	 */
	public void refresh(ContextSet newContextSet, boolean force)
	{
		if (section == null)
			return;
		
		if (currentContext.equals(newContextSet) && !force)
			return;
		
		currentContext = newContextSet;
		
		// Dropping the old listeners first keeps them from piling up, since addNodes registers
		// each dynamic section again.
		unregisterDynamicSections();
		nodes.clear();
		addNodes(this.section.getElements(), this.currentContext);
		
		if (blocksLoaded)
		{
			unloadBlocks();
			loadBlocks();
		}
	}
	
	public void setSection(SectionNode section)
	{
		this.section = section;
	}
	
	public boolean areBlocksLoaded()
	{
		return blocksLoaded;
	}
	
	/**
	 * Callers reloading must call unloadBlocks first, because nothing here resets nextY or the
	 * preferred height.
	 */
	public void loadBlocks()
	{		
		if (this.section != null)
		{
			lastNode = null;
			createNodes(nodes);
			// The trailing strut flushes the last pending block group, which would otherwise never
			// be placed.
			addVerticalStrut();
			lastNode = null;
		}
		
		else if (favoriteManager != null)
		{
			createAndAddLabel(lang.get("cat.favorite.inst"));
			createFavorites(favoriteManager);
		}
		
		revalidate();
		repaint();
		
		// Set even when there is neither a section nor favorites, so paint does not retry on every
		// frame.
		blocksLoaded = true;

	}
	
	private void unregisterDynamicSections()
	{
		if (this.dynamicSections == null)
			return;
		
		for (SectionNode dynamic : this.dynamicSections)
			dynamic.removeListDataListener(this);
			
		this.dynamicSections.clear();
	}
	
	private void registerDynamicSection(SectionNode dynamic)
	{
		if (this.dynamicSections == null)
			this.dynamicSections = new ArrayList<SectionNode>();
		
		this.dynamicSections.add(dynamic);
		dynamic.addListDataListener(this);
	}

	@Override
	public void intervalAdded(ListDataEvent e)
	{
		// Any change in a dynamic section forces a full rebuild with the unchanged context.
		refresh(currentContext, true);
	}

	@Override
	public void intervalRemoved(ListDataEvent e)
	{
		refresh(currentContext, true);
	}

	@Override
	public void contentsChanged(ListDataEvent e)
	{
		refresh(currentContext, true);
	}
	
	/**
	 * For example, a tag node with tags a and b becomes one definition node holding the two
	 * definitions from defs; list nodes with an unknown source are dropped without notice.
	 */
	public void addNodes(List<TreeNode> nodes, ContextSet context)
	{
		for (TreeNode node : nodes)
		{
			if (node instanceof BlockTagNode)
			{
				BlockTagNode blockTagNode = (BlockTagNode) node;
				
				String[] tags = blockTagNode.getTags();
				Definition[] nodeDefs = new Definition[tags.length];
				
				for (int i = 0; i < tags.length; i++)
					nodeDefs[i] = defs.get(tags[i]);
				
				this.nodes.add(new BlockDefNode(nodeDefs));
				continue;
			}
			
			if (node instanceof BlockListNode)
			{
				BlockListNode bln = (BlockListNode) node;
				String source = bln.getSource();
				
				BlockListProvider provider = 
					this.snippet.getGame().getBlockListRegister().getProvider(source);
				
				if (provider != null)
				{
					SectionNode dynamic = provider.getPaletteSection(context);
					// Recurses so a provider's section may itself contain tag or list nodes.
					addNodes(dynamic.getElements(), context);
					registerDynamicSection(dynamic);
				}
				
				continue;
			}
			
			this.nodes.add(node);
		}
	}
	
	public void createNodes(List<TreeNode> nodes)
	{
		// Spacing rules: a strut before a header unless it is first or follows a spacer, a strut
		// before blocks that follow a label, and a 1-pixel strut between two multi-tag block
		// nodes.
		for (TreeNode node : nodes)
		{
			if (node instanceof ButtonNode)
				createAndAddButton(createAction(((ButtonNode) node).getAction()));
			
			if (node instanceof HeaderNode)
			{
				HeaderNode h = (HeaderNode) node;

				if (lastNode != null && !(lastNode instanceof SpacerNode))
					addVerticalStrut();
				
				createAndAddHeader(h.getTitle(), createAction(h.getAction()), h.getIcon());
			}
			
			else if (node instanceof LabelNode)
			{
				LabelNode l = (LabelNode) node;
				createAndAddLabel(l.getText());
			}
			
			else if (node instanceof SpacerNode)
			{
				addVerticalStrut();
			}
			
			else if (node instanceof BlockNode<?>)
			{
				@SuppressWarnings("unchecked")
				BlockNode<Definitions> bnode = (BlockNode<Definitions>) node;
				
				if (lastNode instanceof LabelNode)
					addVerticalStrut();
				
				else if (lastNode instanceof BlockNode<?>)
				{
					BlockNode<Definitions> lastBNode = (BlockNode<Definitions>) lastNode;
					if (lastBNode.getTags().length > 1 && bnode.getTags().length > 1)
					addShortVerticalStrut();
				}
				
				 // The first definition starts a new row; each further tag is placed on the same
				 // row, so a node with three tags yields one row of three blocks.
				 createAndAddElement(bnode.getDef(this.defs, 0), false);
				
				if (bnode.getTags().length > 1)
				{
					for (int i = 1; i < bnode.getTags().length; ++i)
						createAndAddElement(bnode.getDef(this.defs, i), true);
				}
			}
			
			this.lastNode = node;
		}
	}
	
	private void addVerticalStrut()
	{
		// The pending group must be placed before nextY advances; calling startGroup first would
		// discard the queued blocks.
		finishGroup();
		startGroup();
		
		nextY += Y_GAP;
		setPreferredSize(new Dimension(getPreferredSize().width, getPreferredSize().height + Y_GAP));
		revalidate();
	}
	
	private void addShortVerticalStrut()
	{
		finishGroup();
		startGroup();
		
		nextY += 1;		
		setPreferredSize(new Dimension(getPreferredSize().width, getPreferredSize().height + 1));
		revalidate();
	}
	
	private void createAndAddHeader(String s)
	{
		createAndAddHeader(s, null, null);
	}

	private void createAndAddHeader(String s, AbstractAction a, ImageIcon headerIcon)
	{
		RoundedLabel l = new RoundedLabel(Theme.LIGHT_BG_COLOR, 390, 20, 10);
		l.setFont(SWC.get(Fonts.class).getNormalFont());
		l.setText(HTML.wrap(s));
		l.setHorizontalAlignment(JLabel.LEADING);
		l.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		
		if(a != null)
		{
			if(headerIcon == null)
			{
				l.addButton(a);
			}
			else
			{
				l.addButton(a, headerIcon);
			}
		}
		
		addElement(l, X_OFFSET, nextY);

		// Six extra pixels separate the header from what follows.
		int amountAdded = l.getPreferredSize().height + 6;

		setPreferredSize(new Dimension(getPreferredSize().width, getPreferredSize().height + amountAdded));
		revalidate();
		
		nextY += amountAdded;
	}
	
	private void createAndAddLabel(String s)
	{
		JLabel l = UI.createLabel(HTML.wrap(s));
		addElement(l, X_OFFSET, nextY);

		int amountAdded = l.getPreferredSize().height + 6;

		setPreferredSize(new Dimension(getPreferredSize().width, getPreferredSize().height + amountAdded));
		revalidate();
		
		nextY += amountAdded;
	}
	
	private void createAndAddButton(AbstractAction action)
	{
		GroupButton button = new GroupButton(5);
		button.setAction(action);
		
		// Keeps the natural width but forces the height to 23.
		button.setPreferredSize(new Dimension(button.getPreferredSize().width, 23));
		
		addElement(button, X_OFFSET, nextY);

		int amountAdded = button.getPreferredSize().height + 6;

		setPreferredSize(new Dimension(getPreferredSize().width, getPreferredSize().height + amountAdded));
		revalidate();
		
		nextY += amountAdded;
	}
	
	/**
	 * Deprecated or unknown definitions are only logged and still produce a block, which is queued
	 * rather than added to the panel.
	 */
	private Block createAndAddElement(Definition def, boolean sameLineAsPrev)
	{	
		if(def.deprecated)
		{
			log.warn("This block is deprecated: " + def);
		}

		if(!def.known)
		{
			log.warn("This block is unknown: " + def);
		}
		
		Block block = Block.createTemplateBlock(def, this);
		block.disableFields();
		toAdd.add(block);
		horiz.add(sameLineAsPrev);

		currMaxX = Math.max(currMaxX, block.getPreferredSize().width + X_GAP);
		maxX.add(currMaxX);
		
		block.hookPaletteMouseover();
		allBlocks.put(def.tag, block);
		
		return block;
	}
	
	/**
	 * Same as createAndAddElement but keyed by index and without the deprecation checks.
	 */
	private Block createBlock(Definition def, int index, boolean sameLineAsPrev)
	{			
		Block block = Block.createTemplateBlock(def, this);
		block.disableFields();
		toAdd.add(block);
		horiz.add(sameLineAsPrev);

		currMaxX = Math.max(currMaxX, block.getPreferredSize().width + X_GAP);
		maxX.add(currMaxX);
		
		block.hookPaletteMouseover();
		allBlocks.put(String.valueOf(index), block);

		return block;
	}
	
	private void startGroup()
	{
		currMaxX = 0;
		maxX.clear();
		toAdd.clear();
		horiz.clear();
	}
	
	/**
	 * Rows start at X_OFFSET with prevY set to the row's y; nextY moves by height+6 while the
	 * preferred height grows by height+8, plus 32 for wrappers. Example with widths 100, 80, 60 on
	 * one row: maxX is 110,110,110, so the second block goes at 8+110=118 and the third at
	 * 110+110=220.
	 */
	private void finishGroup()
	{
		int amountAdded;
		Block block;
		for(int i = 0; i < toAdd.size(); i++)
		{
			amountAdded = 0;
			block = toAdd.get(i);
			
			if(horiz.get(i))
			{
				if(i > 1)
				{
					addBlock(block, maxX.get(i - 1) + maxX.get(i), prevY, true);
				}
				else
				{
					// This branch also covers index 0 and 1, using X_OFFSET instead of an earlier
					// maxX entry.
					addBlock(block, X_OFFSET + maxX.get(i), prevY, true);
				}
			}
			else
			{
				prevY = nextY;
				addBlock(block, X_OFFSET, nextY, true);

				nextY = nextY + block.getPreferredHeight() + 6;
				amountAdded += block.getPreferredHeight() + 8;
			}

			if(block.getDefinition().isWrapper())
			{
				amountAdded += 32;
			}

			setPreferredSize(new Dimension(getPreferredSize().width, getPreferredSize().height + amountAdded));
			revalidate();
		}
	}

	/**
	 * Returns null for a null node or an unrecognized base action, in which case a header gets no
	 * button.
	 */
	public AbstractAction createAction(ActionNode a)
	{
		if (a == null)
			return null;
		
		String actionBase = a.getBaseAction();
		final String arg = a.getArgument();
		
		if (actionBase.equals("help"))
		{
			return new AbstractAction(a.getName()) {
				public void actionPerformed(ActionEvent e) {
					SWApp.showHelpPage(arg);
				}
			};
		}
		else if (actionBase.equals("settings"))
		{
			return new AbstractAction(a.getName()) {
				public void actionPerformed(ActionEvent e) {
					SW.get().getApp().showProjectSettings(snippet.getGame(), arg);
				}
			};
		}
		else if(actionBase.equals("url"))
		{
			return new AbstractAction(a.getName()) {
				public void actionPerformed(ActionEvent e) {
					App.showWebpage(arg);
				}
			};
		}
		else if(actionBase.equals("addVar"))
		{
			return new AbstractAction(a.getName()) {
				public void actionPerformed(ActionEvent e)
				{
					// An empty argument adds an untyped variable; otherwise the type is looked up
					// by its tag.
					if (arg.isEmpty())
						designer.addVar();
					else
						designer.addVar(snippet.getGame().getAttributeTypes().fromTag(arg));
				}
			};
		}
		else if(actionBase.equals("addGameVar"))
		{
			return new AbstractAction(a.getName()) {
				public void actionPerformed(ActionEvent e)
				{
					GameWindows.get(snippet.getGame()).getGameSettingsDialog().showNewGameAttributeDialog();
				}
			};
		}
		
		return null;
	}
	
	public void paint(Graphics g)
	{		
		// Loading happens on the first paint, and again after unloadBlocks if nothing reloaded.
		if(!blocksLoaded)
		{
			loadBlocks();
		}
		
		super.paint(g);
	}

	public void repaint(Rectangle r)
	{
		// Every repaint request is extended 12 pixels downward.
		super.repaint(new Rectangle(r.x, r.y, r.width, r.height+12));
	}

	/**
	 * The component is added first and then sized to its preferred size at the given position.
	 */
	public void addElement(JComponent block, int x, int y)
	{
		add(block);
		moveElement(block, x, y);
		refreshElement(block);
	}
	
	private void moveElement(JComponent b, int x, int y)
	{
		Insets insets = getInsets();
		
		Dimension size = b.getPreferredSize();
		b.setBounds(x + insets.left, y + insets.top,
            size.width, size.height);
	}
	
	private void refreshElement(JComponent b)
	{
		Insets insets = getInsets();
		
		Dimension size = b.getPreferredSize();
		b.setBounds(b.getBounds().x + insets.left, b.getBounds().y + insets.top,
            size.width, size.height);
	}
	
	public void setScrollPane(JScrollPane scroller)
	{
		this.scroller = scroller;
	}

	public JScrollPane getScrollPane()
	{
		return scroller;
	}
	
	public void setFavoriteManager(FavoriteManager favoriteManager)
	{
		this.favoriteManager = favoriteManager;
	}
	
	public FavoriteManager getFavoriteManager()
	{
		return favoriteManager;
	}
		
	private void createFavorites(FavoriteManager fm)
	{	
		// Each favorite gets its own row, keyed by its index; the short strut then places the
		// whole group.
		for(int i = 0; i < fm.numberOfBlocks(); i++)
		{
			createBlock(fm.getBlock(i).def, i, false);
		}
		
		addShortVerticalStrut();
	}	
	
	/**
	 * The header is always added; with null terms nothing else is. Terms are lowercased in place,
	 * changing the caller's array.
	 */
	public void createSearchResults(String[] terms, PaletteContainer defs)
	{
		createAndAddHeader(lang.get("block.search.results"));

		if(terms == null)
		{
			return;
		}

		// For example, terms Move and player become move and player, and a definition is shown
		// only if its search text contains both; an empty array matches every definition.
		for(int i = 0; i < terms.length; i++)
		{
			terms[i] = terms[i].toLowerCase(Locale.ENGLISH);
		}

		for(Definition d : defs.getAllDefinitions().values())
		{
			matchBlock(terms, d);
		}
		
		addShortVerticalStrut();
	}	
	
	private void matchBlock(String[] terms, Definition d)
	{
		boolean matched = true;
		String blockText = d.parseForSearch().toLowerCase(Locale.ENGLISH);

		for(String term : terms)
		{
			if(!blockText.contains(term))
			{
				matched = false;
				break;
			}
		}

		if(matched)
		{
			createAndAddElement(d, false);
		}
	}
	
	// Dragging
	//--------------------------------------------------------------------------------------------------
	
	@Override
	public boolean acceptsDragEvents(DragSource source, Component component)
	{
		// Only blocks can be dragged out of the palette.
		return component instanceof Block;
	}

	/**
	 * Rejects anything but a block; a cancelled block drag needs no cleanup here.
	 */
	@Override
	public void dragCancelled(Component draggedComponent)
	{
		if (!(draggedComponent instanceof Block))
			throw new IllegalArgumentException();
	}
	
	/**
	 * Nothing is added to the palette when a component is dropped on it.
	 */
	@Override
	public void componentDropped(DragSource source, Component component, int x, int y)
	{
	}

	/**
	 * Any block except an event block may be dropped here; other components are refused.
	 */
	@Override
	public boolean canAcceptComponent(DragSource source, Component component, int x, int y)
	{
		if (component instanceof Block)
		{
			Block block = (Block) component;
			return !block.isEvent();
		}
		
		return false;
	}
}
