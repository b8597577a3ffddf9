/*
 * Edits the game's attributes on a working list copied from the game and sorted by ID. The table
 * shows that list through AttributeTableModel. Create, edit (by button or double click) and delete
 * change only the list, and AttributeDialog builds a fresh GameAttribute for each create or edit.
 * save compares the list with the game. Game attributes missing from the list are removed together
 * with their getter and setter blocks. Any list entry that is not the very object the game holds
 * under its ID is added and gets new blocks. Cancelling leaves the game untouched, since reset
 * does nothing and the dialog drops the page.
 */
package callera.sw.app.editors.game.attributes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import callera.app.actions.SAction;
import callera.app.comp.ButtonBarFactory;
import callera.app.comp.CapsuleButton;
import callera.app.comp.FlatPaintPanel;
import callera.app.comp.Prompt;
import callera.app.comp.UI;
import callera.app.comp.dg.CalleraDialog;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.text.AutoVerifyField;
import callera.app.comp.text.FieldVerifier;
import callera.app.lnf.Theme;
import callera.app.main.MainWindow;
import callera.app.main.ModalManager;
import callera.core.api.Choice;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.loc.LanguagePack;
import callera.sw.app.editors.game.GameSettingsDialog;
import callera.sw.app.editors.game.GameSettingsPage;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.game.AttributeCategory;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.game.GameAttribute;
import callera.sw.core.lib.snippet.designer.Definitions;

/**
 * The game attributes: name, type, category and the value the game starts with. Edits are kept
 * on the page and given to the game on save, with the blocks that read and set each attribute.
 */
@SuppressWarnings("serial")
public final class GameAttributesPage extends JPanel implements GameSettingsPage
{
	private static final LanguagePack lang = LanguagePack.get();

	/**
	 * The types a game attribute can have.
	 */
	private static final AttributeType[] TYPES = { HaxeAttributeTypes.NUMBER, HaxeAttributeTypes.TEXT, HaxeAttributeTypes.BOOLEAN, HaxeAttributeTypes.LIST, HaxeAttributeTypes.MAP };

	private final Game game;
	/**
	 * Passed to every simple serializer call, so value text is converted with the game available
	 * under the GameContext key.
	 */
	private final Map<String, Object> context;
	/**
	 * The working list, in table row order. Table row i is attributes.get(i), and every row lookup
	 * here relies on that; no row sorter is set, so view and model indexes stay equal.
	 */
	private final List<GameAttribute> attributes = new ArrayList<>();
	private final AttributeTableModel model = new AttributeTableModel();
	private final JTable table = new JTable(model);

	public GameAttributesPage(Game game)
	{
		this.game = game;
		this.context = Map.of("GameContext", game);
		attributes.addAll(game.getAttributes().values());
		// Sorted by ID only here; attributes created later go to the end of the list whatever
		// their ID.
		attributes.sort(Comparator.comparingInt(GameAttribute::getID));

		setLayout(new BorderLayout());
		setBackground(Theme.BG_COLOR);

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setRowHeight(22);
		table.setBackground(Theme.BG_COLOR);
		table.setForeground(Theme.TEXT_COLOR);
		table.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// A double click edits the selected row, which the first click of the pair has
				// already selected.
				if(e.getClickCount() == 2 && table.getSelectedRow() != -1)
					editAttribute(attributes.get(table.getSelectedRow()));
			}
		});

		add(new TitlePanel(), BorderLayout.NORTH);
		add(UI.createScrollPane(table), BorderLayout.CENTER);
	}

	private final class TitlePanel extends FlatPaintPanel
	{
		public TitlePanel()
		{
			super(FlatPaintPanel.COMMAND_BAR, true);
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setPreferredSize(new Dimension(1, 35));

			JLabel title = UI.createTitleLabel(lang.get("library.attributes"));
			add(Box.createHorizontalStrut(10));
			title.setAlignmentY(0.5f);
			add(title);
			add(Box.createHorizontalGlue());

			CapsuleButton create = new CapsuleButton();
			create.useGreenTheme();
			create.setAction(new SAction("library.menu.create"));
			create.addActionListener(e -> addAttribute());
			create.setAlignmentY(0.5f);
			add(create);
			add(Box.createHorizontalStrut(10));

			CapsuleButton edit = new CapsuleButton();
			edit.setAction(new SAction("attributes.edit"));
			edit.addActionListener(e -> {
				if(table.getSelectedRow() != -1)
					editAttribute(attributes.get(table.getSelectedRow()));
			});
			edit.setAlignmentY(0.5f);
			add(edit);
			add(Box.createHorizontalStrut(10));

			CapsuleButton remove = new CapsuleButton();
			remove.useRedTheme();
			remove.setAction(new SAction("library.menu.delete"));
			remove.addActionListener(e -> removeAttribute());
			remove.setAlignmentY(0.5f);
			add(remove);
			add(Box.createHorizontalStrut(10));
		}
	}

	/**
	 * Asks for a new attribute and lists it.
	 */
	public void addAttribute()
	{
		// The next ID is one past the highest in either the list or the game, so the ID of an
		// attribute removed but not yet saved is not reused. For example, list IDs {0, 1} and game
		// IDs {0, 1, 2} give 3. With both empty, -1 + 1 gives 0.
		int id = Math.max(
			attributes.stream().mapToInt(GameAttribute::getID).max().orElse(-1),
			game.getAttributes().keySet().stream().mapToInt(Integer::intValue).max().orElse(-1)) + 1;
		GameAttribute a = showDialog(null, id);
		if(a != null)
		{
			attributes.add(a);
			model.fireTableDataChanged();
			// Selects the new attribute, which is the last row.
			table.getSelectionModel().setSelectionInterval(attributes.size() - 1, attributes.size() - 1);
		}
	}

	private void editAttribute(GameAttribute old)
	{
		GameAttribute a = showDialog(old, old.getID());
		if(a != null)
		{
			// The new object takes the old one's place at the same row. Being a different object
			// from the one the game holds, it is added again on save with fresh blocks.
			attributes.set(attributes.indexOf(old), a);
			model.fireTableDataChanged();
		}
	}

	private void removeAttribute()
	{
		int row = table.getSelectedRow();
		if(row == -1)
			return;

		GameAttribute a = attributes.get(row);
		// A removal only leaves the list; the game loses the attribute on save.
		if(Prompt.showYesNoPrompt(lang.getAbbreviated("globals.confirmdelete", a.getName()), "", lang.get("globals.remove"), lang.get("globals.noremove")) == Choice.YES)
		{
			attributes.remove(row);
			model.fireTableDataChanged();
		}
	}

	private GameAttribute showDialog(GameAttribute old, int id)
	{
		// The try/finally makes postShowDialog run even if building or showing the dialog throws.
		ModalManager.preShowDialog();
		try
		{
			// result is read as soon as the constructor returns: null after cancel, otherwise the
			// attribute built by OK.
			return new AttributeDialog(old, id).result;
		}
		finally
		{
			ModalManager.postShowDialog();
		}
	}

	private String valueText(AttributeType type, Object value)
	{
		// Types written as one string go through their serializer; other types fall back to
		// String.valueOf.
		return type.usesSimpleSerialization() ? type.simpleSerializer().valueToString(value, context) : String.valueOf(value);
	}

	/**
	 * Removed attributes leave the game with their blocks; new and changed ones get theirs made
	 * again, as the blocks hold the attribute they were made for.
	 */
	@Override
	public void save()
	{
		// beginChanging and finishChanging bracket every block removal and creation on both block
		// sets.
		Definitions defs = game.getDefinitions();
		defs.getVariableGetGameBlocks().beginChanging();
		defs.getVariableSetGameBlocks().beginChanging();

		// Walks a copy, as removeAttribute may change the map being walked.
		for(GameAttribute a : new ArrayList<>(game.getAttributes().values()))
		{
			if(!attributes.contains(a))
			{
				Definitions.removeGameVarGetter(a);
				Definitions.removeGameVarSetter(a);
				game.removeAttribute(a);
			}
		}

		for(GameAttribute a : attributes)
		{
			// Compared by identity. An unchanged attribute is the same object the page copied from
			// the game. A created or edited one is a new object from the dialog, so an edit of ID
			// 3 finds the game still holding the old object under 3.
			if(game.getAttributes().get(a.getID()) != a)
			{
				game.addAttribute(a);
				Definitions.createGameVarGetter(a);
				Definitions.createGameVarSetter(a);
			}
		}

		defs.getVariableGetGameBlocks().finishChanging();
		defs.getVariableSetGameBlocks().finishChanging();
	}

	@Override
	public void refresh(GameSettingsDialog settings)
	{
	}

	@Override
	public void reset()
	{
	}

	private final class AttributeTableModel extends AbstractTableModel
	{
		/**
		 * The order here fixes the indexes getValueAt switches on: 0 name, 1 type, 2 category, 3
		 * value.
		 */
		private final String[] columns = { lang.get("attributes.name"), lang.get("attributes.type"), lang.get("attributes.category"), lang.get("attributes.value") };

		@Override
		public String getColumnName(int column)
		{
			return columns[column];
		}

		@Override
		public int getColumnCount()
		{
			return columns.length;
		}

		@Override
		public int getRowCount()
		{
			return attributes.size();
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			GameAttribute a = attributes.get(row);
			return switch(column)
			{
				case 0 -> a.getName();
				case 1 -> a.getType().getDisplayName();
				// An attribute whose category ID is not in the game shows a blank category, for
				// example -1 from a dialog with no category chosen.
				case 2 -> game.getAttributeCategories().get(a.getCategoryID()) instanceof AttributeCategory c ? c.getName() : "";
				default -> valueText(a.getType(), a.getValue());
			};
		}
	}

	/**
	 * The name must be new among the attributes; the starting value is typed for types written
	 * as one string, and is the type's empty value for lists and maps.
	 */
	private final class AttributeDialog extends CalleraDialog implements FieldVerifier
	{
		private final GameAttribute old;
		private final int id;
		private AutoVerifyField nameField;
		private AutoVerifyField valueField;
		private JComboBox<AttributeType> typeField;
		private JComboBox<AttributeCategory> categoryField;
		private JLabel errorRow;
		private JButton okButton;
		/**
		 * Set by OK, cleared by cancel, and read by showDialog once the dialog has closed.
		 */
		GameAttribute result;

		AttributeDialog(GameAttribute old, int id)
		{
			super(MainWindow.get(), lang.get(old == null ? "attributes.new.title" : "attributes.edit.title"), 440, 280, false);
			this.old = old;
			this.id = id;
			add(createContentPanel(), BorderLayout.CENTER);
			// Checks the name once before showing, so OK and the error row match the starting
			// name; for a new attribute that is the blank-name error.
			nameField.verify();
			setVisible(true);
		}

		@Override
		public JComponent createContentPanel()
		{
			DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR3);
			errorRow = panel.createErrorLabel();

			nameField = new AutoVerifyField(16, this, "");
			nameField.disableErrorIcon();
			panel.addTextField(lang.get("attributes.name"), nameField, errorRow, 200);

			typeField = new JComboBox<>(TYPES);
			typeField.setRenderer(new DefaultListCellRenderer()
			{
				@Override
				public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
				{
					return super.getListCellRendererComponent(list, ((AttributeType) value).getDisplayName(), index, isSelected, cellHasFocus);
				}
			});
			panel.addDropdown(lang.get("attributes.type"), typeField, 200);

			List<AttributeCategory> cats = new ArrayList<>(game.getAttributeCategories().values());
			cats.sort(Comparator.comparingInt(AttributeCategory::getID));
			categoryField = new JComboBox<>(cats.toArray(new AttributeCategory[0]));
			panel.addDropdown(lang.get("attributes.category"), categoryField, 200);

			valueField = new AutoVerifyField(16, this, "");
			valueField.disableErrorIcon();
			panel.addTextField(lang.get("attributes.value"), valueField);
			panel.finishBlock();

			// The old values are filled in before the type listener is added, so setting the type
			// here does not trigger typeChanged. typeChanged is then called once by hand.
			if(old != null)
			{
				nameField.setText(old.getName());
				typeField.setSelectedItem(old.getType());
				categoryField.setSelectedItem(game.getAttributeCategories().get(old.getCategoryID()));
				valueField.setText(valueText(old.getType(), old.getValue()));
			}
			typeField.addActionListener(e -> typeChanged());
			typeChanged();
			return panel;
		}

		private AttributeType type()
		{
			return (AttributeType) typeField.getSelectedItem();
		}

		private void typeChanged()
		{
			// A type not written as one string gets a disabled, empty value field. For a simple
			// type, the field is reset to the type's initial value, except when editing with the
			// type unchanged, which keeps the old value's text.
			boolean simple = type().usesSimpleSerialization();
			valueField.getTextField().setEnabled(simple);
			if(!simple)
				valueField.setText("");
			else if(old == null || old.getType() != type())
				valueField.setText(valueText(type(), type().value().getInitializationValue()));
		}

		@Override
		public JPanel createButtonPanel()
		{
			okButton = ButtonBarFactory.createButton(lang.get("globals.ok"), () ->
			{
				if(!nameField.verify())
					return;
				AttributeType type = type();
				// Typed text is parsed by the serializer and passed through the type's
				// verifiedValue. Otherwise, an edit that keeps its type keeps its old value, and
				// anything else starts from the type's initial value.
				Object value = type.usesSimpleSerialization()
					? type.value().verifiedValue(type.simpleSerializer().stringToValue(valueField.getText(), context))
					: old != null && old.getType() == type ? old.getValue() : type.value().getInitializationValue();
				// -1 when no category is selected, for example when the game has none.
				int category = categoryField.getSelectedItem() instanceof AttributeCategory c ? c.getID() : -1;
				// The name is stored trimmed, the same form verifyText checked. The ID is the one
				// showDialog was given, so an edit keeps its ID.
				result = new GameAttribute(game, id, category, nameField.getText().trim(), type, value);
				setVisible(false);
			});

			JButton cancelButton = ButtonBarFactory.createButton(lang.get("globals.cancel"), this::cancel);

			return ButtonBarFactory.createButtonBar(this, new AbstractButton[] { okButton, cancelButton }, 1);
		}

		@Override
		public void cancel()
		{
			result = null;
			setVisible(false);
		}

		@Override
		public boolean verifyText(JTextField field, String text)
		{
			// Only the name field is checked. The value field, and any call made before nameField
			// exists, always passes.
			if(nameField == null || field != nameField.getTextField())
				return true;

			String name = text.trim();
			String error = null;
			// A name that is blank after trimming fails, and so does one matching another
			// attribute's name with case ignored, for example "Score" against an existing "score".
			// The attribute being edited never clashes with itself. Names are checked against the
			// page's list, so a name freed by a removal not yet saved can be used again.
			if(name.isEmpty())
				error = lang.get("attributes.new.blank");
			else if(attributes.stream().anyMatch(a -> a != old && a.getName().equalsIgnoreCase(name)))
				error = lang.get("attributes.new.taken");

			errorRow.setText(error == null ? "" : error);
			// OK follows the name's state as it is typed.
			okButton.setEnabled(error == null);
			return error == null;
		}
	}
}
