/*
 * Shows an animation's frames as a reorderable Swing list of rounded thumbnail cells, with a
 * dashed tile after the last cell that starts a strip import when pressed. The list model is
 * copied from the animation's X1 frames. Each reorder or removal made in the list is repeated at
 * the same indices on every enabled project scale of the EditableAnimation, and the document is
 * then marked dirty. Keyboard shortcuts, the tile and file drops all go through the
 * ButtonBarHandler. Dropped images are first put on the system clipboard and then pasted.
 */
package callera.sw.app.editors.animation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import callera.app.comp.ButtonBarHandler;
import callera.app.comp.list.ReorderableList;
import callera.app.comp.util.FileDropHelper;
import callera.app.comp.util.PaintUtil;
import callera.app.doc.CalleraDoc;
import callera.app.lnf.Theme;
import callera.core.loc.LanguagePack;
import callera.core.util.gfx.ImageUtil;
import callera.sw.app.editors.actor.appearance.ImageSelection;
import callera.sw.core.lib.animation.EditableAnimation;
import callera.sw.core.lib.animation.Frame;
import callera.sw.core.lib.game.Game;
import callera.sw.core.util.gfx.SpriteUtil;

/**
 * Registers itself as its own selection listener, so every selection change refreshes the
 * handler's button states.
 */
public final class AnimationEditor extends ReorderableList<Frame> implements ListSelectionListener
{
    private static final LanguagePack lang = LanguagePack.get();
    /**
     * Corner arc used for every rounded rectangle: the cell frames and the create-new tile.
     */
    private static final int ARC_SIZE = 15;
    /**
     * Inset of the dark cell frame, and the vertical offset of the create-new tile from the last
     * cell's top.
     */
    private static final int BORDER = 3;
    private static final int OUTER_BORDER = ARC_SIZE / 3;
    /**
     * Inset of the gray inner panel of a cell, and part of the horizontal gap before the
     * create-new tile.
     */
    private static final int INNER_BORDER = 4;
    
    /**
     * Rebuilt by each refresh. Its indices are used directly as frame indices in the animation
     * model for every scale.
     */
    private CustomModel listModel;
    private EditableAnimation model;
    private ButtonBarHandler handler;
    
    /**
     * Full cell size, including the 7-pixel margin. The constructor overwrites both values. They
     * are read by CustomIcon painting and by the preferred-height formula in refresh.
     */
    private int defaultWidth = 96;
    private int defaultHeight = 88;
    
    private CalleraDoc doc;
    
    /**
     * Set while the pointer is inside the create-new tile; chooses that tile's fill colour.
     */
    private boolean overCreateNew = false;
    
    public AnimationEditor(CalleraDoc doc, ButtonBarHandler handler, EditableAnimation model)
    {
        this(doc, handler, model, 96, 88);
    }
    
    public AnimationEditor(CalleraDoc doc, ButtonBarHandler handler, EditableAnimation model, int itemWidth, int itemHeight)
    {
        // The cell is the item size plus 7 on each axis; for the default 96x88 items that is
        // 103x95.
        super(itemWidth + 7, itemHeight + 7, itemWidth, itemHeight);
        
        defaultWidth = itemWidth + 7;
        defaultHeight = itemHeight + 7;
        
        this.doc = doc;
        this.model = model;
        // Must run after model is assigned, because CustomModel reads the animation's frames from
        // it.
        refresh();
        
        setCellRenderer(new CustomRenderer());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setBackground(Theme.EDITOR_BG_COLOR);
        setOpaque(true);
        addListSelectionListener(this);
        
        // Each dropped image is wrapped as an ImageSelection and written to the clipboard, one
        // image at a time, replacing its content. It is then pasted by the handler, so drops take
        // the same path as Ctrl/Cmd+V.
        FileDropHelper.installFileDropHandler(this, (files) -> {
            Game.Scale defaultProjectScale = ((Game) doc.getResource().getProject()).defaultProjectScale;
            for (final ImageDropHelper.ImageDrop imgDrop : ImageDropHelper.getImagesFromFileDrops(defaultProjectScale, files))
            {
                final ImageSelection imgSel = new ImageSelection(imgDrop.img());
                java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imgSel, null);
                getHandler().pasteImage();
            }
        });
        
        // The drop lambda calls getHandler() only when a drop happens, so assigning the field
        // after installing it still works.
        this.handler = handler;
        this.addMouseListener(handler);
        
        //TODO: OSX: Use OS agnostic definitions
        registerKeyboardAction(
            new AbstractAction()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    handler.removeFrames();
                }
            }, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), 0);
            
        registerKeyboardAction(
            new AbstractAction()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    handler.removeFrames();
                }
            }, KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), 0);
            
        registerKeyboardAction(
            new AbstractAction()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Copy needs a selected cell; paste below does not check the selection.
                    if (getSelectedIndex() != -1)
                    {
                        handler.copyImage();
                    }
                }
            }, KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 2);
            
        registerKeyboardAction(
            new AbstractAction()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    handler.pasteImage();
                }
            }, KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 2);
            
        // Bounds are recomputed on every move because they depend on the current frame count and
        // layout; only the tile area is repainted.
        addMouseMotionListener(new MouseMotionAdapter()
        {
            public void mouseMoved(MouseEvent e) 
            {
                Rectangle r = getCreateNewBounds();
            	overCreateNew = r.contains(new Point(e.getX(), e.getY()));
            	repaint(r);
            }
        });
        
        addMouseListener(new MouseAdapter()
        {
			public void mouseExited(MouseEvent e)
			{
				// Leaving the component clears the hover state and repaints everything.
				overCreateNew = false;
				repaint();
			}

			public void mousePressed(MouseEvent e)
			{	
				Rectangle r = getCreateNewBounds();
				
				// The handler is also a mouse listener, so it receives this same press as well.
				if(r.contains(new Point(e.getX(), e.getY())))
				{
					handler.importStrip();
				}
			}
        });
    }
    
    /**
     * After this call the fields are null, so methods that read model, doc, handler or listModel
     * throw NullPointerException.
     */
    public void dispose()
    { 
        super.dispose();
        
        removeListSelectionListener(this);
        
        listModel.clear();
        listModel = null;
        model = null;
        handler = null;
        doc = null;
        removeAll();
        setVisible(false);
    }
    
    public EditableAnimation getAnimationModel()
    {
        return model;
    }
    
    /**
     * Places the tile one cell to the right of the last cell. With 103x95 cells, w=97 and h=89, so
     * x = last.x + 97 + 3 + 4 = last.x + 104 and y = last.y + 3. With no frames, p is (0,0),
     * giving x = 104 - 103 = 1 and y = 3 - 95 = -92. When the rectangle falls outside getBounds(),
     * it wraps to x=5 and moves down by h + 12; in the empty case that gives y = 9.
     */
    private Rectangle getCreateNewBounds()
    {
        Point p = indexToLocation(getModel().getSize() - 1);
        
        if(p == null || getModel().getSize() == 0)
        {
        	p = new Point(0, 0);
        }

        int w = getFixedCellWidth() - 6;
        int h = getFixedCellHeight() - 6;
        
        int x = p.x+ w + BORDER + INNER_BORDER;
        int y = p.y + BORDER;
        
        if(getModel().getSize() == 0)
        {
        	x -= getFixedCellWidth();
        	y -= getFixedCellHeight();
        }
        
        Rectangle r = new Rectangle(x, y, w, h);
        
        if(!this.getBounds().contains(r))
        {
        	r.x = 5;
        	r.y += 12 + h;
        }
        
        return r;
    }
    
    public void paintComponent(Graphics g)
    {
        // The tile is painted after the list cells, so it is drawn over them.
        super.paintComponent(g);
        
        Graphics2D g2d = ((Graphics2D) g);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        
        Rectangle r = getCreateNewBounds();
        
        // Width 2 with 7-pixel dashes and 7-pixel gaps, for the dashed outline of the tile.
        Stroke stroke = new BasicStroke
        (
            2f,
            BasicStroke.CAP_ROUND,
            BasicStroke.JOIN_ROUND,
            15f,
            new float[]{7f, 7f},
            1.5f
        );
        
        g2d.setStroke(stroke);
        
        if(overCreateNew)
        {
        	g2d.setColor(Theme.BG_COLOR);
        }
        
        else
        {
            g2d.setColor(Theme.EDITOR_BG_COLOR);
        }
        
        g2d.fillRoundRect(r.x, r.y, r.width, r.height, ARC_SIZE, ARC_SIZE);
        g2d.setColor(Theme.LIGHT_BG_COLOR.brighter());
        g2d.drawRoundRect(r.x, r.y, r.width, r.height, ARC_SIZE, ARC_SIZE);
        
        // The text height is measured on a throwaway image's graphics so that nothing is drawn. It
        // is used to centre the label vertically, 6 pixels above the middle.
        Graphics temp = this.createImage(r.width, r.height).getGraphics();
        int textHeight = PaintUtil.print(temp, lang.get("sprite.anim.empty"), 10, 10, iconWidth);
        temp.dispose();
        
        g2d.translate(r.x + 5, r.y + (r.height / 2) - (textHeight / 2) - 6);
        PaintUtil.print(g2d, lang.get("sprite.anim.empty"), 10, 10, iconWidth);
    }
    
    /**
     * A snapshot of the X1 frames taken at construction. Later changes to the animation show up
     * only after refresh builds a new one.
     */
    private final static class CustomModel extends DefaultListModel<Frame>
    {
        public CustomModel(EditableAnimation model)
        {
            for (final Frame frame : model.getImages(Game.Scale.X1))
            {
                addElement(frame);
            }
        }
    }
    
    /**
     * Requires a selected index above 0, because the element at index - 1 is read. Example: with
     * index 3 selected, the list swaps 2 and 3, selection moves to 2, and finishMoveFrame(3) moves
     * each scale's frame at 2 to position 3. For adjacent frames this gives the same order as
     * moving the selected one.
     */
    public void moveBack()
    {
        int pos = getSelectedIndex();
        
        if (pos != -1)
        {
            final CustomModel model = (CustomModel)this.getModel();

            final Frame before = model.getElementAt(getSelectedIndex() - 1);
            final Frame curr = model.getElementAt(getSelectedIndex());
            model.setElementAt(before, getSelectedIndex());
            model.setElementAt(curr, getSelectedIndex() - 1);
            setSelectedIndex(getSelectedIndex() - 1);
            finishMoveFrame(getSelectedIndex() + 1);
        }
    }
    
    /**
     * Mirror of moveBack. Requires the selection to be below the last index, because the element
     * at index + 1 is read.
     */
    public void moveForward()
    {
        final int pos = getSelectedIndex();
        if (pos != -1)
        {
            final CustomModel model = (CustomModel)this.getModel();
            final Frame after = model.getElementAt(getSelectedIndex() + 1);
            final Frame curr = model.getElementAt(getSelectedIndex());
            model.setElementAt(after, getSelectedIndex());
            model.setElementAt(curr, getSelectedIndex() + 1);
            setSelectedIndex(getSelectedIndex() + 1);
            finishMoveFrame(getSelectedIndex() - 1);
        }
    }

    /**
     * The source is the current selection, which has already moved, and the target is oldIndex.
     * The move is applied to every enabled scale.
     */
    private void finishMoveFrame(final int oldIndex)
    {
        for (Game.Scale scale : this.model.getGame().projectScales.getEnabledScales())
        {
            final Frame f = this.model.removeFrame(getSelectedIndex(), scale);
            this.model.addFrame(f, oldIndex, scale);
        }
        
        doc.markAsDirty();
    }
    
    /**
     * Finds the frame's position in the default scale, then replaces the image of the frame at
     * that position in the target scale. The replacement is the default-scale image rescaled from
     * the default scale to that scale. Nothing happens when the target scale has no frame there.
     */
    public void refreshPageForScale(Frame frame, Game.Scale scale)
    {
        Game.Scale defaultScale = model.getGame().defaultProjectScale;
        int index = model.indexOf(frame, defaultScale);
        
        Image img = frame.getImage();
        
        if (model.getFrame(index, scale) != null)
        {
            //TODO : Rework so we don't have hide scaling here
            BufferedImage scaledImage = SpriteUtil.rescaleImage(img, scale, defaultScale);
            model.getFrame(index, scale).setImage(scaledImage);
        }
    }
    
    public void refresh()
    {
    	// Replaces the whole list model and selects the first frame, if there is one.
    	setModel(listModel = new CustomModel(model));
        if(getModel().getSize() > 0)
        {
            setSelectedIndex(0);
        }
        
        // Keeps the current width. The height has room for every frame, one extra row for the
        // create-new tile and 50 pixels of margin. For 4 frames with 95-pixel cells: 4*95 + 95 +
        // 50 = 525.
        setPreferredSize(new Dimension(getPreferredSize().width, getModel().getSize() * defaultHeight + defaultHeight + 50));
    }
    
    public void removeSelectedImages()
    {
    	// getSelectedValuesList returns a list built at call time, so removals inside the loop do
    	// not change what is iterated. Each frame is looked up again by its X1 index.
    	for(Frame frame : getSelectedValuesList())
    	{
    		removeImage(frame);
    	}
    }
    
    private void removeImage(Frame f)
    {
        final int index = this.model.indexOf(f, Game.Scale.X1);
        removeImage(index);
    }
    
    /**
     * An index of -1 is ignored. The same index is removed from the list and from every enabled
     * scale. Selection then moves to the previous frame, or to 0, which triggers valueChanged.
     */
    private void removeImage(int index)
    {
        if (index != -1)
        {
            doc.markAsDirty();
            
            listModel.remove(index);
            for (Game.Scale scale : this.model.getGame().projectScales.getEnabledScales())
            {
                model.removeImage(index, scale);
            }
            
            if(listModel.getSize() > 0)
            {
                if(index > 0)
                {
                    setSelectedIndex(index - 1);
                }
                
                else
                {
                    setSelectedIndex(0);
                }
            }
        }
    }
    
    public void valueChanged(ListSelectionEvent e)
    {
        handler.refreshButtonStates();
    }
    
    @Override
    public void drop(final DropTargetDropEvent e)
    {
        // The list reorders itself in super.drop; when the drop completed, the loop then applies
        // the same move from draggedIndex to dropIndex to each enabled scale, and the document is
        // marked dirty.
        super.drop(e);
        // dropped, draggedIndex and dropIndex are inherited fields, read after super.drop has
        // returned.
        if (dropped) for (Game.Scale scale : this.model.getGame().projectScales.getEnabledScales())
        {
            Frame f = model.removeFrame(draggedIndex, scale);
            model.addFrame(f, dropIndex, scale);
        }
        if (dropped)
        {
            doc.markAsDirty();
        }
    }
    
    public ButtonBarHandler getHandler()
    {
        return handler;
    }
    
    /*    CUSTOM ICON    */
    
    private final class CustomIcon implements Icon
    {
        /**
         * Added to INNER_BORDER when shrinking the dark frame's width and height.
         */
        private static final int BORDER_THICKNESS = 2;
        
        private Image img;
        private int duration;
        
        private boolean selected;
        
        private final int width;
        private final int height;
        
        /**
         * Position of the frame in the list, drawn at the bottom left.
         */
        private int index;
        
        public CustomIcon()
        {
            this(true, defaultWidth, defaultHeight);
        }
        
        public CustomIcon(boolean selected, int width, int height)
        {
            this.selected = selected;
            this.width = width;
            this.height = height;
        }
        
        public int getIconHeight()
        {
            return height;
        }
        
        public int getIconWidth()
        {
            return width;
        }
                
        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            
            // Height comes from the editor's cell height, not from this icon's height field; the
            // width uses the field.
            int height = AnimationEditor.this.defaultHeight;
            
            // Layers, drawn back to front: a full-size orange fill when selected, a dark frame
            // inset by BORDER, and a gray panel inset by INNER_BORDER. With 103x95 the dark frame
            // is 97x89 at (3,3) and the panel is 95x87 at (4,4).
            if (selected)
            {
                g.setColor(new Color(220, 155, 55));
                g.fillRoundRect(0, 0, width , height, ARC_SIZE, ARC_SIZE);
            }
            
            g.setColor(new Color(50, 50, 50));
            g.fillRoundRect(BORDER, BORDER, width - INNER_BORDER - BORDER_THICKNESS, height - INNER_BORDER - BORDER_THICKNESS, ARC_SIZE, ARC_SIZE);
            
            g.setColor(Color.GRAY);
            g.fillRoundRect(INNER_BORDER, INNER_BORDER, width - INNER_BORDER - INNER_BORDER, height - INNER_BORDER - INNER_BORDER, ARC_SIZE, ARC_SIZE);
            
            // The index and the duration are drawn only when there is an image.
            if(img != null)
            {
                // Centred horizontally and raised 6 pixels to leave room for the text row below.
                g.drawImage(img, (width - img.getWidth(null)) / 2, -6 + (height - img.getHeight(null)) / 2, null);
            
                g.setColor(Theme.TEXT_COLOR);
                g.drawString(String.valueOf(index), 8, AnimationEditor.this.defaultHeight - 7);
                
                // The duration is inserted into the localized text, which is right-aligned 7
                // pixels from the cell's right edge.
                String dur = lang.get("sprite.anim.duration", new String[]{String.valueOf(duration)});
                int durSize = g.getFontMetrics().stringWidth(dur);
                
                g.setColor(Theme.TEXT_COLOR);
                g.drawString(dur, AnimationEditor.this.defaultWidth - 7 - durSize, AnimationEditor.this.defaultHeight - 7);
            }
        }
    }
    
    private final class CustomRenderer extends ReorderableListCellRenderer
    {
        /**
         * One icon is shared by all cells; its fields are overwritten on each call before the cell
         * is painted.
         */
        private final CustomIcon icon;
    	
    	public CustomRenderer()
    	{
    	    super(AnimationEditor.this);
    	    
    	    icon = new CustomIcon();
    		setOpaque(false);
    		setHorizontalAlignment(SwingConstants.CENTER);
    		setVerticalAlignment(SwingConstants.CENTER);
    		setHorizontalTextPosition(SwingConstants.CENTER);
    		setVerticalTextPosition(SwingConstants.BOTTOM);
    		setForeground(Theme.TEXT_COLOR);
    	}
    	
    	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
    	{
    		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    		
    		// Index -1 means no real cell, so the renderer is returned without an icon update.
    		if(index == -1)
    		{
    		    setOpaque(false);
    		    return this;
    		}
    		
    		final Frame frame = (Frame)value;
    		// Uses the inherited showSelected flag, not the isSelected argument.
    		icon.selected = showSelected;
    		icon.img = frame.getImage();
    		icon.index = index;
    		icon.duration = frame.getDuration();
    		
    		// The thumbnail is 25 pixels smaller than the icon on each axis, but at least 25. For
    		// 103x95 that gives 78x70. The image is downsized again on every render call.
    		int thumbWidth = Math.max(25, icon.width - 25);
    		int thumbHeight = Math.max(25, icon.height - 25);
    		
    		icon.img = ImageUtil.downsize(icon.img, thumbWidth, thumbHeight);   		
    		
    		setIcon(icon);
    		setOpaque(false);
    		
    		return this;
    	}
    }
}
