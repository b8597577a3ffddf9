package callera.sw.app.editors.snippet.byob;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.UI;
import callera.app.comp.dg.CalleraDialog;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.util.DocumentAdapter;
import callera.app.lnf.Theme;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.attribute.StringVarType;
import callera.core.lib.code.customblock.CustomBlock;
import callera.core.lib.code.design.Definition;
import callera.core.lib.code.design.block.BlockType;
import callera.core.lib.code.snippet.Snippet;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.game.Game;

/**
 * Makes a custom block, or changes one: its name, the text it shows, its blanks (fields), what it
 * returns, the name of the function its receiver defines, its description, and whether it is
 * global (usable in every behavior). The text names blank n as "%n" and must name every blank
 * once. The constructor shows the dialog; afterwards getResult() is 0 when the user accepted it,
 * and getBlock() gives the block.
 */
public class BYOBDialog extends CalleraDialog
{
	private static final LanguagePack lang = LanguagePack.get();
	
	private final Snippet snippet;
	private final CustomBlock existing;
	private final String messageName;
	private final boolean creating;
	private final boolean global;
	
	private JTextField nameField;
	private JTextField textField;
	private JTextField messageField;
	private JTextField descriptionField;
	private JComboBox<Object> returns;
	private JCheckBox globalBox;
	private final DefaultListModel<AddBlankDialog.BlockBlank> blanks = new DefaultListModel<>();
	private JList<AddBlankDialog.BlockBlank> blankList;
	private JLabel errorRow;
	private JButton okButton;
	private int result = 2;
	private CustomBlock block;
	
	/**
	 * @param existing the block to change, or null for a new one
	 * @param creating whether a new block is made
	 */
	public BYOBDialog(JFrame owner, Snippet snippet, CustomBlock existing, String messageName, boolean creating, boolean global)
	{
		super(owner, lang.get(creating ? "byob.title.create" : "byob.title.edit"), 520, 440, false);
		this.snippet = snippet;
		this.existing = existing;
		this.messageName = messageName;
		this.creating = creating;
		this.global = global;
		add(createContentPanel(), BorderLayout.CENTER);
		verify();
		setVisible(true);
	}
	
	public int getResult()
	{
		return result;
	}
	
	/**
	 * The block made, or null when the user cancelled.
	 */
	public CustomBlock getBlock()
	{
		return block;
	}
	
	@Override
	public JComponent createContentPanel()
	{
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
		Definition spec = existing == null ? null : existing.getSpec();
		nameField = new JTextField(existing == null ? messageName : existing.getName());
		textField = new JTextField(spec == null ? messageName : spec.guiTemplate);
		messageField = new JTextField(existing == null ? messageName : existing.getMessageName());
		descriptionField = new JTextField(existing == null ? "" : existing.getDescription());
		
		List<Object> returnTypes = new ArrayList<>();
		returnTypes.add(lang.get("byob.returns.none"));
		Game game = snippet.getGame();
		game.getAttributeTypes().getVariableTypes().forEach(t -> returnTypes.add(new StringVarType(t)));
		returns = new JComboBox<>(returnTypes.toArray());
		if(spec != null && spec.returnType != HaxeAttributeTypes.VOID)
		{
			for(Object o : returnTypes)
			{
				if(o instanceof StringVarType t && t.type == spec.returnType)
				{
					returns.setSelectedItem(o);
				}
			}
		}
		
		globalBox = new JCheckBox();
		globalBox.setSelected(existing == null ? global : existing.isGlobal());
		globalBox.setEnabled(creating);
		
		if(spec != null)
		{
			for(int i = 0; i < spec.fields.length; i++)
			{
				AddBlankDialog.BlockBlank blank = new AddBlankDialog.BlockBlank();
				blank.blockName = spec.fieldNames != null && spec.fieldNames[i] != null ? spec.fieldNames[i] : "";
				blank.blockType = spec.fields[i];
				blanks.addElement(blank);
			}
		}
		blankList = new JList<>(blanks);
		blankList.setVisibleRowCount(4);
		
		JButton addBlank = new JButton(new AbstractAction(lang.get("byob.blank.add"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				AddBlankDialog dg = new AddBlankDialog((JFrame) getOwner(), game);
				if(dg.getResult() == 0)
				{
					blanks.addElement(dg.getBlank());
					textField.setText(textField.getText() + " %" + (blanks.size() - 1));
				}
				dg.dispose();
				verify();
			}
		});
		JButton removeBlank = new JButton(new AbstractAction(lang.get("byob.blank.remove"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				int i = blankList.getSelectedIndex();
				if(i != -1)
				{
					blanks.remove(i);
					verify();
				}
			}
		});
		JPanel blankButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		blankButtons.setOpaque(false);
		blankButtons.add(addBlank);
		blankButtons.add(removeBlank);
		
		errorRow = panel.createPlainLabel(" ");
		// The error line keeps the height of a line of text and asks for no width, and the list of
		// blanks keeps the size it starts with, so the rows stay where they are as an error shows
		// or goes, however long it is, and as blanks are added.
		errorRow.setPreferredSize(new Dimension(0, errorRow.getPreferredSize().height));
		JScrollPane blankPane = UI.createScrollPane(blankList);
		blankPane.setPreferredSize(blankPane.getPreferredSize());
		panel.addTextField(lang.get("byob.name"), nameField);
		panel.addTextField(lang.get("byob.text"), textField);
		panel.addGenericRow(lang.get("byob.blanks"), blankPane);
		panel.addGenericRow("", blankButtons);
		panel.addGenericRow(lang.get("byob.returns"), returns);
		panel.addTextField(lang.get("byob.message"), messageField);
		panel.addTextField(lang.get("byob.desc"), descriptionField);
		panel.addCheckbox(lang.get("byob.global"), globalBox);
		panel.addGenericRow(errorRow);
		panel.finishBlock();
		
		DocumentAdapter check = new DocumentAdapter(false)
		{
			@Override
			protected void update()
			{
				verify();
			}
		};
		nameField.getDocument().addDocumentListener(check);
		textField.getDocument().addDocumentListener(check);
		messageField.getDocument().addDocumentListener(check);
		return panel;
	}
	
	@Override
	public JPanel createButtonPanel()
	{
		okButton = ButtonBarFactory.createButton(lang.get("globals.ok"), () ->
		{
			if(verify())
			{
				block = makeBlock();
				result = 0;
				setVisible(false);
			}
		});
		JButton cancelButton = ButtonBarFactory.createButton(lang.get("globals.cancel"), this::cancel);
		return ButtonBarFactory.createButtonBar(this, new JButton[] {okButton, cancelButton}, 0);
	}
	
	/**
	 * The name must not be blank, the function name must be a Haxe name, and the text must name
	 * each blank once.
	 */
	private boolean verify()
	{
		String error = null;
		if(nameField.getText().isBlank())
		{
			error = lang.get("byob.error.name");
		}
		else if(!messageField.getText().trim().matches("[A-Za-z_][A-Za-z0-9_]*"))
		{
			error = lang.get("byob.error.message");
		}
		else
		{
			error = Definition.getInvalidReason(textField.getText().trim(), blanks.size());
		}
		errorRow.setText(error == null ? "" : error);
		okButton.setEnabled(error == null);
		return error == null;
	}
	
	private CustomBlock makeBlock()
	{
		Game game = snippet.getGame();
		int id = existing == null ? game.getNextResourceID(CustomBlock.class) : existing.getID();
		AttributeType[] fields = new AttributeType[blanks.size()];
		String[] names = new String[blanks.size()];
		for(int i = 0; i < fields.length; i++)
		{
			fields[i] = blanks.get(i).blockType;
			names[i] = blanks.get(i).blockName;
		}
		AttributeType returnType = returns.getSelectedItem() instanceof StringVarType t ? t.type : HaxeAttributeTypes.VOID;
		String tag = existing == null ? "custom-" + id : existing.getSpec().tag;
		Definition spec = new Definition(Definition.Category.CUSTOM, tag, fields, null, null, "customblock.spec",
			returnType == HaxeAttributeTypes.VOID ? BlockType.ACTION : BlockType.NORMAL, returnType, null);
		spec.fieldNames = names;
		spec.guiTemplate = textField.getText().trim();
		CustomBlock cb = new CustomBlock(game, id, nameField.getText().trim(), descriptionField.getText(), messageField.getText().trim(),
			globalBox.isSelected(), spec, snippet.getID());
		cb.setParentSnippet(snippet);
		return cb;
	}
	
	@Override
	public void cancel()
	{
		block = null;
		result = 2;
		setVisible(false);
	}
}
