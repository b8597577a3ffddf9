/*
 * Builds the Swing editor page for one background: a scaled preview in the centre, a frame list on
 * the left, scroll, repeat, parallax and size settings on the right, and a frame toolbar at the
 * bottom. Some edits go into the EditableBackground at once (width, height, repeat flag, frame
 * changes). The scroll velocities and parallax factors are written only when save() runs and every
 * field verifies. Frame actions are private copies of shared actions whose listener is this page,
 * so toolbar buttons, the gear popup and menus all end in actionPerformed. Every edit marks the
 * owning tab's document dirty through setDirty.
 */
package callera.sw.app.editors.background;

import com.explodingpixels.macwidgets.MacIcons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

import callera.app.actions.SAction;
import callera.app.comp.ButtonBarHandler;
import callera.app.comp.GroupButton;
import callera.app.comp.GroupButtonStyles;
import callera.app.comp.Prompt;
import callera.app.comp.TabGroupButton;
import callera.app.comp.UI;
import callera.app.comp.text.AutoVerifyField;
import callera.app.comp.text.FieldVerifier;
import callera.app.comp.util.MenuHelper;
import callera.app.doc.CalleraDoc;
import callera.app.io.IconLoader;
import callera.app.lnf.Theme;
import callera.app.main.MainWindow;
import callera.app.main.ModalManager;
import callera.core.api.Choice;
import callera.core.api.VerificationHelper;
import callera.core.loc.LanguagePack;
import callera.sw.app.editors.actor.SpriteEditorActions;
import callera.sw.app.editors.actor.appearance.ImageSelection;
import callera.sw.app.editors.animation.AnimationEditor;
import callera.sw.app.editors.animation.FrameEditDialog;
import callera.sw.app.editors.animation.FrameImportDialog;
import callera.sw.app.editors.animation.MultiFrameEditDialog;
import callera.sw.app.filewatcher.ExternalAppLauncher;
import callera.sw.core.lib.animation.EditableAnimation;
import callera.sw.core.lib.animation.Frame;
import callera.sw.core.lib.background.EditableBackground;
import callera.sw.core.lib.game.Game;
import callera.sw.core.util.gfx.SpriteUtil;

/**
 * The frame list reaches this page through the ButtonBarHandler methods, and AutoVerifyField
 * reaches it through verifyText.
 */
public final class BackgroundPage
	extends JPanel
	implements ActionListener, ButtonBarHandler, FieldVerifier
{
	private static final Logger log = Logger.getLogger(BackgroundPage.class);
	
	/**
	 * Preferred width of the frame column; BorderLayout gives WEST and EAST components their
	 * preferred width and the full height, so the 1 used as height in the sizes below has no
	 * effect.
	 */
	private static final int LEFT_WIDTH = 200;
	private static final int RIGHT_WIDTH = 240;

	/**
	 * The language pack is looked up once and shared by all pages to resolve the label and prompt
	 * keys.
	 */
	private static final LanguagePack lang = LanguagePack.get();
	
    private JPanel framePanel;
    private JPanel editorPanel;
    private JPanel centerPanel;
    private AnimationEditor animPanel;
    private PreviewPanel previewPanel;
    private JScrollPane scroller;
	/**
	 * The background being edited; it is shared with the preview, the frame list and the dialogs,
	 * and dispose() sets it to null.
	 */
	private EditableBackground model;
    
    /**
     * Per-page copies made in initActions; their keys are compared against action commands in
     * actionPerformed.
     */
    private SAction addFrame;
	private SAction editFrame;
	private SAction removeFrame;
    private SAction addFrameExternal;

    private final BackgroundTab tab;
    
	/**
	 * Speed magnitudes; the sign comes from the direction buttons and is applied in save().
	 */
	private AutoVerifyField xField;
	private AutoVerifyField yField;
	private AutoVerifyField wField;
	private AutoVerifyField hField;

	/**
	 * Parallax factors; their rows are only visible while repeat is on.
	 */
	private AutoVerifyField xParaField;
	private AutoVerifyField yParaField;
	
	/**
	 * Kept as fields so the repeat checkbox can show or hide the parallax widgets after
	 * construction.
	 */
	private JPanel xParaRow;
	private JPanel yParaRow;
	private JLabel parallaxTitle;
	private JLabel xParaScrollTitle;
	private JLabel yParaScrollTitle;

	private TabGroupButton xDirectionLeft;
	private TabGroupButton xDirectionRight;
	private TabGroupButton yDirectionUp;
	private TabGroupButton yDirectionDown;
	
	/**
	 * enableSize chooses between the size typed into wField/hField and the size of the first
	 * frame; enableRepeat mirrors model.isRepeats().
	 */
	private JCheckBox enableSize;
	private JCheckBox enableRepeat;
	
	//====================================================
	// RUNTIME
	//====================================================
	
	public BackgroundPage(BackgroundTab tab, EditableBackground background)
	{	
		// The tab supplies the document that setDirty marks, so it is stored before the UI is
		// built.
		this.tab = tab;
		
        model = background;
        
        // Builds the whole UI during construction, so the page is usable as soon as it exists.
        this.showWindow();
	}
		
	public void setDirty()
	{
		// Both checks let the page work without an owning tab or document; in that case edits are
		// simply not tracked.
		if(tab != null && tab.getDocument() != null)
		{
			tab.getDocument().markAsDirty();
		}
	}
    
	//====================================================
	// GENERAL
	//====================================================
	
	public EditableBackground getWorkingModel()
	{
		return model;
	}
    
    public CalleraDoc getDocument()
    {
        // Unlike setDirty, this does not check tab for null.
        return tab.getDocument();
    }

    private void showWindow()
    {
		setLayout(new BorderLayout());
		
		// Actions must exist before the bottom bar binds buttons to them and before
		// refreshButtonStates enables or disables them.
		initActions();

        // Order matters: the centre panel creates previewPanel, which refreshPreview needs when
        // createEditorPanel calls refreshEnableSize. The editor panel creates enableSize, which
        // refreshButtonStates reads, before the frame list that receives this page is built.
        add(createCenterPanel(), BorderLayout.CENTER);
        add(createEditorPanel(), BorderLayout.EAST);
        add(createFramePanel(), BorderLayout.WEST);
        add(createBottomBar(), BorderLayout.SOUTH);
        
        // Runs every field check once after the build, so the fields' starting text is validated.
        verify();
    }
    
    //====================================================
    // CENTER PANEL
    //====================================================
    
    public JPanel createCenterPanel()
    {
    	centerPanel = new JPanel();
    	centerPanel.setLayout(new BorderLayout());
    	centerPanel.setBackground(Theme.LIGHT_BG_COLOR);
        centerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20), BorderFactory.createLineBorder(Theme.BORDER_COLOR, 1)));
    	
    	// The preview's preferred size equals the background size, so the scroll pane shows scroll
    	// bars once the background is larger than the viewport.
    	centerPanel.add(scroller = UI.createScrollPane(previewPanel = new PreviewPanel()));
    	scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    	
    	return centerPanel;
    }
    
    /**
     * Draws the current animation image at the model's width and height, centred in the panel.
     */
    private class PreviewPanel extends JPanel
    {
    	public PreviewPanel()
    	{
    		super();
    		setBackground(Theme.LIGHT_BG_COLOR.brighter());
    		resize();
    	}
    	
    	/**
    	 * Preferred and minimum size follow the model, so this must run again after any width or
    	 * height change; refreshPreview does that.
    	 */
    	public void resize()
    	{
    		setPreferredSize(new Dimension(model.getWidth(), model.getHeight()));
    		setMinimumSize(new Dimension(model.getWidth(), model.getHeight()));
    	}
    	
    	@Override
    	public void paintComponent(Graphics g)
    	{
    		super.paintComponent(g);
    		
    		// Centring example: a 500x400 panel and a 200x100 background draw at x = 250 - 100 =
    		// 150 and y = 200 - 50 = 150. When the background is bigger than the panel, the
    		// offsets go negative and the image is clipped.
    		g.drawImage(model.getAnimation().getCurrentImage(), getSize().width / 2 - (model.getWidth() / 2), getSize().height / 2 - (model.getHeight() / 2), model.getWidth(), model.getHeight(), null);
    	}
    };
    
    /**
     * Call after the model size or frames change: resize updates the size hints, revalidate makes
     * the scroll pane lay out again, and repaint redraws the image.
     */
    public void refreshPreview()
    {
    	previewPanel.resize();
    	previewPanel.revalidate();
    	previewPanel.repaint();
    }
    
    //====================================================
    // EDITOR PANEL
    //====================================================
    
    public JPanel createEditorPanel()
    {
    	// Vertical BoxLayout; every row sets LEFT_ALIGNMENT so the rows line up on the left edge.
    	editorPanel = new JPanel();
    	editorPanel.setPreferredSize(new Dimension(RIGHT_WIDTH,1));
    	editorPanel.setLayout(new BoxLayout(editorPanel, BoxLayout.Y_AXIS));
    	editorPanel.setBackground(Theme.EDITOR_BG_COLOR);
        editorPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Theme.BORDER_COLOR), BorderFactory.createEmptyBorder(8, 8, 8, 8)));
    	
    	JLabel scrollTitle = UI.createTitleLabel(lang.get("bg.scroll.title"));
    	scrollTitle.setAlignmentX(Component.LEFT_ALIGNMENT);
    	scrollTitle.setToolTipText(lang.get("bg.scroll.inst"));
    	editorPanel.add(scrollTitle);
    	
    	editorPanel.add(Box.createVerticalStrut(25));
    	
    	JLabel xScrollTitle = UI.createBoldLabel(lang.get("bg.props.xscroll"));
    	xScrollTitle.setAlignmentX(Component.LEFT_ALIGNMENT);
    	editorPanel.add(xScrollTitle);
    	
    	Dimension fieldSize = new Dimension(50, 20);
        Dimension buttonSize = new Dimension(100, 24);

        Dimension sizeFieldSize = new Dimension(80, 20);
    	
		editorPanel.add(Box.createVerticalStrut(15));
    	
    	xField = new AutoVerifyField(this, "");
    	// The field shows only the magnitude, e.g. a velocity of -3.5 shows "3.5" with Left
    	// selected; save() puts the sign back.
    	xField.setText(String.valueOf(Math.abs(model.getXVelocity())));
		xField.setMinimumSize(fieldSize);
		xField.setPreferredSize(fieldSize);
		xField.setMaximumSize(fieldSize);
		// The listener is added after setText, so filling in the starting value does not mark the
		// document dirty.
		xField.getTextField().getDocument().addDocumentListener(generalFieldListener());
		
		// The ButtonGroup keeps exactly one of Left and Right selected.
		ButtonGroup group = new ButtonGroup();
		
		xDirectionLeft = new TabGroupButton(1, lang.get("scene.physics.left"));
		xDirectionRight = new TabGroupButton(3, lang.get("scene.physics.right"));

        xDirectionLeft.switchToTheme(GroupButtonStyles.tgGrayBlueStyle);
        xDirectionRight.switchToTheme(GroupButtonStyles.tgGrayBlueStyle);

		xDirectionLeft.setMaximumSize(buttonSize);
		xDirectionRight.setMaximumSize(buttonSize);
		
		group.add(xDirectionLeft);
		group.add(xDirectionRight);
		
		// Direction buttons only mark the document dirty; the velocity sign is read from them in
		// save().
		xDirectionLeft.addActionListener(e -> setDirty());
		xDirectionRight.addActionListener(e -> setDirty());
		
		// Zero or negative selects Left, so a background with zero velocity opens with Left
		// selected.
		if(model.getXVelocity() <= 0)
		{
			xDirectionLeft.setSelected(true);
		}

		else
		{
			xDirectionRight.setSelected(true);
		}
		
		JPanel buttonRow = new JPanel();
		buttonRow.setOpaque(false);
		buttonRow.setLayout(new BoxLayout(buttonRow, BoxLayout.X_AXIS));
		buttonRow.add(xDirectionLeft);
		buttonRow.add(xDirectionRight);
        
        JPanel xRow = new JPanel();
        xRow.setOpaque(false);
		xRow.setMaximumSize(new Dimension(RIGHT_WIDTH, 25));
        xRow.setLayout(new BoxLayout(xRow, BoxLayout.X_AXIS));
    	xRow.add(xField);
		xRow.add(Box.createHorizontalStrut(15));
		xRow.add(buttonRow);
		xRow.add(Box.createHorizontalGlue());
		
		xRow.setAlignmentX(Component.LEFT_ALIGNMENT);
    	
    	editorPanel.add(xRow);
    	
    	editorPanel.add(Box.createVerticalStrut(15));
    	
    	JLabel yScrollTitle = UI.createBoldLabel(lang.get("bg.props.yscroll"));
    	yScrollTitle.setAlignmentX(Component.LEFT_ALIGNMENT);
    	editorPanel.add(yScrollTitle);
    	
    	editorPanel.add(Box.createVerticalStrut(15));
    	
    	yField = new AutoVerifyField(this, "");
    	yField.setText(String.valueOf(Math.abs(model.getYVelocity())));
		yField.setMinimumSize(fieldSize);
		yField.setPreferredSize(fieldSize);
		yField.setMaximumSize(fieldSize);
		// Same as the x row: the magnitude in the field, the sign from Up/Down, and the listener
		// added after setText.
		yField.getTextField().getDocument().addDocumentListener(generalFieldListener());
		
		group = new ButtonGroup();
		
		yDirectionUp = new TabGroupButton(1, lang.get("scene.physics.up"));
		yDirectionDown = new TabGroupButton(3, lang.get("scene.physics.down"));

        yDirectionUp.switchToTheme(GroupButtonStyles.tgGrayBlueStyle);
        yDirectionDown.switchToTheme(GroupButtonStyles.tgGrayBlueStyle);

		yDirectionUp.setMaximumSize(buttonSize);
		yDirectionDown.setMaximumSize(buttonSize);
		
		group.add(yDirectionUp);
		group.add(yDirectionDown);
		
		yDirectionUp.addActionListener(e -> setDirty());
		yDirectionDown.addActionListener(e -> setDirty());
		
		// Zero or negative selects Up, matching the multY of -1 applied in save() when Up is
		// selected.
		if(model.getYVelocity() <= 0)
		{
			yDirectionUp.setSelected(true);
		}

		else
		{
			yDirectionDown.setSelected(true);
		}
		
		buttonRow = new JPanel();
		buttonRow.setOpaque(false);
		buttonRow.setLayout(new BoxLayout(buttonRow, BoxLayout.X_AXIS));
		buttonRow.add(yDirectionUp);
		buttonRow.add(yDirectionDown);
		
		JPanel yRow = new JPanel();
		yRow.setOpaque(false);
		yRow.setLayout(new BoxLayout(yRow, BoxLayout.X_AXIS));
		yRow.add(yField);
		yRow.add(Box.createHorizontalStrut(15));
		yRow.add(buttonRow);
		yRow.add(Box.createHorizontalGlue());
		yRow.setMaximumSize(new Dimension(RIGHT_WIDTH, 25));
		yRow.setAlignmentX(Component.LEFT_ALIGNMENT);
    	
    	editorPanel.add(yRow);
		
		editorPanel.add(Box.createVerticalStrut(25));
		
		JLabel sizeRepeatTitle = UI.createTitleLabel(lang.get("bg.repeat.title"));
		sizeRepeatTitle.setAlignmentX(Component.LEFT_ALIGNMENT);
		sizeRepeatTitle.setToolTipText(lang.get("bg.repeat.inst"));

		enableRepeat = new JCheckBox();
		enableRepeat.setOpaque(false);
		enableRepeat.setSelected(model.isRepeats());
		// Flips the model's repeat flag at once, without waiting for save, then shows or hides the
		// parallax title, labels and rows to match.
		enableRepeat.addActionListener((e) ->
		{
			setDirty();
			model.setRepeats(!model.isRepeats());

            boolean repeatVisible = model.isRepeats();
            xParaRow.setVisible(repeatVisible);
            yParaRow.setVisible(repeatVisible);
            parallaxTitle.setVisible(repeatVisible);
            xParaScrollTitle.setVisible(repeatVisible);
            yParaScrollTitle.setVisible(repeatVisible);
		});

		JPanel sRow = new JPanel();
		sRow.setOpaque(false);
		sRow.setLayout(new BoxLayout(sRow, BoxLayout.X_AXIS));
		sRow.add(sizeRepeatTitle);
		sRow.add(Box.createHorizontalGlue());
		sRow.add(enableRepeat);
		sRow.setMaximumSize(new Dimension(500, 35));
		sRow.setAlignmentX(Component.LEFT_ALIGNMENT);

        editorPanel.add(sRow);

        editorPanel.add(Box.createVerticalStrut(25));

        parallaxTitle = UI.createTitleLabel("Parallax Scrolling");
        parallaxTitle.setAlignmentX(LEFT_ALIGNMENT);
        parallaxTitle.setToolTipText(lang.get("bg.scroll.inst"));
        editorPanel.add(parallaxTitle);

        editorPanel.add(Box.createVerticalStrut(25));

        xParaScrollTitle = UI.createBoldLabel("Horizontal Parallax Factor");
        xParaScrollTitle.setAlignmentX(Component.LEFT_ALIGNMENT);
        xParaScrollTitle.setToolTipText(lang.get("bg.scroll.inst"));
        editorPanel.add(xParaScrollTitle);

        editorPanel.add(Box.createVerticalStrut(15));

        // The parallax factor is shown as stored, with no abs(); verifyText accepts only
        // non-negative floats for it.
        this.xParaField = new AutoVerifyField(this, "");
        this.xParaField.setText(String.valueOf(model.getXParallaxFactor()));
        this.xParaField.setMinimumSize(fieldSize);
        this.xParaField.setPreferredSize(fieldSize);
        this.xParaField.setMaximumSize(fieldSize);
        this.xParaField.getTextField().getDocument().addDocumentListener(generalFieldListener());

        this.xParaRow = new JPanel();
        this.xParaRow.setOpaque(false);
        this.xParaRow.setLayout(new BoxLayout(xParaRow, BoxLayout.X_AXIS));
        this.xParaRow.add(xParaField);
        this.xParaRow.add(Box.createHorizontalGlue());
        this.xParaRow.add(Box.createHorizontalStrut(15));
        this.xParaRow.setMaximumSize(new Dimension(RIGHT_WIDTH, 25));
        this.xParaRow.setAlignmentX(Component.LEFT_ALIGNMENT);

        editorPanel.add(xParaRow);

        editorPanel.add(Box.createVerticalStrut(25));

        yParaScrollTitle = UI.createBoldLabel("Vertical Parallax Factor");
        yParaScrollTitle.setAlignmentX(Component.LEFT_ALIGNMENT);
        yParaScrollTitle.setToolTipText(lang.get("bg.scroll.inst"));
        editorPanel.add(yParaScrollTitle);

        editorPanel.add(Box.createVerticalStrut(15));

        this.yParaField = new AutoVerifyField(this, "");
        this.yParaField.setText(String.valueOf(model.getYParallaxFactor()));
        this.yParaField.setMinimumSize(fieldSize);
        this.yParaField.setPreferredSize(fieldSize);
        this.yParaField.setMaximumSize(fieldSize);
        this.yParaField.getTextField().getDocument().addDocumentListener(generalFieldListener());

        this.yParaRow = new JPanel();
        this.yParaRow.setOpaque(false);
        this.yParaRow.setLayout(new BoxLayout(this.yParaRow, BoxLayout.X_AXIS));
        this.yParaRow.add(yParaField);
        this.yParaRow.add(Box.createHorizontalGlue());
        this.yParaRow.add(Box.createHorizontalStrut(15));
        this.yParaRow.setMaximumSize(new Dimension(RIGHT_WIDTH, 25));
        this.yParaRow.setAlignmentX(Component.LEFT_ALIGNMENT);

        editorPanel.add(yParaRow);

        // Starting visibility of the parallax widgets follows the model's repeat flag, the same as
        // in the checkbox listener.
        boolean visibility = model.isRepeats();
        this.xParaRow.setVisible(visibility);
        this.yParaRow.setVisible(visibility);
        this.parallaxTitle.setVisible(visibility);
        this.xParaScrollTitle.setVisible(visibility);
        this.yParaScrollTitle.setVisible(visibility);

        editorPanel.add(Box.createVerticalStrut(35));
        JLabel sizeTitle1 = UI.createTitleLabel(lang.get("bg.resize.title"));
        sizeTitle1.setAlignmentX(Component.LEFT_ALIGNMENT);
        sizeTitle1.setToolTipText(lang.get("bg.resize.inst"));
        
		enableSize = new JCheckBox();
		enableSize.setOpaque(false);
		enableSize.setSelected(model.isResized());
		// Toggles the width and height fields with the checkbox. Unchecking snaps the size to the
		// first frame; checking applies the typed size. Either way the document is marked dirty
		// (isCreating is false).
		enableSize.addActionListener((e) ->
		{
			setDirty();
			wField.getTextField().setEnabled(!wField.getTextField().isEnabled());
			hField.getTextField().setEnabled(!hField.getTextField().isEnabled());

			refreshEnableSize(false);
		});

        sRow = new JPanel();
        sRow.setOpaque(false);
        sRow.setLayout(new BoxLayout(sRow, BoxLayout.X_AXIS));
        sRow.add(sizeTitle1);
        sRow.add(Box.createHorizontalGlue());
        sRow.add(enableSize);
        sRow.setMaximumSize(new Dimension(500, 35));
        sRow.setAlignmentX(Component.LEFT_ALIGNMENT);

        JLabel xSizeTitle = UI.createBoldLabel(lang.get("bg.props.width"));
        xSizeTitle.setAlignmentX(Component.LEFT_ALIGNMENT);

        // The fields are editable only while resizing is on; the listener is added after setText,
        // so the starting text does not resize the model.
        wField = new AutoVerifyField(this, "");
        wField.setText(String.valueOf(Math.abs(model.getWidth())));
        wField.setMinimumSize(sizeFieldSize);
        wField.setPreferredSize(sizeFieldSize);
        wField.setMaximumSize(sizeFieldSize);
        wField.setAlignmentX(Component.LEFT_ALIGNMENT);
        wField.getTextField().setEnabled(model.isResized());
        // Every keystroke resizes the model and preview live when the text parses to a positive
        // int; an empty or partial entry is logged and ignored.
        wField.getTextField().getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				refreshWidth(false);
			}
			
			public void removeUpdate(DocumentEvent e)
			{
				refreshWidth(false);
			}
			
			public void changedUpdate(DocumentEvent e){}
		});

        JLabel ySizeTitle = UI.createBoldLabel(lang.get("bg.props.height"));
        ySizeTitle.setAlignmentX(Component.LEFT_ALIGNMENT);

        hField = new AutoVerifyField(this, "");
        hField.setText(String.valueOf(Math.abs(model.getHeight())));
        hField.setMinimumSize(sizeFieldSize);
        hField.setPreferredSize(sizeFieldSize);
        hField.setMaximumSize(sizeFieldSize);
        hField.setAlignmentX(Component.LEFT_ALIGNMENT);
        hField.getTextField().setEnabled(model.isResized());
        hField.getTextField().getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				refreshHeight(false);
			}
			
			public void removeUpdate(DocumentEvent e)
			{
				refreshHeight(false);
			}
			
			public void changedUpdate(DocumentEvent e){}
		});
    	
    	editorPanel.add(Box.createVerticalGlue());
    	
    	// Passes true so building the page applies the size rule without marking the document
    	// dirty. previewPanel must already exist, because refreshPreview may run here.
    	refreshEnableSize(true);

    	return editorPanel;
    }
    
    /**
     * Each call returns a new listener that only marks the document dirty on insert or remove;
     * attribute changes (changedUpdate) are ignored.
     */
    private DocumentListener generalFieldListener()
    {
    	return new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				setDirty();
			}
			
			public void removeUpdate(DocumentEvent e)
			{
				setDirty();
			}
			
			public void changedUpdate(DocumentEvent e){}
		};
    }

    /**
     * isCreating is true during construction and from refreshButtonStates, which stops the
     * document being marked dirty then. The dirty mark is set before parsing, so text that does
     * not parse still marks it.
     */
    public void refreshWidth(boolean isCreating)
    {
    	log.debug("Refreshing background width.");
    	
    	if(!isCreating)
    	{
    		setDirty();
     	}
    	
		try
     	{				        		
     		int w = Integer.parseInt(wField.getText());
     		// parseInt cannot return more than MAX_VALUE, so this only accepts 1 to MAX_VALUE - 1.
     		// Zero and negatives leave the model width unchanged.
     		if(w > 0 && w < Integer.MAX_VALUE)
     		{
     			model.setWidth(w);
     			this.refreshPreview();
     		}
     	}
     	
     	catch(NumberFormatException e)
     	{
     		// Reached for text such as "" or "12a", e.g. while the field is being cleared to type
     		// a new number.
     		log.error(e.getMessage(), e);
     	}
    }
    
    /**
     * Mirrors refreshWidth for the height field and the model height.
     */
    public void refreshHeight(boolean isCreating)
    {
    	log.debug("Refreshing background height.");
    	
    	if(!isCreating)
    	{
    		setDirty();
     	}
    	
    	try
    	{				        		
    		int h = Integer.parseInt(hField.getText());
    		if(h > 0 && h < Integer.MAX_VALUE)
    		{
    			model.setHeight(h);
    			this.refreshPreview();
    		}
    	}
     	
     	catch(NumberFormatException e)
     	{
     		log.error(e.getMessage(), e);
     	}
    }
    
	/**
	 * With resizing off, the background takes the first frame's pixel size, e.g. a 320x240 frame 0
	 * resets it to 320x240. With no frames, or a null first image, the size is left as it is. With
	 * resizing on, the typed width and height are applied instead.
	 */
	public void refreshEnableSize(boolean isCreating)
	{
        if(!enableSize.isSelected())
        {
       		EditableAnimation anim = model.getAnimation();
       		
       		if(anim.getNumFrames() > 0)
       		{
       			Image img = anim.getImage(0);
       			
       			if(img != null)
       			{
       				int w = img.getWidth(null);
       				int h = img.getHeight(null);
       				
       				// Image.getWidth(null) can return -1 while an image is still loading, and that
       				// value would be passed to resetSize unchecked.
       				model.resetSize(w, h);
       				refreshPreview();
       			}
       		}
        }
        
        else
        {
       		refreshWidth(isCreating);
       		refreshHeight(isCreating);
       	}
	}
    
    //====================================================
    // FRAME PANEL
    //====================================================
    
    public JPanel createFramePanel()
    {
    	// The frame list sits inside a scroll pane in the WEST region with a fixed preferred
    	// width.
    	framePanel = new JPanel();
    	framePanel.setPreferredSize(new Dimension(LEFT_WIDTH, 1));
    	framePanel.setLayout(new BorderLayout());
    	framePanel.setBorder(UI.createShadowBorder(false, false, false, true));
    	
		//Panel of frames.
		animPanel = new AnimationEditor(getDocument(), this, model.getAnimation(), 164, 142);
  
    	framePanel.setBackground(Theme.EDITOR_BG_COLOR);
    	framePanel.add(UI.createScrollPane(animPanel), BorderLayout.CENTER);
    	
    	return framePanel;
    }
    
    //====================================================
    // BOTTOM BAR
    //====================================================
    
    public JComponent createBottomBar()
    {        
        // Left to right: add and remove, a gap, edit, a gap, external edit, glue, then the gear
        // menu near the right edge.
        JPanel bottomBar = UI.createBlankBottomBar();
    	
        Dimension d = new Dimension(30, 23);
        
        GroupButton addButton = new GroupButton(1);
        // setAction copies the action's properties, including its name, into the button, so
        // setText("") must come after it to leave an icon-only button.
        addButton.setAction(addFrame);
        addButton.setText("");
        addButton.setIcon(MacIcons.PLUS);
        addButton.setTargetHeight(23);
        addButton.setMargin(new Insets(0,0,0,0));
        addButton.setMinimumSize(d);
        addButton.setPreferredSize(d);
        addButton.setMaximumSize(d);
        
        GroupButton removeButton = new GroupButton(3);
        removeButton.setAction(removeFrame);
        removeButton.setText("");
        removeButton.setIcon(MacIcons.MINUS);
        removeButton.setTargetHeight(23);
        removeButton.setMargin(new Insets(0,0,0,0));
        removeButton.setMinimumSize(d);
        removeButton.setPreferredSize(d);
        removeButton.setMaximumSize(d);
        
        GroupButton dButton = new GroupButton(0);
        dButton.setAction(editFrame);
        dButton.setText("");
        dButton.setIcon(IconLoader.loadPunchIcon("res/common/edit.png"));
        dButton.setTargetHeight(23);
        dButton.setMargin(new Insets(0,0,0,0));
        dButton.setMinimumSize(d);
        dButton.setPreferredSize(d);
        dButton.setMaximumSize(d);
        
        GroupButton eButton = new GroupButton(0);
        eButton.setAction(addFrameExternal);
        eButton.setText("");
        eButton.setIcon(IconLoader.loadPunchIcon("res/common/color.png"));
        eButton.setTargetHeight(23);
        eButton.setMargin(new Insets(0,0,0,0));
        eButton.setMinimumSize(d);
        eButton.setPreferredSize(d);
        eButton.setMaximumSize(d);
        
        bottomBar.add(Box.createHorizontalStrut(10));
        bottomBar.add(addButton);
        bottomBar.add(removeButton);
        bottomBar.add(Box.createHorizontalStrut(10));
        bottomBar.add(dButton);
        bottomBar.add(Box.createHorizontalStrut(10));
        bottomBar.add(eButton);
        bottomBar.add(Box.createHorizontalGlue());

        // The gear button has no action; a mouse listener opens the popup instead.
        GroupButton act = new GroupButton(0);
        act.setIcon(MacIcons.GEAR);
        act.setTargetHeight(23);
        act.setMargin(new Insets(0,0,0,0));
        act.setMinimumSize(d);
        act.setPreferredSize(d);
        act.setMaximumSize(d);

        final JPopupMenu popup = new JPopupMenu();
        // A JPopupMenu is a JComponent and not a JMenu, so this resolves to the JComponent
        // overload.
        mountMenu(popup);

        class PopupListener extends MouseAdapter 
        {
            @Override
            public void mousePressed(MouseEvent e) 
            {
                // Any mouse button press opens the menu, directly below the gear button (y equals
                // its height).
                maybeShowPopup(e);
            }
            
            private void maybeShowPopup(MouseEvent e) 
            {
                popup.show(e.getComponent(), 0, act.getSize().height);
            }
        }
        
        act.addMouseListener(new PopupListener());
        
        bottomBar.add(act);
        bottomBar.add(Box.createHorizontalStrut(20));
        
        return bottomBar;
    }
    
    //====================================================
    // MORE
    //====================================================
    
    public void mountMenu(JComponent editMenu)
    {
        editMenu.add(MenuHelper.createMenuItem(addFrame));
        editMenu.add(MenuHelper.createMenuItem(removeFrame));
        editMenu.add(MenuHelper.createMenuItem(editFrame));
        editMenu.add(MenuHelper.createMenuItem(addFrameExternal));
    }
    
    public void mountMenu(JMenu editMenu)
    {    	
        editMenu.add(MenuHelper.createMenuItem(addFrame));
        editMenu.add(MenuHelper.createMenuItem(editFrame));
        editMenu.add(MenuHelper.createMenuItem(removeFrame));
        editMenu.add(MenuHelper.createMenuItem(addFrameExternal));
    }
    
    //====================================================
    // ACTIONS
    //====================================================

    public void initActions()
    {
        // getCopy gives this page its own action objects, so setting the listener and enabling or
        // disabling them here does not touch the shared SpriteEditorActions instances.
        SpriteEditorActions actions = SpriteEditorActions.get();
        
		addFrame = actions.addFrame.getCopy();
		editFrame = actions.editFrame.getCopy();
        removeFrame = actions.removeFrame.getCopy();
        addFrameExternal = actions.addFrameExternally.getCopy();
        
        addFrame.setListener(this);
		editFrame.setListener(this);
        removeFrame.setListener(this);
        addFrameExternal.setListener(this);
    }
    
    //====================================================
    // DISPOSE
    //====================================================

    public void dispose()
    {
    	// Detaches the child components and the frame list, then unregisters from the action
    	// copies. After this, model and the actions are null, so no other method may be called on
    	// the page.
    	removeAll();
    	
    	animPanel.dispose();
    	
    	addFrame.removeListener(this);
		editFrame.removeListener(this);
        removeFrame.removeListener(this);
        addFrameExternal.removeListener(this); 
        
        animPanel = null;
    	previewPanel = null;

    	model = null;
    	
    	addFrame = null;
		editFrame = null;
        removeFrame = null;
        addFrameExternal = null;
    }
    
    //====================================================
    // EVENT HANDLING - ACTIONS
    //====================================================
        
    @Override
    public void actionPerformed(ActionEvent e)
    {		            
		//eat actions if no image frame is selected

		String msg = e.getActionCommand();
		
		// Edit and remove are ignored while nothing is selected; add and add-external run
		// regardless of the selection.
		int index = animPanel.getSelectedIndex();
		if(index != -1)
		{		
			if(msg.equals(editFrame.getKey()))
			{
				int[] indices = animPanel.getSelectedIndices();
				
				// A multi-selection opens the dialog for several frames; a single selection opens
				// the single-frame dialog for the lead index.
				if(indices.length > 1)
				{
					editFrames(indices);
				}
				
				else
				{
					editFrame(index);
				}
			}
			
			else if(msg.equals(removeFrame.getKey()))
			{
				removeFrames();
			}
		}
		
        if(msg.equals(addFrame.getKey()))
        {
            newFrame();
        }
    
        if(msg.equals(addFrameExternal.getKey()))
        {
        	// New blank frames default to 64x64, or copy the size of frame 0 when one exists.
        	int width = 64;
        	int height = 64;
    	
    		if(model.getAnimation().getNumFrames() > 0)
    		{
    			width = model.getAnimation().getImage(0).getWidth(null);
    			height = model.getAnimation().getImage(0).getHeight(null);
    		}
    		
    		Frame frame = null;

    		// Adds one transparent ARGB frame per enabled scale, sized by truncating width*scale,
    		// e.g. 64x64 at 1.5 gives 96x96. frame ends up holding the one made for the last scale
    		// iterated.
    		for(Game.Scale scale : model.getGame().projectScales.getEnabledScales())
    		{
	   			Image img = new BufferedImage((int)(width*scale.value), (int)(height*scale.value), BufferedImage.TYPE_INT_ARGB);
				frame = new Frame(img);
				model.getAnimation().addFrame(frame, scale);
    		}
    			
    		animPanel.refresh();
    		setDirty();
    		// The frame list is refreshed and the document marked dirty before the new frame is
    		// handed to the external image editor together with this page.
    		ExternalAppLauncher.sendToImageEditor(animPanel, new Frame[]{frame}, model, this);
        }
    }

    @Override
    public void removeFrames()
    {	
		// Nothing happens when no frame is selected. Otherwise the user must confirm before the
		// selection is removed.
		int[] indices = animPanel.getSelectedIndices();
		
		if(indices.length == 0)
		{
			return;
		}
		
		// A single frame is named in the prompt by its index; a multi-selection uses the generic
		// plural name.
		String prompt = 
			indices.length > 1 ?
			lang.get("globals.confirmdelete2", new String[]{lang.get("sprite.frame.name.multi")})
			:
			lang.get("globals.confirmdelete", new String[]{lang.get("sprite.frame.name", new String[]{String.valueOf(indices[0])})});
		
		Choice choice = 
			Prompt.showYesNoPrompt
			(
				prompt,
				"",
				lang.get("globals.remove"),
				lang.get("globals.noremove")
			);

		// Any answer other than YES leaves the frames unchanged.
		if(choice == Choice.YES)
		{
			setDirty();
			animPanel.removeSelectedImages();	                    			
			this.refreshPreview();
        }
    }
    
    /**
     * Writes nothing unless all six fields verify. verifyText accepts only non-negative floats for
     * the speed and parallax fields, so parseDouble on the trimmed text gets a valid number.
     */
    public void save()
    {
	    if(this.verify())
		{
	    	double multX = 1.0f;
	    	double multY = 1.0f;
	    	
	    	// The direction buttons set the sign: Left and Up give -1, Right and Down give +1. For
	    	// example, "2.5" with Left gives an x velocity of -2.5.
	    	if(xDirectionLeft.isSelected())
	    	{
	    		multX = -1.0f;
	    	}
	    	
	    	if(yDirectionUp.isSelected())
	    	{
	    		multY = -1.0f;
	    	}
	    	
	    	double xv = multX * Double.parseDouble(xField.getText().trim());
	    	double yv = multY * Double.parseDouble(yField.getText().trim());
	    	
	    	model.setXVelocity(xv);
	    	model.setYVelocity(yv);

            model.setXParallaxFactor(Double.parseDouble(xParaField.getText().trim()));
            model.setYParallaxFactor(Double.parseDouble(yParaField.getText().trim()));

	    	// With resizing off, the size stays the first frame's, not the disabled fields' text.
	    	if(enableSize.isSelected())
	    	{
	    		// Zero or negative values leave the current width or height unchanged.
	    		int w = Integer.parseInt(wField.getText().trim());
	    		int h = Integer.parseInt(hField.getText().trim());
	    		if(w > 0) {model.setWidth(w);}
	    		if(h > 0) {model.setHeight(h);}
	    	}
	    	
	    	// The repeat flag is written again from the checkbox, which its listener keeps in step
	    	// with the model.
	    	model.setResized(enableSize.isSelected());
	    	model.setRepeats(enableRepeat.isSelected());
	    }
    }
    
    //====================================================
    // EVENT HANDLING - MOUSE
    //====================================================
     
	//-------------------------------------------
	// ImageStrip double-click
	//-------------------------------------------
    
	@Override
	public void mousePressed(MouseEvent e) 
	{
		// Only a left-button press with a click count above 1 opens the editor, and only when a
		// frame is selected; single clicks are left to the frame list.
		int clickCount = e.getClickCount();
						
		int index = animPanel.getSelectedIndex();
		if (index != -1) 
		{                    					
			if(e.getButton()==MouseEvent.BUTTON1 && clickCount>1) 
			{	
				editFrame(index);
			}
		}
	}
	   
	@Override
	public void mouseClicked(MouseEvent e){}

	@Override
	public void mouseEntered(MouseEvent e){}

	@Override
	public void mouseExited(MouseEvent e){}
	
	@Override
	public void mouseReleased(MouseEvent e){}
    
	//====================================================
    // INNER - LISTENERS
    //====================================================
	
    @Override
    public void refreshButtonStates()
    {
    	// The frame list calls this whenever its frames or selection change. With resizing off,
    	// the size follows the first frame; nothing is marked dirty here.
    	refreshEnableSize(true);
    	
    	// Edit and remove stay enabled only while the list holds at least one frame; add and
    	// add-external are never disabled here.
    	if(animPanel.getModel().getSize() > 0)
    	{
    		hasFrames();
    	}
    	
    	else
    	{
    		noFrames();
    	}
    }
	
	//====================================================
    // INNER - HELPERS
    //====================================================
    
	public void noFrames()
	{
		editFrame.setEnabled(false);
	    removeFrame.setEnabled(false);
	}
    
    public void hasFrames()
	{
		editFrame.setEnabled(true);
	    removeFrame.setEnabled(true);
	}
    
    //====================================================
    // INNER - DIALOGS
    //====================================================
    
    public void newFrame() 
    {
   		// Every dialog on this page runs between preShowDialog and postShowDialog; the finally
   		// block makes postShowDialog run even if building or showing the dialog throws.
   		ModalManager.preShowDialog();
	
		try
		{
			FrameImportDialog editor = new FrameImportDialog(getDocument(), MainWindow.get(), model.getAnimation(), true);                    
			editor.setVisible(true);
			editor.dispose();
		}
		
		finally
		{
			ModalManager.postShowDialog();
		}

		// Runs after the dialog closes, whether or not frames were imported, so the document is
		// always marked dirty and the background is flagged to be written.
		animPanel.refresh();
        
		this.setDirty();
		model.markAsMustWrite();
        model.memoryUsageUpdated();
    }

	@Override
	public void importStrip()
	{
		// newFrame() already marks dirty, flags must-write and updates memory use, so these
		// repeated calls have no extra effect beyond repeating them.
		newFrame();
		
		this.setDirty();
		model.markAsMustWrite();
        model.memoryUsageUpdated();
	}
        
    private void editFrame(int index) 
    {
   		ModalManager.preShowDialog();
	
		try
		{
			FrameEditDialog editor = new FrameEditDialog(getDocument(), MainWindow.get());
			// The dialog edits the frame loaded at the game's default project scale.
			Game.Scale defaultScale = model.getGame().defaultProjectScale;
			
			editor.reset(index, model.getAnimation().getLoadedFrame(index, defaultScale), model.getAnimation());
			
			editor.setVisible(true);
			editor.dispose();
		}
		
		finally
		{
			ModalManager.postShowDialog(); 
		}
		
		// The document is marked dirty and the background flagged for writing whether or not the
		// dialog changed anything.
		this.setDirty();
		model.markAsMustWrite();
    }
    
    private void editFrames(int[] indices) 
    {
   		ModalManager.preShowDialog();
	
		try
		{
			// The dialog receives every selected index, for example {0, 2, 5}.
			MultiFrameEditDialog editor = new MultiFrameEditDialog(getDocument(), MainWindow.get(), model.getAnimation(), indices);
			editor.setVisible(true);
		}
		
		finally
		{
			ModalManager.postShowDialog();
		}
		
		this.setDirty();
		model.markAsMustWrite();
    }
    
	@Override
	public void copyImage() 
	{
		// Copies the image of the lead selected frame to the system clipboard; the null second
		// argument means no owner is told when the contents are replaced.
		ImageSelection imgSel = new ImageSelection(model.getAnimation().getImage(animPanel.getSelectedIndex()));
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imgSel, null);
	}

	@Override
	public void pasteImage() 
	{
		// Paste goes through newFrame(Image), so a clipboard with no image gives null and adds
		// nothing.
		Image img = UI.getImageFromClipboard();				
		newFrame(img);
	}

    /**
     * Adds the image once per enabled scale. Each copy is rescaled from the default scale to that
     * scale, so one paste adds one frame at every scale.
     */
    public void newFrame(Image img)
    {
    	if(img != null)
    	{
    		final Game.Scale defaultScale = model.getGame().defaultProjectScale;
			for(Game.Scale scale : model.getGame().projectScales.getEnabledScales())
			{
				//Convert img to be a BufferedImage with correct scale
				BufferedImage scaledImage = SpriteUtil.rescaleImage(img, scale, defaultScale);
				
			    Frame newFrame = new Frame(scaledImage);	
			    model.getAnimation().addFrame(newFrame, scale);
			}
		    
		    animPanel.refresh();
		    model.markAsMustWrite();
	        model.memoryUsageUpdated();
		    // Selects the last entry of the list, which is the newly added frame.
		    animPanel.setSelectedIndex(animPanel.getModel().getSize() - 1);
    	}
    }

    //====================================================
    // VALIDATION
    //====================================================

    private boolean verify()
    {
    	// Stops at the first field that fails, in the order x, y, width, height, x parallax, y
    	// parallax.
    	if(!xField.verify()) {return false;}
    	if(!yField.verify()) {return false;}
    	if(!wField.verify()) {return false;}
    	if(!hField.verify()) {return false;}
        if(!xParaField.verify()) {return false;}
        if(!yParaField.verify()) {return false;}
    	
		return true;
    }
    
    /**
     * Called by AutoVerifyField for each field's text. It returns false until x, y, width and
     * height all exist. The parallax fields are created before width and height in
     * createEditorPanel, so they are not null once this check passes.
     */
    public boolean verifyText(JTextField field, String text)
    {
		if(xField == null || yField == null || wField == null || hField == null)
		{
			return false;
		}
		
    	if(xField.getTextField() == field || yField.getTextField() == field || xParaField.getTextField() == field || yParaField.getTextField() == field)
    	{
    		// Speeds and parallax factors must be non-negative floats; direction is kept apart
    		// from the number in the buttons.
    		return VerificationHelper.isNonNegativeFloat(text);
    	}
    	
    	else
    	{
    		// Only width and height reach this branch and must be integers. The positive-size rule
    		// is applied later by refreshWidth, refreshHeight and save().
    		return VerificationHelper.isInteger(text);
    	}
    }
}
