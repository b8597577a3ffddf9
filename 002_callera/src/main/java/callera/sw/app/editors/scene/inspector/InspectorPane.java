/*
 * Builds the scene editor's side panel that shows and edits what is selected on the canvas:
 * actors, regions, terrain regions and physics joints. setCurrentSelection first writes pending
 * edits back through saveInstanceData and then calls refresh, which shows a placeholder, a
 * multi-select message, a quick field update or a full rebuild of the property panes. Typed values
 * come back through verifyText, which checks them against ranges and the scene limits before it
 * changes the selection, its shape or its actor and marks the document dirty. Combo boxes, the
 * snippet add and reset actions and the customize check box report to actionPerformed and
 * itemStateChanged, and an actor's behavior snippets are shown as SnippetSheet panels kept in the
 * editors map.
 */
package callera.sw.app.editors.scene.inspector;

import com.explodingpixels.macwidgets.MacIcons;
import com.jidesoft.combobox.ColorComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.jbox2d.collision.CircleDef;
import org.jbox2d.collision.PolygonDef;
import org.jbox2d.collision.ShapeDef;
import org.jbox2d.dynamics.joints.DistanceJointDef;
import org.jbox2d.dynamics.joints.PrismaticJointDef;
import org.jbox2d.dynamics.joints.RevoluteJointDef;

import callera.app.actions.SAction;
import callera.app.center.AbstractResourceChooser;
import callera.app.comp.HorizontalStrut;
import callera.app.comp.Prompt;
import callera.app.comp.CalleraComboBoxUI;
import callera.app.comp.UI;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.format.HTML;
import callera.app.comp.text.AutoVerifyField;
import callera.app.comp.text.FieldVerifier;
import callera.app.io.IconLoader;
import callera.app.lnf.Theme;
import callera.app.main.MainWindow;
import callera.core.api.Choice;
import callera.core.api.VerificationHelper;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.SnippetInstance;
import callera.core.loc.LanguagePack;
import callera.sw.app.center.pages.SnippetPage;
import callera.sw.app.editors.actor.ActorEditorActions;
import callera.sw.app.editors.behavior.SnippetSheet;
import callera.sw.app.editors.scene.EditorSceneModel;
import callera.sw.app.editors.scene.joints.HingeJointEditor;
import callera.sw.app.editors.scene.joints.SlidingJointEditor;
import callera.sw.app.editors.scene.joints.StickJointEditor;
import callera.sw.app.editors.scene.layerviews.InteractiveLayerView;
import callera.sw.app.editors.scene.layerviews.LayerView;
import callera.sw.app.editors.scene.regions.RegionSelection;
import callera.sw.app.editors.scene.regions.TerrainRegionSelection;
import callera.sw.app.editors.scene.select.ActorSelection;
import callera.sw.app.editors.scene.select.GroupSelection;
import callera.sw.app.editors.scene.select.JointSelection;
import callera.sw.app.editors.scene.select.Selection;
import callera.sw.app.editors.scene.select.TileSelection;
import callera.sw.core.lib.actor.ActorInstance;
import callera.sw.core.lib.actorgroup.ActorGroup;
import callera.sw.core.lib.attribute.SWAttributeSheetHelper;
import callera.sw.core.lib.resource.SWResourceTypes;
import callera.sw.core.lib.scene.Region;
import callera.sw.core.lib.scene.TerrainRegion;

/**
 * Acts as the FieldVerifier for every AutoVerifyField it creates, and as the action and item
 * listener for its own combo boxes, snippet actions and the customize pane's enable box, so each
 * of those callbacks must first tell which source fired.
 */
public class InspectorPane extends JPanel implements FieldVerifier, ActionListener, ItemListener
{
    private static final Logger log = Logger.getLogger(InspectorPane.class);
    private static final LanguagePack lang = LanguagePack.get();
    /**
     * Copies of the shared actor editor actions, with this pane set as listener, so
     * actionPerformed can match them by identity and itemStateChanged can enable or disable them
     * alone.
     */
    private final SAction addSnippet, resetSnippet;
    private EditorSceneModel editorModel;

    private final JScrollPane scroller;
    private final JPanel panel;
    /**
     * Collapsible "customize" pane holding one SnippetSheet per shown snippet instance; it is
     * created once and refilled by createCustomPane on each rebuild.
     */
    private final CollapsiblePane custom;

    private final AutoVerifyField nameField;
    private final JComboBox<InteractiveLayerView> layerChooser;
    private final JComboBox<ActorGroup> groupChooser;
    private final ColorComboBox colorChooser;

    /**
     * Set by createJointPropertyPanes for the joint type being shown and read back by
     * saveInstanceData, so the editor matching the selected joint's type must exist before a save.
     */
    private StickJointEditor stickEditor;
    private SlidingJointEditor slideEditor;
    private HingeJointEditor hingeEditor;

    private AutoVerifyField xField, yField;
    private AutoVerifyField widthField, heightField, diameterField;
    private AutoVerifyField scaleXField, scaleYField, angleField;

    /**
     * Sheets currently shown in the custom pane, keyed by the instance they edit; createCustomPane
     * disposes and clears them before building new ones, and saveInstanceData walks them to store
     * their values.
     */
    private final HashMap<SnippetInstance, SnippetSheet> editors;

    /**
     * The selection being inspected, and the one whose panes were last built; when refresh sees
     * the same object again it only updates position, scale and angle instead of rebuilding.
     */
    private Selection currentSelection;
    private Selection lastInspectedSelection;

    /**
     * Shape of the selected region or terrain region, set by createPropertyPane and changed in
     * place by verifyText for the size and diameter fields; null for actors.
     */
    private ShapeDef currentShape;
    /**
     * While true, verifyText accepts any text without applying it, so text set in code during
     * refresh does not write values back into the selection or mark the document dirty.
     */
    private boolean ignoreSetText = false;

    public InspectorPane(EditorSceneModel editorModel)
    {
        editors = new HashMap<SnippetInstance, SnippetSheet>();
        this.editorModel = editorModel;
        // Registers this pane with the model before anything else so the model can reach the
        // inspector.
        editorModel.setInspector(this);
        
        currentSelection = null;

        // custom inspector

        ActorEditorActions actorEditorActions = ActorEditorActions.get();
        custom = new CollapsiblePane(lang.get("globals.customize"), true);
        custom.addEnableBoxListener(this);
        
        addSnippet = actorEditorActions.addSnippetInstance.getCopy();
        addSnippet.setListener(this);
        
        resetSnippet = actorEditorActions.resetSnippetInstance.getCopy();
        resetSnippet.setListener(this);

        JButton addButton = new JButton();
        addButton.setAction(addSnippet);
        addButton.setMargin(new Insets(0, 0, 0, 0));
        addButton.setContentAreaFilled(false);
        addButton.setBorderPainted(false);
        addButton.setIcon(MacIcons.PLUS);
        addButton.setText("");

        JButton resetButton = new JButton();
        resetButton.setAction(resetSnippet);
        resetButton.setIcon(IconLoader.loadPunchIcon("res/snippet/reset_small.png"));
        resetButton.setMargin(new Insets(0, 0, 0, 0));
        resetButton.setContentAreaFilled(false);
        resetButton.setBorderPainted(false);
        resetButton.setText("");

        // The glue pushes the reset and add buttons to the right end of the title bar, after the
        // pane's own title.
        custom.addToTitleBar(Box.createHorizontalGlue());
        custom.addToTitleBar(new HorizontalStrut(20));
        custom.addToTitleBar(resetButton);
        custom.addToTitleBar(Box.createHorizontalStrut(2));
        custom.addToTitleBar(new HorizontalStrut(20));
        custom.addToTitleBar(addButton);

        //All of the property editors

        xField = createNumberField(1, true);
        yField = createNumberField(1, true);
        widthField = createNumberField(1, true);
        heightField = createNumberField(1, true);
        scaleXField = createNumberField(0.05f, false);
        scaleYField = createNumberField(0.05f, false);
        angleField = createNumberField(1, false, true, 0, 360);
        diameterField = createNumberField(1, true);

        nameField = new AutoVerifyField(this, "");
        // The layer model reads the model's tile layers on each call, so the list matches the
        // scene's current layers without being rebuilt.
        layerChooser = new JComboBox<InteractiveLayerView>(new LayerComboBoxModel());
        groupChooser = new JComboBox<ActorGroup>(new GroupComboBoxModel(editorModel.getModel().getGame().getActorGroups()));
        colorChooser = new ColorComboBox();

        layerChooser.setUI(new CalleraComboBoxUI());
        groupChooser.setUI(new CalleraComboBoxUI());

        colorChooser.setColorValueVisible(false);
        colorChooser.setButtonVisible(false);
        // All three choosers report to actionPerformed, which picks the branch by event source.
        colorChooser.addActionListener(this);
        groupChooser.addActionListener(this);
        layerChooser.addActionListener(this);
        
        // normal inspector
        
        panel = new LockedScrollPane();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBackground(Theme.DARK_BG_COLOR);

        scroller = UI.createScrollPane(panel);
        scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scroller.getViewport().setOpaque(true);
        scroller.getViewport().setBackground(Theme.DARK_BG_COLOR);
        setBackground(Theme.DARK_BG_COLOR);
        
        // No selection is set yet, so this first refresh shows the "select something" placeholder.
        refresh();
    }

    /**
     * Rebuilds the panel's content for currentSelection. No selection or a tile selection shows a
     * placeholder; a group of zero collapses to no selection and a group of one is unwrapped to
     * its only object, each by setting currentSelection and calling refresh again; a larger group
     * shows a message. A selection equal to the last inspected one only refreshes its number
     * fields, and anything else rebuilds the panes with ignoreSetText held so that the setText
     * calls are not applied back.
     */
    public void refresh()
    {
        // Clears whatever the last call added, since each branch below adds its own content anew.
        removeAll();

        if(currentSelection == null || currentSelection instanceof TileSelection)
        {
            JLabel l = new JLabel(lang.get("tools.inspector.select"), SwingConstants.CENTER);
            l.setOpaque(true);
            l.setBackground(Theme.DARK_BG_COLOR);
            l.setIcon(IconLoader.loadIcon("res/toolbox/select.png"));
            l.setIconTextGap(8);
            l.setHorizontalTextPosition(SwingConstants.CENTER);
            l.setVerticalTextPosition(SwingConstants.BOTTOM);
            setLayout(new BorderLayout());
            add(l, BorderLayout.CENTER);
        }

        else if(currentSelection instanceof GroupSelection)
        {
            GroupSelection sel = (GroupSelection) currentSelection;

            if(sel.getNumObjects() == 0)
            {
                // The recursive call then takes the placeholder branch; returning right after
                // avoids running revalidate twice.
                currentSelection = null;
                refresh();
                return;
            }

            else if(sel.getNumObjects() == 1)
            {
                log.debug("Inspecting Group...");
                // Inspecting the single object lets an actor or region in a one-item group get its
                // full property panes.
                currentSelection = sel.getObjects().get(0);
                refresh();
                return;
            }

            else
            {
                JLabel l = new JLabel(new HTML(lang.get("tools.inspector.select.multi")).center().wrap(), SwingConstants.CENTER);
                l.setOpaque(true);
                l.setBackground(Theme.DARK_BG_COLOR);
                l.setIcon(IconLoader.loadIcon("res/toolbox/select.png"));
                l.setIconTextGap(8);
                l.setHorizontalTextPosition(SwingConstants.CENTER);
                l.setVerticalTextPosition(SwingConstants.BOTTOM);
                setLayout(new BorderLayout());
                add(l, BorderLayout.CENTER);
            }
        }

        else if(lastInspectedSelection != null && currentSelection == lastInspectedSelection)
        {
            ignoreSetText = true;
            
            //Update position, scale and angle only
            if(!(currentSelection instanceof JointSelection))
            {
                xField.setText(String.valueOf(currentSelection.getX()));
                yField.setText(String.valueOf(currentSelection.getY()));
            }
            
            if(currentSelection instanceof ActorSelection)
            {
                scaleXField.setText(String.valueOf(currentSelection.getScaleX()));
                scaleYField.setText(String.valueOf(currentSelection.getScaleY()));
                angleField.setText(String.valueOf(currentSelection.getAngle()));
            }
            
            ignoreSetText = false;

            setLayout(new BorderLayout());
            add(scroller, BorderLayout.CENTER);
        }

        else
        {
            panel.removeAll();
            
            // Held across the pane builders because they call setText on fields that report to
            // verifyText.
            ignoreSetText = true;

            if(currentSelection instanceof JointSelection)
            {
                createJointPropertyPanes();
            }

            else if(currentSelection instanceof ActorSelection)
            {
                createPropertyPane();
                // Actors alone also get the custom pane of behavior snippets, added below the
                // properties pane.
                createCustomPane();
            }

            else
            {
                createPropertyPane();
            }
            
            ignoreSetText = false;

            setLayout(new BorderLayout());
            add(scroller, BorderLayout.CENTER);
        }

        revalidate();
        repaint();
    }

    /**
     * Builds the general properties pane for a non-joint selection and records it as
     * lastInspectedSelection. Rows are added only when the selection has them: name always; layer
     * for actors; angle for actors, else diameter for circle shapes; color when the region
     * supplies one; group for terrain regions; position always; scale for actors; width and height
     * for box shapes.
     */
    @SuppressWarnings("unchecked")
    public void createPropertyPane()
    {
        panel.removeAll();
        lastInspectedSelection = currentSelection;
        CollapsiblePane props = new CollapsiblePane(lang.get("globals.properties"), false);
        props.getTitleBar().setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Theme.BORDER_COLOR));

        int defSpacing = 5;

        // -1 means no terrain group; it is only replaced, and only read, when the selection is a
        // terrain region.
        int terrainGroup = -1;
        DialogPanel fPanel = new DialogPanel(Theme.DARK_BG_COLOR);
        // Stays empty unless a region sets it, so the "circle" and "box" checks below fail for
        // other selections.
        String shapeType = "";
        Color color = null;
        
        // Reset each build so size and diameter edits never reach a shape left from an earlier
        // selection.
        currentShape = null;
        fPanel.enableCompactMode();

        nameField.setText(EditorSceneModel.getSelectionName(currentSelection));
        fPanel.addCompactComponent(lang.get("globals.name"), null, nameField, 10, defSpacing, true, false);

        if(currentSelection instanceof ActorSelection)
        {
            ActorInstance actor = ((ActorSelection) currentSelection).getActor();
            InteractiveLayerView layer = (InteractiveLayerView) editorModel.getLayer(actor.getLayerID());
            // Selecting the actor's current layer here makes no change in actionPerformed, which
            // acts only when the chosen layer's ID differs from the actor's.
            layerChooser.setSelectedItem(layer);

            fPanel.startRow();
            fPanel.addCompactComponent(lang.get("globals.layer"), null, layerChooser, 10, defSpacing, true, false);
        }

        if(currentSelection instanceof RegionSelection)
        {
            Region r = ((RegionSelection) currentSelection).getRegion();
            currentShape = r.getShape();
            shapeType = r.getType();
            color = r.getColor();
        }

        else if(currentSelection instanceof TerrainRegionSelection)
        {
            TerrainRegion tr = ((TerrainRegionSelection) currentSelection).getTerrainRegion();
            currentShape = tr.getShape();
            shapeType = tr.getType();
            terrainGroup = tr.getGroupID();
        }

        if(currentSelection instanceof ActorSelection)	//angleField for only Actors
        {
        angleField.setText(String.valueOf(currentSelection.getAngle()));
            fPanel.startRow();
            fPanel.addCompactComponent(lang.get("globals.angle"), null, angleField, 10, defSpacing, true, false);
        }
        
        else if(currentShape != null && shapeType.equals("circle"))
        {
        // The field shows the diameter while the shape stores a radius: a radius of 3 is shown as
        // "6.0", and verifyText halves it back.
        diameterField.setText(String.valueOf(((CircleDef) currentShape).radius * 2));
            fPanel.startRow();
            fPanel.addCompactComponent(lang.get("globals.diameter"), null, diameterField, 10, defSpacing, true, false);
        }

        if(color != null) //colorChooser
        {
            colorChooser.setSelectedColor(color);
            colorChooser.setBackground(Theme.DARK_BG_COLOR);
            colorChooser.setBorder(BorderFactory.createEmptyBorder());

            fPanel.startRow();
            fPanel.addCompactComponent(lang.get("globals.color"), null, colorChooser, 10, defSpacing, false, false);
        }

        if(currentSelection instanceof TerrainRegionSelection) //groupChooser
        {
            // Looks the group up by the terrain region's group ID in the game's map of actor
            // groups.
            ActorGroup group = editorModel.getModel().getGame().getActorGroups().get(terrainGroup);
            groupChooser.setSelectedItem(group);

            fPanel.startRow();
            fPanel.addCompactComponent(lang.get("globals.group"), null, groupChooser, 10, defSpacing, true, false);
        }

        xField.setText(String.valueOf(currentSelection.getX()));
        yField.setText(String.valueOf(currentSelection.getY()));
        // Position and scale rows group two compact X and Y fields under one label.
        fPanel.startGroupRow(lang.get("globals.position"), 4);
        fPanel.addCompactComponent("X", null, xField, 10, defSpacing, true, true);
        fPanel.addCompactComponent("Y", null, yField, 10, defSpacing, true, true);

        if(currentSelection instanceof ActorSelection)
        {
            scaleXField.setText(String.valueOf(currentSelection.getScaleX()));
        scaleYField.setText(String.valueOf(currentSelection.getScaleY()));
            fPanel.startGroupRow(lang.get("globals.scale"), 4);
            fPanel.addCompactComponent("X", null, scaleXField, 10, defSpacing, true, true);
            fPanel.addCompactComponent("Y", null, scaleYField, 10, defSpacing, true, true);
        }

        if(currentShape != null && shapeType.equals("box"))
        {
            // Width and height are read from the box polygon; verifyText later halves the typed
            // values before calling setAsBox.
            widthField.setText(String.valueOf(((PolygonDef) currentShape).getWidth()));
            heightField.setText(String.valueOf(((PolygonDef) currentShape).getHeight()));
            fPanel.startGroupRow(lang.get("globals.size"), 4);
            fPanel.addCompactComponent("W", null, widthField, 10, defSpacing, true, true);
            fPanel.addCompactComponent("H", null, heightField, 10, defSpacing, true, true);
        }

        fPanel.finishBlock(10, 0, true);
        props.addCollapsiblePanel(fPanel);
        panel.add(props);
    }

    /**
     * Builds the panes for a joint selection, picking an editor by the joint definition's type: a
     * distance joint gets general and advanced panes, a revolute joint general, limits and motor
     * panes, and a prismatic joint those three plus a direction pane. The created editor is kept
     * in its field so saveInstanceData can copy its values back into the same definition.
     */
    public void createJointPropertyPanes()
    {
        JointSelection j = (JointSelection) currentSelection;

        if(j.joint instanceof DistanceJointDef)
        {
            CollapsiblePane props = new CollapsiblePane(lang.get("globals.properties"), false);
            props.getTitleBar().setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Theme.BORDER_COLOR));
            CollapsiblePane advs = new CollapsiblePane(lang.get("globals.advanced"), false);
            stickEditor = new StickJointEditor((DistanceJointDef) j.joint);
            props.addCollapsiblePanel(stickEditor.createGeneralPanel());
            advs.addCollapsiblePanel(stickEditor.createAdvancedPanel());
            panel.add(props);
            panel.add(advs);
        }
        else if(j.joint instanceof RevoluteJointDef)
        {
            CollapsiblePane props = new CollapsiblePane(lang.get("globals.properties"), false);
            props.getTitleBar().setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Theme.BORDER_COLOR));
            CollapsiblePane limits = new CollapsiblePane(lang.get("globals.limits"), false);
            CollapsiblePane motor = new CollapsiblePane(lang.get("globals.motor"), false);
            hingeEditor = new HingeJointEditor((RevoluteJointDef) j.joint);
            props.addCollapsiblePanel(hingeEditor.createGeneralPanel());
            limits.addCollapsiblePanel(hingeEditor.createLimitsPanel());
            motor.addCollapsiblePanel(hingeEditor.createMotorPanel());
            panel.add(props);
            panel.add(limits);
            panel.add(motor);
        }
        else if(j.joint instanceof PrismaticJointDef)
        {
            CollapsiblePane props = new CollapsiblePane(lang.get("globals.properties"), false);
            props.getTitleBar().setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Theme.BORDER_COLOR));
            CollapsiblePane limits = new CollapsiblePane(lang.get("globals.limits"), false);
            CollapsiblePane motor = new CollapsiblePane(lang.get("globals.motor"), false);
            CollapsiblePane direction = new CollapsiblePane(lang.get("globals.direction"), false);
            slideEditor = new SlidingJointEditor((PrismaticJointDef) j.joint);
            props.addCollapsiblePanel(slideEditor.createGeneralPanel());
            limits.addCollapsiblePanel(slideEditor.createLimitsPanel());
            motor.addCollapsiblePanel(slideEditor.createMotorPanel());
            direction.addCollapsiblePanel(slideEditor.createDirectionPanel());
            panel.add(props);
            panel.add(limits);
            panel.add(motor);
            panel.add(direction);
        }
    }

    /**
     * Refills the custom pane with one SnippetSheet per behavior snippet instance of the selected
     * actor, then adds the pane to the panel. Old sheets are disposed and the editors map cleared
     * first, so this can be called repeatedly, as removeSnippetInstance, addAddon and the reset
     * action do. Must only be called while currentSelection is an ActorSelection.
     */
    public void createCustomPane()
    {
        custom.clearCollapsiblePanel();

        for(SnippetSheet sheet : editors.values())
            sheet.dispose();

        editors.clear();
        ActorInstance ai = ((ActorSelection) currentSelection).getActor();
        boolean isFirst = true;

        // A new instance of the actor type's event snippet is put under its ID only when that ID
        // holds none, so the event snippet always has an entry in the actor's snippets.
        int sid = ai.getActorType().getEventSnippetID();
        Snippet events = editorModel.getModel().getGame().getResource(Snippet.class, sid);
        SnippetInstance si = new SnippetInstance(events);
        if(ai.getSnippets().get(sid) == null)
            ai.getSnippets().put(sid, si);

        for(SnippetInstance inst : ai.getSnippets().values())
        {
            // Skips empty entries and instances whose snippet is missing, so a null in the map
            // does not break the loop.
            if(inst == null || inst.getSnippet() == null)
                continue;

            // Also skips instances whose snippet ID no longer resolves to a resource in the game.
            if (editorModel.getModel().getGame().getResource(Snippet.class, inst.getSnippet().getID()) == null)
                continue;

            // Don't show any sub-snippets here
            if(inst.getSnippet().isAttachedEvent())
                continue;

            // Each sheet edits the instance in place within the actor's snippet map; the
            // selection's document and actor type are passed along with the model.
            SnippetSheet sheet = new SnippetSheet(null, MainWindow.get(), editorModel.getCanvas().getTab().getDocument(), inst, ai.getSnippets(), editorModel, ai.getActorType(), false, true);

            // Sheets after the first get a top border line and a 5-pixel strut, separating them
            // within the pane.
            if(!isFirst)
            {
                sheet.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
                sheet.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
            }

            editors.put(inst, sheet);
            custom.addCollapsiblePanel(sheet, 3);
            isFirst = false;
        }

        // The pane's enabled state mirrors the actor's customized flag; saveInstanceData and
        // itemStateChanged write it back.
        custom.setPanelEnabled(ai.isCustomized());
        panel.add(custom);
    }

    /**
     * Whole-number field without wrapping; the limits are unused when wrap is false.
     */
    private AutoVerifyField createNumberField(final float step, final boolean whole)
    {
        return createNumberField(step, whole, false, 0, 0);
    }

    /**
     * Creates a verified field whose Up and Down keys add or subtract step while it has focus.
     * With wrap on, passing a limit jumps to the other one: in the angle field, Up at 360 gives
     * 361, which exceeds 360, so the field shows 0.0; Down at 0 gives -1 and shows 360.0. With
     * whole on the result is cast to int, which truncates toward zero: "12.7" plus 1 becomes "13",
     * and "-3.5" minus 1 becomes "-4". Text that is not a number leaves the field unchanged.
     */
    private AutoVerifyField createNumberField(final float step, final boolean whole, final boolean wrap, final int downLimit, final int upLimit)
    {
        final AutoVerifyField field = new AutoVerifyField(this, "");

        field.getTextField().registerKeyboardAction(new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // Parses the current text each time, so the step applies to whatever the user
                    // has typed.
                    float num = Float.parseFloat(field.getText());
                    num -= step;

                    if(wrap && num < downLimit)
                        num = upLimit;

                    if(whole)
                        field.setText(String.valueOf((int) num));
                    else
                        field.setText(String.valueOf(num));
                }

                catch(NumberFormatException ex)
                {
                    log.debug("Ignore", ex);
                }
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_FOCUSED);

        field.getTextField().registerKeyboardAction(new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    float num = Float.parseFloat(field.getText());
                    num += step;

                    if(wrap && num > upLimit)
                        num = downLimit;

                    if(whole)
                        field.setText(String.valueOf((int) num));
                    else
                        field.setText(String.valueOf(num));
                }

                catch(NumberFormatException ex)
                {
                    log.debug("Ignore", ex);
                }
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), JComponent.WHEN_FOCUSED);

        return field;
    }
    
    /**
     * Returns the area positions must fall in: it starts as the scene rectangle at 0,0 and, for
     * each interactive layer, takes the smaller x and y and the larger width and height of that
     * layer's bucket dimensions. Example: a scene of 800 by 600 and a bucket at (-100, 0) sized
     * 1000 by 500 give (-100, 0, 1000, 600), so x is accepted from -100 up to but not including
     * 900.
     */
    private Rectangle getSceneLimits()
    {
        Rectangle limits = new Rectangle(0, 0, editorModel.getWidth(), editorModel.getHeight());
        
        for(LayerView l : editorModel.getLayers())
        {
            if(!(l instanceof InteractiveLayerView))
                continue;
            
            Rectangle layerLim = ((InteractiveLayerView) l).getBucketDimensions();
            limits.x = Math.min(limits.x, layerLim.x);
            limits.y = Math.min(limits.y, layerLim.y);
            limits.width = Math.max(limits.width, layerLim.width);
            limits.height = Math.max(limits.height, layerLim.height);
        }
        
        return limits;
    }

    /**
     * Asks for confirmation, then removes the instance from the selected actor's snippet map and
     * rebuilds the custom pane. Only valid while an actor is selected.
     */
    public void removeSnippetInstance(SnippetInstance inst)
    {
        // Remove the definition, not the actual sheet
        if(Prompt.showYesNoPrompt(
                lang.getAbbreviated("globals.confirmdelete", new String[] {inst.getSnippet().getName()}),
                "",
                lang.get("globals.remove"),
                lang.get("globals.noremove")
                ) == Choice.YES)
        {
            // Saves the open sheets first so edits to the other snippets survive the rebuild,
            // which disposes every sheet.
            saveInstanceData();
            ActorInstance ai = ((ActorSelection) currentSelection).getActor();
            Iterator<Map.Entry<Integer, SnippetInstance>> iter = ai.getSnippets().entrySet().iterator();

            // Removes through the iterator to avoid a concurrent modification error, and removes
            // every key whose value equals the instance, not just the first.
            while(iter.hasNext())
            {
                Map.Entry<Integer, SnippetInstance> snip = iter.next();

                if(inst.equals(snip.getValue()))
                {
                    iter.remove();
                }
            }

            // createCustomPane adds the custom pane to the panel again at its end, so it is taken
            // out here first.
            panel.remove(custom);
            createCustomPane();
            markAsDirty();
        }
    }

    /**
     * Applies an edited field's text to the selection and returns whether the text is accepted.
     * Empty text is rejected; the name field accepts any non-empty text; other fields must hold a
     * float. Each number field then reads both values of its pair, checks ranges, updates the
     * selection, shape or actor, recalculates bounds where needed and repaints; on success the
     * document is marked dirty. Example: width 10 and height 4 become half sizes 5 and 2 for
     * setAsBox, while a width of 1 gives 0.5, which is rejected as below 1.
     */
    public boolean verifyText(JTextField field, String text)
    {
        // Accepts without applying while refresh or a pane builder fills fields in code.
        if(ignoreSetText)
            return true;

        if(VerificationHelper.isNullOrEmpty(text))
            return false;

        if(field == nameField.getTextField())
        {
            EditorSceneModel.setSelectionName(currentSelection, text);
            editorModel.updateInformation(currentSelection);
            return true;
        }

        if(!VerificationHelper.isFloat(text))
            return false;
        
        // The limits are computed before the branch since position, size and scale checks all
        // compare against them.
        Rectangle limits = getSceneLimits();

        if(field == widthField.getTextField() || field == heightField.getTextField())
        {
            try
            {
                // Both fields are read, whichever one changed, because setAsBox needs both half
                // sizes.
                float w = Float.parseFloat(widthField.getText()) / 2f;
                float h = Float.parseFloat(heightField.getText()) / 2f;

                if(w < 1 || h < 1 || w > limits.width || h > limits.height)
                    return false;

                ((PolygonDef) currentShape).setAsBox(w, h);
                currentSelection.calculateBounds();
                editorModel.getCanvas().repaintBounds(currentSelection.getBounds());
            }
            catch(NumberFormatException e)
            {
                return false;
            }
        }
        else if(field == xField.getTextField() || field == yField.getTextField())
        {
            try
            {
                // Positions must be whole numbers: "12.5" passes the float check above but fails
                // parseInt here and is rejected.
                int x = Integer.parseInt(xField.getText());
                int y = Integer.parseInt(yField.getText());
                
                if(!limits.contains(x, y))
                    return false;

                // Bounds are recalculated after the move, and the whole canvas is repainted.
                currentSelection.setLocation(editorModel, x, y);
                currentSelection.calculateBounds();
                editorModel.getCanvas().repaint();
            }
            catch(NumberFormatException e)
            {
                return false;
            }
        }
        else if(field == scaleXField.getTextField() || field == scaleYField.getTextField())
        {
            try
            {
                float scaleX = Float.parseFloat(scaleXField.getText());
                float scaleY = Float.parseFloat(scaleYField.getText());
                
                // A scale below 0.1 on either axis is rejected.
                if(scaleX < .1 || scaleY < .1 || scaleX > limits.width || scaleY > limits.height)
                    return false;

                ((ActorSelection)currentSelection).getActor().setScaleX(scaleX);
                ((ActorSelection)currentSelection).getActor().setScaleY(scaleY);
                editorModel.getCanvas().repaintWithTolerance(currentSelection.getArea().getBounds());
            }
            catch(NumberFormatException e)
            {
                return false;
            }
        }
        else if(field == angleField.getTextField())
        {
            try
            {
                // Unlike the other branches this parses the text argument; the angle must lie in 0
                // to 360, both ends included.
                float angle = Float.parseFloat(text);
                
                if(angle < 0 || angle > 360)
                    return false;

                ((ActorSelection)currentSelection).getActor().setAngle(angle);
                editorModel.getCanvas().repaintWithTolerance(currentSelection.getBounds());
            }
            catch(NumberFormatException e)
            {
                return false;
            }
        }
        else if(field == diameterField.getTextField())
        {
            try
            {
                // The field holds a diameter, so it is halved into the stored radius: "8" becomes
                // 4; zero or negative results are rejected.
                float radius = Float.parseFloat(diameterField.getText()) / 2f;

                if(radius <= 0)
                    return false;

                ((CircleDef) currentShape).radius = radius;
                
                currentSelection.calculateBounds();
                editorModel.getCanvas().repaintBounds(currentSelection.getBounds());
            }
            catch(NumberFormatException e)
            {
                return false;
            }
        }

        markAsDirty();
        return true;
    }

    /**
     * Saving before the switch writes pending sheet and joint edits into the old selection, whose
     * editors are about to be replaced by refresh.
     */
    public void setCurrentSelection(Selection sel)
    {
        saveInstanceData();
        currentSelection = sel;
        refresh();
    }

    /**
     * Copies UI state back into the current selection. For an actor it stores the customized flag
     * and, for each sheet, its enabled flag, then verifies and saves it; the loop stops at the
     * first sheet that fails verify or save, so later sheets are not saved in that call. For a
     * joint it copies every editor value into the joint definition and asks the model to update
     * its information.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
	public void saveInstanceData()
    {
        if(currentSelection instanceof ActorSelection)
        {
            ActorInstance ai = ((ActorSelection) currentSelection).getActor();
            ai.setCustomized(custom.isPanelEnabled());

            for (SnippetSheet s : editors.values())
            {
                s.getInstance().setEnabled(s.isSnippetEnabled());

                if (!s.verify())
                {
                    log.debug("Behavior Page has Bad Data. Snippet: "
                            + SWAttributeSheetHelper.getSnippet(s).getName());
                    return;
                }

                if (!s.save())
                {
                    log.debug("Cannot Save Snippet Data: " + s);
                    return;
                }
            }
        }

        else if(currentSelection instanceof JointSelection)
        {
            JointSelection j = (JointSelection) currentSelection;

            // The editor field read in each branch is the one createJointPropertyPanes made for
            // this joint type.
            if(j.joint instanceof DistanceJointDef)
            {
                DistanceJointDef def = (DistanceJointDef) j.joint;
                def.name = stickEditor.getJointName();
                def.collideConnected = stickEditor.getCollideConnected();
                def.dampingRatio = stickEditor.getDampingRatio();
                def.frequencyHz = stickEditor.getFrequencyHz();
            }
            else if(j.joint instanceof RevoluteJointDef)
            {
                RevoluteJointDef def = (RevoluteJointDef) j.joint;
                def.name = hingeEditor.getJointName();
                def.collideConnected = hingeEditor.getCollideConnected();
                def.enableLimit = hingeEditor.getEnableLimit();
                def.upperAngle = hingeEditor.getUpperAngle();
                def.lowerAngle = hingeEditor.getLowerAngle();
                def.enableMotor = hingeEditor.getEnableMotor();
                def.maxMotorTorque = hingeEditor.getMotorTorque();
                def.motorSpeed = hingeEditor.getMotorSpeed();
            }
            else if(j.joint instanceof PrismaticJointDef)
            {
                PrismaticJointDef def = (PrismaticJointDef) j.joint;
                def.name = slideEditor.getJointName();
                def.collideConnected = slideEditor.getCollideConnected();
                def.enableLimit = slideEditor.getEnableLimit();
                def.upperTranslation = slideEditor.getUpper();
                def.lowerTranslation = slideEditor.getLower();
                def.enableMotor = slideEditor.getEnableMotor();
                def.maxMotorForce = slideEditor.getMotorForce();
                def.motorSpeed = slideEditor.getMotorSpeed();
                // The slide direction is written straight into the definition's existing axis
                // vector components.
                def.localAxis1.x = slideEditor.getXDir();
                def.localAxis1.y = slideEditor.getYDir();
            }

            editorModel.updateInformation(j);
        }
    }

    /**
     * Marks the document open on the model's canvas as changed.
     */
    public void markAsDirty()
    {
        editorModel.getCanvas().getDocument().markAsDirty();
    }

    /**
     * Lets the user pick an actor snippet from the game's resources and attaches a new instance of
     * it to the selected actor under the snippet's ID. A snippet whose ID is already in the
     * actor's map is only logged and not added. Only valid while an actor is selected.
     */
    public void addAddon()
    {
        Window baseWindow = (Window) SwingUtilities.getRoot(this);
        AbstractResourceChooser<Snippet> chooser = new AbstractResourceChooser<Snippet>(baseWindow, SWResourceTypes.snippet, editorModel.getModel().getGame(), SnippetPage.Type.ACTOR.filter, null);
        Snippet snippet = chooser.getChosenResource();

        if(snippet != null)
        {
            // Saves the open sheets before the rebuild so their edits are not lost.
            saveInstanceData();

            ActorInstance ai = ((ActorSelection) currentSelection).getActor();
            int ID = snippet.getID();

            if(ai.getSnippets().get(ID) != null)
            {
                log.debug(snippet.getName() + " is already attached to actor/scene.");
                return;
            }

            log.debug("Adding " + snippet.getName() + " to actor/scene.");
            SnippetInstance inst = new SnippetInstance(snippet);
            ai.getSnippets().put(ID, inst);
            
            createCustomPane();
            markAsDirty();
        }

        chooser.dispose();
    }

    /**
     * Scroll panel that always matches the viewport width, so content wraps instead of scrolling
     * sideways, and keeps its own height, so taller content scrolls vertically by 1 pixel per unit
     * and 10 per block.
     */
    private static final class LockedScrollPane extends JPanel implements Scrollable
    {
        public Dimension getPreferredScrollableViewportSize()
        {
            return this.getPreferredSize();
        }

        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
        {
            return 10;
        }

        public boolean getScrollableTracksViewportHeight()
        {
            return false;
        }

        public boolean getScrollableTracksViewportWidth()
        {
            return true;
        }

        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
        {
            return 1;
        }
    }

    /**
     * Dispatches by event source. The color and layer branches act only when the chosen value
     * differs from the current one; the color branch also tells the canvas about the region again.
     * Each branch casts currentSelection to the type its control is shown for.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();

        if(e.getSource() == colorChooser)
        {
            Color c = colorChooser.getSelectedColor();
            Region r = ((RegionSelection) currentSelection).getRegion();
            
            if(!r.getColor().equals(c))
            {
                r.setColor(c);
                editorModel.getCanvas().regionSelected((RegionSelection) currentSelection);

                markAsDirty();
            }
        }

        else if(e.getSource() == groupChooser)
        {
            ActorGroup group = (ActorGroup) groupChooser.getSelectedItem();
            TerrainRegion tr = ((TerrainRegionSelection)currentSelection).getTerrainRegion();
            tr.setGroupID(group.getID());

            markAsDirty();
        }

        else if(e.getSource() == layerChooser)
        {
            InteractiveLayerView l = (InteractiveLayerView) layerChooser.getSelectedItem();
            ActorInstance ai = ((ActorSelection) currentSelection).getActor();

            // Moving the actor goes through switchLayer with the canvas undo factory, keeping the
            // layer change undoable.
            if(ai.getLayerID() != l.getID())
            {
                ((ActorSelection) currentSelection).switchLayer(l.getID(), editorModel.getCanvas().getUndoFactory(), editorModel);
                editorModel.getCanvas().repaint();
            }
        }

        else if(e.getSource() == resetSnippet)
        {
            // Resets the actor's snippet values, saves the sheets and rebuilds them so they show
            // the reset values.
            ActorInstance ai = ((ActorSelection) currentSelection).getActor();
            ai.resetSnippetValues();
            saveInstanceData();
            createCustomPane();

            markAsDirty();
        }

        else if(e.getSource() == addSnippet)
        {
            addAddon();
        }
    }

	/**
	 * Follows the customize pane's enable box: the add and reset actions are enabled only while
	 * the pane is enabled, and the actor's customized flag is updated at once, not only at the
	 * next save.
	 */
	public void itemStateChanged(ItemEvent e)
	{
        if(custom != null && e.getSource() == custom.getEnableBox())
        {
            resetSnippet.setEnabled(custom.isPanelEnabled());
            addSnippet.setEnabled(custom.isPanelEnabled());

            ActorInstance ai = ((ActorSelection) currentSelection).getActor();
            ai.setCustomized(custom.isPanelEnabled());
            editorModel.updateInformation(currentSelection);
        }
	}

    /**
     * Reads the model's tile layer list on every call rather than keeping a copy; an index outside
     * it is logged and yields null.
     */
    private final class LayerComboBoxModel extends DefaultComboBoxModel<InteractiveLayerView>
    {
        @Override
        public InteractiveLayerView getElementAt(int index)
        {
            List<InteractiveLayerView> layers = editorModel.getTileLayers();

            if(index >= 0 && index < layers.size())
                return layers.get(index);

            else
            {
                log.error("Index out of bounds in " + LayerComboBoxModel.class.getSimpleName() + ".");
                return null;
            }
        }

        @Override
        public int getSize()
        {
            return editorModel.getTileLayers().size();
        }
    }

    /**
     * Copies the game's group map values into an array on every call and indexes that, so the
     * order follows the map's iteration order; an out-of-range index is logged and yields null.
     */
    private static final class GroupComboBoxModel extends DefaultComboBoxModel<ActorGroup>
    {
        private final HashMap<Integer, ActorGroup> actorgroups;

        public GroupComboBoxModel(HashMap<Integer, ActorGroup> actorgroups)
        {
            this.actorgroups = actorgroups;
        }

        @Override
        public ActorGroup getElementAt(int index)
        {
            Collection<ActorGroup> groups = actorgroups.values();
            ActorGroup[] groupArray = groups.toArray(new ActorGroup[groups.size()]);
            
            if(index >= 0 && index < groupArray.length)
                return groupArray[index];

            else
            {
                log.error("Index out of bounds in " + GroupComboBoxModel.class.getSimpleName() + ".");
                return null;
            }
        }

        @Override
        public int getSize()
        {
            return actorgroups.size();
        }
    }

    /**
     * Detaches this pane from its listeners and actions, disposes the fields and sheets, and drops
     * references to the model, selections, editors and fields; other methods that use those fields
     * are not meant to be called afterwards.
     */
    public void dispose()
    {
        removeAll();
        panel.removeAll();

        // Listeners are removed before disposing their sources so no callback reaches this pane
        // during teardown.
        custom.removeEnableBoxListener(this);
        custom.dispose();

        colorChooser.removeActionListener(this);
        groupChooser.removeActionListener(this);
        layerChooser.removeActionListener(this);

        addSnippet.removeListener(this);
        resetSnippet.removeListener(this);

        xField.dispose();
        yField.dispose();
        widthField.dispose();
        heightField.dispose();
        scaleXField.dispose();
        scaleYField.dispose();
        angleField.dispose();
        diameterField.dispose();
        nameField.dispose();

        for(SnippetSheet sheet : editors.values())
            sheet.dispose();

        editors.clear();

        editorModel = null;
        currentSelection = null;
        lastInspectedSelection = null;
        stickEditor = null;
        slideEditor = null;
        hingeEditor = null;

        xField = null;
        yField = null;

        scaleXField = null;
        scaleYField = null;

        widthField = null;
        heightField = null;

        angleField = null;
        diameterField = null;
    }
}
