/*
 * Implements one visual code block in the snippet designer as a Swing panel, holding its layout,
 * display-state flags and links to the blocks and groups around it. Blocks come from a Definition
 * through fromAst, which also restores field values, a nested group and the commented state, or
 * through createTemplateBlock for palettes. The constructor turns the definition's GUI template
 * into labels, buttons and Field components in a horizontal BoxLayout, and each part widens the
 * tracked preferred width. Wrapper and event blocks also own a Brace, a BottomCap and a child
 * Group, which syncChildren places under the body. Mouse events go to an InteractiveArea container
 * when there is one, and painting draws bevelled outlines in the block's theme, faded and tinted
 * according to the visualState bits.
 */
package callera.sw.app.editors.snippet.designer.block;

import com.explodingpixels.macwidgets.HudWidgetFactory;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

import callera.app.comp.dnd.DragManager;
import callera.app.comp.util.LafUpdateListener;
import callera.app.io.IconLoader;
import callera.app.lnf.Fonts;
import callera.app.lnf.ThemeColor;
import callera.app.main.ModalManager;
import callera.core.SWC;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.customblock.CustomBlock;
import callera.core.lib.code.design.Context;
import callera.core.lib.code.design.ContextSet;
import callera.core.lib.code.design.Definition;
import callera.core.lib.code.design.block.BlockType;
import callera.core.lib.code.design.block.IBlock;
import callera.core.lib.code.snippet.Snippet;
import callera.core.loc.LanguagePack;
import callera.sw.app.doc.Workspace;
import callera.sw.app.editors.snippet.SnippetDesignerHolder;
import callera.sw.app.editors.snippet.byob.BYOBDialog;
import callera.sw.app.editors.snippet.designer.EditArea;
import callera.sw.app.editors.snippet.designer.InteractiveArea;
import callera.sw.app.editors.snippet.designer.SnippetDesigner;
import callera.sw.app.editors.snippet.designer.codebuilder.DesignModeCodeBuilder;
import callera.sw.app.editors.snippet.designer.dnd.BlockDragger;
import callera.sw.app.editors.snippet.designer.dropdown.BlockDropdown;
import callera.sw.app.editors.snippet.designer.palette.FavoritePalette;
import callera.sw.app.editors.snippet.designer.palette.Palette;
import callera.sw.app.main.SW;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.AstFieldValue;

/**
 * Ordering through compareTo only works while the block sits in an InteractiveArea.
 */
public class Block extends JPanel implements IBlock, Comparable<Block>
{
    private static final Logger log = Logger.getLogger(Block.class);
    private static final LanguagePack lang = LanguagePack.get();

    /**
     * JPanel's constructor and look-and-feel changes both call this; it installs the shared
     * BlockUI, so Swing's default panel UI never replaces the block's own painting setup.
     */
    @Override
    public void updateUI()
    {
        setUI(BlockUI.createUI(this));
    }

    /**
     * One UI instance is shared by all blocks. installUI and uninstallUI are empty, so
     * BasicPanelUI never installs its default background, font or border on a block.
     */
    private static final class BlockUI extends BasicPanelUI implements LafUpdateListener {
        private static BlockUI blockUI;

        /**
         * Lazily creates the single instance on first use and returns it for every component.
         */
        @SuppressWarnings("UnusedDeclaration")
		public static ComponentUI createUI(JComponent c) {
            if (blockUI == null) blockUI = new BlockUI();
            return blockUI;
        }

        /**
         * Passes a look-and-feel change to each field component that implements
         * FieldLafUpdateListener, then recurses through the blocks in a wrapper's child group. The
         * cast relies on each child's UI being the BlockUI that updateUI installs.
         */
        @Override
        public void lafUpdated(JComponent component) {
            Block b = (Block) component;
            for(Field f : b.fields) {
                if (f.getComponent() instanceof FieldComponent.FieldLafUpdateListener) {
                    ((FieldComponent.FieldLafUpdateListener) f.getComponent()).lafUpdated();
                }
            }
            // Only wrappers and events have a child group; for other blocks children is null.
            if (b.children != null) {
                for(Block child : b.children.getBlocks()) {
                    ((BlockUI)child.getUI()).lafUpdated(child);
                }
            }
        }

        /**
         * Left empty so BasicPanelUI does not apply panel defaults such as opacity and colors.
         */
        @Override
        public void installUI(JComponent c) {
        }

        @Override
        public void uninstallUI(JComponent c) {
        }
    }

    // The font of text on the blocks
    private static final Font BLOCK_FONT = SWC.get(Fonts.class).getBlockFont();

    public static final boolean ALLOW_LINES = false;

    /**
     * Small spacing between parts of the block.
     */
    private static final int SPACING = 3;

    /**
     * Larger spacing between parts of the block.
     */
    private static final int BIG_SPACING = 4;

    private static final int V_PADDING = 2;

    /**
     * Base body heights in pixels. NORMAL blocks start at NORMAL_HEIGHT, ACTION and WRAPPER blocks
     * at ACTION_HEIGHT, and EVENT blocks at EVENT_HEIGHT. A taller field raises the height (see
     * calculateHeight).
     */
    public static final int NORMAL_HEIGHT = 19;
    public static final int ACTION_HEIGHT = 20;
    public static final int EVENT_HEIGHT = 25;

    public static final ThemeColor snapValid = new ThemeColor(Color.WHITE.getRGB(), "Block.snap.valid");
    public static final ThemeColor snapInvalid = new ThemeColor(Color.RED.getRGB(), "Block.snap.invalid");

    public static final ThemeColor selectionBoundsColor = new ThemeColor(100, 168, 234, "Block.selectionBounds");

    public static final ThemeColor blockForeground = new ThemeColor(Color.WHITE.getRGB(), "Block.foreground");
    public static final ThemeColor blockForegroundDisabled = new ThemeColor(Color.WHITE.darker().getRGB(), "Block.disabledForeground");

    public static final ThemeColor blockFieldForeground = new ThemeColor(50, 50, 50, "Block.field.foreground");
    public static final ThemeColor blockFieldBackground = new ThemeColor(Color.WHITE.getRGB(), "Block.field.background");
    public static final ThemeColor blockFieldInnerShadow = new ThemeColor(128, 128, 128, "Block.field.innerShadow");
    public static final ThemeColor blockFieldInnerShadowError = new ThemeColor(Color.RED.getRGB(), "Block.field.innerShadowError");
    public static final ThemeColor blockFieldArrowColor = new ThemeColor(Color.GRAY.getRGB(), "Block.field.arrowColor");

    public static final ThemeColor blockSlotArrowColor = new ThemeColor(Color.WHITE.getRGB(), "Block.slot.arrowColor");
    public static final ThemeColor blockHoverArrowColor = new ThemeColor(Color.BLACK.getRGB(), "Block.hoverArrowColor");

    private BlockType type;

    /**
     * Left and right border padding. The constructor raises it to 13 for boolean-returning blocks
     * so their text clears the angled ends drawn by paintAngledBlock. standardWidth starts at
     * twice the padding (10, or 26 for boolean blocks), and preferredWidth grows from there as
     * parts are added.
     */
    private int hPadding = 5;
    private int standardWidth = hPadding * 2;
    private int standardHeight = NORMAL_HEIGHT;
    private int preferredWidth = standardWidth;
    private int preferredHeight = standardHeight;

    /**
     * When set, getClip returns null and BottomCap drops its scroll-area clip, so the tab under
     * the block can be painted outside the visible scroll area.
     */
    private boolean noClip;
    private BlockTheme theme;
    /**
     * The group this block sits in as a statement; blocks plugged into a field use parentBlock and
     * parentField instead. close closes this group, and getRootAnchor, getAncestralGroup and the
     * context checks walk up through it.
     */
    private Group parentGroup;
    @Override
    public Field[] getFields() {
        return fields;
    }

    /**
     * Moves the block, its child group and every field to another holder, returning early when the
     * holder is unchanged. Passing null, as maybeBeginCopyDrag does, detaches the whole subtree;
     * after that repaint falls back to Swing, and getSnippet and getGame return null.
     */
    public void setContainer(BlockHolder container) {
        if (this.container == container) return;

        this.container = container;
        if (isWrapper()) {
            children.setContainer(container);
        }
        for(Field field : fields) {
            if (field != null) {
                field.setContainer(container);
            }
        }
    }

    /**
     * isCommented mirrors the COMMENTED bit of visualState; setCommented keeps both in step.
     * refreshContext skips plugged-in blocks whose isAttached flag is set.
     */
    private boolean isCommented = false;
    private boolean isAttached = false;
    /**
     * Bit set of display states built from the constants below, and several can be on at once:
     * COMMENTED | SELECTED gives 33. prepareGraphics reads COMMENTED and OVER_TRASH to fade the
     * block, and getOverlayColor reads the others to pick a tint.
     */
    private int visualState = 0;

    /**
     * Each constant is a separate bit, so states are combined with | and tested with &.
     */
    private static final int COMMENTED = 1;
    private static final int OVER_TRASH = 2;
    private static final int HAS_ERROR = 4;
    private static final int SEARCH_RESULT = 8;
    private static final int SELECTED = 32;

    //If the block type is wrapper, then we use these fields.
    private Brace brace;
    private BottomCap bottomCap;

    /**
     * The constructor gives wrappers and events an empty group; fromAst replaces it with a group
     * built from the AST.
     */
    private Group children;

    /**
     * True when the definition is known and any supplied AST fields match it. When false, the
     * block shows the placeholder GUI from createGUIFromFields, and canAddBlock accepts any block
     * in any field.
     */
    private boolean isKnownAndWellFormed;

    private Definition definition;
    private Field[] fields;
    private BlockHolder container;

    /**
     * Set when this block is plugged into a field of another block: parentBlock is that block and
     * parentField the slot. getNestLevel, getRootAnchor, getAncestralGroup and the size updates in
     * expand and resetBlock follow these links.
     */
    private Block parentBlock;
    private Field parentField;

    // Where a palette block was last pressed, in its own coordinates: where a copy drag grabs it.
    private Point palettePress;

    /**
     * One array shared by every block. Each getSnapSpots call assigns a new array to it and
     * returns it.
     */
    private static BlockSnapSpot[] snapSpots;

    @Override
    public Group getChildGroup()
    {
        return children;
    }

    /**
     * Sizes the brace to the child group's preferred height, but never below V_PADDING +
     * NORMAL_HEIGHT = 21, so an empty wrapper still shows a gap. Children totalling 60 pixels give
     * a 60-pixel brace, and an empty group gives 21. syncChildren then moves the brace and bottom
     * cap. This only applies to wrappers and events, because brace and children are null for other
     * blocks.
     */
    public void resetBraceHeight()
    {
        int h = children.getPreferredHeight();

        h = Math.max(h, V_PADDING + NORMAL_HEIGHT);
        brace.setPreferredSize(new Dimension(brace.getPreferredSize().width, h));

        syncChildren();
    }

    /**
     * Builds a palette template with no AST field values, then lets each field fill in its
     * template default. It relies on the definition being known, so that the constructor created
     * one field per definition field.
     */
    public static Block createTemplateBlock(Definition def, BlockHolder container)
    {
        Block b = new Block(def, null, container);
        for(int i = 0; i < def.fields.length; ++i)
        {
            b.getField(i).setDefaultValueForTemplate();
        }
        return b;
    }

    /**
     * Constructs a block, parsing the template to assemble the GUI
     */
    private Block(Definition def, AstFieldValue[] withFields, BlockHolder container)
    {
        // Layout follows a fixed order: padding and base height from the return type and block
        // type, the empty border, a starting preferred size of standardWidth × standardHeight,
        // then the parts added by parseForGUI or createGUIFromFields, each widening
        // preferredWidth. The final height comes from calculateHeight. container must not be null,
        // because parseForGUI reads the project from it for icon tokens.
        definition = def;

        this.type = def.blockType;
        this.theme = def.getColorTheme();
        this.container = Objects.requireNonNull(container);

        // Boolean reporters are drawn as hexagons and get 13 pixels of side padding instead of 5.
        if(definition.returnType == HaxeAttributeTypes.BOOLEAN)
        {
            hPadding = 13;
            standardWidth = 2 * hPadding;
        }

        if(type == BlockType.ACTION)
        {
            standardHeight = ACTION_HEIGHT;
        }

        // Wrappers and events also get the parts drawn under the body: a brace, a bottom cap (with
        // a loop icon when isLoop holds), and an empty child group mounted to this block.
        if(type == BlockType.WRAPPER || type == BlockType.EVENT)
        {
            if(type == BlockType.EVENT)
            {
                standardHeight = EVENT_HEIGHT;
            }
            else
            {
                standardHeight = ACTION_HEIGHT;
            }

            boolean hasIcon = isLoop();

            //Wrapper initialization
            brace = new Brace();
            bottomCap = new BottomCap(hasIcon);

            children = new Group(container);
            children.mountToWrapper(this);
        }

        // Normal (reporter) blocks get 2 pixels above and below; all other block types get 3 above
        // and 1 below.
        if(type == BlockType.NORMAL)
        {
            setBorder(BorderFactory.createEmptyBorder(V_PADDING, hPadding, V_PADDING, hPadding));
        }

        else
        {
            setBorder(BorderFactory.createEmptyBorder(SPACING, hPadding, SPACING - V_PADDING, hPadding));
        }

        setPreferredSize(standardWidth, standardHeight);

        setOpaque(false);
        setAutoscrolls(false);

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        // With no AST fields, as for a template or a fresh block, only definition.known decides.
        // Otherwise the supplied fields must also match the definition. On a mismatch the block
        // falls through to the placeholder GUI, with fields typed from the AST values and OBJECT
        // used when a value has no type.
        isKnownAndWellFormed = definition.known && (withFields == null || matchesDefinitionFieldCount(withFields));
        if(isKnownAndWellFormed)
        {
            fields = new Field[definition.fields.length];

            for(int i = 0; i < definition.fields.length; ++i)
            {
                Field f = new Field(this, i, definition.fields[i]);
                fields[i] = f;
            }

            parseForGUI();
        }
        else
        {
            if(withFields != null)
            {
                fields = new Field[withFields.length];

                for(int i = 0; i < withFields.length; ++i)
                {
                    AttributeType type = withFields[i].getAttributeType();
                    Field f = new Field(this, i, type != null ? type : HaxeAttributeTypes.OBJECT);
                    fields[i] = f;
                }
            }
            else
            {
                fields = new Field[0];
            }

            createGUIFromFields();
        }

        // A combo-box field needs more room underneath, so the bottom inset becomes V_PADDING (2)
        // instead of 1. The border is replaced once per such field, with the same result each
        // time.
        for(Field f : fields)
        {
            if(f.getComponent() instanceof JComboBox)
            {
                setBorder(BorderFactory.createEmptyBorder(SPACING, hPadding, V_PADDING, hPadding));
            }
        }

        // Raises the height to fit the tallest field plus its vertical padding. For example, an
        // action block (20) with a field 18 high and padding 4 becomes 22. calculateHeight repeats
        // this from standardHeight for the final size.
        for(int i = 0; i < fields.length; ++i)
        {
            preferredHeight = Math.max(preferredHeight, fields[i].getPreferredSize().height + fields[i].getPreferredVPadding());
        }

        // 45 pixels is wider than the top notch and bottom tab, which reach x+25.
        if(type != BlockType.NORMAL)
        {
            //Minimum width of 45
            if(preferredWidth < 45)
            {
                preferredWidth = 45;
            }
        }

        // Writes both the tracked preferred size and the one Swing stores.
        setPreferredSize(preferredWidth, calculateHeight());

        // AWT only calls processMouseEvent and processMouseMotionEvent when listeners are
        // registered or these event types are enabled. Enabling them here lets a block in an
        // InteractiveArea forward every press and drag even without listeners.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    // forward mouse events to the interactive area
    @Override
    protected void processMouseEvent(MouseEvent me)
    {
        // Inside an InteractiveArea, the area handles the event in its own coordinates and the
        // event is consumed, so listeners on the block never see it. In other containers normal
        // dispatch runs and reaches the block's own listeners, such as those from
        // hookPaletteMouseover.
        if(container instanceof InteractiveArea)
        {
            InteractiveArea editor = (InteractiveArea) container;
            editor.handleMouseEvent(SwingUtilities.convertMouseEvent(me.getComponent(), me, editor));
            me.consume();
        }
        else
        {
            super.processMouseEvent(me);
        }
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent me)
    {
        // Same forwarding for moves and drags, with coordinates converted to the area.
        if(container instanceof InteractiveArea)
        {
            InteractiveArea editor = (InteractiveArea) container;
            editor.handleMouseMotionEvent(SwingUtilities.convertMouseEvent(me.getComponent(), me, editor));
            me.consume();
        }
        else
        {
            super.processMouseMotionEvent(me);
        }
    }

    /**
     * Tears the block down. It removes its Swing children, then closes upward: the block it is
     * plugged into (and, through that, its parents) and its own parent group. Finally it drops the
     * container and parent links. Blocks in its own child group are not closed here.
     */
    public void close()
    {
        removeAll();
        if(this.parentBlock != null)
        {
            Block cb = this.parentBlock;
            this.parentBlock = null;
            cb.close();
        }
        if(this.parentGroup != null)
        {
            this.parentGroup.close();
        }
        this.container = null;
        this.parentGroup = null;
        this.parentBlock = null;
    }

    /**
     * Picks help text by block kind. Custom blocks use the resource ID parsed from their tag, BYOB
     * blocks use the definition's customBlockID, and other blocks use the localized guiHelpKey.
     * When nothing applies the result is empty, and deprecated blocks get an extra sentence
     * appended either way.
     */
    public String getHelpText()
    {
        String helpText = "";
        if(isCustom())
        {
            // For a tag such as "custom-12", the number after the first '-' is the resource ID,
            // 12.
            int ID = Integer.parseInt(getDefinition().tag.split("-")[1]);
            CustomBlock cb = getGame().getResource(CustomBlock.class, ID);
            if (cb != null) {
                helpText = cb.getDescription();
            }
        }
        else if(isBYOB())
        {
            CustomBlock cb = getGame().getResource(CustomBlock.class, getDefinition().customBlockID);
            helpText = cb.getDescription();
        }
        else if (getDefinition().guiHelpKey instanceof String) {
            helpText = lang.get(getDefinition().guiHelpKey);
        }

        if(definition.deprecated)
        {
            helpText += " This block is deprecated.";
        }

        return helpText;
    }

    /**
     * Adds palette behaviour to a template block: hovering shows its help text in the designer's
     * label, dragging starts a copy drag, and right-clicking opens a context menu. It must only be
     * called while the container is a Palette; otherwise it throws IllegalStateException. The
     * palette is captured once, so the listeners keep using it even if the container changes
     * later.
     */
    public void hookPaletteMouseover()
    {
        if(!(container instanceof Palette))
        {
            throw new IllegalStateException();
        }

        final Palette thisPalette = (Palette) container;

        addMouseMotionListener(new MouseMotionAdapter()
        {
            @Override
            public void mouseMoved(MouseEvent e)
            {
                if(thisPalette != null)
                {
                    thisPalette.getDesigner().setLabelText(getHelpText());
                }
            }

            @Override
            public void mouseDragged(MouseEvent e)
            {
                maybeBeginCopyDrag(e);
            }
        });

        final Block thisBlock = this;
        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                int locationX = e.getX();
                int locationY = e.getY();
                palettePress = e.getPoint();

                // Checking BUTTON3 as well as isPopupTrigger opens the menu on press, even on
                // platforms that report the popup trigger only on release.
                if(e.getButton() == MouseEvent.BUTTON3 || e.isPopupTrigger())
                {
                    // Blocks shown in a favourites palette get that palette's own menu; all others
                    // get the menu built below.
                    FavoritePalette fp = FavoritePalette.parentFavoritePalette(thisBlock);
                    if(fp != null)
                    {
                        fp.rightClickMenu(thisBlock, thisPalette, e);
                    }
                    else
                    {
                        // Menu order: find in palette (search page only), find all uses, one entry
                        // per attribute search, help, and view code. Custom blocks then add a
                        // separator with edit and go-to-source, and a separator with the
                        // favourites submenu follows when one is offered.
                        JPopupMenu popupMenu = new JPopupMenu();

                        JMenuItem help = new JMenuItem(lang.get("block.act.help"));
                        JMenuItem viewCode = new JMenuItem(lang.get("block.act.code"));
                        JMenuItem editCustom = new JMenuItem(lang.get("block.act.edit"));
                        JMenuItem goToCustom = new JMenuItem(lang.get("block.act.cb.gotosource"));

                        JMenuItem findAll = new JMenuItem(lang.get("block.act.find.behavior"));

                        help.addActionListener(evt -> thisBlock.getDefinition().showHelp());
                        viewCode.addActionListener(evt ->
                        {
                            // Generates code for this template alone, wrapped in a one-block
                            // BlockSelection, and hands it to SnippetDesigner.showCodeSnippet.
                            final var codebuilder = new DesignModeCodeBuilder(thisPalette.getDesigner());
                            String code = codebuilder.writeToString(thisPalette.getSnippet(), new BlockSelection(thisBlock));
                            SnippetDesigner.showCodeSnippet(code);
                        });
                        findAll.addActionListener(evt -> thisPalette.getDesigner().findAllBlocks(thisBlock));

                        // On the search page, offer to find the block in the regular palette.
                        if(thisPalette.getDesigner().isOnSearchPage())
                        {
                            JMenuItem find = new JMenuItem(lang.get("block.act.find"));
                            find.addActionListener(evt -> thisPalette.getDesigner().highlightInPalette(thisBlock));
                            popupMenu.add(find);
                        }
                        popupMenu.add(findAll);

                        // Each search action from the designer becomes one item, whose label is
                        // the localized text with the action's name filled in.
                        for(SnippetDesigner.AttributeSearchAction attrSearch : thisPalette.getDesigner().getAttributeSearchActions(thisBlock))
                        {
                            JMenuItem findAttr = new JMenuItem(lang.get("block.act.find.attr", new String[]{attrSearch.name()}));
                            findAttr.addActionListener(event -> attrSearch.doSearch());
                            popupMenu.add(findAttr);
                        }

                        popupMenu.add(help);
                        popupMenu.add(viewCode);

                        // The custom block's resource ID comes from the tag in the same way as in
                        // getHelpText. If the game has no such resource, messageName falls back to
                        // an empty name.
                        if(thisBlock.isCustom())
                        {
                            int ID = Integer.parseInt(thisBlock.getDefinition().tag.split("-")[1]);
                            CustomBlock customBlock = thisPalette.getSnippet().getGame().getResource(CustomBlock.class, ID);
                            String messageName = customBlock == null ? "" : customBlock.getMessageName();

                            popupMenu.addSeparator();

                            editCustom.addActionListener(evt ->
                            {
                                var block = (CustomBlock) null;

                                // preShowDialog and postShowDialog bracket the modal dialog, and
                                // the finally block makes sure the second call runs even if the
                                // dialog throws. Only a result of 0 takes the edited block; the
                                // dialog is disposed in both cases.
                                ModalManager.preShowDialog();
                                try
                                {
                                    var dg = new BYOBDialog(SW.get(), customBlock.getParentSnippet(), customBlock, messageName, false, customBlock.isGlobal());
                                    if(dg.getResult() == 0)
                                    {
                                        block = dg.getBlock();
                                    }

                                    dg.dispose();
                                }
                                finally
                                {
                                    ModalManager.postShowDialog();
                                }

                                // The change is applied inside an edit on the custom block's
                                // parent snippet, which try-with-resources closes afterwards. The
                                // receiver ID is the one that snippet has for this custom block.
                                if(block != null)
                                {
                                    var cbParent = customBlock.getParentSnippet();
                                    try(var edit = cbParent.getDesignSource().startEdit(null))
                                    {
                                        var receiverID = cbParent.getReceiverForBlock(customBlock.getID()).ID();
                                        edit.changeCustomBlock(customBlock.getID(), receiverID, block);
                                    }
                                }
                            });
                            popupMenu.add(editCustom);

                            // The receiver is looked up once, when the menu is built. Go-to-source
                            // opens the custom block's snippet and, once the workspace reports
                            // success, continues on the Swing event thread to show that snippet's
                            // designer and highlight the receiver's definition.
                            final var receiver = customBlock == null ? null : customBlock.getParentSnippet().getReceiverForBlock(ID);
                            goToCustom.addActionListener(evt ->
                                    SWC.get(Workspace.class)
                                            .openResource(customBlock.getParentSnippet(), false)
                                            .onSuccess(SwingUtilities::invokeLater, () ->
                                            {
                                                var sdHolder = SnippetDesignerHolder.fromResource(customBlock.getParentSnippet());
                                                if(sdHolder != null)
                                                {
                                                    sdHolder.showSnippetDesigner();
                                                    sdHolder.getSnippetDesigner().highlightDefinition(receiver.def());
                                                }
                                            }));
                            popupMenu.add(goToCustom);
                        }

                        // getAddMenu may return null; in that case no separator or submenu is
                        // added.
                        var addFavorites = FavoritePalette.getAddMenu(thisBlock, false);
                        if(addFavorites != null)
                        {
                            popupMenu.addSeparator();
                            popupMenu.add(addFavorites);
                        }

                        // The menu appears at the press location, and the event is consumed so
                        // nothing else reacts to the same right-click.
                        popupMenu.show(thisBlock, locationX, locationY);
                        e.consume();
                    }
                }
            }
        });
    }

    /**
     * Starts dragging a new copy of this block when a drag event on a palette block passes
     * DragManager's threshold and no drag is already running; in any other container it does
     * nothing. The drag manager is found per window, from the event component's root.
     */
    public void maybeBeginCopyDrag(MouseEvent e)
    {
        Window w = (Window) SwingUtilities.getRoot(e.getComponent());
        DragManager dragManager = DragManager.get(w);
        if(container instanceof Palette &&
                e.getID() == MouseEvent.MOUSE_DRAGGED && !dragManager.isDragging() && DragManager.shouldBeginDrag(e))
        {
            // A copy of the palette's template block, with the values it shows, so the template
            // itself is never moved. It is placed at the template's position and wrapped in its
            // own group before the drag starts.
            Block newBlock = fromAst(AstBlock.asCopy(this), (Palette) container);
            ((Palette) container).addBlock(newBlock, getX(), getY(), true);

            // The copy is placed at the top of a new group of its own before the drag starts.
            Group newGroup = new Group(container);
            newGroup.insertBlockAtTop(newBlock);

            // Detaching after grouping leaves the copy, its fields and its child group without a
            // holder while they are dragged; getContainer is documented as null in this state.
            newBlock.setContainer(null);

            // The press offset inside the original block is passed on, so the copy stays under the
            // cursor at the same spot. The drag starts only past the drag threshold, away from the
            // press.
            Point grab = palettePress != null ? palettePress : e.getPoint();
            dragManager.beginDrag((Palette) container, newBlock, new BlockDragger(), grab.x, grab.y);
        }
    }

    /**
     * Recomputes the error flag for this block and everything under it, against the contexts
     * provided by enclosing wrappers. outerContext itself is never changed; each wrapper passes a
     * new set extended with its innerContext. For example, a block requiring context C inside a
     * wrapper whose innerContext holds C is fine, but the same block in a group outside any such
     * wrapper is flagged.
     */
    public void refreshContext(ContextSet outerContext)
    {
        //If the required context outside is missing, error flag this block even if the context
        //inside is present. Kind of like if and else if.
        boolean missingContext = false;
        for(Context c : getDefinition().requiredContext)
        {
            if(!outerContext.contains(c))
            {
                missingContext = true;
                break;
            }
        }

        //If the required context immediately above is missing, error flag this block.
        //This does not trump if there is only an error of type "outside wrapper"
        if(!missingContext && getDefinition().requiredImmediateContext.length > 0)
        {
            //Get the previous block. If it is null, this block needs immediate context but is
            //at the top of a group. Flag it if that group is inside a wrapper.
            Block previousLogicalBlock = getPreviousLogicalBlock();
            // At the top of a group, only a group inside a wrapper counts as missing the immediate
            // context; a free-standing group's first block is not flagged.
            if(previousLogicalBlock == null)
            {
                if(getParentGroup().hasWrapper())
                {
                    missingContext = true;
                }
            }
            else
            {
                // The previous block's immediateContext must contain every context this block
                // needs right above it. A requirement of {X} passes against {X, Y} and fails
                // against {Y}.
                ContextSet aboveContext = new ContextSet();
                for(Context c : previousLogicalBlock.getDefinition().immediateContext)
                {
                    aboveContext.add(c);
                }

                ContextSet thisRequiredContext = new ContextSet();
                for(Context c : getDefinition().requiredImmediateContext)
                {
                    thisRequiredContext.add(c);
                }

                if(!aboveContext.containsAll(thisRequiredContext))
                {
                    missingContext = true;
                }
            }
        }

        // Only this block's own flag is set here; nested blocks are handled by the recursive calls
        // below.
        setErrorFlag(missingContext, false);

        //Refresh blocks plugged into arguments.
        if(hasChildBlocks())
        {
            // Blocks plugged into fields are checked against the same outer context as this block,
            // not against this wrapper's inner context.
            for(Field f : fields)
            {
                if(f.getInputValue() instanceof Block)
                {
                    Block nestedBlock = (Block) f.getInputValue();
                    if(!nestedBlock.isAttached)
                    {
                        nestedBlock.refreshContext(outerContext);
                    }
                }
            }
        }

        //Refresh blocks nested inside this block.
        if(isWrapper())
        {
            // Children get the outer context plus this wrapper's innerContext, in a new set, so
            // blocks outside this wrapper are unaffected.
            ContextSet passContext = new ContextSet();
            passContext.addAll(outerContext);
            for(Context c : definition.innerContext)
            {
                passContext.add(c);
            }

            for(Block b : getChildGroup().getBlocks())
            {
                b.refreshContext(passContext);
            }
        }
    }

    /**
     * Finds the statement that logically comes before this one, looking through comments, for the
     * immediate-context check. Normal blocks return null. For example, in a group [A, comment, B],
     * B's block above is the comment; asking the comment for its own previous block gives A. If
     * that comment were a non-empty comment-wrapper, its last child would be examined instead.
     */
    public Block getPreviousLogicalBlock()
    {
        if(isNormal())
        {
            return null;
        }

        int thisBlockIndex = getParentGroup().getBlocks().indexOf(this);

        // For the first block in a group, only a comment-wrapper is looked through, so the search
        // continues above it. Inside any other wrapper, or at the top of a free-standing group,
        // there is no previous block.
        if(thisBlockIndex == 0)
        {
            //At the top of a comment wrapper,
            //look above the wrapper
            if(parentGroup.hasWrapper())
            {
                if(parentGroup.getWrapper().getDefinition().tag.equals("comment-wrapper"))
                {
                    return parentGroup.getWrapper().getPreviousLogicalBlock();
                }
                else
                {
                    return null;
                }
            }
            else
            {
                return null;
            }
        }

        //Otherwise,
        //return the block above, skipping comment blocks
        //and looking into non-empty comment wrappers.
        Block aboveBlock = getParentGroup().get(thisBlockIndex - 1);
        // Loops until it reaches null or a block whose tag does not start with "comment-". A
        // comment-wrapper's last child is tested by the same loop, so nested comment layers are
        // peeled off one at a time.
        while(aboveBlock != null && aboveBlock.getDefinition().tag.startsWith("comment-"))
        {
            if(aboveBlock.getDefinition().tag.equals("comment-wrapper") && aboveBlock.getChildGroup().getNumBlocks() > 0)
            {
                aboveBlock = aboveBlock.getChildGroup().getLast();
            }
            else
            {
                aboveBlock = aboveBlock.getPreviousLogicalBlock();
            }
        }

        return aboveBlock;
    }

    @Override
    public boolean isCommented()
    {
        return isCommented;
    }

    /**
     * Sets the COMMENTED bit and the isCommented field together, and recolours text labels and the
     * dropdown and combo-box fields. It always recurses into blocks plugged into fields, but
     * changes blocks in the child group only when setChildren is true. The fading itself happens
     * in prepareGraphics on the next paint.
     */
    public void setCommented(boolean state, boolean setChildren)
    {
        isCommented = state;
        if(state)
        {
            visualState |= COMMENTED;
        }
        else
        {
            visualState &= ~COMMENTED;
        }

        //Turns the label text different color
        for(Component c : getComponents())
        {
            // Only AALabel text labels are recoloured; icon labels and buttons keep their colours.
            if(c instanceof AALabel)
            {
                if(!state)
                {
                    c.setForeground(blockForeground);
                }
                else
                {
                    c.setForeground(blockForegroundDisabled);
                }
            }
        }

        if(children != null && setChildren)
        {
            for(Block b : children.getBlocks())
            {
                b.setCommented(state, true);
            }
        }

        for(Field f : fields)
        {
            if(f.getInputValue() instanceof Block)
            {
                Block nestedBlock = (Block) f.getInputValue();
                nestedBlock.setCommented(state, true);
            }

            if(f.getComponent() instanceof BlockDropdown)
            {
                BlockDropdown dropdown = (BlockDropdown) f.getComponent();
                if(!state)
                {
                    dropdown.refreshColor(Color.LIGHT_GRAY, Color.LIGHT_GRAY.brighter());
                }
                else
                {
                    dropdown.refreshColor(Color.LIGHT_GRAY.darker(), Color.LIGHT_GRAY);
                }
            }

            if(f.getComponent() instanceof ComboBoxField)
            {
                ComboBoxField comboBoxField = (ComboBoxField) f.getComponent();
                if(!state)
                {
                    comboBoxField.refreshColor(Color.LIGHT_GRAY, Color.LIGHT_GRAY.brighter());
                }
                else
                {
                    comboBoxField.refreshColor(Color.LIGHT_GRAY.darker(), Color.LIGHT_GRAY);
                }
            }
        }
    }

    public boolean isMarkedForTrash()
    {
        return (this.visualState & OVER_TRASH) == OVER_TRASH;
    }

    public void setMarkedForTrash(boolean state, boolean setChildren)
    {
        setVisualState(state, OVER_TRASH, setChildren);
    }

    public void setErrorFlag(boolean state, boolean setChildren)
    {
        setVisualState(state, HAS_ERROR, setChildren);
    }

    public void setSearchFlag(boolean state, boolean setChildren)
    {
        setVisualState(state, SEARCH_RESULT, setChildren);
    }

    public boolean isSelected()
    {
        return (this.visualState & SELECTED) == SELECTED;
    }

    public void setSelectedFlag(boolean state, boolean setChildren)
    {
        setVisualState(state, SELECTED, setChildren);
    }

    /**
     * Sets or clears one state bit, then repaints. For example, a visualState of 1 (commented)
     * with HAS_ERROR enabled becomes 5, and clearing it again gives 1. With setChildren, the same
     * change is applied recursively through the child group.
     */
    private void setVisualState(boolean enable, int stateToSet, boolean setChildren)
    {
        if(enable)
        {
            visualState |= stateToSet;
        }
        else
        {
            visualState &= ~stateToSet;
        }

        if(children != null && setChildren)
        {
            for(Block b : children.getBlocks())
            {
                b.setVisualState(enable, stateToSet, true);
            }
        }

        // Plugged-in blocks always have this bit cleared, without recursion. paintChildren paints
        // this block's overlay after its components, which include those fields, so they are
        // tinted by the parent's state.
        for(Field f : fields)
        {
            if(f.getInputValue() instanceof Block)
            {
                Block nestedBlock = (Block) f.getInputValue();
                nestedBlock.setVisualState(false, stateToSet, false);
            }
        }

        repaint();
    }

    /**
     * Counts the enclosing non-event wrappers. Take an action in an "if" inside a "repeat" inside
     * an event: the action gives 2, the "if" gives 1, and the "repeat" gives 0, because an event
     * wrapper ends the count.
     */
    public int getWrapperNestLevel()
    {
        if(parentGroup == null || parentGroup.getWrapper() == null || parentGroup.getWrapper().isEvent())
        {
            return 0;
        }

        return 1 + parentGroup.getWrapper().getWrapperNestLevel();
    }

    /**
     * Depth through field plugging only. A block plugged into a block that is itself plugged into
     * a statement returns 2; group nesting does not count.
     */
    public int getNestLevel()
    {
        if(parentBlock == null)
        {
            return 0;
        }

        return 1 + parentBlock.getNestLevel();
    }

    /**
     * Orders blocks by their z-order index in the InteractiveArea. In Swing, index 0 is painted
     * last, so the topmost block sorts first. Both blocks must be direct children of that area.
     * Outside an InteractiveArea it throws IllegalStateException.
     */
    @Override
    public int compareTo(Block other)
    {
        if(container instanceof InteractiveArea)
        {
            InteractiveArea editor = (InteractiveArea) container;
            int thisLayer = editor.getComponentZOrder(this);
            int otherLayer = editor.getComponentZOrder(other);

            return thisLayer - otherLayer;
        }
        throw new IllegalStateException();
    }

    @Override
    public Definition getDefinition()
    {
        return definition;
    }

    public void setDefinition(Definition definition)
    {
        this.definition = definition;
    }

    /**
     * This may be null if this block is being dragged and not yet in a block container
     */
    public BlockHolder getContainer()
    {
        return container;
    }

    /**
     * The cast works only when the container is an EditArea; a null container returns null.
     */
    public EditArea getEditArea()
    {
        return (EditArea) container;
    }

    /**
     * Copies by turning this block into an AST and building a new block from it in the given
     * holder.
     */
    public Block clone(BlockHolder container)
    {
        return fromAst(AstBlock.asCopy(this), container);
    }

    /**
     * Walks up through parent blocks first, then asks the parent group. Returns null when the
     * block has neither.
     */
    public InteractiveArea.ContentAnchor getRootAnchor()
    {
        if(parentBlock != null)
        {
            return parentBlock.getRootAnchor();
        }
        else if(parentGroup != null)
        {
            return parentGroup.getRootAnchor();
        }
        else
        {
            return null;
        }
    }

    public void refreshChildGroup()
    {
        children.refreshPositions();
    }

    /**
     * Places a wrapper's brace directly under the body and its bottom cap under the brace,
     * overlapping by one pixel. For a block at y 100 with body height 20 and brace height 21, the
     * brace goes to y 120 and the cap to 100 + 21 + 20 - 1 = 140. The cap is also resized to the
     * body's width.
     */
    public void syncChildren()
    {
        if(isWrapper())
        {
            container.moveElement(brace, getBounds().x, getBounds().y + getPreferredSize().height);
            bottomCap.setPreferredSize(new Dimension(getPreferredSize().width, BottomCap.HEIGHT));

            container.moveElement(bottomCap, getBounds().x, getBounds().y + brace.getPreferredSize().height + getPreferredSize().height - 1);
        }

        // Recurses into plugged-in blocks so any wrapper parts they own are moved as well.
        if(container != null)
        {
            for(Field f : fields)
            {
                if(f.getInputValue() instanceof Block)
                {
                    Block nestedBlock = (Block) f.getInputValue();
                    nestedBlock.syncChildren();
                }
            }
        }
    }

    public Brace getBrace()
    {
        return brace;
    }

    public BottomCap getBottomCap()
    {
        return bottomCap;
    }

    public Rectangle getBraceBounds()
    {
        return brace.getBounds();
    }

    public Rectangle getBottomCapBounds()
    {
        return bottomCap.getBounds();
    }

    /**
     * Bounding box covering body, brace and bottom cap; only meaningful for wrappers.
     */
    public Rectangle getWrapperBounds()
    {
        return getBounds().union(brace.getBounds()).union(bottomCap.getBounds());
    }

    /**
     * Builds the points where other blocks can snap, all at the block's horizontal centre. Actions
     * get TOP and, unless the definition is a bottom block, BOTTOM. Non-event wrappers get INSIDE,
     * BOTTOM and TOP; events get only INSIDE.
     */
    public BlockSnapSpot[] getSnapSpots()
    {
        // For a block at x 40 and 100 wide, every spot has x 90.
        int xSnap = getX() + (getWidth() / 2);
        if(isAction())
        {
            snapSpots = new BlockSnapSpot[isBottom() ? 1 : 2];

            BlockSnapSpot snap;

            // TOP

            snap = snapSpots[0] = new BlockSnapSpot();
            snap.x = xSnap;
            snap.y = getY();
            snap.type = BlockSnapSpot.BlockSnapType.TOP;

            // BOTTOM

            if(!definition.isBottom)
            {
                snap = snapSpots[1] = new BlockSnapSpot();
                snap.x = xSnap;
                snap.y = getY() + getHeight();
                snap.type = BlockSnapSpot.BlockSnapType.BOTTOM;
            }
        }
        else if(isWrapper())
        {
            // INSIDE sits just under the body, where the child group starts; a wrapper's BOTTOM
            // sits under the bottom cap, not under the body.
            snapSpots = new BlockSnapSpot[isEvent() ? 1 : 3];

            BlockSnapSpot snap;

            // INSIDE

            snap = snapSpots[0] = new BlockSnapSpot();
            snap.x = xSnap;
            snap.y = getY() + getHeight();
            snap.type = BlockSnapSpot.BlockSnapType.INSIDE_WRAPPER;

            if(!isEvent())
            {
                // BOTTOM

                snap = snapSpots[1] = new BlockSnapSpot();
                snap.x = xSnap;
                snap.y = bottomCap.getY() + bottomCap.getHeight();
                snap.type = BlockSnapSpot.BlockSnapType.BOTTOM;

                // TOP

                snap = snapSpots[2] = new BlockSnapSpot();
                snap.x = xSnap;
                snap.y = getY();
                snap.type = BlockSnapSpot.BlockSnapType.TOP;
            }
        }

        return snapSpots;
    }

    /**
     * Keeps preferredWidth and preferredHeight in step with Swing's stored preferred size. The
     * add* methods grow the block by reading these fields and writing them back here.
     */
    private void setPreferredSize(int w, int h)
    {
        preferredWidth = w;
        preferredHeight = h;
        super.setPreferredSize(new Dimension(w, h));
    }

    /**
     * Reports the tracked fields in a new Dimension each call, so a caller that changes the
     * returned object does not affect the block.
     */
    @Override
    public Dimension getPreferredSize()
    {
        return new Dimension(preferredWidth, preferredHeight);
    }

    /**
     * For a wrapper, returns the height of the whole stack: body plus brace plus bottom cap, e.g.
     * 20 + 21 + 12 = 53 with an empty child group. Other blocks return the body height.
     */
    public int getPreferredHeight()
    {
        int toReturn = preferredHeight;
        if(isWrapper() && brace != null)
        {
            toReturn += brace.getPreferredSize().height;
            toReturn += bottomCap.getPreferredSize().height;
        }
        return toReturn;
    }

    /**
     * Creates a block just from the definition
     */
    public static Block fromDefinition(Definition def, BlockHolder container)
    {
        // Goes through an AST built from the definition, so it uses the same field setup as
        // fromAst.
        return fromAst(AstBlock.fromDefinition(def), container);
    }

    /**
     * Rebuilds the block in place for a new definition while keeping its Field objects and their
     * values. It repeats the constructor's layout steps, adds or removes the wrapper parts as the
     * new type requires, and then passes any size change on to the parent field or the container.
     */
    public void resetBlock(Definition def)
    {
        int oldWidth = getWidth();
        int oldHeight = getHeight();

        this.definition = def;
        this.removeAll();
        // Fields are told they are unmounted before parseForGUI or createGUIFromFields mounts them
        // again.
        for(Field f : this.fields)
        {
            f.fieldUnmounted();
        }

        this.definition = def;

        this.type = def.blockType;
        this.theme = def.getColorTheme();

        if(definition.returnType == HaxeAttributeTypes.BOOLEAN)
        {
            hPadding = 13;
            standardWidth = 2 * hPadding;
        }

        if(type == BlockType.ACTION)
        {
            standardHeight = ACTION_HEIGHT;
        }

        if(type == BlockType.WRAPPER || type == BlockType.EVENT)
        {
            if(type == BlockType.EVENT)
            {
                standardHeight = EVENT_HEIGHT;
            }
            else
            {
                standardHeight = ACTION_HEIGHT;
            }

            // Existing wrapper parts are reused; only the missing ones are created.
            boolean hasIcon = isLoop();

            //Wrapper initialization
            if(brace == null)
            {
                brace = new Brace();
            }

            if(bottomCap == null)
            {
                bottomCap = new BottomCap(hasIcon);
            }

            if(children == null)
            {
                children = new Group(container);
                children.mountToWrapper(this);
            }
        }
        else
        {
            // When a wrapper becomes a non-wrapper, brace and cap are removed from the component
            // that holds them, and the child group reference is dropped.
            if(brace != null)
            {
                brace.getParent().remove(brace);
                bottomCap.getParent().remove(bottomCap);
                brace = null;
                bottomCap = null;
            }

            if(children != null)
            {
                children = null;
            }
        }

        if(type == BlockType.NORMAL)
        {
            setBorder(BorderFactory.createEmptyBorder(V_PADDING, hPadding, V_PADDING, hPadding));
        }

        else
        {
            setBorder(BorderFactory.createEmptyBorder(SPACING, hPadding, SPACING - V_PADDING, hPadding));
        }

        setPreferredSize(standardWidth, standardHeight);

        // Unlike the constructor, this checks the block's current fields against the new
        // definition.
        isKnownAndWellFormed = definition.known && matchesDefinitionFieldCount(this.fields);
        if(isKnownAndWellFormed)
        {
            // If there are fewer fields than the definition lists, the array is lengthened with
            // copyOf and the new null slots get fresh fields. Existing fields are reused, so their
            // values survive the reset.
            if(fields.length < definition.fields.length)
            {
                fields = Arrays.copyOf(fields, definition.fields.length);
            }
            for(int i = 0; i < definition.fields.length; ++i)
            {
                if(fields[i] == null)
                {
                    fields[i] = new Field(this, i, definition.fields[i]);
                }
            }

            parseForGUI();

            // After the GUI is rebuilt, each field takes its type from the new definition.
            for(int i = 0; i < definition.fields.length; ++i)
            {
                this.fields[i].setTemplateType(definition.fields[i]);
            }
        }
        else
        {
            createGUIFromFields();
        }

        for(Field f : fields)
        {
            if(f.getComponent() instanceof JComboBox)
            {
                setBorder(BorderFactory.createEmptyBorder(SPACING, hPadding, V_PADDING, hPadding));
            }
        }

        for(int i = 0; i < fields.length; ++i)
        {
            preferredHeight = Math.max(preferredHeight, fields[i].getPreferredSize().height + fields[i].getPreferredVPadding());
        }

        if(type != BlockType.NORMAL)
        {
            //Minimum width of 45
            if(preferredWidth < 45)
            {
                preferredWidth = 45;
            }
        }

        setPreferredSize(preferredWidth, calculateHeight());

        // Compared against the size on screen before the reset. Old width 80 and new preferred
        // width 92 gives dx 12, which takes the relayout path; when nothing changed, only a
        // repaint is needed.
        int dx = preferredWidth - oldWidth;
        int dy = preferredHeight - oldHeight;

        // Refreshing the program if there is no size change takes time
        if(dx == 0 && dy == 0)
        {
            repaint();
        }
        else
        {
            // A plugged-in block resizes its parent field. A statement block asks its container to
            // refresh it and, for actions and wrappers in a group, repositions the group.
            if(parentField != null)
            {
                parentField.refreshFieldSize();
                revalidate();
            }
            else if(container != null)
            {
                container.refreshBlock(this);
                if((isAction() || isWrapper()) && getParentGroup() != null)
                {
                    getParentGroup().refreshPositions();
                }
            }
        }
    }

    /**
     * Builds a block from an ast block
     */
    public static Block fromAst(AstBlock astBlock, BlockHolder container)
    {
        // The block and its fields are created first. Each field then gets its value from the AST
        // and is told initialization is finished, and only then is the AST's group mounted as the
        // children.
        Definition def = astBlock.getDefinition();
        Block b = new Block(def, astBlock.fields, container);

        Group g = null;
        boolean isCommented = astBlock.isCommented();

        // This first call runs before any field value or AST group exists, so it reaches only the
        // block itself and the constructor's empty group.
        b.setCommented(isCommented, true);

        // Only a wrapper or event AST carries a group.
        if(astBlock.group != null)
        {
            g = Group.fromAst(container, astBlock.group);
        }

        // Each field takes the input type and value stored at the same index in the AST.
        for(int id = 0; id < b.fields.length; id++)
        {
            AstFieldValue field = astBlock.getField(id);
            b.getField(id).setValue(field.getInputType(), field.getInputValue());

            b.getField(id).fieldInitializationFinished();
        }

        // The group built from the AST replaces the empty group the constructor made for wrappers.
        if(g != null)
        {
            g.mountToWrapper(b);
            b.children = g;
        }

        // The second call runs once field values are set, so it reaches the plugged-in blocks,
        // since setCommented always recurses into fields. With setChildren false, it leaves the
        // mounted group's blocks with the states they were built with.
        b.setCommented(isCommented, false);

        return b;
    }

    @Override
    public boolean isKnownAndWellFormed()
    {
        return isKnownAndWellFormed;
    }

    /**
     * Assuming that a definition has failed to parse for whatever reason, it is probably good to
     * still be able to drop it in a block area and drop blocks into its parameter slots.
     */
    public void createGUIFromFields()
    {
        // Placeholder GUI: a question-mark icon, the quoted tag, a kind label chosen by tag
        // prefix, and then every field preceded by its index. A tag starting "set-val" with two
        // fields shows the icon, the quoted tag, "(attribute setter)", "0:", field 0, "1:", field
        // 1, with big struts between the parts.
        ImageIcon icon = IconLoader.loadIcon("res/common/question.png");

        addLabel(icon);
        addBigCenterSpacing();
        addLabel("\"" + definition.tag + "\"");
        addBigCenterSpacing();

        if(definition.tag.startsWith("custom"))
        {
            addLabel("(custom block)");
        }
        else if(definition.tag.startsWith("receiver"))
        {
            addLabel("(custom block)");
        }
        else if(definition.tag.startsWith("ureceiver"))
        {
            addLabel("(custom block)");
        }
        else if(definition.tag.startsWith("get-byobval"))
        {
            addLabel("(parameter)");
        }
        else if(definition.tag.startsWith("get-val"))
        {
            addLabel("(attribute getter)");
        }
        else if(definition.tag.startsWith("set-val"))
        {
            addLabel("(attribute setter)");
        }
        else if(definition.tag.startsWith("get-game-val"))
        {
            addLabel("(game attribute getter)");
        }
        else if(definition.tag.startsWith("set-game-val"))
        {
            addLabel("(game attribute setter)");
        }

        // Numbering each field keeps the slots usable even without a template to place them.
        for(int i = 0; i < fields.length; ++i)
        {
            addBigCenterSpacing();

            addLabel(i + ":");

            addBigCenterSpacing();

            addField(fields[i]);
        }
    }

    /**
     * Turns the definition's guiTemplate into components, one token at a time. For the template
     * "set %0 to %1", the tokens set, %0, to and %1 become a label, field 0, a label and field 1,
     * with a 4-pixel strut between each pair. Tokens that match no rule become plain text labels.
     */
    public void parseForGUI()
    {
        // Splitting on single spaces means a token can never contain a space; "[sp]" and "[sp:n]"
        // are how the template produces visible spaces.
        String[] tokens = definition.guiTemplate.split(" ");
        int counter = 0;

        for(String s : tokens)
        {
            if(s.equals("[sp]"))
            {
                addLabel(" ");
            }
            else if(s.equals("[pct]"))
            {
                addLabel("%");
            }
            else if(s.equals("[custom-button]"))
            {
                // The two custom buttons open the BYOB dialog for this block, the second with its
                // final argument true. Outside an EditArea they do nothing.
                JButton button = addButton(lang.get("event.cmsg.text"));
                button.addActionListener(e ->
                {
                    if(container instanceof EditArea)
                    {
                        ((EditArea) container).showBYOBDialog("", Block.this, false);
                    }
                });
            }
            else if(s.equals("[custom-button2]"))
            {
                JButton button = addButton(lang.get("event.cmsg.text2"));
                button.addActionListener(e ->
                {
                    if(container instanceof EditArea)
                    {
                        ((EditArea) container).showBYOBDialog("", Block.this, true);
                    }
                });
            }
            else if(s.startsWith("[sp:"))
            {
                // For "[sp:3]" the prefix and the final character are cut, leaving "3" and a label
                // of three spaces. A value that is not a number is logged, and no label is added.
                try
                {
                    s = s.substring("[sp:".length(), s.length() - 1);
                    int w = Integer.parseInt(s);
                    addLabel(StringUtils.repeat(" ", w));
                }
                catch(NumberFormatException ex)
                {
                    log.error("Could not add spaces: " + s, ex);
                }
            }
            else if(s.equals("\\leq"))
            {
                addLabel("<=");
            }
            else if(s.equals("\\geq"))
            {
                addLabel(">=");
            }
            else if(s.equals("\\neq"))
            {
                addLabel("not =");
            }
            else if(s.equals("\\eq"))
            {
                addLabel("=");
            }
            else if(s.startsWith("[i:"))
            {
                // Icon tokens: [i:name] loads from the game engine's block icons, [e:name] from
                // its "events/" subfolder, and [c:name] from the definition owner's icon location.
                // The final character is cut off as the closing bracket. A token that is only the
                // prefix is logged and adds nothing.
                if(s.length() > "[i:".length())
                {
                    s = s.substring("[i:".length(), s.length() - 1);

                    ImageIcon icon = IconLoader.loadLocalIcon(((Game) container.getProject()).getEngine().getBlockIconsLocation(s));
                    addLabel(icon);
                }
                else
                {
                    log.error("Could not add icon: " + s);
                }
            }
            else if(s.startsWith("[e:"))
            {
                if(s.length() > "[e:".length())
                {
                    s = s.substring("[e:".length(), s.length() - 1);

                    ImageIcon icon = IconLoader.loadLocalIcon(((Game) container.getProject()).getEngine().getBlockIconsLocation("events/" + s));
                    addLabel(icon);
                }
                else
                {
                    log.error("Could not add event icon: " + s);
                }
            }
            else if(s.startsWith("[c:"))
            {
                if(s.length() > "[c:".length())
                {
                    s = s.substring("[c:".length(), s.length() - 1);
                    ImageIcon icon = IconLoader.loadLocalIcon(definition.owner.getBlockIconsLocation(s));
                    addLabel(icon);
                }
                else
                {
                    log.error("Could not add icon: " + s);
                }
            }
            else if(s.startsWith("%"))
            {
                // Tokens starting with '%' are field placeholders; addParameter ignores those not
                // followed by a digit.
                addParameter(s);
            }
            else
            {
                addLabel(s);
            }

            // Big spacing goes between tokens, never after the last one, so four tokens get three
            // struts.
            if((counter + 1) < tokens.length)
            {
                addBigCenterSpacing();
            }

            counter++;
        }

        // Deprecated blocks end with a warning icon after a small strut.
        if(definition.deprecated)
        {
            ImageIcon icon = IconLoader.loadIcon("res/common/warning.png");
            addCenterSpacing();
            addLabel(icon);
        }
    }

    /**
     * Gets the field index from Definition.parseField. An index past the end of fields is logged
     * and skipped, so a template that names too many fields still builds.
     */
    private void addParameter(String s)
    {
        if(s.length() > 1 && Character.isDigit(s.charAt(1)))
        {
            int i = Definition.parseField(s);
            if(i < fields.length)
            {
                addField(fields[i]);
            }
            else
            {
                log.warn("Could not add parameter index " + i + " for block " + definition.tag);
            }
        }
    }

    @Override
    public String toString()
    {
        return "[" + definition.tag + "]";
    }

    public Group getParentGroup()
    {
        return parentGroup;
    }

    /**
     * Walks out through plugged-in parents first, then lets the group find its own outermost
     * group. Returns null for a block that is in neither.
     */
    public Group getAncestralGroup()
    {
        if(parentBlock != null)
        {
            // child of a block, go up yet another branch
            return parentBlock.getAncestralGroup();
        }
        else if(parentGroup != null)
        {
            // Return parent group if we have one
            return parentGroup.getAncestralGroup();
        }
        else
        {
            return null;
        }
    }

    /**
     * Repositions every block in the outermost group after a change deeper inside; does nothing
     * when the block has no group.
     */
    public void refreshAncestralGroup()
    {
        Group g = getAncestralGroup();
        if(g != null)
        {
            g.refreshPositions();
        }
    }

    public boolean hasParentGroup()
    {
        return parentGroup != null;
    }

    public void setParentGroup(Group g)
    {
        parentGroup = g;
    }

    @Override
    public boolean isNormal()
    {
        return type == BlockType.NORMAL;
    }

    @Override
    public boolean isAction()
    {
        return type == BlockType.ACTION;
    }

    @Override
    public boolean isJustAWrapper()
    {
        return type == BlockType.WRAPPER;
    }

    @Override
    public boolean isWrapper()
    {
        return type == BlockType.WRAPPER || type == BlockType.EVENT;
    }

    @Override
    public boolean isEvent()
    {
        return type == BlockType.EVENT;
    }

    /**
     * Records where this block is plugged in. Both values are read by expand and resetBlock to
     * resize the right field, and by unmountFromParent.
     */
    public void setParentBlock(Block parent, Field parentField)
    {
        this.parentBlock = parent;
        this.parentField = parentField;
    }

    /**
     * Restores the parent field's default component; parentField must be set first.
     */
    public void unmountFromParent()
    {
        parentField.setComponentToDefault();
    }

    public void setAttached(boolean isAttached)
    {
        this.isAttached = isAttached;
    }

    public boolean isAttached()
    {
        return isAttached;
    }

    public Block getParentBlock()
    {
        return parentBlock;
    }

    public Field getParentField()
    {
        return parentField;
    }

    public boolean hasParentBlock()
    {
        return parentBlock != null;
    }

    /**
     * Global bounds relative to its container
     */
    public Rectangle getGlobalBounds()
    {
        // For a plugged-in block, the bounds are converted by SwingUtilities into the container's
        // coordinate space. Otherwise getBounds is returned unchanged.
        if(hasParentBlock())
        {
            return SwingUtilities.convertRectangle(this, getBounds(), (JComponent) getContainer());
        }
        else
        {
            return getBounds();
        }
    }

    /**
     * Only plugged-in blocks count here; blocks in a wrapper's child group do not.
     */
    public boolean hasChildBlocks()
    {
        for(Field f : fields)
        {
            if(f.getInputValue() instanceof Block)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests to see if the point within the top-level block is contained by any of its interior Field components, and if
     * the Field is set to a Block, recurses into that Block, and so on.
     * <p>
     * Returns null if none, otherwise returns the deepest Block that contains the point.
     */
    public Block getChildBlockForPoint(int localX, int localY)
    {
        // Descends through plugged-in blocks, moving the point into each field's coordinates. For
        // a point (50, 8) and a field at (40, 2) that is 30×15, the field contains the point, and
        // the nested block is tested at (10, 6). Returns the deepest match found this way, or null
        // when no field with a block contains the point.
        for(Field f : fields)
        {
            if(f.getInputValue() instanceof Block)
            {
                Block nestedBlock = (Block) f.getInputValue();
                Rectangle inner = f.getBounds();
                if(inner.contains(localX, localY))
                {
                    if(nestedBlock.hasChildBlocks())
                    {
                        Block innerTest = nestedBlock.getChildBlockForPoint(localX - inner.x, localY - inner.y);
                        if(innerTest != null)
                        {
                            return innerTest;
                        }
                    }
                    return nestedBlock;
                }
            }
        }
        return null;
    }

    /**
     * global
     */
    public List<Field> getIntersectingFields(Rectangle bounds)
    {
        // Collects the leaf fields whose area meets the given rectangle, in the container's
        // coordinates. Plain fields are moved by this block's global origin before the test. A
        // field holding a block is tested with that block's global bounds and then searched
        // recursively, so only fields without blocks end up in the list.
        int x = getGlobalBounds().x;
        int y = getGlobalBounds().y;
        List<Field> list = new ArrayList<Field>();

        for(int i = 0; i < fields.length; ++i)
        {
            AttributeType type;
            // For well-formed blocks, fields whose type has no blockInput are skipped; for
            // placeholder blocks, every field is considered.
            if(isKnownAndWellFormed && (type = definition.fields[i]).blockInput == null)
            {
                continue;
            }

            Field f = fields[i];
            Rectangle bfoBounds = null;
            if(f.getInputValue() instanceof Block)
            {
                Block nestedBlock = (Block) f.getInputValue();
                bfoBounds = nestedBlock.getGlobalBounds();
            }
            else
            {
                bfoBounds = f.getBounds();
                bfoBounds.translate(x, y);
            }

            if(bfoBounds.intersects(bounds))
            {
                if(f.getInputValue() instanceof Block)
                {
                    Block nestedBlock = (Block) f.getInputValue();
                    list.addAll(nestedBlock.getIntersectingFields(bounds));
                }
                else
                {
                    list.add(f);
                }
            }
        }

        return list;
    }

    @Override
    public Field getField(int id)
    {
        return fields[id];
    }

    public void disableFields()
    {
        for(Field b : fields)
        {
            b.disableField();
        }
    }

    /**
     * Placeholder blocks accept anything, since their field types come from AST values and not
     * from a definition. Otherwise the slot must be one of this block's fields, and its definition
     * type must accept the dropped block's return type; an unknown slot gives false.
     */
    public boolean canAddBlock(Block b, Field c)
    {
        if(!isKnownAndWellFormed) { return true; } // we can only trust the field type requirements if there was a valid
        // definition
        for(int i = 0; i < fields.length; ++i)
        {
            if(c == fields[i])
            {
                AttributeType returnType = b.definition.getReturnType();
                AttributeType fieldType = definition.fields[i];
                return fieldType.fieldCanAcceptType(returnType);
            }
        }

        return false;
    }

    /**
     * Returns the larger of standardHeight and each field's height plus its vertical padding. An
     * action block (20) with fields needing 15+2 and 18+4 returns 22.
     */
    private int calculateHeight()
    {
        int maxFieldHeight = standardHeight;
        for(Field f : fields)
        {
            maxFieldHeight = Math.max(maxFieldHeight, f.getPreferredSize().height + f.getPreferredVPadding());
        }
        return maxFieldHeight;
    }

    /**
     * Expand block width, ensure height is synced with contents
     */
    public void expand(int dw)
    {
        // dw is added to the current preferred width, so 100 with a dw of -8 becomes 92, while the
        // height is recomputed from the fields.
        int desiredHeight = calculateHeight();

        setPreferredSize(preferredWidth + dw, desiredHeight);

        // A plugged-in block resizes its parent field. A statement block asks its container to
        // refresh it and, if it is an action or wrapper in a group, repositions that group.
        if(parentField != null)
        {
            parentField.refreshFieldSize();
            revalidate();
        }
        else
        {
            if(container != null)
            {
                container.refreshBlock(this);
                if((isAction() || isWrapper()) && getParentGroup() != null)
                {
                    getParentGroup().refreshPositions();
                }
            }
            // Normal blocks outside a field also revalidate so Swing lays out their components
            // again.
            if(isNormal())
            {
                revalidate();
            }
        }
    }

    /**
     * Each added part widens the block by that part's preferred width and leaves the height alone;
     * a block 10 wide plus a 24-pixel label becomes 34. Text labels use AALabel with the block
     * font and foreground.
     */
    public void addLabel(String s)
    {
        JLabel l = new AALabel(s);
        l.setFont(BLOCK_FONT);
        l.setForeground(blockForeground);
        l.setAlignmentX(CENTER_ALIGNMENT);

        add(l);

        setPreferredSize(preferredWidth + l.getPreferredSize().width, preferredHeight);
    }

    public void addLabel(Icon ico)
    {
        JLabel l = new JLabel(ico);
        l.setAlignmentX(CENTER_ALIGNMENT);

        add(l);

        setPreferredSize(preferredWidth + l.getPreferredSize().width, preferredHeight);
    }

    public JButton addButton(String s)
    {
        JButton l = HudWidgetFactory.createHudButton(s);
        l.setFont(BLOCK_FONT);
        l.setForeground(blockForeground);
        l.setAlignmentX(CENTER_ALIGNMENT);

        add(l);

        setPreferredSize(preferredWidth + l.getPreferredSize().width, preferredHeight);

        return l;
    }

    /**
     * The field's component is added and the field notified before its width is read.
     */
    public void addField(Field f)
    {
        add(f.getComponent());
        f.fieldMounted();

        setPreferredSize(preferredWidth + f.getPreferredSize().width, preferredHeight);
    }

    public void addCenterSpacing()
    {
        add(Box.createHorizontalStrut(SPACING));
        setPreferredSize(preferredWidth + SPACING, preferredHeight);
    }

    public void addBigCenterSpacing()
    {
        add(Box.createHorizontalStrut(BIG_SPACING));
        setPreferredSize(preferredWidth + BIG_SPACING, preferredHeight);
    }

    /**
     * Returns null while the block has no container, for example during a drag.
     */
    public Snippet getSnippet()
    {
        if(container != null)
        {
            return container.getSnippet();
        }
        return null;
    }

    public Game getGame()
    {
        if(container != null)
        {
            return (Game) container.getProject();
        }
        return null;
    }

    public CustomBlock getCustomBlock()
    {
        return getGame().getResource(CustomBlock.class, getDefinition().customBlockID);
    }

    public BlockTheme getTheme()
    {
        return theme;
    }

    /**
     * Alternates the orange theme of wrappers by their nest level
     */
    public void switchThemeForWrapper()
    {
        // Only orange wrappers change: even nest levels use ORANGE and odd ones ORANGE2, so
        // directly nested wrappers alternate. The paint methods call this, so the theme follows a
        // move on the next repaint.
        if(isWrapper())
        {
            if(theme == BlockTheme.ORANGE || theme == BlockTheme.ORANGE2)
            {
                boolean alternate = getWrapperNestLevel() % 2 != 0;
                theme = alternate ? BlockTheme.ORANGE2 : BlockTheme.ORANGE;
            }
        }
    }

    public void setNoClip(boolean noClip)
    {
        this.noClip = noClip;
    }

    /**
     * Gives callers the panel's plain paintComponent, skipping the block drawing in the override
     * below.
     */
    public void originalPaintComponent(Graphics g)
    {
        super.paintComponent(g);
    }

    public record BlockOverlay(Color color)
    {
    }

    /**
     * Semi-transparent colours drawn over a block's whole shape after its children;
     * getOverlayColor picks which one applies.
     */
    public static BlockOverlay selectedOverlay = new BlockOverlay(new Color(255, 255, 255, 80));
    public static BlockOverlay errorOverlay = new BlockOverlay(new Color(208, 33, 33, 127));
    public static BlockOverlay searchResultOverlay = new BlockOverlay(new Color(26, 156, 46, 96));

    /**
     * Multiplies opacity by 0.33 for each fading state: a commented block over the trash paints at
     * about 0.33 × 0.33 ≈ 0.11.
     */
    private void prepareGraphics(Graphics g)
    {
        float alpha = 1.0f;

        if((visualState & COMMENTED) == COMMENTED)
        {
            alpha *= 0.33f;
        }

        if((visualState & OVER_TRASH) == OVER_TRASH)
        {
            alpha *= 0.33f;
        }

        // At full opacity the composite is left alone. Callers save the composite before this call
        // and restore it afterwards.
        if(alpha != 1.0f)
        {
            ((Graphics2D) g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        }
    }

    /**
     * Precedence: selected wins over everything, then search result, then error. Error plus search
     * result gives the search colour, and error alone gives the error colour.
     */
    private Color getOverlayColor()
    {
        BlockOverlay overlay = null;

        if((visualState & HAS_ERROR) == HAS_ERROR)
        {
            overlay = errorOverlay;
        }

        // The selected state overrides the error state
        if((visualState & SELECTED) == SELECTED)
        {
            overlay = selectedOverlay;
        }
        else
        {
            if((visualState & SEARCH_RESULT) == SEARCH_RESULT)
            {
                overlay = searchResultOverlay;
            }
        }

        if(overlay != null)
        {
            return overlay.color;
        }

        return null;
    }

    /**
     * Draws only the body shape under the components: notched for actions and wrappers, hexagonal
     * for boolean reporters, a bevelled rectangle otherwise. Swing paints the components
     * afterwards through paintChildren.
     */
    @Override
    public void paintComponent(Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g;
        Composite composite = g2.getComposite();

        prepareGraphics(g);

        if(isAction() || isWrapper())
        {
            switchThemeForWrapper();
            paintNotchBlock(g, null);
        }
        else
        {
            if(definition.returnType == HaxeAttributeTypes.BOOLEAN)
            {
                paintAngledBlock(g, null);
            }
            else
            {
                paintBlock(g, null);
            }
        }

        g2.setComposite(composite);
    }

    /**
     * Fades, paints the label and field components, and then repeats the body shape filled
     * entirely with the overlay colour, so the tint also covers the children. The composite is
     * restored so later painting is not faded.
     */
    @Override
    public void paintChildren(Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g;
        Composite composite = g2.getComposite();

        prepareGraphics(g);

        super.paintChildren(g);

        if(getOverlayColor() instanceof Color overlay)
        {
            if(isAction() || isWrapper())
            {
                switchThemeForWrapper();
                paintNotchBlock(g, overlay);
            }
            else
            {
                if(definition.returnType == HaxeAttributeTypes.BOOLEAN)
                {
                    paintAngledBlock(g, overlay);
                }
                else
                {
                    paintBlock(g, overlay);
                }
            }
        }

        g2.setComposite(composite);
    }

    /**
     * Draws a bevelled rectangle. The main colour fills the inside, light1 the top row, light2 the
     * second row and the two left columns, and shadow the bottom row, the right column and a
     * diagonal at the lower-right corner. With an override colour every part uses that colour,
     * which gives a flat tint of the same shape.
     */
    public void paintBlock(Graphics g, Color override)
    {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        // The preferred-size rectangle is centred in the actual size: a 60×23 component with
        // preferred 60×19 draws from (0, 2).
        int dx = getSize().width - getPreferredSize().width;
        int dy = getSize().height - getPreferredSize().height;

        Rectangle rect = new Rectangle(dx / 2, dy / 2, getPreferredSize().width, getPreferredSize().height);
        int x = rect.x;
        int y = rect.y;
        int w = rect.width;
        int h = rect.height;

        // w and h become the offset of the last pixel, so a width of 60 gives 59.
        --w;
        --h;

        g.setColor(theme.main);
        if(override != null)
        {
            g.setColor(override);
        }
        g.fillRect(x + 2, y + 2, w - 3, h - 3);
        g.fillRect(x + w - 1, y + 2, 1, h - 3);

        g.fillRect(x + 3, y + h - 1, w - 5, 1);
        g.fillRect(x + 1, y + h - 1, 2, 1);

        g.setColor(theme.light1);
        if(override != null)
        {
            g.setColor(override);
        }
        g.fillRect(x + 2, y, w - 4, 1);

        g.setColor(theme.light2);
        if(override != null)
        {
            g.setColor(override);
        }
        g.fillRect(x + 1, y + 1, w - 2, 1);
        g.fillRect(x, y + 2, 1, h - 3);
        g.fillRect(x + 1, y + 2, 1, h - 3);

        g.setColor(theme.shadow);
        if(override != null)
        {
            g.setColor(override);
        }
        g.fillRect(x + 2, y + h, w - 4, 1);
        g.fillRect(x + w, y + 3, 1, h - 5);

        g.drawLine(x + w - 3, y + h, x + w, y + h - 3);
    }

    /**
     * Draws a hexagon whose left and right points sit at mid-height. With h 18 after the
     * decrement, the left point is at (x+2, y+9), the top edge runs from x+11 to x+w-11, and the
     * right point is at (x+w-1, y+9). The edges are then shaded light at the top and shadow at the
     * bottom.
     */
    public void paintAngledBlock(Graphics g, Color override)
    {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        int dx = getSize().width - getPreferredSize().width;
        int dy = getSize().height - getPreferredSize().height;

        Rectangle rect = new Rectangle(dx / 2, dy / 2, getPreferredSize().width, getPreferredSize().height);
        int x = rect.x;
        int y = rect.y;
        int w = rect.width;
        int h = rect.height;

        --w;
        --h;

        g.setColor(theme.main);
        if(override != null)
        {
            g.setColor(override);
        }

        Polygon p = new Polygon();
        {
            p.addPoint(x + 2, y + h / 2);
            p.addPoint(x + h / 2 + 2, y);
            p.addPoint(x + w - h / 2 - 2, y);
            p.addPoint(x + w - 1, y + h / 2);
            p.addPoint(x + w - h / 2 - 2, y + h + 1);
            p.addPoint(x + h / 2 + 2, y + h + 1);
            g.fillPolygon(p);
        }

        g.setColor(theme.light1);
        if(override != null)
        {
            g.setColor(override);
        }
        // start, start2 and start3 are how far the slanted sides reach inward on the top row, the
        // second row and the middle row.
        int start = h / 2 + 2;
        int start2 = h / 2 + 1;
        int start3 = h / 2;

        {
            g.fillRect(x + start, y, w - start - start + 1, 1);
            g.drawLine(x + start3 + 2, y, x + 3, y + start3 - 1);
        }

        g.setColor(theme.light2);
        if(override != null)
        {
            g.setColor(override);
        }

        g.fillRect(x + start2, y + 1, w - start2 - start2 + 1, 1);

        g.setColor(theme.shadow);
        if(override != null)
        {
            g.setColor(override);
        }
        {
            g.fillRect(x + start, y + h, w - start - start + 1, 1);
            g.drawLine(x + 3, y + start2, x + start3 + 2, y + h);
        }

        g.drawLine(x + w - start, y + h, x + w - 3, y + start2);
        g.drawLine(x + w - 3, y + start2 - 2, x + w - start2 + 1, y + 2);
    }

    /**
     * Draws a statement block: a notch cut into the top edge (flat for events), the body, and,
     * unless the definition is a bottom block, a tab sticking out underneath. For wrappers, dNotch
     * is 11: the tab moves 11 pixels right, and the left end of the bottom row stays in the main
     * colour where the brace continues below.
     */
    public void paintNotchBlock(Graphics g, Color override)
    {
        try
        {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

            int dx = getSize().width - getPreferredSize().width;
            int dy = getSize().height - getPreferredSize().height;

            Rectangle rect = new Rectangle(dx / 2, dy / 2, getPreferredSize().width, getPreferredSize().height);
            int x = rect.x;
            int y = rect.y;
            int w = rect.width;
            int h = rect.height;

            int dNotch = 0;
            if(isWrapper())
            {
                dNotch += 11;
            }

            --w;
            --h;

            g.setColor(theme.main);
            if(override != null)
            {
                g.setColor(override);
            }
            // For non-events, rows 2 to 4 leave x+12 (or x+13) to x+22 unfilled. That gap has the
            // same outline as the tab drawn under a block, which spans x+11 to x+24.
            if(isEvent())
            {
                g.fillRect(x + 2, y + 2, w - 2, 3);
            }
            else
            {
                g.fillRect(x + 2, y + 2, 10, 1);
                g.fillRect(x + 2, y + 3, 11, 2);
                g.fillRect(x + 24, y + 2, w - 24, 1);
                g.fillRect(x + 23, y + 3, w - 23, 2);
            }

            // Fills the body below the notch rows; the left edge columns are shaded separately
            // with light2.
            g.fillRect(x + 2, y + 5, w - 2, h - 7);

            g.fillRect(x + 2, h - 2, w - 3, 1);
            g.fillRect(x + 2, h - 1, w - 4, 1);

            if(isWrapper())
            {
                g.fillRect(x + 2, y + h, 10, 1);
            }
            else
            {
                g.fillRect(x + 1, y + h - 1, 1, 1);
            }

            g.setColor(theme.light1);
            if(override != null)
            {
                g.setColor(override);
            }
            if(isEvent())
            {
                g.fillRect(x + 2, y, w - 4, 1);
            }
            else
            {
                g.fillRect(x + 2, y, 9, 1);
                g.fillRect(x + 25, y, w - 27, 1);

                g.fillRect(x + 13, y + 4, 10, 1);
            }

            g.setColor(theme.light2);
            if(override != null)
            {
                g.setColor(override);
            }
            if(isEvent())
            {
                g.fillRect(x + 1, y + 1, w - 2, 1);
            }
            else
            {
                g.fillRect(x + 1, y + 1, 10, 1);
                g.fillRect(x + 25, y + 1, w - 26, 1);
            }

            if(isWrapper())
            {
                g.fillRect(x, y + 2, 2, h - 1);
            }
            else
            {
                g.fillRect(x, y + 2, 2, h - 3);
            }

            g.setColor(theme.shadow);
            if(override != null)
            {
                g.setColor(override);
            }
            g.fillRect(x + w, y + 3, 1, h - 5);

            g.drawLine(x + w - 2, y + h - 1, x + w - 1, y + h - 2);

            // Bottom blocks get a straight shadow line and no tab, in line with getSnapSpots,
            // which gives them no BOTTOM spot.
            if(definition.isBottom)
            {
                g.fillRect(x + 2, y + h, w - 4, 1);
            }
            else
            {
                if(isWrapper())
                {
                    g.fillRect(x + 12, y + h, dNotch - 1, 1);
                }
                else
                {
                    g.fillRect(x + 2, y + h, dNotch + 9, 1);
                }

                g.fillRect(x + 25 + dNotch, y + h, w - 27 - dNotch, 1);

                // The tab lies below the preferred height, so the current clip is swapped for
                // getClip (scroll area, glass-pane clip, or none) while the tab is drawn, then
                // restored.
                Rectangle r = g.getClipBounds();
                {
                    g.setClip(getClip());
                    g.fillRect(x + 11 + dNotch, y + h + 1, 1, 2);
                    g.fillRect(x + 12 + dNotch, y + h + 3, 1, 1);
                    g.fillRect(x + 13 + dNotch, y + h + 4, 10, 1);
                    g.fillRect(x + 23 + dNotch, y + h + 3, 1, 1);
                    g.fillRect(x + 24 + dNotch, y + h + 1, 1, 2);

                    g.setColor(theme.main);
                    if(override != null)
                    {
                        g.setColor(override);
                    }
                    g.fillRect(x + 11 + dNotch, y + h, 14, 1);
                    g.fillRect(x + 12 + dNotch, y + h + 1, 12, 2);
                    g.fillRect(x + 13 + dNotch, y + h + 3, 10, 1);
                }
                g.setClip(r);
            }
        }
        catch(InternalError e)
        {
            // An InternalError from the graphics pipeline is logged, and this block's paint is
            // skipped instead of the error spreading.
            log.error("Could not paint a block because of an error in the JDK", e);
        }
    }

    /**
     * Sends repaint requests to the container's repaintBlock. Without a container, for example
     * while dragged, Swing's own repaint runs.
     */
    @Override
    public void repaint()
    {
        if(container != null)
        {
            container.repaintBlock(this);
        }
        else
        {
            super.repaint();
        }
    }

    /**
     * Chooses the clip for drawing outside the block. noClip gives none. A container with a scroll
     * pane supplies its scroll area for this block. While on the drag glass pane, the pane's clip
     * is converted into this block's coordinates, or none if the pane has no clip. In every other
     * case the result is null, which removes clipping when passed to setClip.
     */
    public Rectangle getClip()
    {
        if(noClip)
        {
            return null;
        }

        if(container != null && container.getScrollPane() != null)
        {
            return container.getScrollArea(this);
        }
        else if(getParent() instanceof DragManager.GlassPane)
        {
            DragManager.GlassPane pane = (DragManager.GlassPane) getParent();
            if(pane.getClip() == null)
            {
                return null;
            }
            else
            {
                return SwingUtilities.convertRectangle(pane, pane.getClip(), this);
            }
        }
        return null;
    }

    /**
     * Label that turns off antialiasing for shapes and text in both paint and paintComponent, so
     * block text is drawn with hard pixel edges like the hand-drawn outlines.
     */
    private static final class AALabel extends JLabel {
        public AALabel(String text) {
            super(text);
        }

        @Override
        public void paintComponent(Graphics g) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            super.paintComponent(g2d);
        }

        @Override
        public void paint(Graphics g) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            super.paint(g2d);
        }
    }

    /**
     * Vertical bar on the left of a wrapper's child group. As an inner class it paints with the
     * owning block's theme, fading and overlay. syncChildren positions it under the body, and
     * resetBraceHeight sets its height.
     */
    public final class Brace extends JPanel
    {
        /**
         * 21 pixels: one normal block height plus 2, the same as resetBraceHeight's minimum.
         */
        private static final int DEFAULT_HEIGHT = 1 * NORMAL_HEIGHT + 2;
        public static final int BRACE_WIDTH = 13;

        public Brace()
        {
            setOpaque(false);
            setPreferredSize(new Dimension(BRACE_WIDTH, DEFAULT_HEIGHT));
        }

        /**
         * Fades, draws the bar, then draws it again in the overlay colour when one applies, and
         * finally restores the composite.
         */
        @Override
        public void paintComponent(Graphics g)
        {
            super.paintComponent(g);

            Graphics2D g2 = (Graphics2D) g;
            Composite composite = g2.getComposite();

            prepareGraphics(g);

            switchThemeForWrapper();
            paintBlock(g, null);

            if(getOverlayColor() instanceof Color overlay)
            {
                paintBlock(g, overlay);
            }

            g2.setComposite(composite);
        }

        /**
         * Draws the 13-pixel strip: light2 in the two left columns, the main colour in columns 2
         * to 9, and shadow plus single corner pixels at columns 10 and 11, next to the child
         * blocks.
         */
        public void paintBlock(Graphics g, Color override)
        {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

            int dx = getSize().width - getPreferredSize().width;
            int dy = getSize().height - getPreferredSize().height;

            Rectangle rect = new Rectangle(dx / 2, dy / 2, getPreferredSize().width, getPreferredSize().height);
            int x = rect.x;
            int y = rect.y;
            int h = rect.height;

            --h;

            g.setColor(theme.main);
            if(override != null)
            {
                g.setColor(override);
            }
            g.fillRect(x + 2, y, BRACE_WIDTH - 5, h);
            g.fillRect(x + BRACE_WIDTH - 3, y, 1, 1);
            g.fillRect(x + BRACE_WIDTH - 3, y + h - 2, 1, 2);
            g.fillRect(x + BRACE_WIDTH - 2, y + h - 1, 1, 1);

            g.setColor(theme.light2);
            if(override != null)
            {
                g.setColor(override);
            }
            g.fillRect(x, y, 2, h);

            g.setColor(theme.shadow);
            if(override != null)
            {
                g.setColor(override);
            }
            g.fillRect(x + BRACE_WIDTH - 3, y + 1, 1, h - 3);
            g.fillRect(x + BRACE_WIDTH - 2, y, 1, 1);
        }
    }

    /**
     * Horizontal piece closing a wrapper below its brace, with an optional loop icon. Its 80-pixel
     * starting width is replaced by the block's width in syncChildren.
     */
    public final class BottomCap extends JPanel
    {
        public static final int HEIGHT = 12;
        private ImageIcon icon;

        /**
         * Only loop wrappers, as decided by isLoop in the constructor or resetBlock, load the
         * repeat icon.
         */
        public BottomCap(boolean hasIcon)
        {
            if(hasIcon)
            {
                icon = IconLoader.loadIcon("res/snippet/blocks/repeat.png");
            }

            setPreferredSize(new Dimension(80, HEIGHT));
            setOpaque(false);
        }

        @Override
        public void paintComponent(Graphics g)
        {
            super.paintComponent(g);

            Graphics2D g2 = (Graphics2D) g;
            Composite composite = g2.getComposite();

            prepareGraphics(g);

            switchThemeForWrapper();
            paintBlock(g, null);

            if(getOverlayColor() instanceof Color overlay)
            {
                paintBlock(g, overlay);
            }

            g2.setComposite(composite);
        }

        public void paintBlock(Graphics g, Color override)
        {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

            int dx = getSize().width - getPreferredSize().width;
            int dy = getSize().height - getPreferredSize().height;

            Rectangle rect = new Rectangle(dx / 2, dy / 2, getPreferredSize().width, getPreferredSize().height);
            int x = rect.x;
            int y = rect.y;
            int w = rect.width;
            int h = rect.height;

            --w;
            --h;

            // Main body
            g.setColor(theme.main);
            if(override != null)
            {
                g.setColor(override);
            }

            // The 10×2 main-colour area at the top left joins the brace above; the light rows
            // start at x+12, to the right of it.
            g.fillRect(x + 2, y, 10, 2);
            g.fillRect(x + 2, y + 2, w - 3, h - 3);

            g.fillRect(x + w - 1, y + 2, 1, h - 4);
            g.fillRect(x + 1, y + h - 1, w - 3, 1);

            // Top light
            g.setColor(theme.light1);
            if(override != null)
            {
                g.setColor(override);
            }
            g.fillRect(x + 12, y, w - 14, 1);

            g.setColor(theme.light2);
            if(override != null)
            {
                g.setColor(override);
            }
            g.fillRect(x + 12, y + 1, w - 13, 1);

            g.fillRect(x, y, 2, h - 1);

            // Draw the curly bits
            {
                g.setColor(theme.shadow);
                if(override != null)
                {
                    g.setColor(override);
                }
                g.fillRect(x + w, y + 3, 1, h - 5);

                g.drawLine(x + w - 2, y + h - 1, x + w - 1, y + h - 2);

                // An event's cap ends in a straight shadow line; other wrappers get a tab
                // underneath, like the one in paintNotchBlock.
                if(isEvent())
                {
                    g.fillRect(x + 2, y + h, w - 4, 1);
                }
                else
                {
                    g.fillRect(x + 2, y + h, 9, 1);
                    g.fillRect(x + 25, y + h, w - 27, 1);

                    // The tab is drawn with the clip set to the container's scroll area, or with
                    // no clip when there is no scroll pane or noClip is set. The previous clip is
                    // restored afterwards.
                    Rectangle r = g.getClipBounds();
                    if(container != null && container.getScrollPane() != null && !noClip)
                    {
                        g.setClip(container.getScrollArea(this));
                    }
                    else
                    {
                        g.setClip(null);
                    }

                    g.fillRect(x + 11, y + h + 1, 1, 2);
                    g.fillRect(x + 12, y + h + 3, 1, 1);
                    g.fillRect(x + 13, y + h + 4, 10, 1);
                    g.fillRect(x + 23, y + h + 3, 1, 1);
                    g.fillRect(x + 24, y + h + 1, 1, 2);

                    g.setColor(theme.main);
                    if(override != null)
                    {
                        g.setColor(override);
                    }
                    g.fillRect(x + 11, y + h, 14, 1);
                    g.fillRect(x + 12, y + h + 1, 12, 2);
                    g.fillRect(x + 13, y + h + 3, 10, 1);

                    g.setClip(r);
                }

                // The loop icon is drawn 12 pixels in from the right edge, one pixel below the
                // top.
                if(icon != null)
                {
                    g.drawImage(icon.getImage(), x + w - 12, 1, null);
                }
            }
        }
    }
}
