package callera.sw.app.editors.snippet;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

import callera.app.center.create.CreateNewResourcePage;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.text.AutoVerifyField;
import callera.app.comp.text.FieldVerifier;
import callera.app.lnf.Theme;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.resource.Resource;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.snippet.SWSnippetType;

/**
 * The create page of a behavior: its name and kind, one of the game center's behavior pages. An
 * actor or scene behavior is designed with blocks and starts with no blocks; a code behavior is a
 * Haxe class of that name and starts empty.
 */
public class CreateSnippetPage implements CreateNewResourcePage, FieldVerifier
{
	private static final LanguagePack lang = LanguagePack.get();
	
	/** The kinds, as the game center's behavior pages list them. */
	private static final Snippet.SnippetType[] TYPES = {SWSnippetType.ACTOR, SWSnippetType.SCENE, SWSnippetType.ARBITRARY};
	private static final String[] TYPE_KEYS = {"library.asnippets", "library.ssnippets", "library.csnippets"};
	
	private final Game game;
	private final AbstractButton okButton;
	private final JComboBox<String> kind = new JComboBox<>();
	private AutoVerifyField nameField;
	
	public CreateSnippetPage(Game game, AbstractButton okButton)
	{
		this.game = game;
		this.okButton = okButton;
	}
	
	@Override
	public JComponent createContentPanel()
	{
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
		nameField = new AutoVerifyField(16, this, lang.get("library.create.name.invalid"));
		panel.addTextField(lang.get("globals.name"), nameField);
		for(String key : TYPE_KEYS)
		{
			kind.addItem(lang.get(key));
		}
		kind.addActionListener(e -> nameField.verify());
		panel.addDropdown(lang.get("library.create.snippet.kind"), kind);
		panel.finishBlock();
		panel.addVerticalGlue();
		nameField.verify();
		return panel;
	}
	
	@Override
	public Resource create()
	{
		if(!nameField.verify())
		{
			return null;
		}
		String name = nameField.getText().trim();
		Snippet.SnippetType type = TYPES[kind.getSelectedIndex()];
		int id = game.getNextResourceID(Snippet.class);
		boolean code = type == SWSnippetType.ARBITRARY;
		Snippet snippet = new Snippet(game, id, name, code ? name : Snippet.DESIGN_SNIPPET_PREFIX + id + "_" + id, -2, "", false, -1, 0,
			type, false, null, -1, !code, false, code ? "" : "scripts");
		snippet.setSource(code ? "" : "<?xml version=\"1.0\" encoding=\"UTF-8\"?><groups/>", false);
		game.addResource(snippet);
		return snippet;
	}
	
	/**
	 * A behavior needs a name that is not blank; a code behavior's name is its class name.
	 */
	@Override
	public boolean verifyText(JTextField field, String text)
	{
		boolean valid = TYPES[kind.getSelectedIndex()] == SWSnippetType.ARBITRARY ? text.trim().matches("[A-Za-z_]\\w*") : !text.isBlank();
		if(okButton != null)
		{
			okButton.setEnabled(valid);
		}
		return valid;
	}
}
