/*
 * Builds the side panel for editing either one tile or a group of tiles in a tileset. It always
 * shows a text data field and a collision shape chooser. For a single tile it also shows an
 * animation frame list with a button bar for importing, editing, reordering, copying, pasting and
 * removing frames. Edits to the data field are written straight into the tile or tiles, and the
 * page's document is marked dirty. Frame operations change the tile's animation, then refresh the
 * frame list and flag the tileset with markAsMustWrite.
 */
package callera.sw.app.editors.tileset;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import callera.app.actions.SAction;
import callera.app.comp.ButtonBarHandler;
import callera.app.comp.Prompt;
import callera.app.comp.RoundedLabel;
import callera.app.comp.UI;
import callera.app.comp.format.HTML;
import callera.app.lnf.Theme;
import callera.app.main.MainWindow;
import callera.app.main.ModalManager;
import callera.core.api.Choice;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.api.tasks.TaskManager;
import callera.core.loc.LanguagePack;
import callera.sw.app.editors.actor.SpriteEditorActions;
import callera.sw.app.editors.actor.appearance.ImageSelection;
import callera.sw.app.editors.animation.AnimationEditor;
import callera.sw.app.editors.animation.FrameEditDialog;
import callera.sw.app.editors.animation.FrameImportDialog;
import callera.sw.app.editors.animation.MultiFrameEditDialog;
import callera.sw.app.filewatcher.ExternalAppLauncher;
import callera.sw.core.lib.animation.Frame;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.tileset.EditableTile;
import callera.sw.core.lib.tileset.EditableTileset;
import callera.sw.core.util.gfx.SpriteUtil;

public final class TileEditPane extends JPanel implements ActionListener, ButtonBarHandler
{
	/**
	 * Shared language pack that supplies every localized label and prompt string used below.
	 */
	private static final LanguagePack lang = LanguagePack.get();
	
	/**
	 * Owning page; supplies the document for dialogs and the dirty flag that frame edits set.
	 */
	private TilesetPage parentFrame;
	private EditableTileset tileset;
	/**
	 * Null in multi mode, so any method that reads model only works for a pane built with a single
	 * tile.
	 */
	private EditableTile model; //the tile we're editing (single mode)
	/**
	 * Null in single mode; in multi mode it must hold at least one tile, because
	 * createContentPanel reads tiles.get(0).
	 */
	private ArrayList<EditableTile> tiles; //the tiles we're editing (multi mode)
	
	/**
	 * Fixed by the constructor that ran, and it decides whether the animation editor and button
	 * bar are built at all.
	 */
	private final boolean multi;
	
	/**
	 * Per-pane copies of shared actions; they are created only by createBar, so they stay null in
	 * multi mode.
	 */
	private SAction editFrame;
	private SAction editFramesExternal;
	
	private SAction removeFrame;
	private SAction importFrames;
	private SAction importFramesExternal;
	private SAction back;
	private SAction forward;
	
	private SAction copy;
	private SAction paste;
	
	private DataField dataField;
	private AnimationEditor animPanel;
	
	/**
	 * The fields must be assigned before createContentPanel runs, because building the panel reads
	 * model, tiles and parentFrame.
	 */
	public TileEditPane(TilesetPage parent, EditableTile model, EditableTileset tileset)
	{
		multi = false;
		
		parentFrame = parent;
		this.model = model;
		this.tileset = tileset;
		
		createContentPanel();
		reset(model);
		refreshButtonStates();
	}
	
	public TileEditPane(TilesetPage parent, ArrayList<EditableTile> tiles, EditableTileset tileset)
	{
		multi = true;
		
		parentFrame = parent;
		this.tiles = tiles;
		this.tileset = tileset;
		
		createContentPanel();
		// model is still null here, so reset does nothing in multi mode.
		reset(model);
		refreshButtonStates();
	}
	
	/**
	 * Drops every reference and disposes the animation editor, so the pane cannot be used again
	 * after this call.
	 */
	public void dispose()
	{
		parentFrame = null;
		tileset = null;
		model = null;
		tiles = null;
		
		editFrame = null;
		editFramesExternal = null;
		removeFrame = null;
		importFrames = null;
		importFramesExternal = null;
		back = null;
		forward = null;
		
		copy = null;
		paste = null;
		
		if (animPanel != null)
		{
			animPanel.dispose();
		}
		
		animPanel = null;
		
		removeAll();
		setVisible(false);
	}
	
	/**
	 * Only repaints; the field contents were already set when createContentPanel built the panel.
	 */
	private void reset(EditableTile model)
	{
		if (model != null)
		{
			repaint();
		}
	}
	
	public EditableTileset getTileset()
	{
		return tileset;
	}
	
	/**
	 * Copies each shared action and points its listener at this pane, so button presses arrive in
	 * actionPerformed as action commands that match the copies' keys.
	 */
	private JPanel createBar()
	{
		JPanel panel = UI.createButtonPanel(BorderFactory.createCompoundBorder
		(
				BorderFactory.createMatteBorder(1,0,0,0, Theme.BORDER_COLOR),
				BorderFactory.createEmptyBorder(6, 6, 6, 6)
		));
		
		SpriteEditorActions spriteActions = SpriteEditorActions.get();
		TilesetEditorActions tilesetActions = TilesetEditorActions.get();
		
		editFrame = tilesetActions.editTileFrame.getCopy();
		editFramesExternal = spriteActions.editFramesExternally.getCopy();
		removeFrame = tilesetActions.removeTileFrame.getCopy();
		importFrames = tilesetActions.importTileFrames.getCopy();
		importFramesExternal = spriteActions.addFrameExternally.getCopy();

		back = spriteActions.moveFrameBack.getCopy();
		forward = spriteActions.moveFrameForward.getCopy();
		copy = spriteActions.copyFrame.getCopy();
		paste = spriteActions.pasteFrame.getCopy();
		
		editFrame.setListener(this);
		editFramesExternal.setListener(this);
		removeFrame.setListener(this);
		importFrames.setListener(this);
		importFramesExternal.setListener(this);

		back.setListener(this);
		forward.setListener(this);
		copy.setListener(this);
		paste.setListener(this);
		
		panel.add(UI.createMacButton(importFrames));				
		panel.add(Box.createRigidArea(new Dimension(50, 10)));
		panel.add(UI.createMacButton(editFramesExternal));
		panel.add(Box.createRigidArea(new Dimension(10, 10)));
		panel.add(UI.createMacButton(importFramesExternal));
		panel.add(Box.createRigidArea(new Dimension(50, 10)));

		panel.add(UI.createMacButton(editFrame));
		panel.add(Box.createRigidArea(new Dimension(15, 10)));
		panel.add(UI.createMacButton(removeFrame));
		panel.add(Box.createRigidArea(new Dimension(50, 10)));
		
		panel.add(UI.createMacButton(copy));
		panel.add(Box.createRigidArea(new Dimension(10, 10)));
		panel.add(UI.createMacButton(paste));
		panel.add(Box.createHorizontalGlue());
			
		panel.add(UI.createMacButton(back));
		panel.add(Box.createRigidArea(new Dimension(10, 10)));
		panel.add(UI.createMacButton(forward));
		
		return panel;
	}
	
	/**
	 * Lays out rows 0 to 5 in one GridBagLayout: data label, data field, collision label,
	 * collision chooser, animation title (single mode only) and image panel. The single gbc object
	 * is reused, so each row sets every constraint again rather than inheriting values from the
	 * row before.
	 */
	public void createContentPanel()
	{
		setLayout(new GridBagLayout());
		
		setBackground(Theme.LIGHT_BG_COLOR);
		setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		
		JPanel infoPanel = new JPanel();
		infoPanel.setBackground(Theme.LIGHT_BG_COLOR);
		
		GridBagLayout layout = new GridBagLayout();
		infoPanel.setLayout(layout);
		
		ShapeChooserPanel collisionPanel;
		if(model != null)
		{
			collisionPanel = new ShapeChooserPanel(parentFrame, model.getParent(), model);
		}
		
		else
		{
			collisionPanel = new ShapeChooserPanel(parentFrame, tiles.get(0).getParent(), tiles);
		}
		
		JPanel imagePanel = new JPanel();
		
		// The animation editor and button bar exist only in single mode; in multi mode imagePanel
		// stays empty.
		if(!multi)
		{
			imagePanel.setLayout(new BorderLayout());
			animPanel = new AnimationEditor(parentFrame.getDocument(), this, model.getAnimation());
			
			imagePanel.setBackground(Theme.EDITOR_BG_COLOR);
			imagePanel.setBorder(BorderFactory.createMatteBorder(1,1,1,1,Theme.BORDER_COLOR));
			
			imagePanel.add(UI.createScrollPane(animPanel), BorderLayout.CENTER);
			imagePanel.add(createBar(), BorderLayout.PAGE_END);
		
	        imagePanel.setMinimumSize(new Dimension(100, 154));
	        imagePanel.setPreferredSize(new Dimension(100, 154));
	        imagePanel.setMaximumSize(new Dimension(100, 289));
		}
		
		dataField = new DataField(6, 3);
		dataField.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		dataField.setLineWrap(true);
		dataField.setWrapStyleWord(true);
		
		JScrollPane scroll = UI.createScrollPane(dataField);
        scroll.setMinimumSize(new Dimension(100, 90));
        scroll.setPreferredSize(new Dimension(100, 90));
        scroll.setMaximumSize(new Dimension(100, 90));
		
		// The field is filled before the document listener is attached, so loading the initial
		// text does not write back to the tiles or mark the document dirty.
		if(model != null)
		{
			dataField.setData(model.getData());
		}
		else
		{
			// s collects the shared data value: the first tile sets it, and any later tile with
			// different data replaces it with a notice. Example: data "a", "a", "b" gives "a",
			// then the notice; a later "a" also differs from the notice and leaves it in place.
			String s = null;
			
			for(EditableTile t : tiles)
			{
				if(!t.getData().equals(s))
				{
					if(s == null)
					{
						s = t.getData();
					}
					else
					{
						s = "This selection contains tiles with different data.";
					}
				}
			}
			
			dataField.setData(s);
		}
		
		// Every text insert or removal pushes the whole field text into the tile, or into all
		// tiles in multi mode. Placeholder swaps are skipped through isChangingInfo, so the help
		// text never becomes tile data.
		dataField.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void insertUpdate(DocumentEvent e)
			{
				if(dataField.isChangingInfo())
				{
					return;
				}
				
				if(multi)
				{
					for(EditableTile t : tiles)
					{
						t.setData(dataField.getText());
					}
				}
				
				else
				{
					if(model != null)
					{
						model.setData(dataField.getText());
					}
				}
				
				parentFrame.getDocument().markAsDirty();
			}
			
			@Override
			public void removeUpdate(DocumentEvent e)
			{
				if(dataField.isChangingInfo())
				{
					return;
				}
				
				if(multi)
				{
					for(EditableTile t : tiles)
					{
						t.setData(dataField.getText());
					}
				}
				
				else
				{
					if(model != null)
					{
						model.setData(dataField.getText());
					}
				}
				
				parentFrame.getDocument().markAsDirty();
			}
			
			// Plain text documents raise this event only for attribute changes, which do not
			// change the data text.
			@Override
			public void changedUpdate(DocumentEvent e)
			{
			}
		});
		
        GridBagConstraints gbc = new GridBagConstraints();
        
        //0

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0f;
        gbc.weighty = 0f;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.insets = new Insets(0,0,5,0);

		add(new RoundedLabel(new HTML(lang.get("tset.data")).bold().wrap()), gbc);
		
        //1
        
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0f;
        gbc.weighty = 0f;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.insets = new Insets(5, 0, 15, 0);
		
		add(scroll, gbc);
		
		//2
		
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0f;
        gbc.weighty = 0f;
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.insets = new Insets(0,0,5,0);

		add(new RoundedLabel(new HTML(lang.get("tset.anim.collision")).bold().wrap()), gbc);
		
		//3
		
        gbc.fill = GridBagConstraints.BOTH;
        // The collision chooser and the image panel both carry weighty 1, so they share any extra
        // vertical space.
        gbc.weightx = 1.0f;
        gbc.weighty = 1.0f;
		gbc.gridx = 0;
		gbc.gridy = 3;

		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.insets = new Insets(5, 0, 15, 0);
		
		add(collisionPanel, gbc);
        
        //4-5

        if(!multi)
        {
        	gbc.fill = GridBagConstraints.HORIZONTAL;
        	gbc.weightx = 1.0f;
        	gbc.weighty = 0f;
    		gbc.gridx = 0;
    		gbc.gridy = 4;
    		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
    		gbc.insets = new Insets(0,0,5,0);

    		add(new RoundedLabel(new HTML(lang.get("tset.anim.title2")).bold().wrap()), gbc);
        }
        
        else
        {
        	// In multi mode the empty image panel is kept only as transparent filler at the
        	// bottom.
        	imagePanel.setOpaque(false);
        }
        
		gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0f;
        gbc.weighty = 1.0f;
		gbc.gridx = 0;
		gbc.gridy = 5;
		// A value of 0 is GridBagConstraints.REMAINDER, so the image panel takes the remaining
		// rows of the column.
		gbc.gridheight = 0;
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.insets = new Insets(5, 0, 0, 0);
		
		add(imagePanel, gbc);
		
		revalidate();
		repaint();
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
	public void mouseReleased(MouseEvent e)
	{
	}
	
	/**
	 * A left-button press with a click count above one, while a frame is selected, opens that
	 * frame's editor. Presses with no selection are ignored.
	 */
	@Override
	public void mousePressed(MouseEvent e)
	{
		if (animPanel != null)
		{
			int clickCount = e.getClickCount();
			int index = animPanel.getSelectedIndex();

			if (index != -1 && e.getButton() == MouseEvent.BUTTON1)
			{
				if (clickCount > 1)
				{
					editFrame(index);
				}
			}
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		String msg = e.getActionCommand();
		// This reads animPanel without a null check, so it depends on the actions existing only in
		// single mode, where createBar has created the animation editor.
		int index = animPanel.getSelectedIndex();
		
		// Edit and remove need a selected frame. Import, external edit, move, copy and paste are
		// checked after this block whatever the selection is.
		if (index != -1)
		{
			if (msg.equals(editFrame.getKey()))
			{
				int[] indices = animPanel.getSelectedIndices();
				
				// When more than one frame is selected, the multi-frame dialog is used instead of
				// the single-frame editor.
				if(indices.length > 1)
				{
					editFrames(indices);
				}
				else
				{
					editFrame(index);
				}
			}

			else if (msg.equals(removeFrame.getKey()))
			{
				removeFrames();
			}
		}
		
			if (msg.equals(importFrames.getKey()))
			{
				importStrip();
			}

			if (msg.equals(editFramesExternal.getKey()))
			{
				editFramesFromExternal();
			}
		
			if (msg.equals(importFramesExternal.getKey()))
			{
				newFrameFromExternal();
			}
		
		if (msg.equals(back.getKey()))
		{
			animPanel.moveBack();
			tileset.markAsMustWrite();
		}

		if (msg.equals(forward.getKey()))
		{
			animPanel.moveForward();
			tileset.markAsMustWrite();
		}
		
			if (msg.equals(copy.getKey()))
			{
				copyImage();
			}

			if (msg.equals(paste.getKey()))
			{
				pasteImage();
			}
	}
	
	@Override
	public void refreshButtonStates()
	{
		// Nothing happens in multi mode, where there are no frame actions to enable or disable.
		if (animPanel != null)
		{
			int i = animPanel.getSelectedIndex();
			
			if (i != -1)
			{
				hasFrames();
			}
			
			else
			{
				noFrames();	
			}
		}
	}

	/**
	 * Paste stays enabled because it appends a new frame and needs no selection.
	 */
	public void noFrames()
	{
		editFrame.setEnabled(false);
		removeFrame.setEnabled(false);
		
		back.setEnabled(false);
		forward.setEnabled(false);
		
		copy.setEnabled(false);
		paste.setEnabled(true);
	}

	/**
	 * Back is disabled on the first frame and forward on the last. Example: with 3 frames and
	 * index 2 selected, forward is off because 2 equals 3 - 1.
	 */
	public void hasFrames()
	{
		editFrame.setEnabled(true);
		removeFrame.setEnabled(true);
		
		copy.setEnabled(animPanel.getSelectedIndex() != -1);
		paste.setEnabled(true);
		
		back.setEnabled(animPanel.getSelectedIndex() != 0);
		forward.setEnabled(animPanel.getSelectedIndex() != animPanel.getModel().getSize() - 1);
	}

	public void newFrame()
	{
		FrameEditDialog editor = new FrameEditDialog(parentFrame.getDocument(), MainWindow.get());
		editor.reset(-1, null, model.getAnimation());
		editor.setVisible(true);
		editor.dispose();
		
		parentFrame.setDirty();
		animPanel.refresh();
		tileset.memoryUsageUpdated();
	}

	/**
	 * The frame is loaded at the project's default scale. postShowDialog sits in finally so the
	 * modal bookkeeping is restored even if the dialog throws.
	 */
	private void editFrame(int index)
	{
		ModalManager.preShowDialog();
		
		try 
		{
			Game.Scale defaultScale = model.getParent().getGame().defaultProjectScale;
			FrameEditDialog editor = new FrameEditDialog(parentFrame.getDocument(), MainWindow.get());
			editor.reset(index, model.getAnimation().getLoadedFrame(index, defaultScale), model.getAnimation());
			editor.setVisible(true);
			editor.dispose();
		}
		finally 
		{
			ModalManager.postShowDialog();
		}
		
		parentFrame.setDirty();
		tileset.markAsMustWrite();
	} 
	
	/**
	 * The selected indices are passed to the dialog as they are, and the tileset is flagged for
	 * writing after the dialog closes.
	 */
	private void editFrames(int[] indices)
	{
		ModalManager.preShowDialog();
		
		try 
		{
			MultiFrameEditDialog editor = new MultiFrameEditDialog(parentFrame.getDocument(), MainWindow.get(), model.getAnimation(), indices);
			editor.setVisible(true);
		}
		finally 
		{
			ModalManager.postShowDialog();
		}
		
		parentFrame.setDirty();
		tileset.markAsMustWrite();
	}

	/**
	 * After the import dialog closes, the frame list is refreshed and the tileset is flagged so
	 * the new frames are saved and memory use is recounted.
	 */
	@Override
	public void importStrip()
	{
		ModalManager.preShowDialog();
		
		try
		{
			FrameImportDialog editor = new FrameImportDialog(parentFrame.getDocument(), MainWindow.get(), model.getAnimation(), false);
			editor.setVisible(true);
			editor.dispose();
		}
		finally 
		{
			ModalManager.postShowDialog();
		}
		
		parentFrame.setDirty();
		animPanel.refresh();
		tileset.markAsMustWrite();
		tileset.memoryUsageUpdated();
	}

	/**
	 * In a background task, adds one blank frame to the animation for each enabled scale and sends
	 * the default-scale frame to the external image editor. The size is the tile size, multiplied
	 * by the autotile grid when needed. Example: a 32x32 tile with a 2-across, 3-down format at
	 * scale 2.0 gives a 128x192 image.
	 */
	public void newFrameFromExternal()
	{
		if(multi)
		{
			return;
		}
		
		TaskManager.runTask(new TaskDefinition("Creating new frame externally")
		{
			@Override
			public void runTask(Task task)
			{
				task.setTaskState(lang.get("external.image.send"));
				
				int width = tileset.getTileWidth();
				int height = tileset.getTileHeight();

				if(model.isAutotile())
				{
					width *= model.getAutotileFormat().tilesAcross;
					height *= model.getAutotileFormat().tilesDown;
				}
				
				Game.Scale defaultScale = model.getParent().getGame().defaultProjectScale;
				Frame toSend = null;

				for(Game.Scale scale : model.getParent().getGame().projectScales.getEnabledScales())
				{
					Image img = new BufferedImage((int) (width * scale.value), (int) (height * scale.value), BufferedImage.TYPE_INT_ARGB);
					Frame frame = new Frame(img);
					model.getAnimation().addFrame(frame, scale);
					
					// The scale is compared by reference, so toSend stays null unless the default
					// scale object appears in the enabled list.
					if(scale == defaultScale)
					{
						toSend = frame;
					}
				}
				
				animPanel.refresh();
				
				ExternalAppLauncher.sendToImageEditor(null, new Frame[] { toSend }, model, parentFrame);
			}
		});	
	}

	/**
	 * Sends the default-scale version of every selected frame, in selection order, to the external
	 * editor. With no selection the array is empty.
	 */
	public void editFramesFromExternal()
	{
		if(multi)
		{
			return;
		}
		
		Game.Scale defaultScale = model.getParent().getGame().defaultProjectScale;
		int[] indices = animPanel.getSelectedIndices();
		Frame[] editFrames = new Frame[indices.length];
		
		for(int i = 0; i < indices.length; i++)
		{
			editFrames[i] = model.getAnimation().getLoadedFrame(indices[i], defaultScale);
		}
		
		ExternalAppLauncher.sendToImageEditor(null, editFrames, model, parentFrame);
	}

	/**
	 * Puts the selected frame's default-scale image on the system clipboard, with no clipboard
	 * owner for ownership-loss callbacks.
	 */
	@Override
	public void copyImage()
	{
		Game.Scale defaultScale = model.getParent().getGame().defaultProjectScale;
		ImageSelection imgSel = new ImageSelection(model.getAnimation().getImage(animPanel.getSelectedIndex(), defaultScale));
		
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imgSel, null);
	}

	/**
	 * The clipboard image is treated as default scale and resized for each enabled scale. Each
	 * copy is appended as a new frame, then the last frame, which is the new one, is selected.
	 * Example: with 3 frames already present, index 3 is selected.
	 */
	@Override
	public void pasteImage()
	{
		Image img = UI.getImageFromClipboard();
		
		if (img == null)
		{
			return;
		}
		
		Game.Scale defaultScale = model.getParent().getGame().defaultProjectScale;
		
		for(Game.Scale scale : model.getParent().getGame().projectScales.getEnabledScales())
		{
			BufferedImage scaledImage = SpriteUtil.rescaleImage(img, scale, defaultScale);
			Frame newFrame = new Frame(scaledImage);
			model.getAnimation().addFrame(newFrame, scale);
		}
		
		animPanel.refresh();
		animPanel.setSelectedIndex(animPanel.getModel().getSize() - 1);
		parentFrame.setDirty();
		tileset.markAsMustWrite();
	}

	@Override
	public void removeFrames()
	{
		int[] indices = animPanel.getSelectedIndices();
		
		// A single selection names the frame by its zero-based index; several selected frames use
		// the plural prompt. indices[0] needs at least one frame selected, which actionPerformed
		// ensures before calling this.
		String prompt = indices.length > 1 ? lang.get("globals.confirmdelete2", new String [] {lang.get("sprite.frame.name.multi")})
				: lang.get("globals.confirmdelete", new String [] {lang.get("sprite.frame.name", new String [] {String.valueOf(indices[0])})});
		
    	if (Prompt.showYesNoPrompt(prompt, "", lang.get("globals.remove"), lang.get("globals.noremove")) == Choice.YES)
    	{
    		animPanel.removeSelectedImages();
    		tileset.markAsMustWrite();
    	}
	}

	/**
	 * Text area that shows grey italic help text while the tile has no data. The placeholder is
	 * cleared on focus and restored on blur if the field is still empty.
	 */
	private static final class DataField extends JTextArea
	{
		private static final String INFO = "Tile Data: Each tile can hold text data here, "
				+ "which can be accessed in-game using either of the following blocks:\n"
				+ "1) Scene > World > Tiles > [data for tile at ...]\n"
				+ "2) Collision > Collision Points > [data for collided tile]";
		
		/**
		 * True when the visible text is real tile data rather than the INFO placeholder.
		 */
		private boolean holdsData;
		private final Font baseFont;
		private final Font infoFont;
		
		public DataField(int rows, int cols)
		{
			super(rows, cols);
			
			baseFont = getFont();
			infoFont = baseFont.deriveFont(Font.ITALIC);
			
			addFocusListener(focusListener);
		}
		
		/**
		 * s must not be null. An empty string shows the placeholder instead of setting the text.
		 */
		public void setData(String s)
		{
			holdsData = !s.isEmpty();
			
			if(holdsData)
			{
				hideInfo();
				setText(s);
			}
			else
			{
				showInfo();
			}
		}
		
		/**
		 * Set only around the setText calls in showInfo and hideInfo, so the outer document
		 * listener can tell placeholder changes from user edits.
		 */
		private boolean changingInfo = false;
		
		public boolean isChangingInfo()
		{
			return changingInfo;
		}
		
		private void showInfo()
		{
			changingInfo = true;
			setText(INFO);
			changingInfo = false;
			setFont(infoFont);
			setForeground(Color.GRAY);
		}
		
		private void hideInfo()
		{
			changingInfo = true;
			setText("");
			changingInfo = false;
			setFont(baseFont);
			setForeground(Color.BLACK);
		}
		
		/**
		 * Trace: for an empty tile, INFO is shown; focus clears it; typing "x" writes "x" to the
		 * tile; blur keeps the text because holdsData is now true. Deleting all the text writes ""
		 * to the tile, and the next blur brings INFO back.
		 */
		private final FocusListener focusListener = new FocusListener()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				holdsData = !getText().isEmpty();
				
				if(!holdsData)
				{
					showInfo();
				}
			}
			
			@Override
			public void focusGained(FocusEvent e)
			{
				if(!holdsData)
				{
					hideInfo();
				}
			}
		};
	}
	
	/**
	 * Reads model, so this only works for a pane built for a single tile.
	 */
	public Image getCurrentTileImage() 
	{
		return model.getAnimation().getCurrentImage();
	}
}
