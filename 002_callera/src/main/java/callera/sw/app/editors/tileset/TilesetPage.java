/*
 * Provides the Swing editing page for one tileset. The left side holds a toolbar and a scrolling
 * tile grid, with clickable edges that add a column or row. The center holds either a blank prompt
 * or a TileEditPane for the selected tile or tiles. The bottom bar shows status labels, the zoom
 * level and a gear menu. Toolbar and menu actions are per-page copies of shared actions that route
 * back to actionPerformed, which matches the action key. Edits to the model are followed by
 * mainPanel.refresh() and workingModel.markAsMustWrite(), while a tile-size change also marks the
 * document dirty.
 */
package callera.sw.app.editors.tileset;

import com.explodingpixels.macwidgets.MacIcons;
import com.jidesoft.combobox.ColorComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import callera.app.actions.EditorActions;
import callera.app.actions.SAction;
import callera.app.comp.ButtonBarFactory;
import callera.app.comp.GroupButton;
import callera.app.comp.GroupToggleButton;
import callera.app.comp.UI;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.text.AutoVerifyField;
import callera.app.comp.text.FieldVerifier;
import callera.app.comp.util.GuiVerificationHelper;
import callera.app.comp.util.MenuHelper;
import callera.app.doc.CalleraDoc;
import callera.app.io.IconLoader;
import callera.app.lnf.Fonts;
import callera.app.lnf.Theme;
import callera.app.main.MainWindow;
import callera.app.main.ModalManager;
import callera.core.SWC;
import callera.core.api.VerificationHelper;
import callera.core.loc.LanguagePack;
import callera.core.util.OS;
import callera.sw.app.editors.animation.FrameImportDialog;
import callera.sw.app.filewatcher.ExternalAppLauncher;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.tileset.EditableTile;
import callera.sw.core.lib.tileset.EditableTileset;
import callera.sw.core.lib.tileset.TilesetWriter;

@SuppressWarnings("serial")
public final class TilesetPage extends JPanel implements ActionListener
{
	private static final LanguagePack lang = LanguagePack.get();

	private final TilesetTab tab;
	/**
	 * The tileset is edited in place: every toolbar, dialog and resize edit on this page writes
	 * straight into this object.
	 */
	private final EditableTileset workingModel;

	private TileGridContainer mainPanel;

	/**
	 * Stable center container whose contents are swapped by switchToBlank, switchToSingle and
	 * switchToMulti, so the page layout itself never has to be rebuilt.
	 */
	private final JPanel currView;

	private JLabel label1;
	private JLabel label2;
	private JLabel label3;
	private JLabel label4;
	private JLabel label5;
	/**
	 * Bottom-bar labels: label1 to label3 are filled by setLabelText, label5 shows the tileset ID,
	 * label4 shows the single selected tile's ID, and zoomLabel shows the grid zoom.
	 */
	private JLabel zoomLabel;
	
	private final SAction importSheet;
	private final SAction resize;
	private final SAction importImage;
	private final SAction editTiles;
	private final SAction zoomIn;
	private final SAction zoomOut;
	private final SAction selectTiles;
	private final SAction moveTiles;
	
	private GroupToggleButton select;	
	private GroupToggleButton move;
	private ButtonGroup mode;
	private ColorComboBox colorPicker;
	private Color overlayColor;

	private ResizePanel resizePanel;
	
	/**
	 * Editor currently shown in currView, or null when the blank prompt is shown; it is disposed
	 * before any replacement is installed.
	 */
	private TileEditPane currEditor;
	
	/**
	 * Error rows for the width and height fields of ResizePanel; they are assigned when that panel
	 * builds its content.
	 */
	private JLabel errorRowW, errorRowH;
	
	public TilesetPage(TilesetTab tab, EditableTileset tileset)
	{
		this.tab = tab;
		this.workingModel = tileset;
		
		setLayout(new BorderLayout());	
		setBackground(Theme.EDITOR_BG_COLOR);
		
		currView = new JPanel();
		currView.setLayout(new BorderLayout());
		
		TilesetEditorActions actions = TilesetEditorActions.get();
		EditorActions editorActions = EditorActions.get();
		
		// Each action is copied so this page can register itself as the listener without touching
		// the shared action instances.
		importSheet = actions.addTiles.getCopy();
		importSheet.setListener(this);
		
		importImage = actions.replaceTiles.getCopy();
		importImage.setListener(this);
		
		editTiles = actions.editImage.getCopy();
		editTiles.setListener(this);

		resize = actions.resizeTiles.getCopy();
		resize.setListener(this);
				
		zoomIn = editorActions.toolsZoomIn.getCopy();
		zoomIn.putValue(Action.NAME, "Zoom In");
		zoomIn.setListener(this);
		
		zoomOut = editorActions.toolsZoomOut.getCopy();
		zoomOut.putValue(Action.NAME, "Zoom Out");
		zoomOut.setListener(this);
		
		selectTiles = actions.selectTiles.getCopy();
		selectTiles.setListener(this);
		
		moveTiles = actions.moveTiles.getCopy();
		moveTiles.setListener(this);
		
		// Actions must exist before this point, because createBottomBar mounts them into the gear
		// popup and createMainPanel binds them to toolbar buttons; label4 must exist before
		// switchToBlank runs.
		add(createBottomBar(), BorderLayout.SOUTH);
		add(createMainPanel(), BorderLayout.WEST);
		add(createEditPanel(), BorderLayout.CENTER);
		
		switchToBlank();
	}

	public JComponent createMainPanel()
	{
		// Nested layout: a GridBag wrapper with fill NONE keeps the grid at its own preferred size
		// and centered. A BorderLayout wrapper places the add-column label east and the add-row
		// label south of the grid. A second GridBag wrapper centers that block inside the scroll
		// pane.
		JPanel wrapper = new JPanel();
		wrapper.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		wrapper.setBackground(Theme.BG_COLOR);

		mainPanel = new TileGridContainer(this, tab, workingModel);

		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.CENTER;
		wrapper.add(mainPanel, c);

		JPanel wrapper2 = new JPanel();
		wrapper2.setOpaque(false);
		wrapper2.setLayout(new BorderLayout());
		wrapper2.add(wrapper, BorderLayout.CENTER);
		wrapper2.add(new ResizeLabel(true), BorderLayout.EAST);
		wrapper2.add(new ResizeLabel(false), BorderLayout.SOUTH);
		
		JPanel wrapper3 = new JPanel();
		wrapper3.setLayout(new GridBagLayout());
		c = new GridBagConstraints();
		wrapper3.setBackground(Theme.BG_COLOR);

		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.CENTER;
		wrapper3.add(wrapper2, c);
		
		JScrollPane scroller = UI.createScrollPane(wrapper3);
		// Only the width of 500 matters here; the page places this panel in BorderLayout.WEST,
		// which stretches it to the full height anyway.
		scroller.setPreferredSize(new Dimension(500, 1));
		
		JPanel toReturn = new JPanel();
		toReturn.setLayout(new BorderLayout());
		toReturn.setBorder(UI.createShadowBorder(false, false, false, true));
		toReturn.add(new TilesetToolbar(), BorderLayout.NORTH);
		toReturn.add(scroller, BorderLayout.CENTER);
		
		return toReturn;
	}

	@SuppressWarnings("serial")
	private final class TilesetToolbar extends JPanel
	{
		public TilesetToolbar()
		{
			super(new BorderLayout());

			JPanel b = UI.createButtonPanel
			(
				BorderFactory.createCompoundBorder
				(
					BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR),
					BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.TEXT_COLOR)
				)
			);
			b.setPreferredSize(new Dimension(1, 35));
			add(b, BorderLayout.CENTER);
			// The resize form sits directly under the button row and stays hidden until the resize
			// action toggles it.
			add((resizePanel = new ResizePanel()), BorderLayout.SOUTH);
			resizePanel.setVisible(false);

			JLabel colorLabel = UI.createToolbarLabel(lang.get("tset.tile.overlay"));

			colorPicker = new ColorComboBox();
			colorPicker.setBorder(BorderFactory.createLineBorder(Theme.BORDER_COLOR, 1));

			colorPicker.setColorValueVisible(false);
			colorPicker.setButtonVisible(false);
			// With no selected colour, the grid starts without a shape overlay (see
			// changeOverlayColor).
			colorPicker.setSelectedColor(null);

			Dimension d = new Dimension(35, 25);
			colorPicker.setPreferredSize(d);
			colorPicker.setMaximumSize(d);
			colorPicker.addActionListener(e -> changeOverlayColor());

			GroupButton add = new GroupButton(1);
			add.setAction(importSheet);
			add.setText("");

			GroupButton replace = new GroupButton(3);
			replace.setAction(importImage);
			replace.setText("");

			GroupButton edit = new GroupButton(5);
			edit.setAction(editTiles);
			edit.setText("");

			GroupButton tilesize = new GroupButton(5);
			tilesize.setAction(resize);
			tilesize.setText("");

			GroupButton zoomUp = new GroupButton(1);
			zoomUp.setAction(zoomIn);
			zoomUp.setText("");

			GroupButton zoomDown = new GroupButton(3);
			zoomDown.setAction(zoomOut);
			zoomDown.setText("");
			
			if(OS.isMacOSXForStyling()) 
			{
				zoomUp.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
				zoomDown.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
			}

			select = new GroupToggleButton(1);
			select.setAction(selectTiles);
			select.setText("");

			move = new GroupToggleButton(3);
			move.setAction(moveTiles);
			move.setText("");

			// The button group makes select and move mutually exclusive.
			mode = new ButtonGroup();
			mode.add(select);
			mode.add(move);
			
			// Setting selection through the group model only marks the button as selected; unlike
			// a click, it does not fire the selectTiles action.
			mode.setSelected(select.getModel(), true);

			Dimension maxButtonSize = new Dimension(200, 23);
			
			select.setMaximumSize(maxButtonSize);
			move.setMaximumSize(maxButtonSize);
			
			b.add(Box.createHorizontalStrut(10));

			b.add(add);

			b.add(replace);
			b.add(Box.createHorizontalStrut(10));

			b.add(edit);
			b.add(Box.createHorizontalStrut(10));

			b.add(zoomUp);
			b.add(zoomDown);
			b.add(Box.createHorizontalStrut(10));

			b.add(select);
			b.add(move);

			b.add(Box.createHorizontalGlue());

			b.add(colorLabel);
			b.add(Box.createHorizontalStrut(5));
			b.add(colorPicker);

			b.add(Box.createHorizontalStrut(10));
			b.add(tilesize);

			b.add(Box.createHorizontalStrut(10));
		}
	}
	
	/**
	 * doClick fires the button's action, so actionPerformed switches the grid's mode and the
	 * button group updates its highlight, just as a user click would.
	 */
	public void selectTool() {
		select.doClick();
	}
	
	public void moveTool() {
		move.doClick();
	}
	
	/**
	 * Copies the picker's colour to the grid's data panel. A null colour, meaning none chosen,
	 * also turns shape drawing off, and the panel is repainted so the change shows at once.
	 */
	private void changeOverlayColor()
	{
		overlayColor = colorPicker.getSelectedColor();
		
		mainPanel.getDataPanel().setShapesColor(overlayColor);
		mainPanel.getDataPanel().setDrawsShapes(overlayColor != null);
		mainPanel.getDataPanel().repaint();
	}

	@SuppressWarnings("serial")
	private final class ResizePanel extends JPanel implements FieldVerifier
	{
		private AutoVerifyField wField;
		private AutoVerifyField hField;
		private JButton okButton;

		public ResizePanel()
		{
			setLayout(new BorderLayout());
			setBackground(Theme.LIGHT_BG_COLOR);
			setPreferredSize(new Dimension(1, 130));
			setBorder(BorderFactory.createEmptyBorder());

			add(createButtonPanel(), BorderLayout.SOUTH);
			add(createContentPanel(), BorderLayout.CENTER);
		}

		public JComponent createContentPanel()
		{
			DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
			Dimension d = new Dimension(80, 22);
			JPanel p;

			errorRowW = panel.createErrorLabel();
			errorRowH = panel.createErrorLabel();
			
			// Fields are created with this panel as verifier. verifyText returns false until both
			// wField and hField are assigned, so verification during construction cannot use a
			// missing field.
			wField = new AutoVerifyField(this, "");
			wField.disableErrorIcon();
			wField.setText(String.valueOf(workingModel.getTileWidth()));
			wField.requestFocusInWindow();
			wField.setPreferredSize(d);
			wField.setMinimumSize(d);
			wField.setMaximumSize(d);

			p = new JPanel();
			p.setOpaque(false);
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			p.add(wField);
			p.add(Box.createHorizontalGlue());
			panel.addTextField(lang.get("tset.tile.resize.w"), wField, errorRowW, 200);

			hField = new AutoVerifyField(this, "");
			hField.disableErrorIcon();
			hField.setText(String.valueOf(workingModel.getTileHeight()));
			hField.setPreferredSize(d);
			hField.setMinimumSize(d);
			hField.setMaximumSize(d);

			p = new JPanel();
			p.setOpaque(false);
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			p.add(hField);
			p.add(Box.createHorizontalGlue());
			panel.addTextField(lang.get("tset.tile.resize.h"), hField, errorRowH, 200);

			panel.finishBlock();
			panel.addVerticalGlue();
			
			// Running verification once sets the initial error labels and the save button's
			// enabled state from the model's current tile size.
			verify();
			
			return panel;
		}

		public JPanel createButtonPanel()
		{
			okButton = new GroupButton(0);
			okButton.setAction(new AbstractAction(lang.get("globals.savechanges"))
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// The parsed values come from fields that verifyText has checked; it disables
					// this button unless both texts pass as positive integers.
					workingModel.setTileWidth(Integer.parseInt(wField.getText()));
					workingModel.setTileHeight(Integer.parseInt(hField.getText()));
					
					mainPanel.refresh();
					// A tile-size change marks the whole document dirty, instead of the
					// markAsMustWrite call used for grid edits elsewhere on this page.
					setDirty();
					setVisible(false);
				}
			});

			GroupButton cancelButton = new GroupButton(0);
			cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					setVisible(false);
				}
			});

			return ButtonBarFactory.createButtonBar
			(
				null,
				new JButton[]{},
				new JButton[]{okButton, cancelButton},
				0
			);
		}

		/**
		 * Runs each field's verification in turn and stops at the first failure, so the height
		 * field is not checked while the width is invalid.
		 */
		private boolean verify()
		{
			if(!wField.verify())
			{
				return false;
			}

			if(!hField.verify())
			{
				return false;
			}

			return true;
		}

		/**
		 * Enables save only when both current texts are valid, then returns the verdict for the
		 * edited text. For example, width "32" and height "0" disable save, because "0" is not a
		 * positive integer. The last checkField call is for the edited field's own text, so its
		 * verdict is what that field's error row finally shows.
		 */
		public boolean verifyText(JTextField field, String text)
		{
			if(wField == null || hField == null)
			{
				return false;
			}

			boolean result =
				checkField(field, wField.getText()) &&
				checkField(field, hField.getText());

			okButton.setEnabled(result);

			return checkField(field, text);
		}

		@SuppressWarnings("ConstantConditions")
		private boolean checkField(JTextField field, String text)
		{
			JLabel errorRow;
			// The error row is chosen by identity: only the width field's inner text field maps to
			// errorRowW, and any other field uses errorRowH.
			if(wField.getTextField() == field)
			{
				errorRow = errorRowW;
			}
			else
			{
				errorRow = errorRowH;
			}

			// Three outcomes: blank text shows the REQUIRED marker, a positive integer shows OK,
			// and anything else, such as "-4", "0" or "abc", shows the size error.
			if(VerificationHelper.isNullOrEmpty(text))
			{
				GuiVerificationHelper.refreshErrorLabel(errorRow, lang.get("actor.warning.blank"), GuiVerificationHelper.LabelType.REQUIRED);
				return false;
			}
			else if(VerificationHelper.isPositiveInteger(text))
			{
				GuiVerificationHelper.refreshErrorLabel(errorRow, lang.get("globals.ok"), GuiVerificationHelper.LabelType.OK);
				return true;
			}
			else if(VerificationHelper.isInteger(text))
			{
				GuiVerificationHelper.refreshErrorLabel(errorRow, lang.get("bg.error.size"), GuiVerificationHelper.LabelType.ERROR);
				return false;
			}
			else
			{
				GuiVerificationHelper.refreshErrorLabel(errorRow, lang.get("bg.error.size"), GuiVerificationHelper.LabelType.ERROR);
				return false;
			}
		}
	}
	
	/**
	 * Each key is tested independently rather than in an else-if chain, and the command string is
	 * compared against every copied action's key.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String msg = e.getActionCommand();

		if(msg.equals(importSheet.getKey()))
		{
			importSheet(false);
		}
		
		if(msg.equals(importImage.getKey()))
		{
			importSheet2();
		}
		
		if(msg.equals(editTiles.getKey()))
		{
			editTilesetImageFromExternal();
		}

		if(msg.equals(resize.getKey()))
		{
			// Toggles the inline resize form; a second trigger hides it without applying changes.
			resizePanel.setVisible(!resizePanel.isVisible());
		}
		
		if(msg.equals(zoomIn.getKey()))
		{
			mainPanel.getDataPanel().zoomIn();
			// The panels are refreshed after zooming so the layout picks up the grid's new size
			// before the label is updated.
			mainPanel.refreshPanels();
			
			// The scale is shown as a truncated percentage, so a scale of 1.5 reads "Zoom: 150%"
			// and 0.333 reads "Zoom: 33%".
			zoomLabel.setText("Zoom: " + 
				(int) (mainPanel.getDataPanel().getZoomScale() * 100) + "%");
		}
		
		if(msg.equals(zoomOut.getKey()))
		{
			mainPanel.getDataPanel().zoomOut();
			mainPanel.refreshPanels();
			
			zoomLabel.setText("Zoom: " + 
				(int) (mainPanel.getDataPanel().getZoomScale() * 100) + "%");
		}
		
		if(msg.equals(selectTiles.getKey()))
		{
			mainPanel.getDataPanel().selectMode();
		}
		
		if(msg.equals(moveTiles.getKey()))
		{
			mainPanel.getDataPanel().moveMode();
		}
	}
	
	/**
	 * Opens the import dialog in replace mode (isNew false) for the grid's current selection. The
	 * grid is refreshed and flagged for writing afterwards, whatever the dialog's outcome.
	 */
	public void importSheet2()
	{
		// The pre and post modal hooks are paired through finally, so the post hook runs even if
		// creating or showing the dialog throws.
		ModalManager.preShowDialog();
		
		try 
		{
			FrameImportDialog dg = new FrameImportDialog(tab.getDocument(), MainWindow.get(), workingModel, false, mainPanel.getDataPanel().getSelection());
			dg.setVisible(true);
			dg.dispose();
		}
		finally 
		{
			ModalManager.postShowDialog();
		}
		
		mainPanel.refresh();
		workingModel.markAsMustWrite();
	}

	/**
	 * Set only while importSheet has its dialog open, so setImportDialogImage can forward an image
	 * into it.
	 */
	FrameImportDialog currentImportDialog = null;

	public void importSheet(boolean isNew)
	{
		ModalManager.preShowDialog();

		try
		{
			currentImportDialog = new FrameImportDialog(tab.getDocument(),
				MainWindow.get(), workingModel, isNew, null);
			currentImportDialog.setVisible(true);
		}
		finally
		{
			ModalManager.postShowDialog();
		}

		// When the dialog result is 2 and the tileset has no columns and no rows, one column and
		// one row are appended, turning a 0x0 grid into 1x1.
		if(currentImportDialog.getResult() == 2
			&& workingModel.getFramesAcross() == 0
			&& workingModel.getFramesDown() == 0)
		{
			workingModel.appendColumnAtEnd();
			workingModel.appendRowAtEnd();
		}

		// The dialog is disposed and the field cleared, so later setImportDialogImage calls are
		// ignored.
		currentImportDialog.dispose();
		currentImportDialog = null;

		mainPanel.refresh();
		workingModel.markAsMustWrite();
	}

	/**
	 * Does nothing unless an import dialog is open and an image is given.
	 */
	public void setImportDialogImage(BufferedImage img)
	{
		if (currentImportDialog != null && img != null)
		{
			currentImportDialog.setInitialImage(img);
		}
	}
	
	public void editTilesetImageFromExternal()
	{
		Game.Scale defaultScale = workingModel.getGame().defaultProjectScale;
		// Renders the tileset image at the game's default project scale and hands it, along with
		// the model and this page, to the external image editor launcher.
		ExternalAppLauncher.sendToImageEditor(TilesetWriter.writeTilesetImage(workingModel, defaultScale), workingModel, this);
	}

	@SuppressWarnings("serial")
	private final class ResizeLabel extends JLabel
	{
		private final boolean isCol;
		private boolean mouseOver = false;

		public ResizeLabel(final boolean isCol)
		{
			this.isCol = isCol;

			setBackground(Theme.BG_COLOR);
			addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseEntered(MouseEvent e)
				{
					mouseOver = true;
					repaint();
				}

				@Override
				public void mouseExited(MouseEvent e)
				{
					mouseOver = false;
					repaint();
				}
			});

			if(isCol)
			{
				setIcon(IconLoader.loadIcon("res/common/right.png"));
				setHorizontalTextPosition(SwingConstants.LEFT);
				setVerticalAlignment(SwingConstants.CENTER);
				setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
			}
			else
			{
				setIcon(IconLoader.loadIcon("res/common/down.png"));
				setHorizontalAlignment(SwingConstants.CENTER);
				// The 18-pixel right inset keeps the row strip clear of the corner under the
				// column strip; paintComponent leaves the same 18 pixels unfilled on hover.
				setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 18));
			}

			addMouseListener(new MouseAdapter()
			{
				@Override
				public void mousePressed(MouseEvent e)
				{
					if(isCol)
					{
						workingModel.appendColumnAtEnd();
						mainPanel.refresh();
						workingModel.markAsMustWrite();
					}
					else
					{
						workingModel.appendRowAtEnd();
						mainPanel.refresh();
						workingModel.markAsMustWrite();
					}
				}
			});
		}

		@Override
		public void paintComponent(Graphics g)
		{
			if(mouseOver)
			{
				Graphics2D g2d = (Graphics2D)g.create();
				GradientPaint p = new GradientPaint(
					0, 0, Theme.BUTTON_BAR_START,
					0, getHeight(), Theme.BUTTON_BAR_END, true);
				g2d.setPaint(p);

				if(isCol)
				{
					g2d.fillRect(0, 0, getWidth(), getHeight());
				}
				else
				{
					g2d.fillRect(0, 0, getWidth() - 18, getHeight());
				}

				// The gradient is drawn on a disposable copy, so the paint change does not leak
				// into the label's own painting below.
				g2d.dispose();

				Color c = getForeground();
				// On hover, the label is made non-opaque so super.paintComponent does not cover
				// the gradient with the background. It draws with a darkened theme colour, and the
				// normal foreground is restored afterwards.
				setForeground(Theme.BG_COLOR.darker());
				setOpaque(false);
				super.paintComponent(g);
				setForeground(c);
			}
			else
			{
				// Without hover, the label is opaque again so its plain background fills the
				// strip.
				setOpaque(true);
				super.paintComponent(g);
			}
		}
	}

	public JComponent createEditPanel()
	{
		return currView;
	}

	public JComponent createBottomBar()
	{
		JPanel bottomBar = UI.createBlankBottomBar();

		Dimension d = new Dimension(30, 23);

		bottomBar.add(Box.createHorizontalStrut(8));

		label1 = new RoundLabel();
		bottomBar.add(label1);

		bottomBar.add(Box.createHorizontalStrut(22));

		label2 = new RoundLabel();
		bottomBar.add(label2);

		bottomBar.add(Box.createHorizontalStrut(22));

		label3 = new RoundLabel();
		bottomBar.add(label3);

		bottomBar.add(Box.createHorizontalStrut(22));

		label5 = new RoundLabel();
		bottomBar.add(label5);
		bottomBar.add(Box.createHorizontalStrut(22));
		// Shows the tileset's ID; it is set once here and not updated afterwards.
		label5.setText(lang.get("tset.details5", String.valueOf(workingModel.getID())));

		label4 = new RoundLabel();
		bottomBar.add(label4);
		
		zoomLabel = new RoundLabel();
		bottomBar.add(Box.createHorizontalStrut(10));
		bottomBar.add(zoomLabel);
		zoomLabel.setText("Zoom: 100%");

		bottomBar.add(Box.createHorizontalGlue());

		// Stays hidden until switchToSingle has a tile ID to show; switchToMulti hides it again.
		label4.setVisible(false);

		GroupButton act = new GroupButton(0);
		act.setIcon(MacIcons.GEAR);
		act.setTargetHeight(23);
		act.setMargin(new Insets(0, 0, 0, 0));
		act.setMinimumSize(d);
		act.setPreferredSize(d);
		act.setMaximumSize(d);

		// Gear popup holding the same four actions as the edit menu.
		final JPopupMenu popup = new JPopupMenu();
		mountMenu(popup);

		class PopupListener extends MouseAdapter
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				maybeShowPopup(e);
			}

			private void maybeShowPopup(MouseEvent e)
			{
				// Opens on any mouse press, not only on platform popup triggers, and is placed
				// directly below the gear button.
				popup.show(e.getComponent(), 0, act.getSize().height);
			}
		}

		act.addMouseListener(new PopupListener());

		bottomBar.add(act);
		bottomBar.add(Box.createHorizontalStrut(20));
		return bottomBar;
	}

	/**
	 * Sets the first three status labels; the caller decides their content.
	 */
	public void setLabelText(String s1, String s2, String s3)
	{
		label1.setText(s1);
		label2.setText(s2);
		label3.setText(s3);
	}

	public void mountMenu(JComponent editMenu)
	{
		editMenu.add(MenuHelper.createMenuItem(importSheet));
		editMenu.add(MenuHelper.createMenuItem(importImage));
		editMenu.add(MenuHelper.createMenuItem(editTiles));
		editMenu.add(MenuHelper.createMenuItem(resize));
	}

	/**
	 * This JMenu overload is needed because JMenu.add(JMenuItem) puts items into the menu's popup.
	 * The JComponent overload would instead add them as plain child components, which is right for
	 * the gear JPopupMenu.
	 */
	public void mountMenu(JMenu editMenu)
	{
		editMenu.add(MenuHelper.createMenuItem(importSheet));
		editMenu.add(MenuHelper.createMenuItem(importImage));
		editMenu.add(MenuHelper.createMenuItem(editTiles));
		editMenu.add(MenuHelper.createMenuItem(resize));
	}

	@SuppressWarnings("serial")
	private static final class RoundLabel extends JLabel
	{
		public RoundLabel()
		{
			setForeground(Theme.TEXT_COLOR);
			setBackground(Theme.LIGHT_BG_COLOR);
			setBorder(BorderFactory.createEmptyBorder(3, 10, 3, 10));
		}

		@Override
		public void paintComponent(Graphics g)
		{
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BICUBIC);

			g.setColor(getBackground());
			g.fillRoundRect(0, 0, getSize().width, getSize().height, 15, 15);
			super.paintComponent(g);
		}
	}

	/**
	 * Shows the "nothing selected" prompt, whose left arrow points toward the grid. The current
	 * editor is hidden, disposed and dropped first, and revalidate makes the swapped content lay
	 * out.
	 */
	public void switchToBlank()
	{
		currView.removeAll();

		if(currEditor != null)
		{
			currEditor.setVisible(false);
			currEditor.dispose();
			currEditor = null;
		}

		JLabel l1 = new RoundLabel();	
		l1.setText(lang.get("tset.blank"));
		l1.setFont(SWC.get(Fonts.class).getTitleBoldFont());
		l1.setForeground(Theme.TEXT_COLOR);
		l1.setBackground(Theme.EDITOR_BG_COLOR);
		l1.setHorizontalAlignment(SwingConstants.CENTER);
		l1.setVerticalTextPosition(SwingConstants.CENTER);
		l1.setAlignmentX(0.5f);
		l1.setBorder(BorderFactory.createEmptyBorder(25, 25, 25, 25));
		l1.setIconTextGap(10);
		l1.setIcon(IconLoader.loadIcon("res/common/left.png"));

		JPanel panel = new JPanel();
		panel.setBackground(Theme.LIGHT_BG_COLOR);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(Box.createVerticalGlue());
		panel.add(l1);
		panel.add(Box.createVerticalStrut(20));
		panel.add(Box.createVerticalGlue());

		currView.add(panel, BorderLayout.CENTER);
		currView.revalidate();
	}

	/**
	 * Replaces the center with an editor for one tile, after disposing the previous editor, and
	 * shows that tile's ID in label4.
	 */
	public void switchToSingle(EditableTile tile)
	{
		currView.removeAll();

		if(currEditor != null)
		{
			currEditor.setVisible(false);
			currEditor.dispose();
			currEditor = null;
		}

		this.currView.add((currEditor = new TileEditPane(this, tile, workingModel)), BorderLayout.CENTER);
		this.currView.revalidate();

		label4.setVisible(true);
		label4.setText(lang.get("tset.details4", String.valueOf(tile.getID())));
	}

	/**
	 * Replaces the center with a multi-tile editor for the given list and hides the single-tile ID
	 * label.
	 */
	public void switchToMulti(ArrayList<EditableTile> tiles)
	{
		currView.removeAll();

		label4.setVisible(false);

		if(currEditor != null)
		{
			currEditor.setVisible(false);
			currEditor.dispose();
			currEditor = null;
		}

		this.currView.add((currEditor = new TileEditPane(this, tiles, workingModel)), BorderLayout.CENTER);
		currView.revalidate();
	}

	public void setDirty()
	{
		this.tab.getDocument().markAsDirty();
	}

	public EditableTileset getWorkingModel()
	{
		return workingModel;
	}

	public CalleraDoc getDocument()
	{
		return this.tab.getDocument();
	}
	
	/**
	 * Returns null when no tile editor is open, that is, while the blank prompt is shown.
	 */
	public Image getCurrentTileImage() {
		return currEditor != null ? currEditor.getCurrentTileImage() : null;
	}

	public TileGridContainer getMainPanel()
	{
		return mainPanel;
	}
}
