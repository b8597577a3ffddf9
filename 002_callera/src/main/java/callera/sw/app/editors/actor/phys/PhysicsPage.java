/*
 * Builds the physics editor page for one actor, editing a jbox2d BodyDef and the actor type's
 * physics-mode flags. The constructor builds five DialogPanels up front, each filled from the
 * model and actor. The toolbar swaps which panel the viewport shows. Control listeners mark the
 * owning tab's document dirty, and some also re-run updateAll, which enables or disables controls
 * based on body type and rotation. Nothing is written back until save copies the control state
 * into the BodyDef and the IActorType.
 */
package callera.sw.app.editors.actor.phys;

import com.explodingpixels.macwidgets.MacIcons;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jbox2d.dynamics.BodyDef;

import callera.app.comp.GroupButton;
import callera.app.comp.UI;
import callera.app.comp.dg.DialogPanel;
import callera.app.doc.CalleraDoc;
import callera.app.lnf.Theme;
import callera.app.main.AppCapabilities;
import callera.core.SWC;
import callera.core.loc.LanguagePack;
import callera.core.util.ParsingHelper;
import callera.sw.app.editors.actor.ActorTab;
import callera.sw.core.lib.actortype.IActorType;

@SuppressWarnings("serial")
public final class PhysicsPage extends JPanel implements ActionListener
{
	private static final LanguagePack lang = LanguagePack.get();
	
	private static final int PRECISION = 100;
	
	/**
	 * Holds whichever of the five panels is currently shown; switchToPanel replaces its only
	 * child.
	 */
	private final JPanel viewport;
	
	/**
	 * Built once by the create*Panel methods and kept alive, so switching pages keeps their
	 * control state.
	 */
	private DialogPanel general;
	private DialogPanel damping;
	private DialogPanel mass;
	private DialogPanel material;
	private DialogPanel mode;
	
	private JSlider lDampSlider;
	private JSlider aDampSlider;
	
	private JSpinner massField;
	private JSpinner inertiaField;
	
	private JComboBox<String> matChooser;
	private JSpinner frictionField;
	private JSpinner bouncyField;
	
	private JRadioButton isStationary;
	private JRadioButton isKinematic;
	private JRadioButton isDynamic;
	private JRadioButton gravityAffectedNo;
	private JRadioButton canRotateNo;
	private JRadioButton gravityAffectedYes;
	private JRadioButton canRotateYes;
	
	private JComboBox<String> physicsMode;
	private JRadioButton autoScaleYes;
	private JRadioButton continuousYes;
	private JRadioButton pauseYes;
	
	/**
	 * Edited in place by save, and also by createMassPanel's clamping; set to null by dispose.
	 */
	private BodyDef model;
	private final IActorType actor;
	/**
	 * Gives access to the document that setDirty marks; dispose sets it to null.
	 */
	private ActorTab tab;
	
	private final JPanel toolbar;
	
	/**
	 * The order of steps matters: the content panels must exist before switchToGeneral and
	 * updateAll, because both read the panel and radio-button fields that those builders assign.
	 */
	public PhysicsPage(ActorTab ac, BodyDef m, IActorType at)
	{
		tab = ac;
		model = m;
		actor = at;
		
		setLayout(new BorderLayout());
		setBackground(Theme.LIGHT_BG_COLOR);
		
		toolbar = createToolbar();
		
		// Without this capability, no buttons are shown for leaving the general page that the
		// constructor selects.
		if(SWC.get(AppCapabilities.class).actorAllPhysicsEnabled())
		{
			add(toolbar, BorderLayout.NORTH);
		}
		
		add(viewport = createContentPanel(), BorderLayout.CENTER);
		add(createBottomBar(), BorderLayout.SOUTH);
		
		// The general button is preselected in createToolbar, so the shown panel matches the
		// toolbar's state.
		switchToGeneral();
		updateAll();
		
		// These listeners are attached only after the spinners hold their initial values, so
		// building the page does not mark the document dirty.
		UI.getTextFieldForSpinner(massField)
			.getDocument()
			.addDocumentListener(new MadeChangeListener());
		
		UI.getTextFieldForSpinner(inertiaField)
			.getDocument()
			.addDocumentListener(new MadeChangeListener());
	}
	
	/**
	 * After this, setDirty does nothing because tab is null, but getDocument and save would fail
	 * since they dereference tab and model.
	 */
	public void dispose()
	{
		model = null;
		tab = null;
		removeAll();
		setVisible(false);
	}

	/**
	 * The gear button gets a popup listener here; the bar returned holds only the horizontal glue
	 * and a 20-pixel strut.
	 */
	public JComponent createBottomBar()
	{
		JPanel bottomBar = UI.createBlankBottomBar();
		
		Dimension d = new Dimension(30, 23);
		
		bottomBar.add(Box.createHorizontalGlue());
		
		GroupButton act = new GroupButton(0);
		act.setIcon(MacIcons.GEAR);
		act.setTargetHeight(23);
		act.setMargin(new Insets(0, 0, 0, 0));
		act.setMinimumSize(d);
		act.setPreferredSize(d);
		act.setMaximumSize(d);

		final JPopupMenu popup = new JPopupMenu();
		mountMenu(popup);
		
		class PopupListener extends MouseAdapter
		{
		    public void mousePressed(MouseEvent e)
		    {
		        maybeShowPopup(e);
		    }
		
		    /**
		     * Opens the popup on every press, placed just under the component at the button's
		     * current height.
		     */
		    private void maybeShowPopup(MouseEvent e)
		    {
		        popup.show(e.getComponent(), 0, act.getSize().height);
		    }
		}
		
		act.addMouseListener(new PopupListener());
		
		bottomBar.add(Box.createHorizontalStrut(20));
		return bottomBar;
	}
	
	public void mountMenu(JComponent editMenu)
	{
		
	}
	
	/**
	 * Does nothing when the page is disposed or the tab has no document, so listeners can call it
	 * at any time.
	 */
	public void setDirty()
	{
		if(tab != null && tab.getDocument() != null)
		{
			tab.getDocument().markAsDirty();
		}
	}
	
	public CalleraDoc getDocument()
	{
		return tab.getDocument();
	}
	
	/**
	 * Each button's key is its action command, which actionPerformed matches to choose a page. The
	 * shared ButtonGroup keeps exactly one button selected.
	 */
	public JPanel createToolbar()
	{
		JPanel buttonPanel = UI.createLightButtonPanel1();

		ButtonGroup group = new ButtonGroup();
		AbstractButton b = UI.addMacPreferencesButton("physics.general", buttonPanel, group, "res/physics/general.png", this);	
		b.setSelected(true);
		UI.addMacPreferencesButton("physics.mass", buttonPanel, group, "res/physics/mini-mass.png", this);
		UI.addMacPreferencesButton("physics.material", buttonPanel, group, "res/physics/material.png", this);
		UI.addMacPreferencesButton("physics.damping", buttonPanel, group, "res/physics/damping.png", this);
		UI.addMacPreferencesButton("physics.mode", buttonPanel, group, "res/physics/mode.png", this);

		return buttonPanel;
	}
	
	/**
	 * Commands that match none of the five keys are ignored.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getActionCommand().equals("physics.general"))
		{
			switchToGeneral();
		}
		
		else if(e.getActionCommand().equals("physics.mass"))
		{
			switchToMass();
		}
		
		else if(e.getActionCommand().equals("physics.damping"))
		{
			switchToDamping();
		}
		
		else if(e.getActionCommand().equals("physics.material"))
		{
			switchToMaterial();
		}
		
		else if(e.getActionCommand().equals("physics.mode"))
		{
			switchToMode();
		}
	}
	
	public void switchToGeneral()
	{
		switchToPanel(general);
	}
	
	public void switchToDamping()
	{
		switchToPanel(damping);
	}
	
	public void switchToMass()
	{
		switchToPanel(mass);
	}
	
	public void switchToMaterial()
	{
		switchToPanel(material);
	}
	
	public void switchToMode()
	{
		switchToPanel(mode);
	}
	
	/**
	 * A fresh scroll pane wraps the panel on every switch. revalidate and repaint are needed
	 * because removing and adding children of a showing container does not redo its layout.
	 */
	private void switchToPanel(DialogPanel p)
	{
		viewport.removeAll();
		viewport.add(UI.createScrollPane(p), BorderLayout.CENTER);
		viewport.revalidate();
		viewport.repaint();
	}
	
	/**
	 * Returns an empty container. The create*Panel calls only fill the page fields, and
	 * switchToPanel later places one of them inside it.
	 */
	public JPanel createContentPanel()
	{		
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BorderLayout());

		createGeneralPanel();
		createDampingPanel();
		createMaterialPanel();
		createMassPanel();
		createLightweightPanel();
		
		return panel;
	}
	
	/**
	 * Dynamic is the only type where damping, mass and gravity are editable. For example,
	 * kinematic disables linear damping, mass and gravity but keeps the rotation choice. Angular
	 * damping and inertia also need rotation, so a dynamic body with rotation set to No greys them
	 * out too.
	 */
	public void updateAll()
	{
		boolean normal = isDynamic.isSelected();
		boolean kinematic = isKinematic.isSelected();
		boolean canRotate = canRotateYes.isSelected();
		
		lDampSlider.setEnabled(normal);
		aDampSlider.setEnabled(normal && canRotate);
		
		massField.setEnabled(normal);
		inertiaField.setEnabled(normal && canRotate);	
		
		gravityAffectedYes.setEnabled(normal);
		gravityAffectedNo.setEnabled(normal);
		
		canRotateYes.setEnabled(normal || kinematic);
		canRotateNo.setEnabled(normal || kinematic);
	}
	
	/**
	 * Used for controls whose change can alter what updateAll enables, such as body type and
	 * rotation, as well as the mode options.
	 */
	private class MyListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			setDirty();
			updateAll();
		}
	}
	
	/**
	 * Only marks the document dirty and never refreshes enabling, for controls that do not affect
	 * other controls.
	 */
	private class MadeChangeListener implements ActionListener, ChangeListener, DocumentListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			setDirty();
		}

		@Override
		public void stateChanged(ChangeEvent e)
		{
			setDirty();
		}

		@Override
		public void insertUpdate(DocumentEvent e)
		{
			// Skips zero-length edits, so only real text changes count.
			if(e.getLength() > 0)
			{
				setDirty();
			}
		}

		@Override
		public void removeUpdate(DocumentEvent e)
		{
			if(e.getLength() > 0)
			{
				setDirty();
			}
		}

		/**
		 * Attribute-only changes are not treated as edits.
		 */
		@Override
		public void changedUpdate(DocumentEvent e) {}
	}
	
	public DialogPanel createGeneralPanel()
	{
		general = new DialogPanel(Theme.EDITOR_BG_COLOR);	
		
		general.finishBlock();
		general.startBlock();

		// The three returned buttons are, in order, static, kinematic and dynamic.
		JRadioButton[] radio = general.createCheckbox3("res/physics/stationary.png", lang.get("actor.static"), lang.get("actor.static.info"), 
			new String[]{lang.get("actor.static.static"), lang.get("actor.static.normal"), lang.get("actor.static.weighted")}, model.bodyType);
		isStationary = radio[0];
		isKinematic = radio[1];
		isDynamic = radio[2];

		// body types: 0 = static, 1 = kinematic, 2 = dynamic
		if(model.bodyType == 0 || model.isStatic)
		{
			// isStatic overrides bodyType. For example, bodyType 2 with isStatic true still shows
			// static. Any bodyType other than 0 or 1 falls through to dynamic.
			isStationary.setSelected(true);
		}
		
		else if(model.bodyType == 1)
		{
			isKinematic.setSelected(true);
		}
		
		else
		{
			isDynamic.setSelected(true);
		}
		
		radio[0].addActionListener(new MyListener());
		radio[1].addActionListener(new MyListener());
		radio[2].addActionListener(new MyListener());
		
		general.finishBlock();
				
		general.startBlock();		
		// The checkbox's initial value is the negation of the model flag. Button 0 means No and
		// button 1 means Yes, the same as the gravity pair below.
		radio = general.createCheckbox("res/physics/rotate.png", lang.get("actor.rot"), lang.get("actor.rot.info"), !model.fixedRotation);
		canRotateNo = radio[0];
		canRotateYes = radio[1];			
		radio[0].addActionListener(new MyListener());
		radio[1].addActionListener(new MyListener());
		general.finishBlock();	

		general.startBlock();		
		radio = general.createCheckbox("res/physics/gravity.png", lang.get("actor.grav"), lang.get("actor.grav.info"), !model.ignoreGravity);
		gravityAffectedNo = radio[0];
		gravityAffectedYes = radio[1];			
		// Gravity does not change which controls are enabled, so these buttons only mark the
		// document dirty.
		radio[0].addActionListener(new MadeChangeListener());
		radio[1].addActionListener(new MadeChangeListener());
		general.finishBlock();				
		
		general.addVerticalGlue();		
		return general;
	}
	
	public DialogPanel createMassPanel()
	{		
		mass = new DialogPanel(Theme.EDITOR_BG_COLOR);
		
		mass.finishBlock();
		
		mass.startBlock();
		// Raises values below the spinner minimum of .01 up to it, for example a mass of 0 becomes
		// .01. This writes to the model before any save.
		if(model.massData.mass <= .01f)
		{
			model.massData.mass = .01f;
		}
		
		massField = mass.createSpinner
		(
			"res/physics/mass.png", lang.get("actor.mass"), lang.get("actor.mass.info"), .01f, 1000000f, model.massData.mass, .01f, lang.get("kg")
		);
		mass.finishBlock();
		
		mass.startBlock();
		if(model.massData.I <= .01f)
		{
			model.massData.I = .01f;
		}

		inertiaField = mass.createSpinner
		(
			"res/physics/angular_mass.png", lang.get("actor.inert"), lang.get("actor.inert.info"), .01f, 1000000f, model.massData.I, .01f, lang.get("kg.m2", new String[]{"²"})
		);
		mass.finishBlock();
		mass.addVerticalGlue();

		return mass;
	}
		
	public DialogPanel createMaterialPanel()
	{		
		material = new DialogPanel(Theme.EDITOR_BG_COLOR);
		
		material.finishBlock();
		material.startBlock();

		// Index 0 is a placeholder that the preset listener ignores. Custom has no preset branch,
		// and selectMaterial picks it for any unmatched pair.
		String[] arr = 
		{
			lang.get("actor.material.choose"), // default value
			
		    lang.get("actor.material.ice"),
		    lang.get("actor.material.wood"),
		    lang.get("actor.material.metal"),
		    lang.get("actor.material.stone"),
		    lang.get("actor.material.plastic"),
		    lang.get("actor.material.rubber"),
		    lang.get("actor.material.dead"),
		    lang.get("actor.material.bouncy"),
		    lang.get("actor.material.custom")
		};
		
        JComboBox<String> mat = material.createDropdown
        (
        	new JComboBox<String>(arr),
        	"res/physics/mat_big.png",
        	lang.get("actor.material"), lang.get("actor.material.info")
        );
        
        matChooser = mat;
        
        // Setting the two spinners fires their change listeners, which call selectMaterial back.
        // The in-between pair can briefly match another entry. For example, going from ice (0, 0)
        // to bouncy passes through (1.0, 0.0), which selects dead, before bounce becomes 0.95.
        mat.addActionListener
        (
    		e ->
    		{
    			String m = (String) mat.getSelectedItem();
    			if(!m.equals(lang.get("actor.material.choose")))
    			{
    				if(m.equals(lang.get("actor.material.ice")))
    				{
    					frictionField.setValue(0.0);
    					bouncyField.setValue(0.0);
    				}
    				
    				else if(m.equals(lang.get("actor.material.wood")))
    				{
    					frictionField.setValue(0.50);
    					bouncyField.setValue(0.17);
    				}
    				
    				else if(m.equals(lang.get("actor.material.metal")))
    				{
    					frictionField.setValue(0.13);
    					bouncyField.setValue(0.17);
    				}
    				
    				else if(m.equals(lang.get("actor.material.stone")))
    				{
    					frictionField.setValue(0.75);
    					bouncyField.setValue(0.05);
    				}
    				
    				else if(m.equals(lang.get("actor.material.plastic")))
    				{
    					frictionField.setValue(0.38);
    					bouncyField.setValue(0.09);
    				}
    				
    				else if(m.equals(lang.get("actor.material.rubber")))
    				{
    					frictionField.setValue(0.75);
    					bouncyField.setValue(0.95);
    				}
    				
    				else if(m.equals(lang.get("actor.material.dead")))
    				{
    					frictionField.setValue(1.00);
    					bouncyField.setValue(0.0);
    				}
    				
    				else if(m.equals(lang.get("actor.material.bouncy")))
    				{
    					frictionField.setValue(1.00);
    					bouncyField.setValue(0.95);
    				}
    			}
    		}
        );
          		
		material.finishBlock();
		
		material.startBlock();
        frictionField = material.createSpinner
        (
    		"res/physics/friction.png", lang.get("shape.fric"), lang.get("shape.fric.info"), 0, 1.f, model.friction, .01f, ""
    	);
        
        // Rounds to two decimals as a double so a stored float can equal the preset literals
        // exactly. For example, 0.17f times 100 rounds to 17, and 17 / 100.0 equals 0.17.
        frictionField.setValue(Math.round(model.friction * 100) / 100.0);    
        
        // Attached after the rounding setValue, so initialising the field does not mark the
        // document dirty.
        DialogPanel.getTextField(frictionField).getDocument().addDocumentListener(new MadeChangeListener());
        
        material.finishBlock();	
        
        material.startBlock();
        bouncyField = material.createSpinner
        (
    		"res/physics/bounciness.png", lang.get("shape.rest"), lang.get("shape.rest.info"), 0, 1.f, model.restitution, .01f, ""
    	);

        bouncyField.setValue(Math.round(model.restitution * 100) / 100.0);
        
        DialogPanel.getTextField(bouncyField).getDocument().addDocumentListener(new MadeChangeListener());
        material.finishBlock();			
		
		material.addVerticalGlue();
		
		// Both change listeners read both spinners, so they are added only after both exist. The
		// casts need the spinner values to be Double.
		frictionField.addChangeListener
		(
			evt -> 
			{
				JSpinner spinner = (JSpinner) evt.getSource();					
				double value = (double) spinner.getValue();	
				double friction=  value;
				double restitution = (double) bouncyField.getValue();
				
				selectMaterial(friction, restitution);
			}
		);			
		
		bouncyField.addChangeListener
		(
			evt -> 
			{
				JSpinner spinner = (JSpinner) evt.getSource();					
				double value = (double) spinner.getValue();	
				double friction=  (double) frictionField.getValue();
				double restitution = value;
					
				selectMaterial(friction, restitution);
			}
		);
		
		// Syncs the dropdown with the loaded values. The dirty listener is attached only
		// afterwards, so this first selection does not mark the document.
		selectMaterial((double) frictionField.getValue(), (double) bouncyField.getValue());
		
		mat.addActionListener(new MadeChangeListener());
		
		return material;
	}
	
	/**
	 * Uses exact double equality, so only values equal to the preset literals match. For example,
	 * (0.5, 0.17) selects wood and (0.5, 0.18) selects custom. The placeholder is never chosen.
	 */
	private void selectMaterial(double fric, double bounce) 
	{
	    if((fric == 0.0) && (bounce == 0.0))
	    {
	    	matChooser.setSelectedItem(lang.get("actor.material.ice"));
	    }
	    
	    else if((fric == 0.5) && (bounce == 0.17))
	    {
	    	matChooser.setSelectedItem(lang.get("actor.material.wood"));
	    }
	    
	    else if((fric == 0.13) && (bounce == 0.17))
	    {
	    	matChooser.setSelectedItem(lang.get("actor.material.metal"));
	    }
	    
	    else if((fric == 0.75) && (bounce == 0.05))
	    {
	    	matChooser.setSelectedItem(lang.get("actor.material.stone"));
	    }
	    
	    else if((fric == 0.38) && (bounce == 0.09))
	    {
	    	matChooser.setSelectedItem(lang.get("actor.material.plastic"));
	    }
	    
	    else if((fric == 0.75) && (bounce == 0.95))
	    {
	    	matChooser.setSelectedItem(lang.get("actor.material.rubber"));
	    }
	    
	    else if((fric == 1.0) && (bounce == 0.0))
	    {
	    	matChooser.setSelectedItem(lang.get("actor.material.dead"));
	    }
	    
	    else if((fric == 1.0) && (bounce == 0.95))
	    {
	    	matChooser.setSelectedItem(lang.get("actor.material.bouncy"));
	    }
	    
	    else
	    {
	    	matChooser.setSelectedItem(lang.get("actor.material.custom"));
	    }
	}
	
	public DialogPanel createDampingPanel()
	{		
		damping = new DialogPanel(Theme.EDITOR_BG_COLOR);
		damping.finishBlock();
		damping.startBlock();
				
		// Slider values are the damping times 1000, and save divides by 1000, giving steps of
		// 0.001. For example, linearDamping 0.25 shows as 250.
		lDampSlider = damping.createSlider("res/physics/ldamp.png", lang.get("actor.ldamp"), lang.get("actor.ldamp.info"), lang.get("actor.damp.none"), lang.get("actor.damp.full"), 1000, 0, 1000, model.linearDamping * 1000);
		lDampSlider.addChangeListener(new MadeChangeListener());	
		damping.finishBlock();
			
		damping.startBlock();
		aDampSlider = damping.createSlider("res/physics/adamp.png", lang.get("actor.adamp"), lang.get("actor.adamp.info"), lang.get("actor.damp.none"), lang.get("actor.damp.full"), 1000, 0, 1000, model.angularDamping * 1000);
		aDampSlider.addChangeListener(new MadeChangeListener());
		damping.finishBlock();	
		damping.addVerticalGlue();	
		return damping;
	}
	
	public JComponent createLightweightPanel()
	{		
		mode = new DialogPanel(Theme.EDITOR_BG_COLOR);
		mode.finishBlock();
		mode.startBlock();
		physicsMode = new JComboBox<String>(new String[] { "Normal", "Simple", "Minimal" });

		physicsMode.setMinimumSize(new Dimension(150, 20));
		physicsMode.setPreferredSize(new Dimension(150, 20));
		physicsMode.setMaximumSize(new Dimension(150, 20));

		String desc = "Normal: Box2D Physics. Simple: Simple Physics (non-rotating boxes). Minimal: No Physics or Updates.";		
		mode.createDropdown(physicsMode, "res/physics/lightweight.png", "Actor Mode", desc);
		// The actor's mode is used directly as an index into Normal, Simple and Minimal, so it
		// must be 0 to 2. The listener is added after this call, so loading does not mark the
		// document dirty.
		physicsMode.setSelectedIndex(actor.getPhysicsMode());
		physicsMode.addActionListener(new MyListener());
				
		mode.finishBlock();
		mode.startBlock();
		JRadioButton[] radioAutoScale = mode.createCheckbox("res/physics/autoscale.png", lang.get("actor.autoscale"), lang.get("actor.autoscale.info"), actor.getAutoScale());
		// Only the Yes button is kept for each option, because save reads just that button's
		// selection.
		autoScaleYes = radioAutoScale[1];
		radioAutoScale[0].addActionListener(new MyListener());
		radioAutoScale[1].addActionListener(new MyListener());
		mode.finishBlock();		
		
		mode.startBlock();
		JRadioButton[] radioContinuous = mode.createCheckbox("res/physics/continuous.png", lang.get("actor.continuous"), lang.get("actor.continuous.info"), actor.isContinuous());
		continuousYes = radioContinuous[1];
		radioContinuous[0].addActionListener(new MyListener());
		radioContinuous[1].addActionListener(new MyListener());
		mode.finishBlock();
		
		mode.startBlock();
		JRadioButton[] radioPause = mode.createCheckbox("res/physics/pausable.png", lang.get("actor.pausable"), lang.get("actor.pausable.info"), actor.isPausable());
		pauseYes = radioPause[1];
		radioPause[0].addActionListener(new MyListener());
		radioPause[1].addActionListener(new MyListener());
		mode.finishBlock();
		
		mode.startBlock();
		mode.finishBlock();
		
		mode.addVerticalGlue();
		return mode;		
	}
	
	/**
	 * Every field is overwritten from the controls, whether they are enabled or not. For example,
	 * disabled gravity radios still set ignoreGravity.
	 */
	public void save()
	{
		int value = lDampSlider.getValue();
		float lDamp = value / 1000.0f;
		
		value = aDampSlider.getValue();
		float aDamp = value / 1000.0f;
		
		model.linearDamping = lDamp;
		model.angularDamping = aDamp;
		// Reads the editor's text, which can differ from the spinner value until an edit is
		// committed. The spinner's value is passed as well, and the cast requires it to be a
		// Double.
		model.massData.mass = ParsingHelper.parseFloat(UI.getTextFieldForSpinner(massField).getText(), ((Double) massField.getValue()).floatValue());
		model.massData.I = ParsingHelper.parseFloat(UI.getTextFieldForSpinner(inertiaField).getText(), ((Double) inertiaField.getValue()).floatValue());		
		model.isStatic = isStationary.isSelected();
		// isStatic and bodyType come from the same radios. For example, kinematic gives isStatic
		// false and bodyType 1.
		model.bodyType = isStationary.isSelected() ? 0 : (isKinematic.isSelected() ? 1 : 2);
		model.ignoreGravity = gravityAffectedNo.isSelected();
		model.fixedRotation = canRotateNo.isSelected();
		// Sleeping is turned off on every save, whatever the model held before.
		model.allowSleep = false;
		model.isSleeping = false;
		model.restitution = ParsingHelper.parseFloat(UI.getTextFieldForSpinner(bouncyField).getText(), ((Double) bouncyField.getValue()).floatValue());
		model.friction = ParsingHelper.parseFloat(UI.getTextFieldForSpinner(frictionField).getText(), ((Double) frictionField.getValue()).floatValue());
		
		// The combo index goes straight into the actor, mirroring how it was loaded in
		// createLightweightPanel.
		actor.setPhysicsMode(physicsMode.getSelectedIndex());
		actor.setAutoScale(autoScaleYes.isSelected());
		actor.setContinuous(continuousYes.isSelected());
		actor.setPausable(pauseYes.isSelected());
	}
}
