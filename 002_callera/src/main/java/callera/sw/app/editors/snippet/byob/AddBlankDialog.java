package callera.sw.app.editors.snippet.byob;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.dg.CalleraDialog;
import callera.app.comp.dg.DialogPanel;
import callera.app.lnf.Theme;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.attribute.StringVarType;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.game.Game;

/**
 * Asks for a blank (a field) of a custom block: its name and type. The constructor shows the
 * dialog; afterwards getResult() is 0 when the user accepted it, and getBlank() gives the blank.
 */
public class AddBlankDialog extends CalleraDialog
{
	private static final LanguagePack lang = LanguagePack.get();
	
	/**
	 * A field of a custom block: what it is called and what it takes.
	 */
	public static class BlockBlank
	{
		public String blockName;
		public AttributeType blockType;
		
		@Override
		public String toString()
		{
			return blockName + " (" + blockType.getDisplayName() + ")";
		}
	}
	
	private final Game game;
	private JTextField nameField;
	private JComboBox<StringVarType> types;
	private JButton okButton;
	private int result = 2;
	
	public AddBlankDialog(JFrame owner, Game game)
	{
		super(owner, lang.get("byob.blank.title"), 400, 180, false);
		this.game = game;
		add(createContentPanel(), BorderLayout.CENTER);
		setVisible(true);
	}
	
	public int getResult()
	{
		return result;
	}
	
	public BlockBlank getBlank()
	{
		BlockBlank blank = new BlockBlank();
		blank.blockName = nameField.getText().trim();
		blank.blockType = ((StringVarType) types.getSelectedItem()).type;
		return blank;
	}
	
	@Override
	public JComponent createContentPanel()
	{
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
		nameField = new JTextField();
		types = new JComboBox<>(game.getAttributeTypes().getVariableTypes().stream().map(StringVarType::new).toArray(StringVarType[]::new));
		panel.addTextField(lang.get("byob.blank.name"), nameField);
		panel.addGenericRow(lang.get("byob.blank.type"), types);
		panel.finishBlock();
		return panel;
	}
	
	@Override
	public JPanel createButtonPanel()
	{
		okButton = ButtonBarFactory.createButton(lang.get("globals.ok"), () ->
		{
			// A blank needs a name and a type.
			if(!nameField.getText().isBlank() && types.getSelectedItem() != null)
			{
				result = 0;
				setVisible(false);
			}
		});
		JButton cancelButton = ButtonBarFactory.createButton(lang.get("globals.cancel"), this::cancel);
		return ButtonBarFactory.createButtonBar(this, new JButton[] {okButton, cancelButton}, 0);
	}
	
	@Override
	public void cancel()
	{
		result = 2;
		setVisible(false);
	}
}
