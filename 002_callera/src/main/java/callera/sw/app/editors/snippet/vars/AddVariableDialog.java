/*
 * A dialog that collects a display name, a variable type and a hidden flag, then adds a new
 * Variable to the snippet's design source. The constructor builds the form, runs verification
 * once, preselects any requested type and finally shows itself. Editing the name triggers
 * verifyText, which allows OK only for a non-blank name that matches no existing display name. On
 * OK, commitChanges derives a unique code name from the display name and adds the variable.
 * Callers read getResult and getVariable: cancel clears the variable and sets the result to 2,
 * while OK leaves the result at 0.
 */
package callera.sw.app.editors.snippet.vars;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.GroupButton;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.dg.CalleraDialog;
import callera.app.comp.text.AutoVerifyField;
import callera.app.comp.text.FieldVerifier;
import callera.app.comp.util.GuiVerificationHelper;
import callera.app.lnf.Theme;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.attribute.StringVarType;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.Variable;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.attribute.SWAttributeTypes;
import callera.sw.core.lib.snippet.designer.codebuilder.errors.AndroidConstantError;

public final class AddVariableDialog extends CalleraDialog implements FieldVerifier
{
	private static final LanguagePack lang = LanguagePack.get();
	
	private static final int WIDTH = 450;
	private static final int HEIGHT = 240;
	
	/**
	 * Stays null until commitChanges adds a variable, and cancel sets it back to null.
	 */
	private Variable var;
	private int varOrder;

	private final Snippet model;
	
	private AutoVerifyField displayNameField;
	private JCheckBox hidden;
	
	/**
	 * Only cancel changes this value, setting it to 2; the OK path leaves it at 0.
	 */
	private int result = 0;
	
	private JButton okButton;
	
	private AttributeType chosenType;
	private JComboBox<StringVarType> types;
	
	private JLabel errorRow;
	
	public static AddVariableDialog showAddDialog(JFrame owner, Snippet model, AttributeType type, int varOrder)
	{
		return new AddVariableDialog(owner, model, type, varOrder);
	}
	
	private AddVariableDialog(JFrame owner, Snippet model, AttributeType type, int varOrder)
	{
		super(owner, lang.get("sb.var.add"), WIDTH, HEIGHT, false);

		this.model = model;
		this.varOrder = varOrder;

		add(createContentPanel(), BorderLayout.CENTER);
		
		// Running this before the dialog is shown disables OK while the name field is still blank.
		verify();
		displayNameField.getTextField().requestFocus();
		
		//Preselect the given type.
		if(type != null)
		{
			var m = types.getModel();
		
			for(int i = 0; i < m.getSize(); i++)
			{
				var choice = m.getElementAt(i);
				
				// Entries are matched by reference. If no entry matches, chosenType is still set
				// to the requested type while the combo keeps showing its first entry.
				if(type == choice.type)
				{
					types.setSelectedIndex(i);
					break;
				}
			}
			
			chosenType = type;
		}
		
		// Called last, so the form, the verification state and the preselection are all in place
		// before the dialog appears.
		setVisible(true);
	}
	
	public int getResult()
	{
		return result;
	}

	public Variable getVariable()
	{
		return var;
	}

	@Override
	public JComponent createContentPanel()
	{
		var panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBackground(Theme.BG_COLOR);
		
		panel.add(createEditPanel(), BorderLayout.CENTER);
		return panel;
	}
	
	public JPanel createEditPanel()
	{
		var panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
		
		panel.finishBlock();

		errorRow = panel.createErrorLabel();
		displayNameField = new AutoVerifyField(this, lang.get("sb.var.error.name"));
		displayNameField.requestFocusInWindow();
		displayNameField.disableErrorIcon();
		panel.addTextField(lang.get("sb.var.header.lname"), displayNameField, errorRow, 175);

		var duplex = new ArrayList<StringVarType>();
		
		for(var type : model.getGame().getAttributeTypes().getVariableTypes())
		{
			// GAME_ATTRIBUTE and FILTER are left out of the types that can be chosen.
			if(type != SWAttributeTypes.GAME_ATTRIBUTE && type != SWAttributeTypes.FILTER)
				duplex.add(new StringVarType(type));
		}

		types = new JComboBox<StringVarType>(duplex.toArray(new StringVarType[duplex.size()]));
		// Showing every row at once means the dropdown never needs a scrollbar.
		types.setMaximumRowCount(duplex.size());
		panel.addDropdown(lang.get("sb.var.header.type"), types, 175);
		types.addActionListener((ActionEvent ae) -> {
			chosenType = ((StringVarType) types.getSelectedItem()).type;
		});

		// ACTOR is the default whatever entry the combo shows first; the listener above only
		// changes chosenType when the selection changes.
		chosenType = SWAttributeTypes.ACTOR;
		
		hidden = new JCheckBox();
		hidden.setSelected(false);
	
		// The checkbox appears only for snippets that are not attached events; otherwise isHidden
		// stays false.
		if(!model.isAttachedEvent())
		{
			panel.addCheckbox(lang.get("sb.var.hidden"), hidden);
			panel.finishBlock();
			panel.addDescriptionNoSpace(lang.get("sb.var.hidden.info"));
		}

		panel.finishBlock();		
		return panel;
	}
	
	public JPanel createButtonPanel()
	{
		okButton = new GroupButton(0);
		var cancelButton = new GroupButton(0);

		okButton.setAction(new AbstractAction(lang.get("globals.ok"))
		{
			public void actionPerformed(ActionEvent e)
			{
				// Verifies again so a click cannot commit a name that has become invalid.
				if(verify())
				{
					commitChanges();
					setVisible(false);
				}
			}
		});

		cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});			

		return ButtonBarFactory.createButtonBar(this, new JButton[] { okButton, cancelButton }, 0);
	}

	private void commitChanges()
	{
		// Make a "unique" name from the display name.
		String variableName = displayNameField.getText().replaceAll("[^a-zA-Z0-9]", "");
		String displayName = displayNameField.getText().trim();

		AttributeType type = chosenType;
		boolean isHidden = hidden.isSelected();
		
		// Prefix with an underscore
		variableName = "_" + variableName;

		// Avoid clashing with Android constants
		if(AndroidConstantError.CONSTANTS.contains(variableName))
			variableName = variableName + "Var";

		// Rename if name already exists
		int counter = 2;
		String varName = variableName;
		boolean taken = true;

		// The scan restarts after each rename, so "_MyVar1" that is taken tries "_MyVar12", then
		// "_MyVar13", until no existing variable has that name.
		while(taken)
		{
			taken = false;
			for(var v : model.getVariables().values())
			{
				if(v.getName().equals(varName))
				{
					varName = variableName + counter;
					counter++;
					taken = true;
					break;
				}
			}
		}

		variableName = varName;

		// The edit is opened in try-with-resources, so it is closed once the variable has been
		// added. The new ID is taken inside the edit, and var is assigned by the same expression.
		try(var edit = model.getDesignSource().startEdit(null))
		{
			var id = model.nextVarID();
			edit.addVariable(var = new Variable(id, varOrder, variableName, displayName, "", type, isHidden, ""));
		}
	}
	
	public void cancel()
	{
		var = null;
		result = 2;
		setVisible(false);
	}
	
	/*=======================================================*
	 * FIELD VERIFICATION
	 *=======================================================*/
	
	private boolean verify()
	{
		// Sets the OK button to match the field's own verification; duplicate display names are
		// checked in verifyText.
		var ok = displayNameField.verify();
		okButton.setEnabled(ok);
		
		return ok;
	}

	/**
	 * Display names must not equal any existing variable's display name. The comparison is exact
	 * and case-sensitive on the trimmed text.
	 */
	public boolean verifyText(JTextField field, String text)
	{
		boolean result = true;

		// The blank check applies only when the event comes from the display-name field.
		if(displayNameField.getTextField().equals(field))
		{
			result = !text.trim().isEmpty();
			displayNameField.setState(result);
		}

		var ok = !displayNameField.isBadInput();
		var alreadyTaken = false;

		// The trimmed text is compared exactly and case-sensitively against every existing display
		// name.
		for(var v : model.getVariables().values())
		{
			if(v.getDisplayName().equals(text.trim()))
			{
				alreadyTaken = true;
				result = false;
				break;
			}
		}

		// The messages follow a fixed precedence: a duplicate name wins, then the all-good OK
		// state, then blank, then invalid input.
		if(alreadyTaken)
			GuiVerificationHelper.refreshErrorLabel(errorRow, lang.get("actor.warning.name"), GuiVerificationHelper.LabelType.ERROR);
		else if(ok && result)
			GuiVerificationHelper.refreshErrorLabel(errorRow, lang.get("globals.ok"), GuiVerificationHelper.LabelType.OK);
		else if(!result)
			GuiVerificationHelper.refreshErrorLabel(errorRow, lang.get("actor.warning.blank"), GuiVerificationHelper.LabelType.REQUIRED);
		else if(!ok)
			GuiVerificationHelper.refreshErrorLabel(errorRow, lang.get("actor.warning.name.invalid"), GuiVerificationHelper.LabelType.ERROR);

		// OK also needs the field's own input check to pass, not only the blank and duplicate
		// tests.
		okButton.setEnabled(ok && result);
		
		return result;
	}
}
