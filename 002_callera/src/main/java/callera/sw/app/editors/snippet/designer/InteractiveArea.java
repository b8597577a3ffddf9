/*
 * Hosts a Swing canvas for block-based snippet code. Content anchors place root groups of blocks
 * at coordinates, and a flat list of top-level blocks is used for hit testing, snapping and
 * rubber-band selection. A press, held or dragged, lifts the clicked contiguous selection into a
 * floating group and hands it to the DragManager. Each drag update picks a field or snap-spot
 * target and shows it with one of two highlight panels; the drop inserts the group there or
 * anchors it, and a cancelled drag remounts it at its recorded position. BlockReference index
 * paths name any block, field or group slot and can be resolved back, while capture and paste move
 * groups through XML, Base64 text or PNG metadata.
 */
package callera.sw.app.editors.snippet.designer;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.app.comp.Prompt;
import callera.app.comp.dg.MessageDialog;
import callera.app.comp.dnd.DragListener;
import callera.app.comp.dnd.DragManager;
import callera.app.comp.dnd.DragSource;
import callera.app.comp.dnd.DropListener;
import callera.app.comp.dnd.HoverListener;
import callera.app.comp.util.AwtUtil;
import callera.app.comp.util.ModifierTracker;
import callera.app.comp.util.TemporaryAWTListener;
import callera.app.lnf.Theme;
import callera.core.io.FileHelper;
import callera.core.io.XML;
import callera.core.lib.IProject;
import callera.core.lib.code.design.Context;
import callera.core.lib.code.design.ContextSet;
import callera.core.lib.code.design.field.FieldInputTypes;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.Variable;
import callera.core.loc.LanguagePack;
import callera.core.util.Base64Util;
import callera.core.util.CollectionHelper;
import callera.core.util.gfx.ImageUtil;
import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.app.editors.snippet.designer.block.BlockHolder;
import callera.sw.app.editors.snippet.designer.block.BlockSelection;
import callera.sw.app.editors.snippet.designer.block.BlockSnapSpot;
import callera.sw.app.editors.snippet.designer.block.BlockSnapSpot.BlockSnapType;
import callera.sw.app.editors.snippet.designer.block.Field;
import callera.sw.app.editors.snippet.designer.block.Group;
import callera.sw.app.editors.snippet.designer.dnd.BlockDragger;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.game.GameFileReader;
import callera.sw.core.lib.snippet.SnippetsWriter;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.AstGroup;
import callera.sw.core.lib.snippet.designer.ast.BlockPath;
import callera.sw.core.lib.snippet.designer.ast.BlockRange;
import callera.sw.core.lib.snippet.designer.ast.BlockReference;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource;
import callera.sw.core.lib.snippet.designer.ast.xml.DesignModeFormat;
import callera.sw.core.lib.snippet.designer.ast.xml.XMLParser;
import callera.sw.core.lib.snippet.designer.ast.xml.XMLWriter;

public class InteractiveArea extends JPanel
	implements MouseListener, MouseMotionListener, DragSource, DragListener, DropListener, HoverListener, BlockHolder
{
	private static final Logger log = Logger.getLogger(InteractiveArea.class);
	private static final LanguagePack lang = LanguagePack.get();
	
	/**
	 * A single static instance is shared by every area, so only one rubber-band selection can be
	 * tracked at a time; startWithSource rebinds it to the area that began the band.
	 */
	protected static final SelectionDragListener selectionDragListener = new SelectionDragListener();
	
	/**
	 * Serves both as the timer delay in milliseconds and as the amount added to time on each tick,
	 * so with CLICK_THRESHOLD at 600 the press-and-hold drag starts on the twelfth tick.
	 */
	private static final int FPS = 50;
	private static final int CLICK_THRESHOLD = 600;
	/**
	 * Half-transparent composite for the rubber-band fill; the outline is drawn afterwards with
	 * the previous composite.
	 */
	private static final AlphaComposite SLCT_ALPHA = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);

	protected final Snippet model;
	protected final IProject project;
	/**
	 * Written as the event ID into every BlockReference this area builds, and checked by
	 * resolveRef so that a reference from a different area is rejected with
	 * IllegalArgumentException.
	 */
	protected final int areaID;
	
	private DragManager dragManager;
	
	/**
	 * Scanned in list order by getBlockForPoint, getOverlappingBlocks and getIntersectingBlocks;
	 * removeFromTopLevel also takes the blocks of wrapper child groups out of this list.
	 */
	protected ArrayList<Block> topLevelBlocks = new ArrayList<>();
	/**
	 * Every member also has its selected flag set; selecting or deselecting a wrapper does the
	 * same for every block of its child group, recursively.
	 */
	protected HashSet<Block> blocksInSelection = new HashSet<>();
	
	private static final int ACTION_DRAG_TOLERANCE = 7;
	
	private JScrollPane scroller;
	/**
	 * Set by beginDrag to the group lifted out for the current drag together with its original
	 * range; remountDraggedBlocks reads it on cancel, and it is cleared when the drop lands on
	 * another listener or refreshAfterDrag runs.
	 */
	protected BlockUnmountResult unmountedForDrag;
	
	/**
	 * Field the dragged value block would go into, chosen in componentDragged; componentDropped
	 * reads it, and FieldHighlight uses it for its bounds.
	 */
	protected Field highlight = null;
	protected final FieldHighlight fh = new FieldHighlight();
	
	/**
	 * Action or wrapper block the dragged action block would attach to; ActionHighlight derives
	 * the insert group and position from it.
	 */
	protected Block actionHighlight = null;
	protected final ActionHighlight ah = new ActionHighlight();
	/**
	 * Either Block.snapValid or Block.snapInvalid; reset to valid at the start of each drag update
	 * and read by both highlight panels when painting.
	 */
	protected Color highlightColor;
	
	/**
	 * Milliseconds the button has been held, counted by dragTimer; pressX and pressY keep the
	 * press point, which is the block drag start point and the fixed corner of the rubber band.
	 */
	private int time = 0;
	private int pressX = -1;
	private int pressY = -1;
	
	// Starts a block drag once the mouse has been held down for CLICK_THRESHOLD milliseconds
	private final Timer dragTimer = new Timer(FPS, new ActionListener()
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			time += FPS;
			
			// The timer restarts from zero on each press, so the drag only begins after a
			// continuous hold of CLICK_THRESHOLD; mouseReleased or mouseDragged stop it earlier.
			if(time >= CLICK_THRESHOLD)
			{
				dragTimer.stop();
				beginDrag(pressX, pressY);
			}
		}
	});

	private Rectangle selectionBounds;
	
	/**
	 * A null layout means blocks and the two highlight panels are placed by explicit coordinates;
	 * the highlight panels are added once here and afterwards only shown, hidden and moved.
	 */
	public InteractiveArea(Snippet model, IProject project, int areaID)
	{
		this.model = model;
		this.project = project;
		this.areaID = areaID;
		
		setOpaque(true);
		setBackground(Theme.NEUTRAL_BG_COLOR);
		setLayout(null);
		
		addMouseListener(this);
		addMouseMotionListener(this);
		
		add(fh);
		add(ah);
	}

	/**
	 * Ties one content root to an x, y position in an area under a numeric ID. The root hears
	 * about mounting, moving and unmounting only while both an area and a root are set, whichever
	 * of the two is set first.
	 */
	public final static class ContentAnchor
	{
		private final int id;
		private InteractiveArea area;
		private ContentRoot root;
		private int x, y;
		
		public ContentAnchor(int id)
		{
			this.id = id;
		}
		
		public InteractiveArea getArea()
		{
			return area;
		}
		
		public int getID()
		{
			return id;
		}
		
		public int getX()
		{
			return x;
		}
		
		public int getY()
		{
			return y;
		}
		
		public ContentRoot getRoot()
		{
			return root;
		}
		
		/**
		 * Registration with the area comes first, so a duplicate ID throws IllegalStateException
		 * before the root is notified.
		 */
		public void setArea(InteractiveArea area)
		{
			this.area = Objects.requireNonNull(area);
			area.addAnchor(this);
			if(root != null)
			{
				root.anchorMounted();
			}
		}
		
		/**
		 * Detaching the old root sends anchorUnmounted only when the anchor is in an area, then
		 * clears the root's link to it; the new root gets mountToAnchor and, if an area is set,
		 * anchorMounted. Passing null only detaches.
		 */
		public void setRoot(ContentRoot root)
		{
			if(this.root != null)
			{
				if(area != null)
				{
					this.root.anchorUnmounted();
				}
				this.root.mountToAnchor(null);
			}
			this.root = root;
			if(root != null)
			{
				root.mountToAnchor(this);
				if(area != null)
				{
					root.anchorMounted();
				}
			}
		}
		
		/**
		 * Coordinates are stored even without an area or root, so an anchor can be positioned
		 * before setArea or setRoot; the root is only told about moves once both are set.
		 */
		public void move(int x, int y)
		{
			this.x = x;
			this.y = y;
			if(root != null && area != null)
			{
				root.anchorMoved(x, y);
			}
		}
		
		/**
		 * Requires the anchor to be in an area. The root link is kept while the area is dropped,
		 * which lets mountBlocks bring the same root back later with setArea.
		 */
		public void unmount()
		{
			area.removeAnchor(this);
			if(root != null)
			{
				root.anchorUnmounted();
			}
			this.area = null;
		}
	}
	
	/**
	 * Contract for anything an anchor can hold; ContentAnchor is the caller of mountToAnchor and
	 * of the three anchor events.
	 */
	public interface ContentRoot
	{
		ContentAnchor getAnchor();
		boolean hasAnchor();
		
		void mountToAnchor(ContentAnchor anchor);
		
		void anchorMoved(int x, int y);
		void anchorMounted();
		void anchorUnmounted();
	}
	
	protected final Map<Integer, ContentAnchor> anchors = new HashMap<>();
	
	public Collection<ContentAnchor> getAllAnchors()
	{
		return anchors.values();
	}
	
	/**
	 * Anchor IDs are unique within an area; a second anchor with an ID already present throws
	 * IllegalStateException.
	 */
	protected void addAnchor(ContentAnchor anchor)
	{
		if(anchors.containsKey(anchor.id))
		{
			throw new IllegalStateException();
		}
		anchors.put(anchor.id, anchor);
	}
	
	/**
	 * Removing an anchor whose ID is not registered throws IllegalStateException, so each anchor
	 * must be removed exactly once.
	 */
	protected void removeAnchor(ContentAnchor anchor)
	{
		if(!anchors.containsKey(anchor.id))
		{
			throw new IllegalStateException();
		}
		anchors.remove(anchor.id);
	}
	
	public ContentAnchor getAnchor(int id)
	{
		return anchors.get(id);
	}
	
	/**
	 * All three builders share reference(); groupPositionReference appends one more index to a
	 * group's path, naming a slot within that group.
	 */
	public BlockReference blockReference(Block target)
	{
		return reference(target);
	}
	
	public BlockReference fieldReference(Field target)
	{
		return reference(target);
	}
	
	public BlockReference groupPositionReference(Group group, int pos)
	{
		return reference(group).appendIndex(pos);
	}
	
	/**
	 * Walks upward from the target to its anchor, collecting each Field, Block and Group, then
	 * reverses the list and turns each step into an index: 0 from the anchor to its root, a
	 * block's index within its group, a field ID from a block to its field, the parent field's ID
	 * from a block to a nested block, and -1 from a wrapper to its child group. Example: field 2
	 * on the second block under anchor 3 gives anchor 3 with indices [0, 1, 2].
	 */
	private BlockReference reference(Object target)
	{
		List<Object> ascendingPath = new ArrayList<>();
		
		Object current = target;
		while(true)
		{
			switch (current) 
			{
				case Field field -> {
					ascendingPath.add(current);
					current = field.getParentBlock();
				}
				case Block block -> {
					ascendingPath.add(current);
					// A block in a field links straight to its parent block, so the Field is not
					// on the path; the parent field ID is recovered on the way down instead.
					if(block.hasParentBlock())
					{
						current = block.getParentBlock();
					}
					else if(block.hasParentGroup())
					{
						current = block.getParentGroup();
					}
					else
					{
						throw new IllegalStateException("Block " + block.getDefinition().tag + " has no parent block or group");
					}
				}
				case Group group -> {
					ascendingPath.add(current);
					// A wrapper's child group climbs to the wrapper block; a root group climbs to
					// its anchor, which ends the walk. A group with neither throws.
					if(group.hasWrapper())
					{
						current = group.getWrapper();
					}
					else if(group.hasAnchor())
					{
						current = group.getAnchor();
					}
					else
					{
						throw new IllegalStateException((group.isEmpty() ? "Empty group" :("Group starting with " + group.getFirst().getDefinition().tag)) +" has no parent wrapper or anchor");
					}
				}
				case ContentAnchor anchor -> {
					ContentAnchor inAnchor = anchor;
					Collections.reverse(ascendingPath);
					int[] descendingPath = new int[ascendingPath.size()];
					Object last = inAnchor;
					for(int i = 0; i < ascendingPath.size(); i++)
					{
						current = ascendingPath.get(i);
						if(last instanceof ContentAnchor)
						{
							descendingPath[i] = 0;
						}
						else if(last instanceof Block)
						{
							if(current instanceof Field f)
							{
								descendingPath[i] = f.getID();
							}
							else if(current instanceof Block b)
							{
								descendingPath[i] = b.getParentField().getID();
							}
							else if(current instanceof Group)
							{
								descendingPath[i] = -1;
							}
						}
						else if(last instanceof Group group && current instanceof Block b)
						{
							descendingPath[i] = group.indexOf(b);
						}
						
						last = current;
					}
					return new BlockReference(inAnchor.getArea().getAreaID(), inAnchor.getID(), descendingPath);
				}
				case null, default -> throw new IllegalStateException(current + " not expected on reference path");
			}
		}
	}
	
	/**
	 * Resolved against the snippet's design source rather than the live components, turning the
	 * area-local reference into a BlockPath.
	 */
	public BlockPath blockPath(Block block)
	{
		return getSnippet().getDesignSource().resolve(blockReference(block));
	}
	
	/**
	 * Replays the first untilIndex indices from the anchor down, mirroring reference(): an anchor
	 * only accepts index 0 and steps into its root group, a group picks a block by index, and a
	 * block picks its child group for -1 or a field by ID, stepping on into the field's block
	 * input when it holds a block. An untilIndex of 0 returns the anchor; a root that is not a
	 * Group or any other node type gives null.
	 */
	public Object resolveRef(BlockReference reference, int untilIndex)
	{
		if (reference.eventID != areaID)
		{
			throw new IllegalArgumentException();
		}

		Object current = getAnchor(reference.anchorID);
		
		if(untilIndex == 0)
		{
			return current;
		}
		
		int nextIndex = 0;
		while(nextIndex < untilIndex)
		{
			int next = reference.indices[nextIndex++];
			
			if (current instanceof ContentAnchor ca)
			{
				if(next != 0)
				{
					throw new IllegalArgumentException();
				}
				
				if(ca.getRoot() instanceof Group g)
				{
					current = g;
				}
				else
				{
					return null;
				}
			}
			else if(current instanceof Group g)
			{
				current = g.get(next);
			}
			else if(current instanceof Block b)
			{
				if(next == -1)
				{
					current = b.getChildGroup();
				}
				else
				{
					current = b.getField(next);
					if(current instanceof Field f)
					{
						if(f.getInputValue() instanceof Block nested)
						{
							current = nested;
						}
					}
				}
			}
			else
			{
				return null;
			}
		}
		return current;
	}
	
	public Object resolveRef(BlockReference reference)
	{
		return resolveRef(reference, reference.indices.length);
	}
	
	/**
	 * Stops one index short, yielding the container of the referenced slot; mountBlocks then
	 * treats lastIndex as a group position or a field ID depending on that container.
	 */
	public Object resolveRefParent(BlockReference reference)
	{
		return resolveRef(reference, reference.indices.length - 1);
	}
	
	@Override
	public JScrollPane getScrollPane()
	{
		return scroller;
	}
	
	@Override
	public IProject getProject()
	{
		return project;
	}
	
	@Override
	public Snippet getSnippet()
	{
		return model;
	}
	
	public int getAreaID()
	{
		return areaID;
	}
	
	/**
	 * Besides the holder's default placement, the block is listed in topLevelBlocks so that hit
	 * testing and snapping can find it.
	 */
	@Override
	public void addBlock(Block b, int x, int y, boolean atBack)
	{
		BlockHolder.super.addBlock(b, x, y, atBack);
		int i = Collections.binarySearch(topLevelBlocks, b);
		if (i < 0)
		{
			i = 0;
		}
		
		topLevelBlocks.add(i, b);
	}
	
	/**
	 * The block is also deselected, so the selection never keeps a block that has left the area.
	 */
	@Override
	public void removeBlock(Block b)
	{
		BlockHolder.super.removeBlock(b);
		removeFromSelection(b);
		topLevelBlocks.remove(b);
	}

	public void setScrollPane(JScrollPane scroller)
	{
		this.scroller = scroller;
	}

	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		
		Graphics2D g2 = (Graphics2D) g;
		Rectangle rect = this.getVisibleRect();
		g.setColor(getBackground());
		g2.fill(rect);
	}

	/**
	 * The rubber band is painted after the children so it lies over the blocks: a translucent fill
	 * first, then an opaque outline once the old composite is restored.
	 */
	@Override
	protected void paintChildren(Graphics g)
	{
		super.paintChildren(g);
		
		if (selectionBounds != null)
		{
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			Composite old = g2.getComposite();
			g2.setColor(Block.selectionBoundsColor);
			
			// Paint with transparency
			g2.setComposite(SLCT_ALPHA);
			g2.fillRect(selectionBounds.x, selectionBounds.y, selectionBounds.width, selectionBounds.height);
			
			// Paint a thin border
			g2.setComposite(old);
			g2.drawRect(selectionBounds.x, selectionBounds.y, selectionBounds.width, selectionBounds.height);
		}
	}

	/**
	 * Every rectangle repaint is extended by 12 pixels of height; for example (10, 20, 100, 30)
	 * repaints (10, 20, 100, 42).
	 */
	@Override
	public void repaint(Rectangle r)
	{
		super.repaint(new Rectangle(r.x, r.y, r.width, r.height + 12));
	}
	
	/**
	 * The first top-level block in list order whose bounds contain the point, counting brace and
	 * bottom cap for wrappers, is asked for a child block in its own coordinates; that child is
	 * returned, or the top-level block when there is none. Empty space gives null.
	 */
	public Block getBlockForPoint(int x, int y)
	{
		for(Block b : topLevelBlocks)
		{
			boolean test = b.getBounds().contains(x, y);
			if (b.isWrapper() && !test)
			{
				Area a = new Area(b.getBounds());
				a.add(new Area(b.getBraceBounds()));
				a.add(new Area(b.getBottomCapBounds()));
				test = a.contains(x, y);
			}
			
			if(test)
			{
				Block block = b.getChildBlockForPoint(x - b.getBounds().x, y - b.getBounds().y);
				
				if(block == null)
				{
					return b;
				}
				else
				{
					return block;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * copied is true when the dragged group is a new copy and the originals stayed in place;
	 * initialPosition starts at the first selected block's reference as taken before anything
	 * moved.
	 */
	public static record BlockUnmountResult(Group unmountedBlocks, BlockRange initialPosition, boolean copied)
	{}
	
	/**
	 * Lifts the selection into a standalone group and detaches that group from the area. The first
	 * block's reference is taken before any split or copy, so the returned range still names the
	 * original slots. With withAnchor the group's root anchor leaves the area but stays on the
	 * group, which lets remountDraggedBlocks reattach it; otherwise the anchor loses its root.
	 */
	public BlockUnmountResult unmountBlock(BlockSelection selection, boolean shouldCopy, boolean shouldExtract, boolean withAnchor)
	{
		Block block = selection.getFirst();
		boolean copied;
		Group unmounted;
		BlockReference firstBlockInRange = blockReference(selection.getFirst());
		
		if (block.hasParentGroup())
		{
			// Case 1. The block is in a stack
			//copy the block in the group or create a copy of that one into a new stack
			if (shouldCopy && !block.isEvent() && !block.isBYOB())
			{
				// Event and BYOB blocks are never copied out of a stack; for them the copy
				// modifier falls through to the move branch.
				Group newGroup = Group.fromAst(this, AstGroup.asCopy(block.getParentGroup().subgroup(selection)));
				addGroupAndBlocks(newGroup);
				moveGroup(newGroup, block.getX(), block.getY());
				copied = true;
				unmounted = newGroup;
			}
			//othervise separete the block (or the top of its group) into a new stack and drag it
			else
			{
				Group g = block.getParentGroup();
				
				// With extract, a selection lying inside g is split with the true flag; otherwise
				// a split happens only when the block is not the head of g or g sits in a wrapper,
				// so dragging the head of a free script moves its whole existing group.
				if(shouldExtract && selection.isSubgroupOf(g))
					g.split(selection, true);
				else if(block != g.getFirst() || g.hasWrapper())
					g.split(selection, false);
				
				g.refreshAncestralGroup();
				refreshVisualContext(g, block);
				
				// This won't fail to find the block we just extracted - it's still a child, but not a sibling of the one we want to drag
				copied = false;
				unmounted = block.getParentGroup();
			}
		}
		else if(block.hasParentBlock())
		{
			// Case 2. The block is inside an expression
			//copy that block and drag it
			Rectangle blockBounds = SwingUtilities.convertRectangle(block, block.getBounds(), this);
			Rectangle repaintBounds = SwingUtilities.convertRectangle(block.getParentBlock(), block.getParentBlock().getBounds(), this);
			
			// A BYOB parameter under a block whose tag starts with receiver is always copied, as
			// are attached blocks and copy-modifier drags; only other blocks in fields are
			// actually detached from their parent.
			boolean isBYOBParameter = block.isBYOBParameter() && block.getParentBlock() != null && block.getParentBlock().getDefinition().tag.startsWith("receiver");
			
			// Specifically for BYOB parameters, create a copy rather than unmounting
			if (isBYOBParameter || (block.isAttached() || shouldCopy))
			{
				block = Block.fromAst(AstBlock.asCopy(block), this);
				copied = true;
			}
			else
			{
				Block toRefresh = block.getParentBlock();
				block.unmountFromParent();
				toRefresh.refreshAncestralGroup();
				
				refreshVisualContext(block);
				repaint(repaintBounds);
				copied = false;
			}
			
			// Either way the expression block gets a fresh one-block group, placed at the block's
			// on-screen position converted into area coordinates.
			Group newGroup = new Group(this);
			newGroup.insertBlockAtTop(block);
			addGroupAndBlocks(newGroup);
			moveGroup(newGroup, blockBounds.x, blockBounds.y);
			
			unmounted = newGroup;
		}
		else
		{
			throw new IllegalStateException();
		}
		
		// A group with a root anchor is taken off the area through that anchor; a group without
		// one has its container cleared and its blocks removed from the area directly.
		if(unmounted.getRootAnchor() != null)
		{
			if(withAnchor)
			{
				unmounted.getRootAnchor().unmount();
			}
			else
			{
				unmounted.getRootAnchor().setRoot(null);
			}
		}
		else
		{
			unmounted.setContainer(null);
			removeGroupAndBlocks(unmounted);
		}
		
		// For example, dragging three blocks whose first block sat at index 2 of an anchored group
		// gives a range of size 3 starting at that original reference.
		BlockRange range = firstBlockInRange.toRangeOfSize(unmounted.getNumBlocks());
		return new BlockUnmountResult(unmounted, range, copied);
	}
	
	/**
	 * componentDragged treats any non-null result as missing requirements and paints the highlight
	 * with Block.snapInvalid.
	 */
	public ContextSet checkContext(Block dragged, Block dropTarget)
	{
		return ContextSet.get();
	}
	
	public void refreshVisualContext(Group group, Block block)
	{
	}
	
	public void refreshVisualContext(Block block)
	{
	}
	
	/**
	 * Needs unmountedForDrag from beginDrag; with the anchor flag, a group that still holds its
	 * root anchor is simply registered with this area again at the anchor's stored position.
	 */
	public void remountDraggedBlocks()
	{
		mountBlocks(unmountedForDrag.initialPosition.getFirst(), unmountedForDrag.unmountedBlocks, true);
	}
	
	/**
	 * Without a usable anchor, the parent of the reference decides: a group receives the blocks
	 * combined at the last index, while a block receives the single block into the field whose ID
	 * is the last index. More than one block into a field throws IllegalArgumentException.
	 */
	public void mountBlocks(BlockReference position, Group group, boolean withAnchor)
	{
		if(withAnchor && group.getRootAnchor() != null)
		{
			group.getRootAnchor().setArea(this);
			return;
		}
		
		Object parent = resolveRefParent(position);
		group.setContainer(this);
		
		if(parent instanceof Group parentGroup)
		{
			addGroupAndBlocks(group);
			parentGroup.combineAt(group, position.lastIndex());
		}
		else if(parent instanceof Block parentBlock)
		{
			if(group.getNumBlocks() != 1)
			{
				throw new IllegalArgumentException();
			}
			Block single = group.getFirst();
			group.removeBlock(single);
			parentBlock.getField(position.lastIndex()).setValue(FieldInputTypes.BlockInput.class, single);
		}
	}
	
	/**
	 * Collects every top-level block overlapping the dragged one, then picks, among their fields
	 * overlapping it, the accepting field whose centre is nearest the mouse. Squared distances
	 * suffice for ordering: a mouse at (50, 40) is 25 from a centre at (53, 44) and 100 from one
	 * at (44, 48), so the first wins.
	 */
	public Field getIntersectingField(Block dragged, int mouseX, int mouseY)
	{
		MultiIntersectResult result = (MultiIntersectResult) getIntersectingBlocks(dragged, 0, false, true, mouseX, mouseY);
		Field closestField = null;
		double closestDistanceSq = Double.MAX_VALUE;
		
		for(SingleIntersectResult item : result.getList())
		{
			Block block = item.block;
			List<Field> fields = block.getIntersectingFields(localizeBounds(dragged));
			
			for(Field field : fields)
			{
				Block parentBlock = field.getParentBlock();
				Rectangle bfoBounds = field.getBounds();
				// Field bounds are relative to their parent block, so they are shifted by the
				// block's global position before being compared with mouse coordinates.
				bfoBounds.translate(parentBlock.getGlobalBounds().x, parentBlock.getGlobalBounds().y);
				
				// Compute distance squared
				double distanceSq = Math.pow(mouseX - (bfoBounds.getX() + bfoBounds.getWidth()/2), 2) + Math.pow(mouseY - (bfoBounds.getY() + bfoBounds.getHeight()/2), 2);
				
				if(distanceSq < closestDistanceSq && parentBlock.canAddBlock(dragged, field))
				{
					closestDistanceSq = distanceSq;
					closestField = field;
				}
			}
		}

		return closestField;
	}
	
	/**
	 * Base type with no-op set and add, so getIntersectingBlocks can call either without checking
	 * the mode; SingleIntersectResult overrides only set and MultiIntersectResult only add.
	 */
	private static class IntersectResult
	{
		public void set(Block block, BlockSnapSpot spot)
		{
			
		}
		
		public void add(SingleIntersectResult result)
		{
			
		}
	}
	
	private static class SingleIntersectResult extends IntersectResult
	{
		public Block block;
		public BlockSnapSpot snapSpot;
		
		public SingleIntersectResult()
		{
			
		}
		
		public SingleIntersectResult(Block block, BlockSnapSpot snapSpot)
		{
			this.block = block;
			this.snapSpot = snapSpot;
		}
		
		@Override
		public void set(Block block, BlockSnapSpot snapSpot)
		{
			this.block = block;
			this.snapSpot = snapSpot;
		}
	}
	
	private static class MultiIntersectResult extends IntersectResult
	{
		private List<SingleIntersectResult> results = new ArrayList<>();
		
		@Override
		public void add(SingleIntersectResult result)
		{
			this.results.add(result);
		}
		
		public List<SingleIntersectResult> getList()
		{
			return this.results;
		}
	}

	/**
	 * Used by the rubber band; a wrapper also counts when only its brace or bottom cap touches the
	 * rectangle.
	 */
	public List<Block> getOverlappingBlocks(Rectangle r)
	{
		List<Block> toReturn = new ArrayList<>();
		
		for(Block block : topLevelBlocks)
		{
			if(block.getBounds().intersects(r))
			{
				toReturn.add(block);
			}
			else if(block.isWrapper() && (block.getBottomCapBounds().intersects(r) || block.getBraceBounds().intersects(r)))
			{
				toReturn.add(block);
			}
		}
		
		return toReturn;
	}
	
	/**
	 * Finds top-level blocks near the dragged block b, whose bounds (wrapper bounds for wrappers)
	 * are widened by tolerance on each side; with tolerance 7 a 100 by 20 block tests a 114 by 34
	 * area. In single mode the candidate whose snap spot, or block middle, is vertically nearest
	 * the mouse wins; in multiple mode every candidate is collected. Event blocks never match.
	 */
	public IntersectResult getIntersectingBlocks(Block b, int tolerance, boolean mustBeAction, boolean returnMultiple, int mouseX, int mouseY)
	{
		IntersectResult toReturn = returnMultiple ? new MultiIntersectResult() : new SingleIntersectResult();
		
		//do not allow actions for event blocks
		if(b.isEvent())
		{
			return toReturn;
		}
		
		Rectangle realR = b.isWrapper() ? localizeBoundsRectangle(b, b.getWrapperBounds()) : localizeBounds(b);
		Rectangle tolerantR = new Rectangle(realR);
		
		tolerantR.x -= tolerance;
		tolerantR.y -= tolerance;
		tolerantR.width += tolerance * 2;
		tolerantR.height += tolerance * 2;
		
		double closestDistance = Double.MAX_VALUE;
		
		for(Block block : topLevelBlocks)
		{
			// When mustBeAction is false every overlapping block is a candidate without snap
			// spots; when true, only action and wrapper blocks qualify and each of their snap
			// spots is filtered.
			boolean isActionBlock = block.isAction() || block.isWrapper();
			if(isActionBlock || !mustBeAction)
			{
				boolean wrapperTop = false;
				boolean wrapperBottom = false;
				
				// A wrapper qualifies if its head or its bottom cap overlaps; which part
				// overlapped decides below whether its INSIDE_WRAPPER and BOTTOM spots stay
				// eligible.
				if (block.isWrapper())
				{
					if (block.getBounds().intersects(tolerantR))
					{
						wrapperTop = true;
					}
					if (block.getBottomCapBounds().intersects(tolerantR))
					{
						wrapperBottom = true;
					}
					
					if (!wrapperBottom && !wrapperTop) continue;
				}
				else if (!block.getBounds().intersects(tolerantR))
				{
					continue;
				}
				
				if (isActionBlock && mustBeAction)
				{
					var snapSpots = block.getSnapSpots();
					
					boolean firstBlock = block == block.getParentGroup().getFirst();
					
					// A top snap spot only counts on the first block of a script that has no wrapper
					for (BlockSnapSpot snap : snapSpots)
					{
						if (snap.type != BlockSnapType.TOP || (firstBlock && !block.getParentGroup().hasWrapper()))
						{
							// For wrappers, a BOTTOM spot needs the bottom cap to overlap and an
							// INSIDE_WRAPPER spot needs the head to overlap; other blocks keep all
							// their spots.
							if ((block.isWrapper() ? (wrapperBottom || snap.type != BlockSnapType.BOTTOM) && (wrapperTop || snap.type != BlockSnapType.INSIDE_WRAPPER) : true))
							{
								// Connecting two blocks would have no real effect
								if (b.isBottom() && snap.type == BlockSnapType.TOP)
								{
									continue;
								}
								
								// Attempting to attach to bottom of last block in group/wrapper or no real effect
								if (b.isBottom())
								{
									// A bottom block may only go at the end of a group: in a
									// three-block group, snapping below index 1 gives insertAt 2
									// and is skipped, while below index 2 gives 3 and is kept.
									// Inside a wrapper the insert point is 0, so only an empty
									// wrapper accepts it.
									Group insertGroup = block.getParentGroup();
									int insertAt = block.getParentGroup().indexOf(block) + 1;
									
									if (snap.type == BlockSnapType.INSIDE_WRAPPER)
									{
										insertGroup = block.getChildGroup();
										insertAt = 0;
									}
									
									if (insertAt < insertGroup.getNumBlocks())
									{
										continue;
									}
								}
								
								if(returnMultiple)
								{
									toReturn.add(new SingleIntersectResult(block, snap));
								}
								else
								{
									// Only the vertical distance from the mouse to the spot
									// counts; on a tie the earlier candidate stays.
									int distance = Math.abs(mouseY - snap.y);
									if (distance < closestDistance)
									{
										closestDistance = (double) distance;
										toReturn.set(block, snap);
									}
								}
							}
						}
					}
				}
				else
				{
					if (returnMultiple)
					{
						toReturn.add(new SingleIntersectResult(block, null));
					}
					else
					{
						// Without snap spots, distance runs from the mouse y to the block's
						// vertical middle.
						double dy = mouseY - (block.getY() + block.getHeight() / 2);
						double distance = Math.abs(dy);
						if (distance < closestDistance)
						{
							closestDistance = distance;
							toReturn.set(block, null);
						}
					}
				}
			}
		}
		
		// Check if we should insert at the end of wrapper / script
		boolean checkBottomAsWell = !b.isNormal() && ((SingleIntersectResult) toReturn).block == null;
		if(checkBottomAsWell)
		{
			// The dragged stack is then tested by its last block instead: unless that block is a
			// bottom block, its widened bounds are matched against the TOP spots of script heads
			// that have no wrapper, so the stack can attach above an existing script.
			b = b.getParentGroup().getLast();
			
			if(!b.isBottom())
			{
				boolean wrapper = b.isWrapper();
				
				realR = wrapper ? localizeBoundsRectangle(b, b.getWrapperBounds()) : localizeBounds(b);
				tolerantR = new Rectangle(realR);
				
				tolerantR.x -= tolerance;
				tolerantR.y -= tolerance;
				tolerantR.width += tolerance * 2;
				tolerantR.height += tolerance * 2;
				
				for(Block block : topLevelBlocks)
				{
					boolean isActionBlock = block.isAction() || block.isWrapper();
					
					if(isActionBlock)
					{
						boolean firstBlock = block == block.getParentGroup().getFirst();
						
						if (firstBlock && !block.getParentGroup().hasWrapper())
						{
							if(block.getBounds().intersects(tolerantR))
							{
								var snapSpots = block.getSnapSpots();
								
								for (BlockSnapSpot snap : snapSpots)
								{
									if (snap.type == BlockSnapType.TOP)
									{
										if(returnMultiple)
										{
											toReturn.add(new SingleIntersectResult(block, snap));
										}
										else
										{
											int distance = Math.abs(mouseY - snap.y);
											if (distance < closestDistance)
											{
												closestDistance = (double) distance;
												toReturn.set(block, snap);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		return toReturn;
	}
	
	/*
	 * Returns a Rectangle representing the bounds of this component.
	 * The rectangle's location is relative to this area.
	 */
	public Rectangle localizeBounds(Component c)
	{
		return SwingUtilities.convertRectangle(c.getParent(), c.getBounds(), this);
	}
	
	/**
	 * Same conversion for any rectangle given in c's parent coordinates, which is how wrapper
	 * bounds larger than the component are localized.
	 */
	public Rectangle localizeBoundsRectangle(Component c, Rectangle r)
	{
		return SwingUtilities.convertRectangle(c.getParent(), r, this);
	}

	/**
	 * Feeds an event through this panel's own processing, so the listener methods below run as if
	 * the event had hit the area.
	 */
	public void handleMouseEvent(MouseEvent e)
	{
		processMouseEvent(e);
	}

	public void handleMouseMotionEvent(MouseEvent e)
	{
		processMouseMotionEvent(e);
	}

	/**
	 * Resolves the clicked block, keeps or clears the selection, then either shows a context menu
	 * or arms the drag timer.
	 */
	@Override
	public void mousePressed(MouseEvent e)
	{
		int locationX = e.getX();
		int locationY = e.getY();

		Block clickedBlock = getBlockForPoint(locationX, locationY);
		if (clickedBlock != null && !blocksInSelection.contains(clickedBlock))
		{
			// If an enclosing block of the clicked one is selected, the press counts as hitting
			// that selected ancestor, so pressing inside a selected expression acts on the whole
			// selected block.
			Block blockToCheck = clickedBlock;
			// if the selection contains the clicked blocks top parent, we select the whole thing
			while (!blocksInSelection.contains(blockToCheck))
			{
				if (blockToCheck.hasParentBlock())
					blockToCheck = blockToCheck.getParentBlock();
				else
					break;
			}
			
			if (blocksInSelection.contains(blockToCheck))
				clickedBlock = blockToCheck;
		}
		// A press outside the selection, including on empty space where clickedBlock is null,
		// clears it.
		if(blocksInSelection != null && !blocksInSelection.contains(clickedBlock))
			clearSelection();

		if(e.getButton() == MouseEvent.BUTTON3 || e.isPopupTrigger())
		{
			// If we have nothing selected, select the block we clicked on
			if(blocksInSelection.isEmpty() && clickedBlock != null)
			{
				addToSelection(clickedBlock);
			}
			
			// getContinuousSelection returns null only for a null block, so empty space gets the
			// area menu and any block gets the block menu.
			BlockSelection selected = getContinuousSelection(clickedBlock); // just a range of linked blocks
			final JPopupMenu pop;
			
			if(selected == null)
			{
				pop = buildAreaPopup(locationX, locationY);
			}
			else
			{
				pop = buildBlockPopup(selected, clickedBlock);
			}
			
			// Both menu builders return null here, so no menu is shown unless an override supplies
			// one.
			if(pop == null)
			{
				// No entries to show
				return;
			}
			
			pop.show(this, locationX, locationY);
			e.consume();
		}
		else if(DragManager.shouldBeginDrag(e))
		{
			// The press point is kept because the drag, whether started by the timer or by
			// mouseDragged, begins from it rather than from the current pointer position.
			pressX = locationX;
			pressY = locationY;
			
			time = 0;
			dragTimer.start();
		}
	}
	
	/**
	 * Called when the user right-clicks on empty area.
	 * Should return the popup menu to display if any entries are available.
	 * Entries should already be enabled and disabled as needed.
	 */
	protected JPopupMenu buildAreaPopup(int locationX, int locationY)
	{
		return null;
	}
	
	/**
	 * Called when the user right-clicks on a contiguous block selection
	 * Should return the popup menu to display if any entries are available.
	 * Entries should already be enabled and disabled as needed.
	 */
	protected JPopupMenu buildBlockPopup(BlockSelection selected, Block clickedBlock)
	{
		return null;
	}
	
	/**
	 * Looked up lazily from the root window, so the area must already be inside a Window the first
	 * time a drag needs it.
	 */
	protected DragManager getDragManager()
	{
		if (dragManager == null)
		{
			Window w = (Window) SwingUtilities.getRoot(this);
			dragManager = DragManager.get(w);
		}
		
		return dragManager;
	}

	/**
	 * Ending a rubber band stops the shared listener and repaints the band's last area with a
	 * one-pixel margin. Otherwise a release before the timer fires cancels the pending drag, and
	 * the block under the pointer joins the selection.
	 */
	@Override
	public void mouseReleased(MouseEvent e)
	{
		if (selectionBounds != null)
		{
			selectionDragListener.stop();
			
			repaint(selectionBounds.x - 1, selectionBounds.y - 1, selectionBounds.width + 2, selectionBounds.height + 2);
			selectionBounds = null;
		}
		else
		{
			if(e.getButton() == MouseEvent.BUTTON3 || e.isPopupTrigger())
			{
				e.consume();
				return;
			}
			
			dragTimer.stop();
			
			Block clickedBlock = getBlockForPoint(e.getX(), e.getY());
			if(clickedBlock != null)
				addToSelection(clickedBlock);
		}
	}
	
	@Override
	public void mouseClicked(MouseEvent e)
	{
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
	}
	
	@Override
	public void mouseMoved(MouseEvent e)
	{
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		// The selection rubberband is being sized
		if (selectionBounds != null)
		{
			updateRubberband(e.getX(), e.getY());
		}
		else
		{
			if (e.getButton() == MouseEvent.BUTTON3 || e.isPopupTrigger())
			{
				e.consume();
				return;
			}
	
			// Dragging before the timer fires starts the drag right away
			if (DragManager.shouldBeginDrag(e) && dragTimer.isRunning())
			{
				dragTimer.stop();
				beginDrag(pressX, pressY);
			}
		}
	}
	
	/**
	 * Only Block components are taken as drag payloads, here and in canAcceptComponent.
	 */
	public boolean acceptsDragEvents(DragSource source, Component component)
	{
		return component instanceof Block;
	}
	
	/**
	 * Recomputes the drop target on each drag update: old highlights are hidden, a value block
	 * looks for a field, an action or wrapper block looks for a snap spot, and the trash can state
	 * is refreshed. Old and new targets are repainted at the end so no stale highlight remains.
	 */
	public void componentDragged(DragSource source, Component draggedComponent, int x, int y)
	{
		if (draggedComponent instanceof Block)
		{
			Block draggedBlock = (Block) draggedComponent;
			
			// The previous targets are captured before hideFieldHighlight and hideActionHighlight
			// clear the fields, so they can still be repainted afterwards.
			Field oldHighlight = highlight;
			Field newHighlight = null;
			
			Block oldActionHighlight = actionHighlight;
			Block newActionHighlight = null;
			
			highlightColor = Block.snapValid;
			
			hideFieldHighlight();
			hideActionHighlight();

			//only do this for value blocks
			if (draggedBlock.isNormal())
			{
				// highlight is assigned before fh.refresh because refresh reads it to compute the
				// overlay bounds.
				Field f = getIntersectingField(draggedBlock, x, y);
				highlight = f;
				newHighlight = f;

				//Insert the block on the current field
				if (highlight != null && f.getParentBlock().canAddBlock(draggedBlock, highlight))
				{
					ContextSet missingRequirements = this.checkContext(draggedBlock, f.getParentBlock());
					if (missingRequirements != null)
					{
						highlightColor = Block.snapInvalid;
					}

					Rectangle oldFH = fh.getPaintBounds();
					fh.refresh();
					
					moveElement(fh, fh.getPaintBounds().x, fh.getPaintBounds().y);
					showFieldHighlight();
					
					if(oldFH != null)
						repaint(oldFH);
				}
			}
			
			if(draggedBlock.isAction() || draggedBlock.isWrapper())
			{
				// Find the action the dragged block is touching, if any
				SingleIntersectResult result = (SingleIntersectResult) getIntersectingBlocks(draggedBlock, ACTION_DRAG_TOLERANCE, true, false, x, y);
				
				Block blockIntersect = result.block;
				// Dropping into a wrapper's mouth draws the bar 16 pixels right of the wrapper's
				// left edge and 3 below the brace top; middleOfWrapper then makes the insert go to
				// index 0 of the child group.
				if (blockIntersect != null && blockIntersect.isWrapper() && result.snapSpot.type == BlockSnapType.INSIDE_WRAPPER)
				{
					actionHighlight = blockIntersect;
					newActionHighlight = blockIntersect;

					//Compute context
					ContextSet missingRequirements = this.checkContext(draggedBlock, actionHighlight);
					if(missingRequirements != null)
					{
						highlightColor = Block.snapInvalid;
					}
					
					// Here any block that requires immediate context is marked invalid, whatever
					// the wrapper offers.
					if(draggedBlock.getDefinition().requiredImmediateContext.length > 0)
					{
						highlightColor = Block.snapInvalid;
					}						
					
					ah.reset();
			
					int xHighlight = blockIntersect.getBounds().x + 13 + 3;
					int yHighlight = blockIntersect.getBraceBounds().y + 3;
					
					moveElement(ah, xHighlight, yHighlight);
					
					showActionHighlight();
					ah.middleOfWrapper = true;
				}
				else if (blockIntersect != null)
				{
					actionHighlight = blockIntersect;
					newActionHighlight = blockIntersect;
					Rectangle ar = actionHighlight.getBounds();
					
					boolean above = result.snapSpot.type == BlockSnapType.TOP;
					
					//Compute context
					ContextSet missingRequirements = this.checkContext(draggedBlock, actionHighlight.getParentGroup().getWrapper());
					if(missingRequirements != null)
					{
						highlightColor = Block.snapInvalid;
					}

					//Compute immediate context
					if(draggedBlock.getDefinition().requiredImmediateContext.length > 0)
					{
						//Above
						if(above)
						{
							highlightColor = Block.snapInvalid;
						}
						else
						{
							// Below a block, every required immediate context must be among that
							// block's immediate contexts; above a block, such a snap is always
							// marked invalid.
							List<Context> hasImmediate = Arrays.asList(actionHighlight.getDefinition().immediateContext);
							List<Context> requiredImmediate = Arrays.asList(draggedBlock.getDefinition().requiredImmediateContext);
							
							if(!hasImmediate.containsAll(requiredImmediate))
							{
								highlightColor = Block.snapInvalid;
							}
						}
					}
					
					//Place the highlight below the block, or above it for a top snap
					Group parentGroup = actionHighlight.getParentGroup();
					// The bar sits 1 pixel below the block, or 1 below a wrapper's preferred
					// height, or HEIGHT plus 1 above the block for a top snap.
					int yHighlight = ar.getBounds().y + ar.getBounds().height + 1;
					if(actionHighlight.isWrapper())
						yHighlight = ar.getBounds().y + actionHighlight.getPreferredHeight() + 1;
					if(above)
						yHighlight = ar.getBounds().y - ActionHighlight.HEIGHT - 1;
					
					//If there is an action above or below, we are dropping between two actions
					boolean middle = ( (!parentGroup.isFirst(actionHighlight) || !above) && (!parentGroup.isLast(actionHighlight) || above));
					// middle is true when there is a neighbour on the snapped side: snapping below
					// the last block gives false and no shift, while snapping below any other
					// block moves the bar up 3 pixels into the gap.
					if(middle)
					{
						if(above)
							yHighlight += 3; 
						else
							yHighlight -= 3; 
					}
					
					ah.reset();
					
					//Adjust x regardless - as we are dropping directly under the action
					moveElement(ah, ar.x, yHighlight);
					
					showActionHighlight();
				}
			}
			
			// The trash can only counts as hovered when no field or action target was found and
			// the dragged block is not an event.
			boolean hoverTrash = false;
			if(highlight == null && actionHighlight == null && !draggedBlock.isEvent())
			{
				hoverTrash = getTrashCan() != null && getTrashCan().boundsIntersectGroup(draggedBlock.getParentGroup());
			}
			updateTrashCanHovered(hoverTrash, draggedBlock);
			
			// The targets found in this update are stored last, for componentDropped to read.
			highlight = newHighlight;
			actionHighlight = newActionHighlight;

			if (oldHighlight != null)
			{
				oldHighlight.getComponent().repaint();
			}
			
			if (oldActionHighlight != null)
			{
				oldActionHighlight.repaint();
			}
			
			repaint(draggedBlock.getBounds());

			if (highlight != null)
			{
				highlight.getComponent().repaint();
			}
			
			if (actionHighlight != null)
			{
				actionHighlight.repaint();
			}
		}
	}
	
	protected TrashCan getTrashCan()
	{
		return null;
	}
	
	/**
	 * Blocks are touched only when the hover state changes: every block in the dragged group is
	 * marked for trash when hovering starts and unmarked when it ends.
	 */
	private void updateTrashCanHovered(boolean hoverTrash, Block draggedBlock)
	{
		if(getTrashCan() == null)
		{
			return;
		}
		
		boolean oldHover = getTrashCan().isHovered();
		getTrashCan().setHovered(hoverTrash);
		if(oldHover != hoverTrash)
		{
			for(Block curBlock : draggedBlock.getParentGroup().getBlocks())
			{
				curBlock.setMarkedForTrash(!oldHover, true);
			}
		}
	}

	/**
	 * Leaving the area clears both highlights and the trash hover, so nothing stale is used if the
	 * drop happens elsewhere.
	 */
	public void componentDraggedOut(DragSource source, Component draggedComponent)
	{
		if (draggedComponent instanceof Block)
		{
			Block draggedBlock = (Block) draggedComponent;
	
			updateTrashCanHovered(false, draggedBlock);
			hideFieldHighlight();
			hideActionHighlight();
		}
	}
	
	/**
	 * Returns the contiguous run of selected sibling blocks around
	 * <code>clickedBlock</code>, or null if <code>clickedBlock</code>
	 * is null.
	 */
	protected BlockSelection getContinuousSelection(Block clickedBlock)
	{
		if (clickedBlock == null)
			return null;
		
		if (blocksInSelection.isEmpty())
			return new BlockSelection(clickedBlock); // single block selection never has blocks in it
		
		// The clicked block is raised to its outermost selected ancestor, first through parent
		// blocks and then through selected wrappers, so the run is taken at that level.
		Block check = clickedBlock;
		if (check.hasParentBlock())
		{
			while (blocksInSelection.contains(check.getParentBlock())) {
				check = check.getParentBlock();
			}
		}
		
		if (check.hasParentGroup())
		{
			// Same thing here, but with wrappers
			while (blocksInSelection.contains(check.getParentGroup().getWrapper()))
				check = check.getParentGroup().getWrapper();

			List<Block> siblings = check.getParentGroup().getBlocks();
			int firstIndex = siblings.indexOf(check);
			int secondIndex = firstIndex;
			int numBlocks = siblings.size();
			
			while (--firstIndex >= 0 && blocksInSelection.contains(siblings.get(firstIndex)));
			while (++secondIndex < numBlocks && blocksInSelection.contains(siblings.get(secondIndex)));
			
			// Each scan stops on the first unselected sibling or past an end: siblings A B C D
			// with B and C selected and C clicked give firstIndex 0 and secondIndex 3, so the run
			// is B to C.
			return new BlockSelection(siblings.get(firstIndex + 1), siblings.get(secondIndex - 1));
		}
		else
		{
			// Block without a group
			return new BlockSelection(check);
		}
	}
	
	/**
	 * Stack blocks are split off into their own group, which is then removed with its blocks; a
	 * block in a field is detached and its parent's group refreshed. A block with neither parent
	 * throws IllegalStateException.
	 */
	public void removeBlocks(BlockSelection selection)
	{
		Block b = selection.getFirst();
		
		boolean fromGroup = b.hasParentGroup();
		boolean fromField = b.hasParentBlock();
		
		if (fromGroup)
		{
			Group g = b.getParentGroup();
			g.split(selection, true);
			removeGroupAndBlocks(b.getParentGroup());
		}
		else if (fromField)
		{
			Block toRefresh = b.getParentBlock();
			b.unmountFromParent();
			toRefresh.refreshAncestralGroup();
		}
		else
		{
			throw new IllegalStateException();
		}
	}
	
	/**
	 * Called when the dragged blocks were accepted by another listener, so there is nothing left
	 * to remount.
	 */
	public void removedByDrag()
	{
		unmountedForDrag = null;
		codeUpdated();
	}

	/**
	 * Starts a rubber band over empty space or a block drag. For a block, selected flags are saved
	 * by index before unmounting, since the dragged group may hold copies, and reapplied
	 * afterwards. The drag anchor is the press offset inside the first dragged block: a press at
	 * (120, 80) on a block at (100, 70) gives (20, 10).
	 */
	public void beginDrag(int x, int y)
	{
		unmountedForDrag = null;
		
		hideFieldHighlight();
		hideActionHighlight();
		
		if (getDragManager().isDragging())
		{
			// A drag is already in progress
			return;
		}
		
		Block clickedBlock = getBlockForPoint(x, y);
		if (clickedBlock == null)
		{
			// Start a rubber band selection instead
			clearSelection();
			
			// The band starts empty and is normalized against pressX and pressY by
			// updateRubberband.
			selectionBounds = new Rectangle();
			updateRubberband(x, y);
			
			selectionDragListener.startWithSource(this);
		}
		else
		{
			// This returns a contiguous selection of blocks, though the initial selection may be somewhat fragmented
			BlockSelection selectedBlocks = getContinuousSelection(clickedBlock);
			
			// If copy return that copy and drag it
			boolean shouldCopy = ModifierTracker.isAltDown();
			boolean shouldExtract = ModifierTracker.isShiftDown();
			
			boolean[] selectionState = saveSelectionState(selectedBlocks.getBlocks());
			unmountedForDrag = unmountBlock(selectedBlocks, shouldCopy, shouldExtract, true);
			
			if (shouldCopy && unmountedForDrag.copied)
			{
				// Just to make sure that we don't trigger a drag immediately after starting one
				ModifierTracker.consumeCurrentAltPress();
			}
			
			Block draggedBlock = unmountedForDrag.unmountedBlocks.getFirst();
			transferSelectionBlockState(selectionState, unmountedForDrag.unmountedBlocks.getBlocks());
			
			int dragAnchorX = x - draggedBlock.getBounds().x;
			int dragAnchorY = y - draggedBlock.getBounds().y;
			getDragManager().beginDrag(this, draggedBlock, new BlockDragger(), dragAnchorX, dragAnchorY);
		}
	}
	
	/**
	 * Flags are recorded by position, so the list later given to transferSelectionBlockState must
	 * have at least as many blocks.
	 */
	protected boolean[] saveSelectionState(List<Block> blocks)
	{
		boolean[] selectedState = new boolean[blocks.size()];
		for (int i = 0; i < selectedState.length; i++)
		{
			selectedState[i] = blocks.get(i).isSelected();
		}
		return selectedState;
	}
	
	/**
	 * Sets only the blocks' selected flags without adding them to blocksInSelection;
	 * componentDropped later adds still-flagged blocks back to the selection.
	 */
	protected void transferSelectionBlockState(boolean[] selectedState, List<Block> blocks)
	{
		for (int i = 0; i < selectedState.length; i++)
		{
			if (selectedState[i])
			{
				blocks.get(i).setSelectedFlag(true, true);
			}
		}
	}
	
	/**
	 * Unlike transferSelectionBlockState, this adds each flagged block to blocksInSelection,
	 * wrapper children included.
	 */
	protected void transferSelection(boolean[] selectedState, List<Block> blocks)
	{
		for (int i = 0; i < selectedState.length; i++)
		{
			if (selectedState[i])
			{
				addToSelection(blocks.get(i));
			}
		}
	}

	/**
	 * Recursion covers nested wrappers, so selecting an outer wrapper selects every block inside
	 * it at any depth.
	 */
	public void addToSelection(Block b)
	{
		blocksInSelection.add(b);
		b.setSelectedFlag(true, false);
		
		if (b.isWrapper() && b.getChildGroup().getNumBlocks() > 0)
		{
			List<Block> children = b.getChildGroup().getBlocks();
			for (Block child : children)
				addToSelection(child);
		}
	}
	
	public void removeFromSelection(Block b)
	{		
		blocksInSelection.remove(b);
		b.setSelectedFlag(false, false);
		
		if (b.isWrapper() && b.getChildGroup().getNumBlocks() > 0)
		{
			List<Block> children = b.getChildGroup().getBlocks();
			for (Block child : children)
				removeFromSelection(child);
		}
	}
	
	/**
	 * Only blocks in the set are unflagged and repainted; a block flagged by
	 * transferSelectionBlockState but never added to the set keeps its flag.
	 */
	public void clearSelection()
	{
		if (!blocksInSelection.isEmpty())
		{
			for (Block b : blocksInSelection)
			{
				b.setSelectedFlag(false, false);
				repaintBlock(b);
			}
			
			blocksInSelection.clear();
		}
	}

	/**
	 * Updates the selection based on the rubber band's current bounds and x, y locations
	 */
	private void updateRubberband(int x, int y)
	{
		// Need to define the bounds like this to allow the rubber-band to be sized in any direction
		int x1 = Math.min(pressX, x);
		// Taking min and max lets the band grow in any direction: press (100, 50) and pointer (40,
		// 80) give origin (40, 50), width 60 and height 30.
		int y1 = Math.min(pressY, y);
		int x2 = Math.max(pressX, x);
		int y2 = Math.max(pressY, y);

		// Both the old and the new band areas are repainted with a one-pixel margin, so shrinking
		// the band erases what it left behind.
		repaint(selectionBounds.x - 1, selectionBounds.y - 1, selectionBounds.width + 2, selectionBounds.height + 2);
		selectionBounds.setBounds(x1, y1, x2 - x1, y2 - y1);
		repaint(selectionBounds.x - 1, selectionBounds.y - 1, selectionBounds.width + 2, selectionBounds.height + 2);
		
		// Rectangle.intersects is false for zero width or height, so the band is widened by one
		// pixel during the overlap test; a point or line band still hits blocks and the far edge
		// pixel counts.
		selectionBounds.width++;
		selectionBounds.height++;
		
		List<Block> directlySelected = getOverlappingBlocks(selectionBounds);
		
		selectionBounds.width--;
		selectionBounds.height--;
		
		// The newly covered set is compared with the current selection so that only blocks whose
		// state changes are flagged and repainted.
		int initCap = Math.max(blocksInSelection.size(), directlySelected.size());
		HashSet<Block> selectionSet = new HashSet<>(initCap);
		for(Block b : directlySelected)
			addToSet(selectionSet, b);
		
		// Newly covered blocks get selected
		HashSet<Block> uncheckedBlocks = new HashSet<>(blocksInSelection);
		// remove returns false for blocks not selected before, and those are the newly covered
		// ones; what stays in uncheckedBlocks was selected but is no longer covered.
		for(Block b : selectionSet)
		{
			if(!uncheckedBlocks.remove(b))
			{
				blocksInSelection.add(b);
				b.setSelectedFlag(true, false);
				repaintBlock(b);
			}
		}
		
		// Unchecked blocks are all that we didn't select, so remove or de-flag them
		for(Block b : uncheckedBlocks)
		{
			blocksInSelection.remove(b);
			b.setSelectedFlag(false, false);
			repaintBlock(b);
		}
	}
	
	/**
	 * Like addToSelection but into a plain set, so a covered wrapper brings all its nested blocks
	 * into the band selection.
	 */
	private void addToSet(Set<Block> set, Block b)
	{
		set.add(b);
		
		if (b.isWrapper() && b.getChildGroup().getNumBlocks() > 0)
		{
			List<Block> children = b.getChildGroup().getBlocks();
			for (Block child : children)
				addToSet(set, child);
		}
	}

	/**
	 * Removes a group's blocks and, for wrappers, every block of their child groups at any depth
	 * from hit testing.
	 */
	public void removeFromTopLevel(Group g)
	{
		for (Block b : g.getBlocks())
			removeFromTopLevel(b);
	}
	
	public void removeFromTopLevel(Block b)
	{
		topLevelBlocks.remove(b);
		
		if(b.isWrapper())
			removeFromTopLevel(b.getChildGroup());
	}

	/**
	 * A cancelled block drag puts the lifted group back where unmountBlock took it; any other
	 * component type throws IllegalArgumentException.
	 */
	public void dragCancelled(Component draggedComponent)
	{
		if (draggedComponent instanceof Block)
		{
			remountDraggedBlocks();
		}
		else
		{
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * When the drop landed on another listener the blocks belong there, so the saved unmount state
	 * is dropped and a code change signalled; drops on this area go through componentDropped.
	 */
	public void dragCompleted(Component draggedComponent, DropListener dragTarget)
	{
		if (draggedComponent instanceof Block)
		{
			if (dragTarget != this)
			{
				removedByDrag();
			}
		}
		else
		{
			throw new IllegalArgumentException();
		}
	}
	
	public boolean canAcceptComponent(DragSource source, Component component, int x, int y)
	{
		return component instanceof Block;
	}
	
	/**
	 * Hover time at which the pointer entered the right edge strip, or -1 when it is outside it.
	 */
	private long expandRightStartTime = -1;
	
	/**
	 * Width of the edge strips that trigger scrolling, and how far past a strip's inner edge the
	 * scroll target may reach per call.
	 */
	public static final int EXPAND_TOLERANCE = 30;
	public static final int MAX_EXPAND_AMOUNT = 5;
	
	/**
	 * Auto-scrolls and enlarges the area while a drag hovers near the visible edges. Scrolling
	 * right waits 500 time units after the pointer enters the right strip; the other edges react
	 * at once.
	 */
	public void componentHovered(DragSource source, Component component, int x, int y, long time)
	{
		// A hover time of exactly 10 resets the right-edge delay.
		if (time == 10)
		{
			expandRightStartTime = -1;
		}
		
		Rectangle r = new Rectangle(0, 0, getPreferredSize().width, getPreferredSize().height);
		int maxX = r.width;
		int maxY = r.height;
		
		Rectangle visible = getVisibleRect();
		
		if (visible.x + visible.width - EXPAND_TOLERANCE < x)
		{
			if (expandRightStartTime == -1)
			{
				expandRightStartTime = time;
			}
			// Until 500 has passed since entering the right strip nothing happens: entering at
			// time 40 keeps returning until time 540.
			if (time < expandRightStartTime + 500)
			{
				return;
			}
		}
		else
		{
			expandRightStartTime = -1;
		}
		
		// Near an edge the target is clamped to at most MAX_EXPAND_AMOUNT beyond the strip: with a
		// visible area from x 0 to 500, a pointer at 490 becomes 475 and the preferred width grows
		// to at least 505. Only the right and bottom edges enlarge the area.
		if (x < visible.x + EXPAND_TOLERANCE)
		{
			x = Math.max(x, visible.x + EXPAND_TOLERANCE - MAX_EXPAND_AMOUNT);
		}
		else if (x > visible.x + visible.width - EXPAND_TOLERANCE)
		{
			x = Math.min(x, visible.x + visible.width - EXPAND_TOLERANCE + MAX_EXPAND_AMOUNT);
			maxX = Math.max(maxX, x + EXPAND_TOLERANCE);
		}

		if (y < visible.y + EXPAND_TOLERANCE)
		{
			y = Math.max(y, visible.y + EXPAND_TOLERANCE - MAX_EXPAND_AMOUNT);
		}
		else if (y > visible.y + visible.height - EXPAND_TOLERANCE)
		{
			y = Math.min(y, visible.y + visible.height - EXPAND_TOLERANCE + MAX_EXPAND_AMOUNT);
			maxY = Math.max(maxY, y + EXPAND_TOLERANCE);
		}

		if (!r.contains(new Point(maxX, maxY)))
		{
			setPreferredSize(new Dimension(maxX, maxY));
			revalidate();
		}

		// A 60 by 60 square around the clamped point is scrolled into view, which pulls the
		// viewport toward the edge being hovered.
		scrollRectToVisible(new Rectangle(x - EXPAND_TOLERANCE, y - EXPAND_TOLERANCE, EXPAND_TOLERANCE * 2, EXPAND_TOLERANCE * 2));
	}
	
	public void componentHoverEnded(DragSource source, Component component)
	{
	}

	/**
	 * Finishes a block drag using the targets chosen by the last componentDragged: the group is
	 * inserted into a stack, put into a field, or given an anchor at the drop point. A trash-can
	 * drop ends without mounting the blocks anywhere.
	 */
	public void componentDropped(DragSource source, Component draggedComponent, int x, int y)
	{
		if (draggedComponent instanceof Block)
		{
			Block draggedBlock = (Block) draggedComponent;
			
			boolean intoField = highlight != null && highlight.getParentBlock().canAddBlock(draggedBlock, highlight);
			boolean intoGroup = actionHighlight != null;
			
			Point anchorPoint = getDragManager().getDragAnchor();
			
			if(getTrashCan() instanceof TrashCan trashCan)
			{
				// Trashing wins only when no field or stack target is highlighted; the hover state
				// is reset in either case.
				boolean removingDraggedBlock = trashCan.isHovered() && !intoField && !intoGroup;
				trashCan.setHovered(false);
				if (removingDraggedBlock)
				{
					refreshAfterDrag();
					return;
				}
			}
			
			// The drop point minus the drag anchor gives the group's top-left corner, clamped at
			// zero: x 5 with an anchor x of 12 gives 0, not -7.
			int newX = Math.max(x, anchorPoint.x) - anchorPoint.x;
			int newY = Math.max(y, anchorPoint.y) - anchorPoint.y;
			
			// Let that group know about where it has fallen
			draggedBlock.getParentGroup().setContainer(this);
			
			// The insert point comes from the highlight bar: index 0 of a wrapper's child group,
			// otherwise the highlighted block's index or the one after it.
			if (intoGroup)
			{
				// Dropped on an action block, or in the space between two - better start inserting
				addGroupAndBlocks(draggedBlock.getParentGroup());
				ah.getInsertGroup().combineAt(draggedBlock.getParentGroup(), ah.getInsertPosition());
				
				draggedBlock.refreshAncestralGroup();
			}
			else if (intoField)
			{
				// Only a single block can go into a field; its group is emptied before the block
				// becomes the field's input.
				if(draggedBlock.getParentGroup().getNumBlocks() != 1)
				{
					throw new IllegalArgumentException();
				}
				draggedBlock.getParentGroup().removeBlock(draggedBlock);
				highlight.setValue(FieldInputTypes.BlockInput.class, draggedBlock);
			}
			else
			{
				// The block approximately stayed in the upper left corner of the bounds, so use that
				ContentAnchor draggedAnchor = draggedBlock.getRootAnchor();
				
				// An existing anchor is reused only when the drag started in this area; otherwise
				// the group is moved onto a new anchor with the next free ID in this area.
				if(draggedAnchor == null || source != this) // we can only reuse the drag information if we're dragging from this area
				{
					if (draggedAnchor != null)
					{
						draggedAnchor.setRoot(null);
					}
					draggedAnchor = new ContentAnchor(CollectionHelper.nextID(anchors));
					draggedAnchor.setRoot(draggedBlock.getParentGroup());
				}
				draggedAnchor.move(newX, newY);
				draggedAnchor.setArea(this);
			}

			// Blocks whose selected flag survived the drag are added back to blocksInSelection,
			// since beginDrag only restored their flags.
			if(draggedBlock.hasParentGroup())
			{
				for(Block b : draggedBlock.getParentGroup().getBlocks())
				{
					if (b.isSelected())
					{
						addToSelection(b);
					}
				}
			}
			else if (draggedBlock.isSelected())
			{
				addToSelection(draggedBlock);
			}
			
			refreshAfterDrag();
			codeUpdated();
		}
		else
		{
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Clears both highlights and the saved unmount state, then repaints the whole area.
	 */
	protected void refreshAfterDrag()
	{
		hideFieldHighlight();
		hideActionHighlight();
		unmountedForDrag = null;
		repaint();
	}

	/**
	 * Called any time the code in this area may have changed.
	 * <p>
	 * Subclasses with 'code changed' listeners can use
	 * this method to signal this to their listeners.
	 */
	public void codeUpdated()
	{
	}

	/**
	 * Turn the given block group into an XML document,
	 * convert it to a Base64 string, and write it to
	 * a PNG file along with a preview image.
	 */
	public String captureBlock(Group blockGroup, boolean saveImage)
	{
		if(blockGroup == null)
		{
			return null;
		}
		
		// The document is a copy element with format 1, a vars child filled with the snippet's
		// variables only for an EditArea, and the group written by XMLWriter; paste reads back
		// this same shape.
		String toReturn = "";
		
		try
		{			
			Document doc = FileHelper.newDocument();
			Element copiedEle = doc.createElement("copy");
			copiedEle.setAttribute("format", String.valueOf(1));
	
			Element varEle = doc.createElement("vars");
			
			if (this instanceof EditArea)
			{
				EditArea ea = (EditArea) this;
				SnippetsWriter.writeVariables(ea.model, doc, varEle);
			}
			
			copiedEle.appendChild(varEle);
			copiedEle.appendChild(XMLWriter.writeGroup(doc, blockGroup, 1));			
			doc.appendChild(copiedEle);
			
			boolean force40Compat = false;
			
			//Plain XML text unless an image is being saved or compatibility is forced,
			//which use the Base64 form
			if(!saveImage && !force40Compat)
			{
				toReturn = FileHelper.writeXMLToString(doc);
			}
			else
			{			
				toReturn = FileHelper.writeXMLToBase64String(doc);
			}
		}
		
		catch(IOException e)
		{
			log.error(e.getMessage(), e);
			return null;
		}

		//If the user just wants the code to copy and paste get out now
		//Otherwise, write it to a PNG file after adding a preview to it
		if(!saveImage || !(this instanceof EditArea))
		{
			return toReturn;
		}

		// The Base64 text is embedded as PNG metadata beside the preview and is returned even when
		// the file chooser is cancelled or writing fails.
		BufferedImage img = ((EditArea) this).captureGroupImage(blockGroup);
		
		try
		{
			File file = Prompt.showSaveFileChooser("snippetcode.png");
			
			if(file != null)
			{
				file = FileHelper.ensureFileEndsWith(file, ".png");
				ImageUtil.writePNGWithMetadata(img, file.getAbsolutePath(), toReturn);
			}
		}
		
		catch(IOException e)
		{
			MessageDialog.showErrorDialog(lang.get("globals.error"), lang.get("capture.error"));
			log.error(e.getMessage(), e);
		}
		
		return toReturn;
	}
	
	/**
	 * Returns a BufferedImage representing the given <code>Group</code>.
	 */
	public BufferedImage captureGroupImage(Group blockGroup)
	{
		ArrayList<Block> blocks = blockGroup.getBlocks();
		// The image is as wide as the widest block, counting nested wrapper contents, and 5 pixels
		// taller than the group's preferred height.
		int maxWidth = findMaxWidth(blockGroup, 0);
		int maxHeight = blockGroup.getPreferredHeight() + 5;
		BufferedImage img = new BufferedImage(maxWidth, maxHeight, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.createGraphics();
		g.setColor(getBackground());
		g.fillRect(0, 0, maxWidth, maxHeight);
		Block b = null;
		Block last = null;

		for(int r = 0; r < blocks.size(); r++)
		{
			b = blocks.get(r);

			// Each block draws at the running translation; after a plain block the origin moves
			// down by its height, while captureWrapper itself leaves the origin below what it
			// drew.
			if(last != null && !last.isWrapper())
			{
				g.translate(0, last.getBounds().height);
			}

			//Wrapper blocks are drawn together with their brace, bottom cap and children
			if(b.isWrapper())
			{
				captureWrapper(b, g);
			}

			else
			{
				recursiveDoLayout(b);
				b.paint(g);
			}

			last = b;
		}

		g.dispose();

		return img;
	}

	/**
	 * Returns the width of the widest block in the given <code>Group</code> and
	 * any subgroups.
	 */
	public int findMaxWidth(Group g, int adjust)
	{
		int best = 0;

		ArrayList<Block> blocks = g.getBlocks();
		Block b;

		// Since && binds tighter than ||, children are examined only for a wrapper or event block
		// with a non-empty child group, each nesting level adding 11: a 200-wide wrapper holding a
		// 250-wide block gives 261.
		for(int i = 0; i < blocks.size(); i++)
		{
			b = blocks.get(i);

			//Wrapper blocks and events should have width adjusted
			//to check if their contents are wider
			if(!b.isWrapper() && (!b.isEvent()) || b.getChildGroup().getNumBlocks() <= 0)
			{
				best = Math.max(best, b.getBounds().width + adjust);
			}

			//Check the children blocks as well for the width of the wrapper block
			else
			{
				best = Math.max(best, b.getBounds().width + adjust);
				best = Math.max(best, findMaxWidth(b.getChildGroup(), adjust + 11));
			}
		}

		return best;
	}

	/**
	 * Paints the wrapper head, brace and bottom cap, then moves back up to the brace top and
	 * paints the children indented by 11. It leaves the origin at the original x, moved down past
	 * the head, the children (or the brace when empty) and the bottom cap.
	 */
	public void captureWrapper(Block wrap, Graphics g)
	{
		// The no-clip flag is set on the wrapper and on each child only while it is painted here,
		// and cleared again afterwards.
		wrap.setNoClip(true);
		recursiveDoLayout(wrap);
		recursiveDoLayout(wrap.getBrace());
		recursiveDoLayout(wrap.getBottomCap());
		wrap.paint(g);
		g.translate(0, wrap.getBounds().height);
		wrap.getBrace().paint(g);
		g.translate(0, wrap.getBraceBounds().height - 1);
		wrap.getBottomCap().paint(g);
		g.translate(11, 0 - (wrap.getBraceBounds().height - 1));

		ArrayList<Block> blocks = wrap.getChildGroup().getBlocks();
		Block b = null;
		Block last = null;

		for(int r = 0; r < blocks.size(); r++)
		{
			b = blocks.get(r);
			b.setNoClip(true);

			if(last != null && !last.isWrapper())
			{
				g.translate(0, last.getBounds().height);
			}

			//Recursively capture a nested wrapper block
			if(b.isWrapper())
			{
				captureWrapper(b, g);
			}

			else
			{
				recursiveDoLayout(b);
				b.paint(g);
			}

			b.setNoClip(false);
			last = b;
		}

		//Move the graphics object back, ensuring X is properly adjusted
		//even if there are no blocks at all within the wrapper
		if(last != null && !last.isWrapper())
		{
			g.translate(0, last.getBounds().height);
		}

		else if(blocks.isEmpty())
		{
			g.translate(0, wrap.getBraceBounds().height - 1);
		}

		g.translate(-11, wrap.getBottomCap().getHeight());
		wrap.setNoClip(false);
	}

	/**
	 * Lays out c and all its descendants, depth first, because the capture calls paint directly
	 * instead of going through Swing's repaint cycle.
	 */
	public void recursiveDoLayout(Container c)
	{
		c.doLayout();
		
		for(Component child : c.getComponents())
		{
			child.doLayout();
			
			if (child instanceof Container)
			{
				recursiveDoLayout((Container) child);
			}
		}
	}
	
	/**
	 * Grabs the XML from the copy buffer and adds it to the
	 * block area.
	 */
	public void paste(int locationX, int locationY)
	{
		Transferable t = AwtUtil.getClipboardContent();
		
		if((t != null) && t.isDataFlavorSupported(DataFlavor.stringFlavor))
		{
			String tData;
			
			try
			{
				tData = t.getTransferData(DataFlavor.stringFlavor).toString();
			}
			
			catch(IOException | UnsupportedFlavorException e)
			{
				MessageDialog.showErrorDialog(lang.get("block.act.paste.error1"), lang.get("block.act.paste.error2"));
				log.debug(e.getMessage(), e);
				return;
			}
			
			// The clipboard text is tried as raw XML starting with the XML declaration, then as
			// Base64, then as a URL to a PNG whose metadata holds Base64; each later attempt runs
			// only if the earlier ones produced nothing.
			String xmlData = null;
			
			if(tData.startsWith("<?xml"))
			{
				xmlData = tData;
			}
			
			//Try to decode as Base64 text
			if(xmlData == null)
			{
				byte[] decoded = Base64Util.decode(tData);
				
				if(decoded != null)
				{
					xmlData = new String(decoded, StandardCharsets.UTF_8);
				}
			}
			
			//Try to decode as a URL
			if(xmlData == null)
			{				
				// Text that is not a URL throws MalformedURLException, which is ignored, so plain
				// text just yields no XML from this step.
				try(InputStream in = new URL(tData).openStream())
				{	
					//Read the contents of the PNG file
					String base64Data = ImageUtil.readMetadataFromPNG(in);
					byte[] decoded = Base64Util.decode(base64Data);
					
					if(decoded != null)
					{
						xmlData = new String(decoded, StandardCharsets.UTF_8);
					}
				}
	
				catch(MalformedURLException me)
				{
				}
				
				catch(IOException e)
				{
					log.debug(e.getMessage(), e);
				}
			}
			
			Element copiedEle = null;
			
			try
			{
				copiedEle = FileHelper.readXMLFromString(xmlData).getDocumentElement();
			}
			
			catch(IOException e)
			{
				MessageDialog.showErrorDialog(lang.get("block.act.paste.error1"), lang.get("block.act.paste.error2"));
				log.debug(e.getMessage(), e);
				return;
			}
			
			int snippetFormatVersion = 1;
			Element groupTag = null;
			Element varTag = null;
			
			//For events
			if(this instanceof EditArea && copiedEle.getTagName().equals("event"))
			{
				// A copied event is handed to the events pane of the edit area's parent panel
				// instead of becoming blocks here.
				EditArea editArea = (EditArea) this;
				editArea.getParentPanel().getEventsPane().paste(copiedEle);
				return;
			}
			
			//For actions
			if(copiedEle.getTagName().equals("copy"))
			{
				// For a copy element the format version comes from the element, and its group and
				// vars children are found among direct children, the last of each name winning; a
				// bare group element keeps format 1 and has no variables.
				snippetFormatVersion = DesignModeFormat.readSnippetFormat(copiedEle);
				
				NodeList list = copiedEle.getChildNodes();
				
				for(int r = 0; r < list.getLength(); ++r)
				{
					if(list.item(r) instanceof Element e1)
					{
						if(e1.getTagName().equals("group"))
						{
							groupTag = e1;
						}
						
						if(e1.getTagName().equals("vars"))
						{
							varTag = e1;
						}
					}
				}
			}
			
			else if(copiedEle.getTagName().equals("group"))
			{
				groupTag = copiedEle;
			}
			
			// The project is cast to Game because the variable reader and the XML parser take a
			// Game.
			Game game = (Game) getProject();
			Document doc = copiedEle.getOwnerDocument();
			
			if(this instanceof EditArea editArea)
			{
				SnippetSource snippetSource = getSnippet().getDesignSource();
				// In an EditArea the paste runs inside a design-source edit: pasted variables are
				// matched into this snippet and the group is remapped from its old snippet ID
				// before parsing, and the new anchor is created through the edit at the paste
				// location.
				try (SnippetSource.SnippetSourceEditHandle edit = snippetSource.startEdit(null))
				{
					if(varTag != null)
					{
						int oldSnippetID = SnippetRemappingHelper.getOldSnippetID(doc, groupTag);
						Map<Integer, Variable> sourceVariables = XML.streamElements(varTag).map(e -> GameFileReader.readVariable(game, e)).collect(Collectors.toMap(v -> v.getID(), v -> v));
						VariableTransferHelper vars = new VariableTransferHelper(sourceVariables, getSnippet(), edit);
						
						SnippetRemappingHelper.remapPastedSnippetElement(game, oldSnippetID, getSnippet().getID(), doc, groupTag, vars);
					}
	
					AstGroup xmlGroup = XMLParser.readGroup(game, getSnippet(), groupTag, snippetFormatVersion);
					
					// An empty parsed group creates no anchor at all.
					if(xmlGroup.isEmpty())
					{
						return;
					}
					
					edit.createAnchor(editArea.getSource(), locationX, locationY, xmlGroup);
				}
			}
			
			else
			{
				AstGroup xmlGroup = XMLParser.readGroup(game, getSnippet(), groupTag, snippetFormatVersion);
				
				if(xmlGroup.isEmpty())
				{
					return;
				}
				
				// Outside an EditArea the anchor is built directly: registered with this area,
				// moved, then given the parsed group, which receives anchorMounted because the
				// area is already set.
				ContentAnchor ca = new ContentAnchor(CollectionHelper.nextID(anchors));
				ca.setArea(this);
				ca.move(locationX, locationY);
				ca.setRoot(Group.fromAst(this, xmlGroup));
			}
		}
	}
	
	/**
	 * Z-order 0 puts the overlay above every block in this null-layout panel.
	 */
	public void showFieldHighlight()
	{
		fh.setVisible(true);
		setComponentZOrder(fh, 0);
	}
	
	public void hideFieldHighlight()
	{
		highlight = null;
		fh.setVisible(false);
	}
	
	/**
	 * Translucent rounded overlay over the targeted field; refresh sets its size, and
	 * componentDragged moves it to the corner of getPaintBounds.
	 */
	private final class FieldHighlight extends JPanel
	{
		private static final int BORDER_SIZE = 1;
		private static final int ARC_SIZE = 6;
		
		private final AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
		
		private Rectangle paintBounds;
		
		public FieldHighlight()
		{
			setOpaque(false);
			setVisible(false);
		}
		
		public Rectangle getPaintBounds()
		{
			return paintBounds;
		}
		
		/**
		 * Field bounds are relative to the parent block, so they are shifted by its global
		 * position and grown one pixel per side: a field at (10, 4, 30, 16) in a block at (100,
		 * 200) paints at (109, 203, 32, 18).
		 */
		public void refresh()
		{
			if(highlight != null)
			{
				Rectangle globalBounds = highlight.getParentBlock().getGlobalBounds();
				
				paintBounds = highlight.getBounds();
				paintBounds.translate(globalBounds.x, globalBounds.y);
				paintBounds.grow(BORDER_SIZE, BORDER_SIZE);
				
				setPreferredSize(new Dimension(paintBounds.width, paintBounds.height));
			}
		}
		
		@Override
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			
			if(highlight != null)
			{
				((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

				g.setColor(highlightColor);
				Composite old = ((Graphics2D) g).getComposite();
				
				//Paint with transparency
				((Graphics2D) g).setComposite(alpha);
				((Graphics2D) g).fillRoundRect(0, 0, paintBounds.width, paintBounds.height, ARC_SIZE, ARC_SIZE);
				
				((Graphics2D) g).setComposite(old);
			}
		}
	}
	
	public void showActionHighlight()
	{
		ah.setVisible(true);
		setComponentZOrder(ah, 0);
	}
	
	/**
	 * middleOfWrapper is reset too, so a later highlight below a wrapper does not insert into its
	 * mouth.
	 */
	public void hideActionHighlight()
	{
		ah.middleOfWrapper = false;
		actionHighlight = null;
		ah.setVisible(false);
	}
	
	/**
	 * Thin translucent bar marking where an action block would be inserted; componentDropped also
	 * asks it for the target group and index.
	 */
	protected final class ActionHighlight extends JPanel
	{
		private final AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f);
		
		private static final int HEIGHT = 4;
		private static final int PADDING = 1;
		
		protected boolean middleOfWrapper = false;
		
		public ActionHighlight()
		{
			setOpaque(false);
			setVisible(false);
		}
		
		/**
		 * Matches the target block's width and is HEIGHT pixels tall.
		 */
		public void reset()
		{
			if(actionHighlight != null)
			{
				setPreferredSize(new Dimension(actionHighlight.getBounds().width, HEIGHT));
			}
		}
		
		@Override
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			
			if(actionHighlight != null)
			{
				((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				
				g.setColor(highlightColor);
				
				Composite old = ((Graphics2D) g).getComposite();
				
				//Paint with transparency
				((Graphics2D) g).setComposite(alpha);
				((Graphics2D) g).fillRect(0, 0, getWidth(), getHeight());
				
				((Graphics2D) g).setComposite(old);
			}
		}
		
		/**
		 * A wrapper's mouth inserts into its child group; any other case inserts into the
		 * highlighted block's own group.
		 */
		public Group getInsertGroup()
		{
			if(actionHighlight.isWrapper() && middleOfWrapper)
				return actionHighlight.getChildGroup();
			
			return actionHighlight.getParentGroup();
		}
		
		public int getInsertPosition()
		{
			//if we added to the middle of the wrapper ...
			if(actionHighlight.isWrapper() && middleOfWrapper)
				return 0;
			
			//otherwise, we either added above, or on bottom.
			int atPosition = actionHighlight.getParentGroup().indexOf(actionHighlight);
			
			// componentDragged places the bar above the block only for a top snap, so the bar's y
			// decides the side: a block at index 2 gives 3 with the bar below and 2 with it above.
			if(ah.getBounds().y > actionHighlight.getBounds().y)
			{
				return atPosition + 1;
			}
			else
			{
				return atPosition;
			}
		}
	}
	
	/**
	 * Listens to mouse and motion events across the application while a rubber band runs, so the
	 * band still ends when the release reaches a component other than the area; it stops itself on
	 * any release.
	 */
	private static final class SelectionDragListener extends TemporaryAWTListener
	{
		private InteractiveArea source;
		
		public SelectionDragListener()
		{
			super(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
		}
		
		private void startWithSource(InteractiveArea source)
		{
			this.source = source;
			start();
		}
		
		@Override
		public void stop()
		{
			source = null;
			super.stop();
		}
		
		public void eventDispatched(AWTEvent event)
		{
			MouseEvent me = (MouseEvent) event;
			switch(event.getID())
			{
			case MouseEvent.MOUSE_DRAGGED:
			case MouseEvent.MOUSE_RELEASED:
				if(me.getSource() != source)
				{
					source.mouseReleased(SwingUtilities.convertMouseEvent(me.getComponent(), me, source));
					me.consume();
				}
				
				if(event.getID() == MouseEvent.MOUSE_RELEASED)
				{
					stop();
				}
				break;
			default:
				break;
			}
		}
	}
}
