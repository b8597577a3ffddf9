/*
 * Swing panel that edits one animation of a sprite: its name, looping and sync flags, origin
 * point, and its frame list, which is shown in an AnimationEditor above a bar of frame actions.
 * The constructor builds the widgets, fills them from the model through reset, then wires the
 * checkboxes and sets the initial button states. Text edits reach verifyText, which writes valid
 * values straight into the model and marks the appearance page dirty only when a value changes.
 * Frame operations open dialogs or the external image editor, then mark the sprite for writing and
 * call resetOrigin, because the preset origins are derived from the first frame's size. After
 * dispose the pane drops its collaborators and must not be used again.
 */
package callera.sw.app.editors.actor.appearance;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.jbox2d.collision.PolygonDef;

import callera.app.actions.SAction;
import callera.app.comp.ButtonBarHandler;
import callera.app.comp.GroupButton;
import callera.app.comp.Prompt;
import callera.app.comp.UI;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.text.AutoVerifyField;
import callera.app.comp.text.FieldVerifier;
import callera.app.lnf.Theme;
import callera.app.main.AppCapabilities;
import callera.app.main.MainWindow;
import callera.app.main.ModalManager;
import callera.core.SWC;
import callera.core.api.Choice;
import callera.core.api.VerificationHelper;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.api.tasks.TaskManager;
import callera.core.api.tasks.TaskRunOption;
import callera.core.loc.LanguagePack;
import callera.core.util.gfx.ImageUtil;
import callera.sw.app.editors.actor.ActorTab;
import callera.sw.app.editors.actor.SpriteEditorActions;
import callera.sw.app.editors.actor.collision.CollisionPage;
import callera.sw.app.editors.actor.collision.PreviewPanel;
import callera.sw.app.editors.actor.collision.ShapePane;
import callera.sw.app.editors.animation.AnimationEditor;
import callera.sw.app.editors.animation.FrameEditDialog;
import callera.sw.app.editors.animation.FrameImportDialog;
import callera.sw.app.editors.animation.MultiFrameEditDialog;
import callera.sw.app.filewatcher.ExternalAppLauncher;
import callera.sw.core.lib.animation.EditableAnimation;
import callera.sw.core.lib.animation.Frame;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.shapes.ShapeEntry;
import callera.sw.core.lib.shapes.ShapeFactory;
import callera.sw.core.lib.sprite.EditableSprite;
import callera.sw.core.util.gfx.SpriteUtil;

/**
 * Panel for showing and editing a single EditableAnimation
 *
 */
@SuppressWarnings("serial")
public final class AnimationPane extends DialogPanel
        implements ActionListener, ButtonBarHandler, FieldVerifier, ListSelectionListener {

    private static final org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(AnimationPane.class);
    /**
     * Origin presets are stored and compared as localized labels, so the chooser items and every
     * comparison must use the same keys.
     */
    private final static LanguagePack lang = LanguagePack.get();
    //========================================================
    // Collaborating Classes
    //========================================================
    private AppearancePage sc;
    /**
     * Consulted only when the name changes, so that this animation's collision preview shows the
     * new name.
     */
    private final CollisionPage collisionPage;
    private EditableSprite sprite;
    /**
     * Every valid field edit is written here immediately, not only on save.
     */
    private EditableAnimation model;

    // Actions
    private SAction 
    	editFrame, editFramesExternal, removeFrame, 
    	importFrames, importFramesExternal,
    	back, forward, copy, paste;

    /**
     * Valid only when non-empty and not already used by another animation of the sprite; see
     * verifyText.
     */
    private AutoVerifyField nameField;
    /**
     * The X and Y fields and their labels are visible only while the Custom preset is selected;
     * otherwise resetOrigin fills them from the first frame's size.
     */
    private AutoVerifyField originXField;
    private AutoVerifyField originYField;
    private JLabel originXLabel;
    private JLabel originYLabel;
    /**
     * Frame list; its selection drives which bar actions are enabled, through valueChanged.
     */
    private AnimationEditor animPanel;
    private JCheckBox loopingField, syncingField;
    private JComboBox<String> originChooser;

    //========================================================
    // Constructor
    //========================================================

    public AnimationPane(AppearancePage parent, CollisionPage cp, EditableAnimation model, EditableSprite sprite) {
        // The fields are assigned before createContentPanel because it builds animPanel from
        // sc.getDocument() and model. The widgets must exist before reset reads from them.
        super(Theme.LIGHT_BG_COLOR);

        this.sc = parent;
        this.collisionPage = cp;
        this.model = model;
        this.sprite = sprite;

        createContentPanel();
        reset();

        // Each click marks the page dirty and writes the flag into the model, even when the click
        // only toggles back to the saved value.
        loopingField.addActionListener(e -> {
			sc.setDirty();
			model.setLooping(loopingField.isSelected());
		});

		syncingField.addActionListener(e ->  {
			sc.setDirty();
			model.setSync(syncingField.isSelected());
		});

        // Sets the initial enablement from the current selection; with nothing selected only paste
        // is enabled.
        refreshButtonStates();
    }

    public void dispose() {
        // The listeners are removed before the references are cleared, so the editor and the
        // shared actions stop calling back into a pane that has been torn down.
        animPanel.removeListSelectionListener(this);
        sc = null;
        sprite = null;
        model = null;
        
        editFrame.removeListener(this);
        editFramesExternal.removeListener(this);
        removeFrame.removeListener(this);
        importFrames.removeListener(this);
        importFramesExternal.removeListener(this);
        back.removeListener(this);
        forward.removeListener(this);
        copy.removeListener(this);
        paste.removeListener(this);
        
        editFrame = null;
        editFramesExternal = null;
        removeFrame = null;
        importFrames = null;
        importFramesExternal = null;
        back = null;
        forward = null;
        nameField = null;
        originXField = null;
        originYField = null;
        // The animation editor is disposed here, after its selection listener has been removed.
        animPanel.dispose();
        loopingField = null;
        syncingField = null;
        originChooser = null;

        // Empties and hides the panel so that no widget still holds the released state.
        removeAll();
        setVisible(false);
    }

    //========================================================
    // Methods
    //========================================================

    // Set values from the model
    private void reset() {
        // A null model leaves the widgets with their defaults.
        if (model != null) {
            nameField.setText(model.getName());

            loopingField.setSelected(model.isLooping());

            syncingField.setSelected(model.isSynced());

            int originX = model.getOriginPoint().x;
            int originY = model.getOriginPoint().y;

            // An origin of (-1, -1) means none is stored. The preset currently selected is then
            // applied, which is Center by default because it is the chooser's first item: for a
            // 64x48 first frame this yields 32, 24.
            if (originX == -1 && originY == -1) {
                resetOrigin();
            }

            else {
                originXField.setText ( String.valueOf(originX) );
                originYField.setText ( String.valueOf(originY) );
                // setSelectedItem fires the chooser's action listener, so resetOrigin also runs
                // and shows or hides the X and Y fields to match the chosen preset.
                selectOrigin(originX, originY);
            }

            // Runs the checks of all three fields, so their state reflects the values just loaded.
            verify();
            repaint();
        }
    }

    /**
     * Turns the selected preset into origin text using the first frame's width and height. A point
     * on the right or bottom edge uses the full width or height, and centres use integer division:
     * a 65x40 frame gives a Center of 32, 20.
     */
    private void resetOrigin() {
        String originType = (String) originChooser.getSelectedItem();

        // With no first frame there is nothing to measure, so the fields and their visibility stay
        // as they are.
        if (model.getImage(0) == null) {
            return;
        }

        // Custom keeps whatever the user typed and only reveals the fields for editing.
        if (originType.equals(lang.get("sprite.origin.custom"))) {
            originXField.setVisible(true);
            originYField.setVisible(true);
            originXLabel.setVisible(true);
            originYLabel.setVisible(true);

            return;
        }

        int width = model.getImage(0).getWidth(null);
        int height = model.getImage(0).getHeight(null);

        if (originType.equals(lang.get("sprite.origin.topleft"))) {
            originXField.setText("0");
            originYField.setText("0");
        }

        else if (originType.equals(lang.get("sprite.origin.topright"))) {
            originXField.setText( String.valueOf(width) );
            originYField.setText("0");
        }

        else if (originType.equals(lang.get("sprite.origin.bottomleft"))) {
            originXField.setText("0");
            originYField.setText( String.valueOf(height) );
        }

        else if (originType.equals(lang.get("sprite.origin.bottomright"))) {
            originXField.setText( String.valueOf(width) );
            originYField.setText( String.valueOf(height) );
        }

        else if (originType.equals(lang.get("sprite.origin.leftcenter"))) {
            originXField.setText("0");
            originYField.setText( String.valueOf(height / 2) );
        }

        else if (originType.equals(lang.get("sprite.origin.rightcenter"))) {
            originXField.setText( String.valueOf(width) );
            originYField.setText( String.valueOf(height / 2) );
        }

        else if (originType.equals(lang.get("sprite.origin.topcenter"))) {
            originXField.setText( String.valueOf(width / 2) );
            originYField.setText("0");
        }

        else if (originType.equals(lang.get("sprite.origin.bottomcenter"))) {
            originXField.setText( String.valueOf(width / 2) );
            originYField.setText( String.valueOf(height) );
        }

        else if (originType.equals(lang.get("sprite.origin.center"))) {
            originXField.setText( String.valueOf(width/2) );
            originYField.setText( String.valueOf(height/2) );
        }

        // Every non-custom preset hides the fields, since their contents are computed. The model
        // takes these values when the fields are verified or in save.
        originXField.setVisible(false);
        originYField.setVisible(false);
        originXLabel.setVisible(false);
        originYLabel.setVisible(false);

        return;
    }

    // Verify all of the fields
    public boolean verify() {
        // The && short-circuits, so once the name fails the two origin fields are not checked on
        // this call.
        boolean ok = ( nameField.verify() &&
                       originXField.verify() &&
                       originYField.verify() );

        return ok;
    }

    /**
     * Chooses the branch by comparing the field against each wrapped text field. A valid value is
     * written into the model at once, and the page is marked dirty only if it differs from the
     * stored one. An unknown field returns false.
     */
    public boolean verifyText(JTextField field, String text) {
        boolean result = false;

        if(text != null)
        {
        	// All checks below use the trimmed text, so "  12 " is accepted as 12.
        	text = text.trim();
        }
        
        if(field.equals(nameField.getTextField()))
        {
            // The new name is read from the field itself rather than from the parameter; both are
            // trimmed, so they agree.
            String newName = nameField.getText().trim();
            String oldName = model.getName().trim();

            // Keeping the current name counts as valid, so re-verifying an unchanged name passes.
            // For example, renaming "walk" to "run" fails while sprite.doesNameExist reports "run"
            // as taken.
            result = !VerificationHelper.isNullOrEmpty(text) && (!sprite.doesNameExist(text) || text.equals(oldName));
            
            if(result)
            {
            	if(!newName.equals(oldName))
            	{
            		sc.setDirty();
            	}
            	
                model.setName(newName);
                // Repaints this animation's row in the page's list so it shows the new name.
                sc.repaintListItem(model);

                // A collision shape editor may not exist for this animation; in that case nothing
                // needs renaming.
                if (collisionPage.getEditors().containsKey(model)) {
                    collisionPage.getEditors().get(model).getPreviewPanel().setAnimationName(newName);
                }
            }
        }

        else if(field.equals(originXField.getTextField()))
        {
            // The result is recorded on the field before any model change, so invalid text is
            // flagged and the model keeps its previous X.
            result = VerificationHelper.isNonNegativeInteger(text);

            originXField.setState(result);

            if(result)
            {
            	int oldX = model.getOriginPoint().x;
            	// Parsing is safe here because the text has just passed the non-negative integer
            	// check; "12" over a stored 10 marks the page dirty and sets X to 12.
            	int newX = Integer.parseInt(text);
            	
            	if(newX != oldX)
            	{
            		sc.setDirty();
            	}
            	
                model.setOriginX(newX);
            }
        }

        else if(field.equals(originYField.getTextField()))
        {
            // Same rule as X: invalid text is flagged and leaves the stored Y unchanged.
            result = VerificationHelper.isNonNegativeInteger(text);

            originYField.setState(result);

            if(result)
            {
            	int oldY = model.getOriginPoint().y;
            	int newY = Integer.parseInt(text);
            	
            	if(newY != oldY)
            	{
            		sc.setDirty();
            	}
            	
                model.setOriginY(newY);
            }
        }

        return result;
    }

    // Takes in the xPoint and yPoint and selects the
    // appropriate value in the Origin Chooser
    private void selectOrigin(int x, int y) {
        // Matching needs the first frame's size; without a frame the chooser keeps its current
        // item.
        if (model.getImage(0) == null) { return; }

        int width = model.getImage(0).getWidth(null);
        int height = model.getImage(0).getHeight(null);

        // The first match wins, which settles ties on small frames: with a 1x1 frame, width / 2 is
        // 0, so (0, 0) selects Top Left rather than Top Center or Center. Any point that matches
        // no preset selects Custom.
        if ((x == 0) && (y == 0)) originChooser.setSelectedItem(lang.get("sprite.origin.topleft"));
        else if ((x == width) 	&& (y == 0)) originChooser.setSelectedItem(lang.get("sprite.origin.topright"));
        else if ((x == 0) 		&& (y == height)) originChooser.setSelectedItem(lang.get("sprite.origin.bottomleft"));
        else if ((x == width) 	&& (y == height)) originChooser.setSelectedItem(lang.get("sprite.origin.bottomright"));
        else if ((x == 0) 		&& (y == height / 2)) originChooser.setSelectedItem(lang.get("sprite.origin.leftcenter"));
        else if ((x == width) 	&& (y == height / 2)) originChooser.setSelectedItem(lang.get("sprite.origin.rightcenter"));
        else if ((x == width / 2) && (y == 0)) originChooser.setSelectedItem(lang.get("sprite.origin.topcenter"));
        else if ((x == width / 2) && (y == height)) originChooser.setSelectedItem(lang.get("sprite.origin.bottomcenter"));
        else if ((x == width / 2) && (y == height / 2)) originChooser.setSelectedItem(lang.get("sprite.origin.center"));
        else originChooser.setSelectedItem(lang.get("sprite.origin.custom"));
    }

    // Save the name, origin, looping, and syncing of the animation
    public void save() {
        // Recomputes a preset origin first, so it reflects the current first frame even after
        // frames were replaced or reordered.
        resetOrigin();

        // When any field is invalid nothing is written here, and the model keeps whatever
        // verifyText last accepted.
        if(verify()) {
            model.setName(nameField.getText().trim());
            model.setOriginX(Integer.parseInt(originXField.getText().trim()));
            model.setOriginY(Integer.parseInt(originYField.getText().trim()));
            model.setLooping(loopingField.isSelected());
            model.setSync(syncingField.isSelected());
        }
    }

    //========================================================
    // Creation
    //========================================================
    private JPanel createBar() {
        // Button row with a one-pixel top border and six pixels of padding on each side.
        JPanel panel = UI.createButtonPanel(
        	BorderFactory.createCompoundBorder(
        		BorderFactory.createMatteBorder(
        				1, 0, 0, 0, Theme.BORDER_COLOR),
            BorderFactory.createEmptyBorder(6,6,6,6)));

        // Each action is copied and this pane is set as the copy's listener; dispose removes the
        // pane from every copy.
        SpriteEditorActions actions = SpriteEditorActions.get();
        
        editFrame = actions.editFrame.getCopy().withListener(this);
        editFramesExternal = actions.editFramesExternally.getCopy().withListener(this);
        removeFrame = actions.removeFrame.getCopy().withListener(this);
        importFrames = actions.importFrames.getCopy().withListener(this);
        importFramesExternal = actions.addFrameExternally.getCopy().withListener(this);
        back = actions.moveFrameBack.getCopy().withListener(this);
        forward = actions.moveFrameForward.getCopy().withListener(this);
        copy = actions.copyFrame.getCopy().withListener(this);
        paste = actions.pasteFrame.getCopy().withListener(this);
        
        panel.add(UI.createMacButton(importFrames));
        // 50 px gaps separate groups of buttons and 10 px gaps separate buttons within a group.
        // The glue before back and forward pushes those two to the right edge.
        panel.add(Box.createRigidArea(new Dimension(50,10)));
        
        panel.add(UI.createMacButton(editFramesExternal));
        panel.add(Box.createRigidArea(new Dimension(10,10)));
        
        panel.add(UI.createMacButton(importFramesExternal));
        panel.add(Box.createRigidArea(new Dimension(50,10)));
        
        panel.add(UI.createMacButton(editFrame));
        panel.add(Box.createRigidArea(new Dimension(10,10)));     
        
        panel.add(UI.createMacButton(removeFrame));
        panel.add(Box.createRigidArea(new Dimension(50,10)));

        panel.add(UI.createMacButton(copy));
        panel.add(Box.createRigidArea(new Dimension(10,10)));

        panel.add(UI.createMacButton(paste));
        panel.add(Box.createHorizontalGlue());

        panel.add(UI.createMacButton(back));
        panel.add(Box.createRigidArea(new Dimension(10,10)));
        
        panel.add(UI.createMacButton(forward));

        return panel;
    }

    /**
     * Creates the options panel
     */
    public void createContentPanel() {
        // Builds the options block first, then the frame body with its action bar; the constructor
        // calls reset only after this has created every widget.
        addHeader(lang.get("sprite.anim.title1"));

        //Options
        nameField = new AutoVerifyField(this, lang.get("sprite.warning.name"));
        addTextField(lang.get("sprite.anim.name"), nameField);

        GroupButton chooseButton = new GroupButton(0);
        chooseButton.setText(lang.get("sprite.anim.collision.edit"));
        chooseButton.setActionCommand("sprite.anim.collision.edit");
        chooseButton.addActionListener(this);

        loopingField = new JCheckBox();
        addCheckbox(lang.get("sprite.anim.looping"), loopingField);

        syncingField = new JCheckBox();
        // The sync checkbox is always created, because reset and the constructor's listener use
        // it, but it is shown only when the capability is enabled.
        if(SWC.get(AppCapabilities.class).actorSyncEnabled()) {
            addCheckbox(lang.get("sprite.anim.syncing"), syncingField);
        }

        // The order sets the default: Center comes first, so a new chooser starts on Center.
        String[] pointChoices =
            {
            lang.get("sprite.origin.center"),
            lang.get("sprite.origin.topleft"),
            lang.get("sprite.origin.topright"),
            lang.get("sprite.origin.bottomleft"),
            lang.get("sprite.origin.bottomright"),
            lang.get("sprite.origin.topcenter"),
            lang.get("sprite.origin.bottomcenter"),
            lang.get("sprite.origin.leftcenter"),
            lang.get("sprite.origin.rightcenter"),
            lang.get("sprite.origin.custom")
            };

        originChooser = new JComboBox<>(pointChoices);

        // When origin points are disabled the chooser stays hidden but still drives resetOrigin
        // with its default Center.
        if(SWC.get(AppCapabilities.class).actorOriginPointsEnabled()) {
            addDropdown(lang.get("sprite.origin"), originChooser);
        }

        originXField = new AutoVerifyField(this, "");
        // addTextField returns the row's label, which is kept so resetOrigin can hide and show it
        // with the field.
        originXLabel = addTextField(lang.get("sprite.origin.x"), originXField);

        originYField = new AutoVerifyField(this, "");
        originYLabel = addTextField(lang.get("sprite.origin.y"), originYField);

        // Hidden until Custom is chosen.
        originXField.setVisible(false);
        originYField.setVisible(false);
        originXLabel.setVisible(false);
        originYLabel.setVisible(false);

        // Changing the preset recomputes the origin at once.
        originChooser.addActionListener(e -> resetOrigin());

        finishBlock();

        // Body
        addHeader(lang.get("sprite.anim.title2"));

        JPanel imagePanel = new JPanel();
        imagePanel.setLayout(new BorderLayout());

        animPanel = new AnimationEditor(sc.getDocument(), this, model);

        imagePanel.setBackground(Theme.EDITOR_BG_COLOR);
        imagePanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));

        imagePanel.add(UI.createScrollPane(animPanel), BorderLayout.CENTER);
        imagePanel.add(createBar(), BorderLayout.SOUTH);

        // Selection changes arrive in valueChanged, which refreshes the bar.
        animPanel.addListSelectionListener(this);
        addFinalRow(imagePanel);

        verify();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Each command is compared with an action's key to find the button pressed.
        String msg = e.getActionCommand();
        int index = animPanel.getSelectedIndex();

        // Editing and removing act on the selection, so they are skipped when nothing is selected.
        // The remaining actions run regardless.
        if(index != -1)
        {
            if(msg.equals(editFrame.getKey()))
            {
                // More than one selected frame opens the multi-frame dialog; otherwise the lead
                // index is edited alone.
                int[] indices = animPanel.getSelectedIndices();

                if(indices.length > 1)
                	editFrames(indices);

                else
                    editFrame(index);
            }

            else if(msg.equals(removeFrame.getKey()))
                removeFrames();
        }

        if(msg.equals(editFramesExternal.getKey()))
            editFramesFromExternal();

        if(msg.equals(importFramesExternal.getKey()))
            newFrameFromExternal();

        if(msg.equals(importFrames.getKey()))
            importStrip();

        if(msg.equals(back.getKey()))
        {
            // Moving frames can change which frame is first, so the sprite is marked for writing
            // and the origin is recomputed from the new first frame.
            animPanel.moveBack();
            sprite.markAsMustWrite();
            resetOrigin();
        }

        if(msg.equals(forward.getKey()))
        {
            animPanel.moveForward();
            sprite.markAsMustWrite();
            resetOrigin();
        }

        if(msg.equals(copy.getKey()))
            copyImage();

        if(msg.equals(paste.getKey()))
            pasteImage();
    }

    @Override
    public void mouseClicked(MouseEvent e) {}

    @Override
	public void mouseEntered(MouseEvent e) {}

    @Override
	public void mouseExited(MouseEvent e) {}

    @Override
    public void mousePressed(MouseEvent e) {
        // Only a left-button double-click on a selected frame counts. With Shift held, all
        // selected frames go to the external editor; without it, the lead frame opens in the edit
        // dialog.
        int clickCount = e.getClickCount();
        int index = animPanel.getSelectedIndex();

        if(index != -1 && e.getButton() == MouseEvent.BUTTON1 && clickCount > 1)
        {
        	// Shift + double-click edits in the external image editor
        	if ((e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK)
			{
                editFramesFromExternal();
			}

            else
            {
            	editFrame(index);
        	}
        }
    }

    @Override
	public void mouseReleased(MouseEvent e) {}

    @Override
	public void removeFrames() {
        // An empty selection returns before any prompt is shown.
        int[] indices = animPanel.getSelectedIndices();

        if(indices.length == 0) 
        	return;

        // Several frames get a plural prompt; a single frame is named by its index, for example
        // frame 3 when indices[0] is 3.
        String prompt = indices.length > 1
                ? lang.get("globals.confirmdelete2", new String[]{lang.get("sprite.frame.name.multi")})
                : lang.get("globals.confirmdelete", new String[]{lang.get("sprite.frame.name", new String[]{String.valueOf(indices[0])})});

        // Frames are removed and the sprite marked only when the user confirms.
        if(Prompt.showYesNoPrompt(prompt, "", lang.get("globals.remove"), lang.get("globals.noremove")) == Choice.YES) {

            animPanel.removeSelectedImages();
            sprite.markAsMustWrite();
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Intermediate events fired while a selection is still being dragged are ignored; the bar
        // refreshes once the selection settles.
        if(!e.getValueIsAdjusting()) {
            refreshButtonStates();
        }
    }

    @Override
    public void refreshButtonStates() {
        // Any selected index enables the frame actions; -1 falls back to the no-selection state.
        int i = animPanel.getSelectedIndex();

        if (i != -1)
            hasFrames();
        else
            noFrames();
    }

    /**
     * With no selection only paste stays enabled, because pasting adds a frame rather than acting
     * on one.
     */
    public void noFrames() {
    	editFrame.setEnabled(false);
    	removeFrame.setEnabled(false);
    	back.setEnabled(false);
    	forward.setEnabled(false);
    	copy.setEnabled(false);
    	paste.setEnabled(true);
    }

    public void hasFrames() {
    	editFrame.setEnabled(true);
    	removeFrame.setEnabled(true);
    	copy.setEnabled( animPanel.getSelectedIndex() != -1 );
    	paste.setEnabled(true);

    	// Back is off at the first frame and forward at the last; with 5 frames and index 4
    	// selected, forward is disabled. A single frame disables both.
    	back.setEnabled( animPanel.getSelectedIndex() != 0 );
    	forward.setEnabled( animPanel.getSelectedIndex() != animPanel.getModel().getSize() - 1 );
    }

    //==========================================================
    // Animation Editing
    //==========================================================

    public void newFrame() {
        // Passes -1 and no frame, then refreshes the list and recomputes the origin after the
        // dialog closes.
        FrameEditDialog editor = new FrameEditDialog(sc.getDocument(), MainWindow.get());
        editor.reset(-1, null, model);
        editor.setVisible(true);
        editor.dispose();

        animPanel.refresh();

        sprite.markAsMustWrite();
        resetOrigin();
    }

	public void editFramesFromExternal() {
        // Gathers each selected frame, loaded at the project's default scale, and hands the whole
        // array to the external image editor.
        Game.Scale defaultScale = model.getGame().defaultProjectScale;
        int[] indices = animPanel.getSelectedIndices();

        Frame[] editFrames = new Frame[indices.length];

        for (int i = 0; i < indices.length; i++) {
            editFrames[i] = model.getLoadedFrame(indices[i], defaultScale);
        }

        ExternalAppLauncher.sendToImageEditor(animPanel, editFrames, sprite, sc);
    }

    public void newFrameFromExternal() {
        // Runs as a task. It appends one blank transparent frame per enabled scale and sends the
        // default-scale frame to the external editor.
        TaskManager.runTask(new TaskDefinition("Creating new frame externally") {

            @Override
            public void runTask(Task task) {
                task.setTaskState(lang.get("external.image.send"));

                // Add a new blank frame (64x64 or from first frame if available)
                Image img;
                // 64x64 is used only when the animation is empty; otherwise the first frame's size
                // is used, so new frames match the existing ones.
                int width = 64;
                int height = 64;

                if (model.getNumFrames() > 0) {
                    width = model.getImage(0).getWidth(null);
                    height = model.getImage(0).getHeight(null);
                }

                Game.Scale defaultScale = model.getGame().defaultProjectScale;

                Frame toSend = null;

                for (Game.Scale scale : model.getGame().projectScales.getEnabledScales()) {
                    // Each scale's frame is the base size times scale.value: a 32x20 base at a
                    // scale value of 2 gives 64x40.
                    img = new BufferedImage((int) (width * scale.value), (int) (height * scale.value), BufferedImage.TYPE_INT_ARGB);

                    Frame frame = new Frame(img);
                    model.addFrame(frame, scale);

                    // Only the frame added at the default scale is sent for external editing.
                    if (scale == defaultScale) {
                        toSend = frame;
                    }
                }

                animPanel.refresh();

                sprite.markAsMustWrite();
                resetOrigin();

                ExternalAppLauncher.sendToImageEditor(animPanel, new Frame[]{toSend}, sprite, sc);
            }
        }, new TaskRunOption[0]);
    }

    private void editFrame(int index) {
        log.debug("Editing Frame Index: " + index);
        Game.Scale defaultScale = model.getGame().defaultProjectScale;

        // preShowDialog and postShowDialog bracket the modal dialog, and the finally block makes
        // postShowDialog run even if the dialog throws.
        ModalManager.preShowDialog();
        try
        {
			FrameEditDialog editor = new FrameEditDialog(sc.getDocument(), MainWindow.get());
			editor.reset(index, model.getLoadedFrame(index, defaultScale), model);
			editor.setVisible(true);
			editor.dispose();
        }
        finally
        {
        ModalManager.postShowDialog();
        }

        // The sprite is marked for writing whether or not the dialog changed anything.
        sprite.markAsMustWrite();
    }

    private void editFrames(int[] indices) {
        ModalManager.preShowDialog();
        try
        {
			MultiFrameEditDialog editor = new MultiFrameEditDialog(sc.getDocument(), MainWindow.get(), model, indices);
			editor.setVisible(true);
        }
        finally
        {
        ModalManager.postShowDialog();
        }

        sprite.markAsMustWrite();
    }

    @Override
    public void importStrip() {
        // The frame count is taken before the dialog so finishImportStrip can tell whether the
        // animation gained its first frames.
        int oldCount = model.getNumFrames();

        ModalManager.preShowDialog();
        try
        {
			FrameImportDialog editor = new FrameImportDialog(sc.getDocument(), MainWindow.get(), model, false);
			editor.setVisible(true);
			editor.dispose();
        }
        finally
        {
        ModalManager.postShowDialog();
        }

        finishImportStrip(oldCount);
    }

    /**
     * Shared by import and paste. When an empty animation receives frames, its collision shapes
     * are replaced by one box the size of the first frame at scale X1, for example 0, 0, 48, 32
     * for a 48x32 strip. In every case the list is refreshed, the sprite marked and the origin
     * recomputed.
     */
    public void finishImportStrip(int oldCount) {
        int newCount = model.getNumFrames();

        if(oldCount == 0 && newCount > 0) {
            log.debug("Resetting to default bounding box.");
            int w = model.getLoadedFrame(0, Game.Scale.X1).getWidth();
            int h = model.getLoadedFrame(0, Game.Scale.X1).getHeight();

            // The shape editor is reached through the document's editor component, which is cast
            // to ActorTab.
            ActorTab tab = (ActorTab) sc.getDocument().getResourceEditor().getEditorComponent();
            ShapePane pane = tab.getCollisionPage().getEditors().get(model);
            PreviewPanel preview = pane.getPreviewPanel();

            // Any existing shapes are cleared, so the new box is the only shape.
            model.getShapes().clear();

            PolygonDef box = ShapeFactory.createBox2(0, 0, w, h);
            box.density = 0.1f;
            // The entry is named from the name field's current text; the box density is 0.1.
            pane.addShape(new ShapeEntry(-1, nameField.getTextField().getText(), box));

            // The preview is resized to the frame size so the new box fits its view.
            preview.resetSize(w, h);
            pane.update();
        }

        animPanel.refresh();
        sprite.markAsMustWrite();
        resetOrigin();
    }

    @Override
    public void copyImage() {
        // Puts the selected frame's default-scale image on the system clipboard with no ownership
        // callback.
        Game.Scale defaultScale = model.getGame().defaultProjectScale;

        ImageSelection imgSel = new ImageSelection(
            model.getImage(animPanel.getSelectedIndex(), defaultScale)
        );

        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imgSel, null);
    }

    @Override
    public void pasteImage() {
        int oldCount = model.getNumFrames();

        // Nothing happens when the clipboard holds no image.
        Image img = UI.getImageFromClipboard();

        if(img != null) {
            Game.Scale defaultScale = model.getGame().defaultProjectScale;

            // The pasted image is first normalized to the default scale, and each enabled scale is
            // then rescaled from it, so every scale gets a matching frame.
            img = FrameImportDialog.ensureCleanImageScaling(ImageUtil.getBufferedImage(img), defaultScale, true);

            Frame newFrame;

            for (Game.Scale scale : model.getGame().projectScales.getEnabledScales()) {

                BufferedImage scaledImage = SpriteUtil.rescaleImage(img, scale, defaultScale);
                newFrame = new Frame(scaledImage);
                model.addFrame(newFrame, scale);
            }

            // finishImportStrip adds the default box if this was the first frame. The last frame
            // in the list is then selected.
            finishImportStrip(oldCount);
            animPanel.setSelectedIndex(animPanel.getModel().getSize() - 1);
        }
    }
}// end class
