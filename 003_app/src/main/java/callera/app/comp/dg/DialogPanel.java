/*
 * Builds form-style dialog content on a GridBagLayout panel, stacking rows from top to bottom with
 * gridY as the next free row. Most add methods only append a label to labels and a component to
 * fields. Those pairs reach the screen when a finishBlock variant passes them to constructRows,
 * which lays them out in the current working panel, adds that panel as one outer row and opens a
 * fresh one. Headers, fancy rows and the JComponent forms of addGenericRow go into the outer grid
 * at once, so they land above any block rows still pending. Placement methods share one
 * GridBagConstraints, each setting only the fields it needs while the rest carry over.
 */
package callera.app.comp.dg;

import com.jidesoft.combobox.ColorComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentListener;

import callera.app.comp.GroupButton;
import callera.app.comp.NonCompact;
import callera.app.comp.RoundedLabel;
import callera.app.comp.UI;
import callera.app.comp.format.HTML;
import callera.app.comp.text.AutoVerifyField;
import callera.app.io.IconLoader;
import callera.app.lnf.Lnf;
import callera.app.lnf.Theme;
import callera.app.misc.LaunchBrowser;
import callera.core.loc.LanguagePack;
import callera.core.util.OS;

public class DialogPanel extends JPanel
{
	/**
	 * Supplies the yes and no captions for createCheckbox.
	 */
	private static final LanguagePack lang = LanguagePack.get();
	
	/**
	 * Background for this panel and for every working panel; null makes all of them non-opaque.
	 */
	private final Color color;
	
	/**
	 * Global switch read by every instance: when false, the methods that test it skip fixing
	 * component sizes and leave sizing to the components' own preferences.
	 */
	public static boolean SIZE_CONSTRICTION = true;
	
	//Stuff for second system of adding
	private JPanel workingPanel;
	
	/**
	 * Parallel with fields: entry i of each list forms row i in constructRows, so every list-based
	 * add method appends exactly one entry to both to keep them the same length.
	 */
	private final ArrayList<JLabel> labels = new ArrayList<JLabel>();
	private final ArrayList<Component> fields = new ArrayList<Component>();
	/**
	 * Shared by all direct placements into this panel and into the working panel; any field a
	 * method does not set keeps the value from the previous placement.
	 */
	private final GridBagConstraints gbc = new GridBagConstraints();
	/**
	 * Next free row of the outer grid; each finished block and each direct row advances it by one.
	 */
	private int gridY = 0;
	
	/**
	 * Next column for addCompactComponent; reset to 0 whenever a block finishes.
	 */
	private int wpGridX = 0;
	/**
	 * Only ever reset to 0, so compact components placed in the working panel all go in its row 0.
	 */
	private int wpGridY = 0;
	
	/**
	 * Set by enableCompactMode; only createFancyRow reads it.
	 */
	private boolean compact = false;
	
	public DialogPanel(Color bg)
	{
		color = bg;
		
		Theme.ensureThemeColor(color);
		
		// A null background leaves the panel non-opaque, and setBackground(null) makes it inherit
		// its parent's background.
		if(bg == null)
		{
			setOpaque(false);
		}
		
		this.setBackground(bg);
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		
		// Prepares the first working panel so list-based rows can be collected right away.
		startBlock();
	}
	
	/*
	 * Activates a compact layout
	 */
	public void enableCompactMode()
	{
		// Replaces the 10-pixel border with 3 pixels at the sides and none at the top or bottom;
		// only fancy rows created afterwards use the compact style.
		setBorder(BorderFactory.createEmptyBorder(0,3,0,3));
		compact = true;
	}
	
	/**
	 * Places an optional plain label, with tip as its tooltip, and then the component in the next
	 * columns, either in the working panel or, when addToWorking is false, directly in outer row
	 * gridY, which is not advanced. With wpGridX at 0 and text "Size", the label takes column 0,
	 * the component column 1, and wpGridX ends at 2. Working-panel placements appear once the
	 * block is finished.
	 */
	public void addCompactComponent(String text, String tip, Component c, int padding, int horizontalPadding, boolean stretch, boolean addToWorking)
	{
		// Verify fields get a 1-pixel theme border, one fixed background on both the wrapper and
		// its inner text field, and a 2-pixel left margin for the text.
		if(c instanceof AutoVerifyField)
		{
			AutoVerifyField field = (AutoVerifyField) c;
			field.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
			field.setBackground(new Color(0xAAAAAA));
			field.getTextField().setBackground(new Color(0xAAAAAA));
			field.getTextField().setBorder(BorderFactory.createEmptyBorder(0,2,0,0));
		}
		
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.gridx = wpGridX;
		gbc.gridy = wpGridY;
		gbc.gridwidth = 1;
		// The bottom inset is taken from horizontalPadding and the right inset from padding.
		gbc.insets = new Insets(0, 0, horizontalPadding, padding);
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		
		if(text != null && !text.isEmpty())
		{
			JLabel textLabel = createPlainLabel(text);
			textLabel.setToolTipText(tip);
			
			if(addToWorking)
			{
				workingPanel.add(textLabel, gbc);
			}
			
			else
			{
				// In the outer panel the label gets weight 0.2, so a stretched component at 0.8
				// takes most of the spare width.
				gbc.weightx = 0.2;
				gbc.gridy = gridY;
				add(textLabel, gbc);
			}
			
			wpGridX++;
		}
		
		// Sizes the component by type before its constraints are set; see compactComponent.
		compactComponent(c);
		
		gbc.gridx = wpGridX;
		// Only stretched components take extra width; others keep their locked size.
		gbc.weightx = stretch ? 0.8 : 0;
		gbc.fill = stretch ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
		
		if(addToWorking)
		{
			workingPanel.add(c, gbc);
		}
		
		else
		{
			gbc.gridy = gridY;
			add(c, gbc);
		}
		
		// Advances past the component, so the next call continues to the right on the same row.
		wpGridX++;
	}
	
	/**
	 * Ends the current block, puts the bold text alone in a new full-width block with padding
	 * above and below, and ends that block too, so later rows start in a fresh block beneath the
	 * heading.
	 */
	public void startGroupRow(String text, int padding)
	{
		startRow();
		
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(padding, 0, padding, 0);
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		// Added straight to the working panel at column 0, row 0; the following startRow finds the
		// lists empty, so constructRows adds nothing beside it.
		workingPanel.add(createLabel(text), gbc);
		startRow();
	}
	
	/**
	 * Finishes the current block with no space below it and no row gaps, stretched to the full
	 * width.
	 */
	public void startRow()
	{
		finishBlock(0, 0, true);
	}
	
	/**
	 * Makes any JComponent transparent and fixes its size by type; the first matching branch wins,
	 * and panels, check boxes and NonCompact components keep their own sizing.
	 */
	private static void compactComponent(Component c)
	{
		if(c instanceof JComponent)
		{
			((JComponent) c).setOpaque(false);
		}
		
		if(c instanceof ColorComboBox)
		{
			((ColorComboBox) c).setColorValueVisible(false);
			((ColorComboBox) c).setButtonVisible(false);
			// Color pickers are locked at 35 by 16 pixels with the value text and arrow button
			// hidden.
			lockComponentSize(c, 35, 16, 35);
		}
		
		else if(c instanceof AutoVerifyField)
		{
			// Both the wrapper and its inner text field are locked to 16 pixels high, starting 70
			// wide with no upper width limit.
			lockComponentSize(c, Integer.MAX_VALUE, 16, 70);
			lockComponentSize(((AutoVerifyField) c).getTextField(), Integer.MAX_VALUE, 16, 70);
		}
		
		else if(c instanceof GroupButton)
		{
			lockComponentSize(c, Integer.MAX_VALUE, 16, 70);
		}
		
		else if(c instanceof JLabel)
		{
			lockComponentSize(c, Integer.MAX_VALUE, 16, 16);
		}
		
		else if(c instanceof JPanel || c instanceof JCheckBox || c instanceof NonCompact)
		{
			//Do nothing - too many scenarios
		}
		
		else
		{
			// Any other component gets a 70-pixel starting width at a height of 15.
			lockComponentSize(c, Integer.MAX_VALUE, 15, 70);
		}
	}
	
	/**
	 * Sets minimum and preferred size to i by h and maximum to w by h, so height is fixed and
	 * width can grow from i up to w; for example (c, Integer.MAX_VALUE, 16, 70) gives 70 by 16
	 * with unbounded width.
	 */
	public static void lockComponentSize(Component c, int w, int h, int i)
	{
		c.setMinimumSize(new Dimension(i, h));
		c.setPreferredSize(new Dimension(i, h));
		c.setMaximumSize(new Dimension(w, h));
	}
	
	/**
	 * Replaces the working panel and empties both lists, so rows collected but not yet passed to
	 * finishBlock are dropped.
	 */
	public void startBlock()
	{
		workingPanel = new JPanel();
		
		if(color == null)
		{
			workingPanel.setOpaque(false);
		}
		
		workingPanel.setBackground(color);
		workingPanel.setLayout(new GridBagLayout());
		
		labels.clear();
		fields.clear();
	}
	
	/**
	 * Default block: 15 pixels below it, 5 pixels above and below each row, stretched to full
	 * width.
	 */
	public void finishBlock()
	{
		finishBlock(15, 5, true);
	}
	
	/**
	 * Tighter block: 5 pixels below and no gaps between rows.
	 */
	public void finishBlockShort()
	{
		finishBlock(5, 0, true);
	}
	
	/**
	 * Same gaps as finishBlock(), but the block keeps its preferred width at the left edge.
	 */
	public void finishBlockNoFill()
	{
		finishBlock(15, 5, false);
	}
	
	/**
	 * Lays out the pending pairs in the working panel with horizontalPadding above and below each
	 * row, adds that panel as a full-width outer row at gridY with padding below it, then advances
	 * gridY, resets the compact column counters and opens a new working panel. An empty block
	 * still takes an outer row.
	 */
	public void finishBlock(int padding, int horizontalPadding, boolean stretch)
	{
		constructRows(labels, fields, workingPanel, horizontalPadding);
				
		if(stretch)
		{
			gbc.fill = GridBagConstraints.HORIZONTAL;
		}
		
		else
		{
			gbc.fill = GridBagConstraints.NONE;
		}
		
		// Weight 1 gives the block the whole width; with stretch false it still sits at the left
		// edge at its preferred size.
		gbc.weightx = 1;
		gbc.gridx = 0;
		gbc.gridy = gridY;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.insets = new Insets(0, 0, padding, 0);
		
		add(workingPanel, gbc);
		
		gridY++;
		wpGridY = 0;
		wpGridX = 0;
		
		startBlock();
	}
	
	/**
	 * Plain, non-bold label, used for compact captions and addPlainRow.
	 */
	public JLabel createPlainLabel(String s)
	{
		return UI.createLabel(s);
	}
	
	/**
	 * Bold label, used for the left column of list rows and for group headings.
	 */
	public JLabel createLabel(String s)
	{
		return UI.createBoldLabel(s);
	}
	
	/**
	 * Bold wrapped header added directly as its own outer row with 10 pixels below, ahead of any
	 * block rows still pending.
	 */
	public RoundedLabel addHeader(String s)
	{
		RoundedLabel l = new RoundedLabel(new HTML(s).bold().wrap());
		
		addGenericRow(l);
		
		return l;
	}
	
	/**
	 * Puts faded wrapped text in the field column beside an empty label, then adds a spacer row;
	 * the label is returned for later text changes.
	 */
	public JLabel addDescriptionRow(String s)
	{
		JLabel l = createInfoLabel(s);
		
		// The String argument selects the list-based overload, so the text belongs to the current
		// block rather than the outer grid.
		addGenericRow("", l);
		addSpacerRow();
		
		return l;
	}
	
	public JLabel addDescriptionRow(String s, ImageIcon i)
	{
		JLabel l = createInfoLabel(s);
		l.setIcon(i);
		
		addGenericRow("", l);
		addSpacerRow();
		
		return l;
	}
	
	/**
	 * Same as addDescriptionRow but without the trailing spacer row.
	 */
	public JLabel addDescriptionNoSpace(String s)
	{
		JLabel l = createInfoLabel(s);
		
		addGenericRow("", l);
		
		return l;
	}
	
	public JLabel addDescriptionNoSpace(String s, ImageIcon i)
	{
		JLabel l = createInfoLabel(s);
		l.setIcon(i);
		
		addGenericRow("", l);

		return l;
	}
	
	/**
	 * A list row whose field holds HTML.WRAPPED_BREAK, giving one blank line of vertical space.
	 */
	public void addSpacerRow()
	{
		addGenericRow("", new JLabel(HTML.WRAPPED_BREAK));
	}
	
	/**
	 * Both columns are bold labels, for read-only name and value pairs.
	 */
	public void addLabelRow(String s1, String s2)
	{
		labels.add(createLabel(s1));
		fields.add(createLabel(s2));
	}
	
	public void addLabelRow(String s, JLabel f)
	{
		labels.add(createLabel(s));
		fields.add(f);
	}
	
	public void addPlainRow(String s, JComponent f)
	{
		labels.add(createPlainLabel(s));
		fields.add(f);
	}
	
	/**
	 * Returns the bold row label so the caller can change or hide it later.
	 */
	public JLabel addGenericRow(String s, Component f)
	{
		JLabel l;
		labels.add(l = createLabel(s));
		fields.add(f);
		
		return l;
	}
	
	/**
	 * Puts c straight into the outer grid at gridY, stretched across the width with padding below,
	 * and advances gridY; pending list rows are not flushed first.
	 */
	public void addGenericRow(JComponent c, int padding)
	{
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.weighty = 0.0;
		gbc.gridx = 0;
		gbc.gridy = gridY;
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.insets = new Insets(0, 0, padding, 0);
		
		add(c, gbc);
		gridY++;
	}
	
	public void addGenericRow(JComponent c)
	{
		// Uses the default 10-pixel gap below the row.
		addGenericRow(c, 10);
	}

	/**
	 * Like addGenericRow, but c keeps its preferred width at the left edge.
	 */
	public void addGenericRowNoFill(JComponent c)
	{
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1;
		gbc.weighty = 0.0;
		gbc.gridx = 0;
		gbc.gridy = gridY;
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.insets = new Insets(0, 0, 10, 0);
		
		add(c, gbc);
		gridY++;
	}
	
	/**
	 * Like addGenericRowNoFill, but c is centred in its row.
	 */
	public void addGenericRowNoFillCenter(JComponent c)
	{
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1;
		gbc.weighty = 0.0;
		gbc.gridx = 0;
		gbc.gridy = gridY;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(0, 0, 10, 0);
		
		add(c, gbc);
		gridY++;
	}	
	
	/**
	 * Fills both directions and takes all spare height, so this component grows with the dialog;
	 * gridheight stays REMAINDER in the shared gbc afterwards.
	 */
	public void addFinalRow(JComponent c)
	{
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.gridx = 0;
		gbc.gridy = gridY;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.insets = new Insets(0, 0, 0, 0);
		
		add(c, gbc);
		gridY++;
	}
	
	public void addSlider(String s1, JSlider s2, JTextField f)
	{
		// No tooltip and a 5-pixel gap between the slider and its text field.
		addSlider(s1, null, s2, f, 5);
	}
	
	/**
	 * Slider and value field share one field cell; the slider is made transparent and info becomes
	 * the row label's tooltip.
	 */
	public void addSlider(String s1, String info, JSlider s2, JTextField f, int spacing)
	{
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		s2.setBackground(null);
		s2.setOpaque(false);
		panel.add(s2);
		panel.add(Box.createHorizontalStrut(spacing));
		panel.add(f);
		
		if(SIZE_CONSTRICTION)
		{
			// Fixed at 50 by 20, leaving the rest of the width to the slider.
			f.setMinimumSize(new Dimension(50, 20));
			f.setPreferredSize(new Dimension(50, 20));
			f.setMaximumSize(new Dimension(50, 20));
		}
		
		JLabel l = createLabel(s1);
		l.setToolTipText(info);
		labels.add(l);
		fields.add(panel);
	}

	/**
	 * Hides the picker's value text and arrow, fixes it at 35 by 20 and follows it with glue so it
	 * stays at the left of the stretched field column.
	 */
	public void addColorPicker(String s1, ColorComboBox c)
	{
		c.setColorValueVisible(false);
		c.setButtonVisible(false);
		
		JPanel bgPanel = new JPanel();
		bgPanel.setOpaque(false);
		bgPanel.setLayout(new BoxLayout(bgPanel, BoxLayout.X_AXIS));
		
		if(SIZE_CONSTRICTION)
		{
			c.setMinimumSize(new Dimension(35, 20));
			c.setPreferredSize(new Dimension(35, 20));
			c.setMaximumSize(new Dimension(35, 20));
		}
		
		bgPanel.add(c);
		bgPanel.add(Box.createHorizontalGlue());
		
		labels.add(createLabel(s1));
		fields.add(bgPanel);
	}
	
	/**
	 * As addColorPicker, but the icon follows the picker after 5 pixels instead of glue.
	 */
	public void addColorPickerIconCombo(String s1, ColorComboBox c, JLabel icon)
	{
		c.setColorValueVisible(false);
		c.setButtonVisible(false);
		
		JPanel bgPanel = new JPanel();
		bgPanel.setOpaque(false);
		bgPanel.setLayout(new BoxLayout(bgPanel, BoxLayout.X_AXIS));
		
		if(SIZE_CONSTRICTION)
		{
			c.setMinimumSize(new Dimension(35, 20));
			c.setPreferredSize(new Dimension(35, 20));
			c.setMaximumSize(new Dimension(35, 20));
		}
		
		bgPanel.add(c);
		bgPanel.add(Box.createHorizontalStrut(5));
		bgPanel.add(icon);
		
		labels.add(createLabel(s1));
		fields.add(bgPanel);
	}		
	
	/**
	 * Adds the verify field unwrapped, so it stretches across the field column; returns the row
	 * label.
	 */
	public JLabel addTextField(String s1, AutoVerifyField f)
	{
		JLabel l = createLabel(s1);
		labels.add(l);
		fields.add(f);
		
		// On Mac OS X Lion or newer the field's border is replaced by a 3-pixel empty border.
		if(OS.isMacOSXVersionOrNewer(OS.MAC_OS_X_LION))
		{
			f.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
		}
		
		return l;
	}
	
	/**
	 * Wrapping the field in its own panel keeps it at the fixed width while the panel fills the
	 * field column.
	 */
	public void addTextFieldRestrictedWidth(String s1, AutoVerifyField f, int width)
	{
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(f);
		
		if(SIZE_CONSTRICTION)
		{
			f.setMinimumSize(new Dimension(width, 20));
			f.setPreferredSize(new Dimension(width, 20));
			f.setMaximumSize(new Dimension(width, 20));
		}
		
		if(OS.isMacOSXVersionOrNewer(OS.MAC_OS_X_LION))
		{
			f.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
		}
		
		labels.add(createLabel(s1));
		fields.add(panel);
	}
	
	public void addTextField(String s1, JTextField f)
	{
		UI.applyTheme(f);
		
		if(OS.isMacOSXVersionOrNewer(OS.MAC_OS_X_LION))
		{
			f.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
		}
		
		labels.add(createLabel(s1));
		fields.add(f);
	}
	
	public void addTextFieldRestrictedWidth(String s1, AutoVerifyField f, JLabel info, JLabel desc, int width)
	{
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(f);
		// With desc null, info follows the field after 20 pixels; otherwise desc follows after 5
		// pixels and info is not added.
		if(desc == null)
		{
			panel.add(Box.createHorizontalStrut(20));
			panel.add(info);
		}
		
		else
		{
			panel.add(Box.createHorizontalStrut(5));
			panel.add(desc);
		}
		
		if(SIZE_CONSTRICTION)
		{
			f.setMinimumSize(new Dimension(width, 20));
			f.setPreferredSize(new Dimension(width, 20));
			f.setMaximumSize(new Dimension(width, 20));
		}
		
		labels.add(createLabel(s1));
		fields.add(panel);		
	}
	
	public JLabel addTextField(String s1, AutoVerifyField f, JLabel info, int width)
	{
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(f);
		panel.add(Box.createHorizontalStrut(20));
		panel.add(info);
		
		// Here width fixes the info label, not the verify field.
		if(SIZE_CONSTRICTION)
		{
			info.setMinimumSize(new Dimension(width, 20));
			info.setPreferredSize(new Dimension(width, 20));
			info.setMaximumSize(new Dimension(width, 20));
		}
		
		JLabel l;
		labels.add(l = createLabel(s1));
		fields.add(panel);
		
		return l;		
	}
	
	public void addCheckbox(String s1, JCheckBox s2)
	{
		// Adds the check box with no tooltip and no icon.
		addCheckbox(s1, null, s2);
	}
	
	public void addCheckbox(String s1, String info, JCheckBox s2)
	{
		addCheckboxIconCombo(s1, info, s2, null);
	}

	/**
	 * The check box comes first with 10 pixels after it, then the optional icon; info becomes the
	 * row label's tooltip.
	 */
	public void addCheckboxIconCombo(String s1, String info, JCheckBox s2, JLabel icon)
	{
		s2.setBackground(null);
		s2.setOpaque(false);
		
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(s2);
		panel.add(Box.createHorizontalStrut(10));
		
		if(icon != null)
		{
			panel.add(icon);
		}
		
		JLabel l = createLabel(s1);
		l.setToolTipText(info);
		labels.add(l);
		fields.add(panel);
	}
	
	/**
	 * Puts every check box on one row, each preceded by a bold caption taken from its component
	 * name.
	 */
	public void addCheckboxRow(String s1, Collection<JCheckBox> f)
	{
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		
		for(JCheckBox field: f)
		{
			JLabel l = createLabel(field.getName());
			panel.add(l);
			
			field.setBackground(null);
			field.setOpaque(false);
			panel.add(field);
			
			panel.add(Box.createHorizontalStrut(10));
		}
		
		JLabel l = createLabel(s1);
		labels.add(l);
		fields.add(panel);
	}	
	
	/**
	 * Keeps the button at its own size on the left, with glue taking the rest of the row.
	 */
	public void addButton(String s1, JButton s2)
	{
		s2.setOpaque(false);
		
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));		
		panel.add(s2);
		panel.add(Box.createHorizontalGlue());
		
		labels.add(createLabel(s1));
		fields.add(panel);
	}
	
	/**
	 * The combo sits in a transparent panel filling the field column.
	 */
	public void addDropdown(String s1, JComboBox<?> f)
	{
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		f.setOpaque(false);
		panel.add(f);

		labels.add(createLabel(s1));
		fields.add(panel);
	}
	
	/**
	 * Same as the shorter overload, but the combo is fixed at width by 20.
	 */
	public void addDropdown(String s1, JComboBox<?> f, int width)
	{
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		f.setOpaque(false);
		
		if(SIZE_CONSTRICTION)
		{
			f.setMinimumSize(new Dimension(width, 20));
			f.setPreferredSize(new Dimension(width, 20));
			f.setMaximumSize(new Dimension(width, 20));
		}
		
		panel.add(f);

		labels.add(createLabel(s1));
		fields.add(panel);
	}
	
	/**
	 * Question-mark icon that shows the text as wrapped HTML on hover and opens a generic message
	 * dialog with the same text on mouse press.
	 */
	public static JLabel createDescriptionIcon(final String tooltip)
	{
		JLabel icon = new JLabel(IconLoader.loadIcon("res/common/question.png"));
		icon.setToolTipText(HTML.wrap(tooltip));
		
		icon.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				MessageDialog.showGenericDialog("", tooltip);
			}
		});
		
		return icon;
		
	}
	
	/**
	 * Same icon without a tooltip; a mouse press opens url in the external browser.
	 */
	public static JLabel createDescriptionIconLink(final String url)
	{
		JLabel icon = new JLabel(IconLoader.loadIcon("res/common/question.png"));
		
		icon.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				LaunchBrowser.openExternalURL(url);
			}
		});
		
		return icon;		
	}
	
	/**
	 * Fixed-width combo followed by the icon after 5 pixels.
	 */
	public void addDropdownIconCombo(String s1, JComboBox<?> f, JLabel icon, int width)
	{
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		f.setOpaque(false);
		
		if(SIZE_CONSTRICTION)
		{
			f.setMinimumSize(new Dimension(width, 20));
			f.setPreferredSize(new Dimension(width, 20));
			f.setMaximumSize(new Dimension(width, 20));
		}
			
		panel.add(f);
		panel.add(Box.createHorizontalStrut(5));
		panel.add(icon);
		
		labels.add(createLabel(s1));
		fields.add(panel);
	}
	
	/**
	 * Combo, a 10-pixel gap, then the button, all at their own sizes.
	 */
	public void addDropdownButtonCombo(String s1, JComboBox<?> f, JButton b)
	{
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		f.setOpaque(false);
		panel.add(f);
		panel.add(Box.createHorizontalStrut(10));
		panel.add(b);

		labels.add(createLabel(s1));
		fields.add(panel);
	}
	
	/**
	 * Splits width between the two: the button gets bwidth and the combo gets width - bwidth - 10,
	 * the 10 matching the strut; for width 300 and bwidth 80 the combo is 210 wide and the group
	 * totals 300.
	 */
	public void addDropdownButtonCombo(String s1, JComboBox<?> f, JButton b, int width, int bwidth)
	{
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		f.setOpaque(false);
		
		if(SIZE_CONSTRICTION)
		{
			b.setMinimumSize(new Dimension(bwidth, 20));
			b.setPreferredSize(new Dimension(bwidth, 20));
			b.setMaximumSize(new Dimension(bwidth, 20));
			
			f.setMinimumSize(new Dimension(width - bwidth - 10, 20));
			f.setPreferredSize(new Dimension(width - bwidth - 10, 20));
			f.setMaximumSize(new Dimension(width - bwidth - 10, 20));
		}
		
		panel.add(f);
		panel.add(Box.createHorizontalStrut(10));
		panel.add(b);

		labels.add(createLabel(s1));
		fields.add(panel);
	}
	
	/**
	 * Field, 10 pixels, button, 20 pixels, then the info label fixed at 220 by 20.
	 */
	public void addTextFieldButtonCombo(String s1, AutoVerifyField f, AbstractButton b, JLabel info)
	{
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(f);
		
		panel.add(Box.createHorizontalStrut(10));
		panel.add(b);
		panel.add(Box.createHorizontalStrut(20));
		panel.add(info);
		
		if(SIZE_CONSTRICTION)
		{
			info.setMinimumSize(new Dimension(220, 20));
			info.setPreferredSize(new Dimension(220, 20));
			info.setMaximumSize(new Dimension(220, 20));
		}
		
		labels.add(createLabel(s1));
		fields.add(panel);
	}
	
	public void addTextFieldButtonCombo(String s1, AutoVerifyField f, JButton b)
	{
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(f);
		
		panel.add(Box.createHorizontalStrut(10));
		panel.add(b);

		labels.add(createLabel(s1));
		fields.add(panel);
	}
	
	public void addTextFieldButtonComboRestricted(String s1, AutoVerifyField f, JButton b, int width)
	{
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(f);
		panel.add(Box.createHorizontalStrut(10));
		panel.add(b);
		
		if(SIZE_CONSTRICTION)
		{
		}
		
		labels.add(createLabel(s1));
		fields.add(panel);
	}
	
	/**
	 * Preferred and maximum width of Integer.MAX_VALUE let the field claim all the room the button
	 * does not need.
	 */
	public void addExpandableTextFieldButtonCombo(String s1, AutoVerifyField f, JButton b)
	{
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(f);
		
		panel.add(Box.createHorizontalStrut(10));
		panel.add(b);
		panel.add(Box.createHorizontalStrut(0));

		if(SIZE_CONSTRICTION)
		{
			f.setPreferredSize(new Dimension(Integer.MAX_VALUE, 20));
			f.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
		}
		
		labels.add(createLabel(s1));
		fields.add(panel);
	}	
	
	/**
	 * s2 and f are parallel and the loop runs over s2, so f needs at least s2.length buttons; each
	 * caption precedes its button, and every button in f joins one group so only one can be
	 * selected.
	 */
	public void addRadioButtonRow(String s1, String[] s2, JRadioButton[] f)
	{
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		
		for(int i = 0; i < s2.length; i++)
		{
			JLabel l = createPropertyLabel(s2[i]);

			panel.add(l);
			panel.add(Box.createHorizontalStrut(10));
			panel.add(f[i]);
			panel.add(Box.createHorizontalStrut(10));
		}
		
		ButtonGroup group = new ButtonGroup();
		for(JRadioButton b : f)
		{
			b.setOpaque(false);
			group.add(b);
		}
		
		// A null s1 still adds an empty label so the two lists stay the same length; glue is added
		// only when a caption is present.
		if(s1 != null)
		{
			labels.add(createLabel(s1));
			panel.add(Box.createHorizontalGlue());
		}
		
		else
		{
			labels.add(new JLabel());
		}
		
		fields.add(panel);
	}
	
	/**
	 * Stacks button-and-caption rows vertically with 10 pixels after each, beside an empty label,
	 * and returns the panel so the caller can add more to it.
	 */
	public JPanel addVerticalRadioButtonRow(String[] s2, JRadioButton[] f)
	{
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		for(int i = 0; i < s2.length; i++)
		{
			JPanel row = new JPanel();
			row.setOpaque(false);
			row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
			
			JLabel l = createPropertyLabel(s2[i]);

			row.add(f[i]);
			row.add(Box.createHorizontalStrut(10));
			row.add(l);
			panel.add(row);
			panel.add(Box.createVerticalStrut(10));
		}
		
		ButtonGroup group = new ButtonGroup();
		for(JRadioButton b : f)
		{
			b.setOpaque(false);
			group.add(b);
		}
		
		labels.add(new JLabel());
		fields.add(panel);	
		
		return panel;
	}	
	
	/**
	 * An empty label that takes all spare height, keeping earlier rows at the top.
	 */
	public void addVerticalGlue()
	{
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.gridx = 0;
		gbc.gridy = gridY;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.insets = new Insets(0, 0, 0, 0);
		
		add(new JLabel(), gbc);
		gridY++;
	}
	
	/**
	 * Clamps value into min to max first because SpinnerNumberModel rejects an initial value
	 * outside its range; for min 0, max 10 and value 12 the spinner starts at 10. The spinner,
	 * fixed at 75 by 25, and its unit label form a fancy row, and the spinner is returned for
	 * reading.
	 */
	public JSpinner createSpinner(String res, String name, String info, float min, float max, float value, float tick, String unit)
	{ 
		if(value > max)
		{
			value = max;
		}
		
		else if(value < min)
		{
			value = min;
		}
		
		SpinnerNumberModel model = new SpinnerNumberModel(value, min, max, tick);
		JSpinner s = new JSpinner(model);
		
		if(SIZE_CONSTRICTION)
		{
			s.setMinimumSize(new Dimension(75, 25));
			s.setPreferredSize(new Dimension(75, 25));
			s.setMaximumSize(new Dimension(75, 25));
		}
		
		JLabel l = createPropertyLabel(unit);
		
		JPanel p = new JPanel();
		p.setOpaque(false);
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		p.add(s);
		p.add(Box.createHorizontalStrut(8));
		p.add(l);
		
		createFancyRow(new JComponent[] { p }, res, name, info);
		return s;
	}
	
	/**
	 * Static form with the same clamping that only builds and returns the spinner at 80 by 20; the
	 * listener goes on the editor text's document, so it sees each edit of the text.
	 */
	public static JSpinner createSpinner(int min, int max, int value, int step, DocumentListener listener)
	{
		if(value > max)
		{
			value = max;
		}
		
		else if(value < min)
		{
			value = min;
		}
		
		SpinnerNumberModel model = new SpinnerNumberModel(value, min, max, step);
		JSpinner s = new JSpinner(model);
		
		if(listener != null)
		{
			getTextField(s).getDocument().addDocumentListener(listener);
		}
		
		if(SIZE_CONSTRICTION)
		{
			// One Dimension instance serves all three sizes.
			Dimension d = new Dimension(80, 20);
			
			s.setMinimumSize(d);
			s.setPreferredSize(d);
			s.setMaximumSize(d);
		}
		
		return s;
	}
	
	/**
	 * Puts the spinner and a caption 4 pixels to its right in a transparent row padded with glue;
	 * on Mac OS X Lion or newer the editor and its text field get a 3-pixel right margin.
	 */
	public static JPanel wrapSpinner(JSpinner s, String name)
	{
		JPanel w = new JPanel();
		w.setLayout(new BoxLayout(w, BoxLayout.X_AXIS));
		w.setOpaque(false);	
		
		w.add(s);
		w.add(Box.createHorizontalStrut(4));
		JLabel l = createPropertyLabel(name);
		w.add(l);
		w.add(Box.createHorizontalGlue());
		
		if(OS.isMacOSXVersionOrNewer(OS.MAC_OS_X_LION))
		{
			((JSpinner.DefaultEditor) s.getEditor()).getTextField().setBorder(BorderFactory.createEmptyBorder(0,0,0,3));
			s.getEditor().setBorder(BorderFactory.createEmptyBorder(0,0,0,3));
		}
		
		return w;
	}
	
	/**
	 * Returns the editor's formatted text field, or null when the editor is not a DefaultEditor.
	 */
	public static JFormattedTextField getTextField(JSpinner spinner)
	{
	    JComponent editor = spinner.getEditor();
	    if(editor instanceof JSpinner.DefaultEditor) 
	    {
	        return ((JSpinner.DefaultEditor)editor).getTextField();
	    } 
	    
	    else 
	    {
	        return null;
	    }
	}
	
	/**
	 * Slider from minValue to maxValue with the min and max captions at its two ends and a
	 * read-only field showing the position divided by magnitude; for magnitude 10 and position 25
	 * it shows 2.5. The starting position is value truncated to int, and the slider is returned
	 * for reading.
	 */
	public JSlider createSlider(String res, String name, String info, String min, String max, int magnitude, int minValue, int maxValue, float value)
	{ 
		JTextField textField = new JTextField();
		textField.setEditable(false);
		// value is a float, so the division keeps its decimals.
		textField.setText(String.valueOf(value / magnitude));
		
		JSlider slider = new JSlider(minValue, maxValue, (int) value);
		slider.setPaintLabels(true);
		slider.setOpaque(false);
		
		Hashtable<Integer,JComponent> table = new Hashtable<Integer,JComponent>();
		table.put(minValue, createPropertyLabel(min));
		table.put(maxValue, createPropertyLabel(max));
		slider.setLabelTable(table);
		
		JPanel p = new JPanel();
		p.setOpaque(false);
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		p.add(slider);
		p.add(Box.createHorizontalStrut(20));
		p.add(textField);
		
		if(SIZE_CONSTRICTION)
		{
			textField.setMinimumSize(new Dimension(50, 20));
			textField.setPreferredSize(new Dimension(50, 20));
			textField.setMaximumSize(new Dimension(50, 20));
		}
		
		final int prec = magnitude;
		// Recomputes the shown value on every slider change, including while dragging.
		slider.addChangeListener((event) -> {
			Object source = event.getSource();
	        JSlider theJSlider = (JSlider) source;
	        int value1 = theJSlider.getValue();
	        float v = ((float)value1) / prec;
	        
	        textField.setEditable(true);
	        textField.setText(String.valueOf(v)); 
	        textField.setEditable(false);
		});
		
		createFancyRow(new JComponent[] { p }, res, name, info);
		return slider;
	}
	
	public AutoVerifyField createTextField(AutoVerifyField field, String res, String name, String info)
	{		
		createFancyRow(new JComponent[] { field }, res, name, info);
		return field;
	}
	
	public <T> JComboBox<T> createDropdown(JComboBox<T> field, String res, String name, String info)
	{
		field.setOpaque(false);
		
		createFancyRow(new JComponent[] { field }, res, name, info);
		return field;
	}
	
	/**
	 * A yes and no pair of radio buttons in one group; returns them as [no, yes] with exactly one
	 * selected according to enabled.
	 */
	public JRadioButton[] createCheckbox(String res, String name, String info, boolean enabled)
	{
		JRadioButton no = new JRadioButton(lang.get("globals.no"));
		no.setSelected(!enabled);
		configureButtonInput(no);
		
		JRadioButton yes = new JRadioButton(lang.get("globals.yes"));
		yes.setSelected(enabled);
		configureButtonInput(yes);
		
		ButtonGroup group = new ButtonGroup();
		group.add(no);
		group.add(yes);
		
		createFancyRow(new JComponent[] { no, yes }, res, name, info);
		return new JRadioButton[] { no, yes };
	}
	
	/**
	 * State: 0, 1, or 2
	 */
	public JRadioButton[] createCheckbox3(String res, String name, String info, String[] labels, int state)
	{
		// The labels parameter hides the labels field in this method and must hold at least three
		// captions; a state outside 0 to 2 leaves no button selected.
		ButtonGroup group = new ButtonGroup();
		JRadioButton[] radios = new JRadioButton[3];
		
		for (int i = 0; i < 3; ++i)
		{
			JRadioButton r = new JRadioButton(labels[i]);
			r.setSelected(state == i);
			configureButtonInput(r);
			group.add(r);
			radios[i] = r;
		}
		
		createFancyRow(radios, res, name, info);
		return radios;
	}

	/**
	 * Builds a two-column row, an optional icon loaded from res on the left and the title,
	 * description and given components stacked on the right, and adds it directly as an outer row.
	 * In compact mode the title is bold, info becomes its tooltip instead of a visible
	 * description, margins shrink and 4 pixels follow the row instead of 10.
	 */
	public void createFancyRow(JComponent[] c, String res, String name, String info)
	{
		JPanel p = new JPanel();
		p.setOpaque(false);
		p.setLayout(new BorderLayout());
		
		JPanel left = new JPanel();
		left.setLayout(new BorderLayout());
		left.setOpaque(false);
		
		if(res != null)
		{
			JLabel ico = new JLabel(IconLoader.loadIcon(res));
			left.add(ico, BorderLayout.CENTER);
			// Top alignment keeps the icon level with the title when the right column is taller.
			ico.setVerticalAlignment(JLabel.TOP);
		}
		
		if(compact)
		{
			left.setBorder(BorderFactory.createEmptyBorder(0,0,0,10));
		}
		
		else
		{
			left.setBorder(BorderFactory.createEmptyBorder(0,8,16,16));
		}
		
		p.add(left, BorderLayout.WEST);		
		
		JPanel right = new JPanel();
		right.setLayout(new BoxLayout(right, BoxLayout.Y_AXIS));
		right.setOpaque(false);
		
		JLabel title;
		
		if(!compact)
		{
			title = UI.createTitleLabel(name);
		}
		
		else
		{
			title = UI.createBoldLabel(name);
		}
		
		title.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		
		// Built in both modes but added only outside compact mode.
		JLabel description = UI.createLabel(HTML.wrap(info));
		description.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		
		right.add(title);
		right.add(Box.createVerticalStrut(10));
		
		if(compact)
		{
			title.setToolTipText(info);
		}
		
		else
		{
			right.add(description);
			right.add(Box.createVerticalStrut(10));
		}
		
		for(JComponent comp : c)
		{
			// Left alignment on every child keeps the vertical BoxLayout from centring narrower
			// components.
			comp.setAlignmentX(JComponent.LEFT_ALIGNMENT);
			right.add(comp);
		}
		
		p.add(right, BorderLayout.CENTER);
		
		if(compact)
		{
			addGenericRow(p, 4);
		}
		
		else
		{
			addGenericRow(p);
		}
	}
		
	/**
	 * Under FlatLaf the look comes from the "property" style class; otherwise the theme text color
	 * is set directly.
	 */
	private static JLabel createPropertyLabel(String label)
	{
		JLabel l = new JLabel(label);
		
		if(Lnf.USE_FLATLAF)
		{
			l.putClientProperty("FlatLaf.styleClass", "property");
		}
		
		else
		{
			l.setForeground(Theme.TEXT_COLOR);
		}
		
		return l;
	}
	
	/**
	 * Wrapped HTML label styled by the "info" class under FlatLaf, or by the faded theme color
	 * otherwise.
	 */
	private static JLabel createInfoLabel(String label)
	{
		JLabel l;
		
		if(Lnf.USE_FLATLAF)
		{
			l = new JLabel(HTML.wrap(label));
			l.putClientProperty("FlatLaf.styleClass", "info");
		}
		
		else
		{
			l = new JLabel(HTML.wrap(label));
			l.setForeground(Theme.TEXT_COLOR_FADED);
		}
		
		return l;
	}
	
	/**
	 * Only outside FlatLaf: applies the theme text color and makes the button transparent.
	 */
	private static void configureButtonInput(AbstractButton b)
	{
		if(!Lnf.USE_FLATLAF)
		{
			b.setForeground(Theme.TEXT_COLOR);
			b.setBackground(null);
			b.setOpaque(false);
		}
	}
	
	/**
	 * Starts empty for the caller to fill with text and an icon, which sit 8 pixels apart.
	 */
	public JLabel createErrorLabel()
	{
		JLabel errorRow;
		
		if(Lnf.USE_FLATLAF)
		{
			errorRow = new JLabel();
			errorRow.putClientProperty("FlatLaf.styleClass", "errorInfo");
		}
		
		else
		{
			errorRow = new JLabel();
			errorRow.setForeground(Theme.TEXT_COLOR_FADED);
		}
		
		errorRow.setIconTextGap(8);
		return errorRow;
	}	
	
	/**
	 * Adds labels[i] and textFields[i] as row i of container, which needs a GridBagLayout. gridx
	 * and gridy stay relative, so each label's RELATIVE width leaves it next to last and each
	 * field's REMAINDER ends the row, starting the next pair on a new line. Labels sit
	 * right-aligned against fields that take all extra width; vgap goes above and below each row,
	 * so with vgap 5 adjacent rows are 10 pixels apart. textFields needs at least as many entries
	 * as labels.
	 */
	public static void constructRows(ArrayList<JLabel> labels, ArrayList<Component> textFields, Container container, int vgap) 
	{
		GridBagConstraints c = new GridBagConstraints();

		c.anchor = GridBagConstraints.EAST;
		int numLabels = labels.size();
		
		for (int i = 0; i < numLabels; i++) 
		{	
			c.gridwidth = GridBagConstraints.RELATIVE; //next-to-last
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.weightx = 0;
			c.insets = new Insets(vgap, 0, vgap, 10);
			container.add(labels.get(i), c);

			c.gridwidth = GridBagConstraints.REMAINDER;     //end row
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.WEST;
			c.weightx = 1;
			c.insets = new Insets(vgap, 5, vgap, 0);
			container.add(textFields.get(i), c);
		}
	}
}
