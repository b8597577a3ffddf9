/*
 * Builds a Swing panel that edits the variables of one SnippetInstance. It has two layouts: a
 * full, scrollable sheet with a header, an open button and an enable toggle, or a compact row with
 * a checkbox, the name and a remove button. Both layouts pass each variable, in order, to
 * createVariableField, which asks the variable's AttributeType editor for a component and records
 * it in editorComponents. verify, save, onDeleteResource and dispose then walk that map and
 * delegate to the same editors. save writes into the edited instance, while getValue and setValue
 * go through the template instance found by the snippet's ID.
 */
package callera.sw.app.editors.behavior;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

import callera.app.api.datatypes.EditorSheet;
import callera.app.comp.CapsuleButton;
import callera.app.comp.DecoratedPanel;
import callera.app.comp.RestrictedScrollablePanel;
import callera.app.comp.UI;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.format.HTML;
import callera.app.comp.propsheet.PropertiesSheetStyle;
import callera.app.doc.CalleraDoc;
import callera.app.io.IconLoader;
import callera.app.lnf.Theme;
import callera.core.SWC;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.attribute.api.AttributeEditorSheet;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.SnippetInstance;
import callera.core.lib.code.snippet.Variable;
import callera.core.lib.resource.Resource;
import callera.core.loc.LanguagePack;
import callera.core.util.CollectionHelper;
import callera.core.util.OS;
import callera.sw.app.doc.Workspace;
import callera.sw.app.editors.scene.EditorSceneModel;
import callera.sw.app.editors.scene.ScrollbarListener;
import callera.sw.core.lib.actortype.IActorType;
import callera.sw.core.lib.attribute.SWAttributeSheetHelper;

/**
 * GUI for editing a SnippetInstance
 *
 */
@SuppressWarnings("unused")
public class SnippetSheet extends JPanel implements AttributeEditorSheet
{
    //----------------------------------------------------------
    
    private static final Logger log = Logger.getLogger(SnippetSheet.class);   

    //----------------------------------------------------------

    private static final LanguagePack lang = LanguagePack.get();

    private static final ImageIcon slashIcon = IconLoader.loadIcon("res/common/slash-big.png");

    public static final int COMPACT_IMG_SIZE = 10;

    public static final int STANDARD_DROPDOWN_WIDTH = 200;
    public static final int COMPACT_DROPDOWN_WIDTH = 100;

    //----------------------------------------------------------

    private EditorSceneModel sceneModel;
    /**
     * Checked for null before refreshItem is called, so a sheet may be built without a list.
     */
    private SnippetList list;
    private JFrame parentFrame;

    private SnippetInstance snippet;
    /**
     * Template instances keyed by Snippet ID; getSnippetTemplate looks up the entry for this
     * snippet's ID, and getValue and setValue expect that entry to exist.
     */
    private Map<Integer, SnippetInstance> snippetTemplates;
    
    private DialogPanel varPanel;

    //Stores all the variables and their GUI components.
    private Map<Variable, JComponent> editorComponents;
    /**
     * Values exposed through getSheetProperty under the keys "Scene", "ActorType", "Snippet",
     * "Project" and "DataContext", filled once in the constructor.
     */
    private HashMap<String, Object> sheetProperties;

    private CalleraDoc doc;

    /**
     * Number of variables that passed the filters in createVariableField; it counts even those
     * whose editor returned null or threw.
     */
    private int count = 0;
    
    private final boolean showButtons;
    private final boolean compact;

    /**
     * Both icons are built only by createCenter, so they stay null in compact mode.
     */
    private ImageIcon normalIcon, disabledIcon;

    /**
     * Created only by createCompactCenter, so isSnippetEnabled works only on a compact sheet.
     */
    private JCheckBox snipEnableBox;

    public SnippetSheet(SnippetList list, JFrame parent, CalleraDoc doc, SnippetInstance snippet, Map<Integer, SnippetInstance> snippetTemplates, EditorSceneModel sceneModel, IActorType actorInstanceType, boolean showButtons, boolean compact)
    {
        this.list = list;
        this.doc = doc;
        this.parentFrame = parent;
        this.snippet = snippet;
        this.snippetTemplates = snippetTemplates;
        this.sceneModel = sceneModel;

        this.showButtons = showButtons;
        this.compact = compact;

        editorComponents = new HashMap<Variable, JComponent>();
        sheetProperties = new HashMap<String, Object>();
        sheetProperties.put("Scene", sceneModel);
        // Uses the document's own resource when it is an actor type, and otherwise the actor type
        // passed in.
        sheetProperties.put("ActorType", doc.getResource() instanceof IActorType ? doc.getResource() : actorInstanceType);
        sheetProperties.put("Snippet", snippet.getSnippet());
        sheetProperties.put("Project", snippet.getSnippet().getGame());
        sheetProperties.put("DataContext", EditorSheet.wrap(this));

        setLayout(new BorderLayout());

        // The compact layout is added directly, with no scroll pane, and the constructor returns
        // early.
        if (compact)
        {
        	JPanel center;

        	setOpaque(false);
        	center = createCompactCenter();
        	add(center, BorderLayout.CENTER);
        	
            center.revalidate();
            center.repaint();
        	return;
        }

        JPanel center;

        center = createCenter();

        JScrollPane scroller = UI.createScrollPane(center);
        // The same listener watches adjustments and mouse wheel on both scrollbars of the center
        // panel.
        ScrollbarListener scrollListener = new ScrollbarListener(center);
        scroller.getHorizontalScrollBar().addAdjustmentListener(scrollListener);
        scroller.getVerticalScrollBar().addAdjustmentListener(scrollListener);
        scroller.getHorizontalScrollBar().addMouseWheelListener(scrollListener);
        scroller.getVerticalScrollBar().addMouseWheelListener(scrollListener);
        // Matches the viewport colour to the content so any area the content leaves uncovered
        // looks the same.
        scroller.getViewport().setBackground(center.getBackground());

        add(scroller, BorderLayout.CENTER);
        
        center.revalidate();
        center.repaint();
    }

    /**
     * Must be the last call on the sheet: it nulls the map, doc and snippet, which verify, save,
     * markAsDirty and the getters depend on. Each editor gets disposeEditor on its component
     * before the map is cleared.
     */
    public void dispose()
    {
        sceneModel = null;
        parentFrame = null;
        snippet = null;
        snippetTemplates = null;
        sceneModel = null;
        list = null;
        
        for(Entry<Variable, JComponent> e : editorComponents.entrySet())
        {
        	Variable var = e.getKey();
        	JComponent comp = e.getValue();
        	
        	var.getType().editor().disposeEditor(comp);
        }

        editorComponents.clear();
        editorComponents = null;
        
        doc = null;
        
        varPanel = null;
    }

    public SnippetInstance getInstance()
    {
        return snippet;
    }

    /**
     * Reads the compact checkbox, which is not written back to the instance when clicked; callers
     * read the state here instead.
     */
    public boolean isSnippetEnabled()
    {
    	return snipEnableBox.isSelected();
    }

    /* Sheet Properties */

    public Object getSheetProperty(String property)
    {
        return sheetProperties.get(property);
    }

    public PropertiesSheetStyle getSheetStyle()
    {
        return PropertiesSheetStyle.DEFAULT;
    }

    public JFrame getParentFrame()
    {
        return parentFrame;
    }

    public boolean isCompact()
    {
    	return compact;
    }

    /**
     * Returns null when the map has no entry for this snippet's ID.
     */
    public SnippetInstance getSnippetTemplate()
    {
    	return snippetTemplates.get(snippet.getSnippet().getID());
    }

    public DialogPanel getPanel()
    {
    	return varPanel;
    }
    
    // ------------------------------------------------
	// ------------------------------------------------
    // Handling the GUI
	// ------------------------------------------------
	// ------------------------------------------------

    private JPanel createCenter()
    {
    	DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);

    	JPanel topRow = new JPanel();
		topRow.setOpaque(false);
		topRow.setLayout(new BorderLayout());

		// Header text: the name in a bigger bold font, two line breaks, then the description.
		JLabel desc = new JLabel(HTML.wrap(new HTML(snippet.getSnippet().getName()).biggerFont().bold() + "<br><br>" + snippet.getSnippet().getDescription()));
		desc.setForeground(Theme.TEXT_COLOR);
		normalIcon = new ImageIcon(snippet.getSnippet().getIcon());

		// An ImageIcon whose image failed to load reports a width or height of -1, which triggers
		// the fallback.
		if(normalIcon.getIconWidth() <= 0 || normalIcon.getIconHeight() <= 0)
		{
			log.warn("Could not load Snippet Icon. Using default.");
			normalIcon = new ImageIcon(Snippet.DEFAULT_ICON);
			// Storing the default icon on the Snippet also makes the drawImage call below paint
			// the fallback and not the broken image.
			snippet.getSnippet().setIcon(Snippet.DEFAULT_ICON);
		}

		// Keeps a reference the lambdas can capture, because desc is reassigned further down and
		// so is not effectively final.
		JLabel iconLabel = desc;

		desc.setIcon(normalIcon);
		desc.setIconTextGap(20);

		BufferedImage bufferedImage = new BufferedImage(normalIcon.getIconWidth(), normalIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
	    Graphics2D g = bufferedImage.createGraphics();
	    g.drawImage(snippet.getSnippet().getIcon(), 0, 0, null);
	    // Draws the slash with its top-left corner 24 pixels up and left of the icon's centre; for
	    // a 64 by 64 icon that is (8, 8).
	    g.drawImage(slashIcon.getImage(), (normalIcon.getIconWidth() / 2) - 24, (normalIcon.getIconHeight() / 2) - 24, null);
	    g.dispose();
	    disabledIcon = new ImageIcon(bufferedImage);

	    // The first icon shown follows the instance's enabled state.
	    if (!snippet.isEnabled())
	    {
			desc.setIcon(disabledIcon);
		}

        final CapsuleButton editButton = new CapsuleButton();
        editButton.setText(lang.get("actor.snippet.instance.open"));
        editButton.addActionListener((ActionEvent ae)->
		{
			Snippet toOpen = snippet.getSnippet();
			// Looks the Snippet up by its ID in its game before the workspace opens it.
			toOpen = toOpen.getGame().getResource(Snippet.class, toOpen.getID());

			SWC.get(Workspace.class).openResource(toOpen, false);
		});

		final CapsuleButton toggleButton = new CapsuleButton();

		// The button shows the action it will perform: an enabled snippet gets a red "disable"
		// button, a disabled one a green "enable" button.
		if (snippet.isEnabled())
		{
			toggleButton.setText(lang.get("actor.snippet.instance.disable"));
			toggleButton.useRedTheme();
		}

		else
		{
			toggleButton.setText(lang.get("actor.snippet.instance.enable"));
			toggleButton.useGreenTheme();
		}

		toggleButton.addActionListener((ActionEvent ae)->
		{
			// Each click flips the enabled flag, marks the document dirty, swaps the header icon
			// and refreshes this snippet's entry in the list.
			if (snippet.isEnabled())
			{
				toggleButton.useGreenTheme();
				toggleButton.setText(lang.get("actor.snippet.instance.enable"));

				snippet.setEnabled(false);
				doc.markAsDirty();

				iconLabel.setIcon(disabledIcon);

				if (list != null)
				{
					list.refreshItem(snippet);
				}
			}

			else
			{
				toggleButton.setTheme(Theme.RED_START, Theme.RED_END);
				toggleButton.setText(lang.get("actor.snippet.instance.disable"));

				snippet.setEnabled(true);
				doc.markAsDirty();

				iconLabel.setIcon(normalIcon);

				if (list != null)
				{
					list.refreshItem(snippet);
				}
			}
		});

        JPanel editButtonWrapper = new JPanel();
		editButtonWrapper.setOpaque(false);
		editButtonWrapper.setLayout(new FlowLayout());
		
		// showButtons controls only the open button; the toggle button is added in either case.
		if (showButtons)
		{
			editButtonWrapper.add(editButton);
			editButtonWrapper.add(Box.createHorizontalStrut(5));
		}
		
		editButtonWrapper.add(toggleButton);

		topRow.add(desc, BorderLayout.CENTER);
		topRow.add(editButtonWrapper, BorderLayout.EAST);

    	panel.addGenericRow(topRow);
    	
    	Color c = Theme.EDITOR_BG_COLOR;

    	varPanel = new DialogPanel(c);
    	JPanel varwrapper = new DecoratedPanel();
    	varwrapper.setBackground(c);
		varwrapper.setLayout(new BorderLayout());
		varwrapper.add(varPanel, BorderLayout.CENTER);

    	desc = new JLabel(new HTML(lang.get("actor.snippet.fields")).biggerFont().bold().wrap());
		desc.setForeground(Theme.TEXT_COLOR);

		varPanel.addGenericRow(desc);
		varPanel.finishBlock();

		// Variables are shown in Variable.ORDER_COMPARATOR order; each call may increment count.
		for (Variable v : CollectionHelper.sortForward(snippet.getSnippet().getVariables().values(), Variable.ORDER_COMPARATOR))
		{
			createVariableField(v, varPanel);
		}
		log.debug("Field Count: " + count);

		// When no variable passed the filters, a placeholder label fills the field block.
		if (count <= 0)
		{
			JPanel noFields = new JPanel();
			noFields.setOpaque(false);
			noFields.setLayout(new BorderLayout());

			JLabel noFieldsLabel = new JLabel(lang.get("actor.snippet.fields.none"));
			noFieldsLabel.setForeground(Theme.TEXT_COLOR);

			noFields.add(noFieldsLabel);

			varPanel.addGenericRow(noFields);
		}
		
		varPanel.finishBlock(0, 2, true);
		panel.finishBlock();

		panel.addGenericRow(varwrapper);

		// Windows passes 50 and Linux 100 as the first finishBlock argument, macOS gets a plain
		// finishBlock, and any other system gets none before the shared call below.
		if (OS.isWindowsForStyling())
		{
			panel.finishBlock(50, 0, true);
		}

		else if (OS.isLinuxForStyling())
		{
			panel.finishBlock(100, 0, true);
		}

		else if (OS.isMacOSXForStyling())
		{
			panel.finishBlock();
		}

		panel.finishBlock();
    	panel.addFinalRow(new JLabel());
    	panel.revalidate();

        return new RestrictedScrollablePanel(1, panel);
    }

    private DialogPanel createCompactCenter()
    {
    	varPanel = new DialogPanel(Theme.DARK_BG_COLOR);
    	varPanel.enableCompactMode();

    	JPanel topRow = new JPanel();
		topRow.setOpaque(false);
		topRow.setLayout(new BoxLayout(topRow, BoxLayout.X_AXIS));

		JLabel snipName = UI.createSmallBoldLabel(snippet.getSnippet().getName());
		snipName.setToolTipText(snippet.getSnippet().getDescription());
		// Only a double click opens the snippet resource; single clicks are ignored.
		snipName.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
				{
					SWC.get(Workspace.class).openResource(SWAttributeSheetHelper.getSnippet(SnippetSheet.this), false);
				}
			}
		});

		snipEnableBox = new JCheckBox();
		snipEnableBox.setMargin(new Insets(0, 0, 0, 0));
		snipEnableBox.setBorder(BorderFactory.createEmptyBorder());
		snipEnableBox.setBackground(Theme.DARK_BG_COLOR);
		snipEnableBox.setOpaque(false);
		// The checkbox starts from the instance's state, with custom icons for the checked and
		// unchecked looks.
		snipEnableBox.setSelected(snippet.isEnabled());
		snipEnableBox.setSelectedIcon(IconLoader.loadIcon("res/common/check_yes.png"));
		snipEnableBox.setIcon(IconLoader.loadIcon("res/common/check_no.png"));

		DialogPanel.lockComponentSize(snipEnableBox, 16, 16, 16);

		JButton removeButton = new JButton();
		removeButton.setBorder(BorderFactory.createEmptyBorder());
		removeButton.setOpaque(false);
		removeButton.setContentAreaFilled(false);
		removeButton.setBorderPainted(false);
		removeButton.setIcon(IconLoader.loadIcon("res/common/close-overlay-small.png"));
		removeButton.setRolloverIcon(IconLoader.loadIcon("res/common/close-overlay-small-hover.png"));
		removeButton.addActionListener((ActionEvent ae)->
		{
			// Removal goes through the scene model's inspector, not through this sheet.
			sceneModel.getInspector().removeSnippetInstance(snippet);
		});

		topRow.add(snipEnableBox);
		topRow.add(Box.createHorizontalStrut(5));
		topRow.add(snipName);
		topRow.add(Box.createHorizontalGlue());
		topRow.add(removeButton);

    	varPanel.addCompactComponent(null, null, topRow, 0, 8, true, true);
    	varPanel.finishBlock(0, 0, true);

		// Same ordering and counting as in the full layout, but on the compact panel.
		for (Variable v : CollectionHelper.sortForward(snippet.getSnippet().getVariables().values(), Variable.ORDER_COMPARATOR))
		{
			createVariableField(v, varPanel);
		}
		log.debug("Field Count: " + count);

		if (count <= 0)
		{
			JLabel noFieldsLabel = UI.createLabel(lang.get("actor.snippet.fields.none.short"));
			varPanel.addCompactComponent(null, null, noFieldsLabel, 0, 5, true, false);
		}
        
		varPanel.finishBlock();
        varPanel.revalidate();

        return varPanel;
    }

    /**
     * Skips hidden variables, types without an editor and variables the editor rejects. A
     * NullPointerException while the component is built is logged, so one failing editor does not
     * stop the rest of the sheet. Only non-null components enter editorComponents, so verify and
     * save ignore the others. In the full layout each field is followed by its description, when
     * it is not blank, and a 20 pixel spacer.
     */
    private void createVariableField(Variable v, DialogPanel panel)
    {
        AttributeType type = v.getType();

        if (v.isHidden() || !type.hasEditor())
        {
            return;
        }

        if (!type.editor().shouldAddVariableField(v, this))
        {
        	return;
        }

        // Counted before the component is built, so a field whose editor fails still counts.
        count++;

        try
        {
			//Adds the set up GUI fields you see to the window.
			JComponent comp = type.editor().createVariableField(v, this, v.getDisplayName());

			if(comp != null)
			{
				editorComponents.put(v, comp);
			}
		}

		catch (NullPointerException e)
		{
			log.error(e.getMessage(), e);
		}

		if (!compact)
		{
	        // A blank or whitespace-only description adds no row; a real one adds the faded text
	        // and an empty row.
	        if(v.getDescription() != null && !v.getDescription().trim().isEmpty())
	        {
	            JLabel l = new JLabel(HTML.wrap(v.getDescription()));
	            l.setForeground(Theme.TEXT_COLOR_FADED);
	            l.setBorder(BorderFactory.createEmptyBorder(0,3,0,0));
	            panel.addGenericRow("", l);
	            panel.addGenericRow("", new JLabel());
	        }

	        JPanel l = new JPanel();
			l.setOpaque(false);
			l.setPreferredSize(new Dimension(1, 20));
		    panel.addGenericRow("", l);
		}
    }

    //------------------------------------------------------------
    //------------------------------------------------------------
    // The following are required functions for Attribute Editing.
    //------------------------------------------------------------
    //------------------------------------------------------------

    public boolean verify()
    {
    	for(Entry<Variable, JComponent> e : editorComponents.entrySet())
        {
        	Variable v = e.getKey();
        	JComponent component = e.getValue();

    		if(!v.getType().editor().verifyEditorValue(v, component))
            {
                return false;
            }
        }

    	return true;
    }

    /**
     * Copies each valid editor value into the edited instance under the variable's ID. An invalid
     * value is logged and skipped, and the method still returns true; with two variables, one of
     * them invalid, only the valid one is stored.
     */
    public boolean save()
    {
    	log.debug("Saving Snippet: " + snippet.getSnippet().getName());

    	for(Entry<Variable, JComponent> e : editorComponents.entrySet())
        {
        	Variable v = e.getKey();
        	JComponent component = e.getValue();

        	if(v.getType().editor().verifyEditorValue(v, component))
        	{
           		//Save the Variable's value to the snippet instance.
        		Object val = v.getType().editor().getEditorValue(component);
                snippet.setValue(v.getID(), val);
                log.debug("Instance Value: " + val);
            }
        	
        	else
        	{
        	    log.warn("Couldn't save invalid data for " + v.getDisplayName());
        	}
        }

    	return true;
    }

    /**
     * A null resource is ignored; otherwise each recorded editor is told about the deletion along
     * with its variable and component.
     */
    public void onDeleteResource(Resource resource)
    {
    	if(resource != null)
    	{
    	    for(Entry<Variable, JComponent> e : editorComponents.entrySet())
    	    {
    	    	e.getKey().getType().editor().onDeleteResource(resource, e.getKey(), e.getValue(), this);
    	    }
    	}
    }
    
    public void markAsDirty()
    {
        doc.markAsDirty();
    }

	/**
	 * Any change, whatever the variable, just marks the document dirty.
	 */
	public void valueChanged(Variable v)
	{
		markAsDirty();
	}

    /**
     * Reads from the template instance, not the edited one, and passes the stored value through
     * the type's verifiedValue.
     */
    public Object getValue(Variable v)
    {
        return v.getType().value().verifiedValue(getSnippetTemplate().getValue(v.getID()));
    }
    
    /**
     * Writes to the template instance under the variable's ID, leaving the edited instance
     * untouched.
     */
    public void setValue(Variable v, Object value)
    {
        getSnippetTemplate().setValue(v.getID(), value);
    }
}
