package callera.sw.app.editors.game;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.jidesoft.grid.SortableTable;

import callera.app.comp.CapsuleButton;
import callera.app.comp.dg.CalleraDialog;
import callera.app.comp.text.AutoVerifyField;
import callera.core.loc.LanguagePack;
import callera.sw.app.dg.RenameGameDialog;
import callera.sw.app.editors.game.atlas.AtlasPage;
import callera.sw.app.editors.game.atlas.AtlasTree;
import callera.sw.app.editors.game.attributes.GameAttributesPage;
import callera.sw.app.editors.game.cgroups.CollisionGroupSheet;
import callera.sw.app.editors.game.controls.ControlItem;
import callera.sw.app.main.SW;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.input.IControl;
import callera.test.Edt;
import callera.test.Harness;

/**
 * The game settings dialog driven as a user drives it: opened from the toolbar on a fresh copy of
 * the sample game, pages changed through their widgets, saved with the dialog's button.
 */
class GameSettingsTest
{
	private static final LanguagePack lang = LanguagePack.get();
	private static SW sw;

	@BeforeAll
	static void start()
	{
		sw = Harness.startGui();
	}

	private static <T extends Component> T only(Container root, Class<T> type, Predicate<? super T> test)
	{
		T found = Edt.find(root, type, test);
		assertThat(found).as(type.getSimpleName()).isNotNull();
		return found;
	}

	/** Clicks later on the event thread, for buttons that open a modal dialog. */
	private static void clickLater(AbstractButton b)
	{
		SwingUtilities.invokeLater(b::doClick);
	}

	private static JButton button(Container root, String key)
	{
		return only(root, JButton.class, b -> lang.get(key).equals(b.getText()));
	}

	private static CalleraDialog waitForDialog(String titleKey)
	{
		return Edt.waitForWindow(CalleraDialog.class, d -> lang.get(titleKey).equals(d.getTitle()));
	}

	/** A fresh copy of the sample game opened in the main window, its settings opened from the toolbar. */
	private static GameSettingsDialog openSettings()
	{
		Edt.run(() -> sw.getApp().closeGame());
		Harness.copyGame(Harness.SAMPLE);
		Harness.openGameInGui(Harness.SAMPLE);
		return reopenSettings();
	}

	private static GameSettingsDialog reopenSettings()
	{
		clickLater(only(sw.getToolbar(), AbstractButton.class, b -> lang.get("bar.settings").equals(b.getText())));
		return Edt.waitForWindow(GameSettingsDialog.class, d -> true);
	}

	private static void save(GameSettingsDialog dialog)
	{
		Edt.run(() -> button(dialog, "globals.savechanges").doClick());
		Edt.waitFor("the settings closed", () -> !dialog.isShowing());
	}

	/** Opens a new (or the selected) attribute's dialog with the page's Create (or Edit) button and fills it in. */
	private static void fillAttribute(GameAttributesPage page, int button, String title, String name, String value)
	{
		clickLater(Edt.findAll(page, CapsuleButton.class, b -> true).get(button));
		CalleraDialog attribute = waitForDialog(title);
		Edt.run(() -> {
			List<AutoVerifyField> fields = Edt.findAll(attribute, AutoVerifyField.class, f -> true);
			fields.get(0).setText(name);
			fields.get(1).setText(value);
			button(attribute, "globals.ok").doClick();
		});
		Edt.waitFor("the attribute dialog closed", () -> !attribute.isShowing());
	}

	/**
	 * The general page's size and description, a collision pair, an atlas no longer loaded at the
	 * start with new scenes bound to atlases, a renamed control with another key and a new
	 * attribute, saved by the dialog and then with the game, are there when the game is opened
	 * again.
	 */
	@Test
	void changesOnTheSettingsPagesAreKeptWhenTheGameIsReopened() throws Exception
	{
		GameSettingsDialog dialog = openSettings();

		Edt.run(() -> {
			only(dialog, AutoVerifyField.class, f -> "A small sample game.".equals(f.getText())).setText("Changed.");
			only(dialog, AbstractButton.class, b -> "general.pages.screen".equals(b.getActionCommand())).doClick();
			only(dialog, AutoVerifyField.class, f -> "320".equals(f.getText())).setText("400");
		});

		Edt.run(() -> dialog.showPage(GameSettingsDialog.GROUPS));
		CollisionGroupSheet players = only(dialog, CollisionGroupSheet.class, Component::isShowing);
		assertThat(players.getGroup().getName()).isEqualTo("Players");
		Edt.run(() -> only(players, JCheckBox.class, c -> "Players".equals(c.getText())).doClick());

		Edt.run(() -> {
			dialog.showPage(GameSettingsDialog.ATLASES);
			AtlasPage atlases = only(dialog, AtlasPage.class, p -> true);
			only(atlases.getEditors().get(1), JCheckBox.class, c -> true).doClick();
			only(atlases, JTabbedPane.class, t -> true).setSelectedIndex(2);
			only(atlases, JCheckBox.class, c -> lang.get("atlas.scene.default.binding").equals(c.getText())).doClick();
		});

		Edt.run(() -> dialog.showPage(GameSettingsDialog.CONTROLS));
		ControlItem up = only(dialog, ControlItem.class, c -> c.getKeyName().equals("up"));
		JTable keys = only(up, JTable.class, t -> true);
		Edt.run(() -> {
			only(up, AutoVerifyField.class, f -> true).setText("jump");
			keys.editCellAt(0, 0);
		});
		Edt.run(() -> keys.getEditorComponent().dispatchEvent(new KeyEvent(keys.getEditorComponent(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_W, 'w')));

		Edt.run(() -> dialog.showPage(GameSettingsDialog.ATTRIBUTES));
		fillAttribute(only(dialog, GameAttributesPage.class, p -> true), 0, "attributes.new.title", "lives", "3");

		save(dialog);
		assertThat(Edt.call(() -> sw.getApp().saveProject()).waitForResult()).hasToString("SUCCESS");
		Edt.run(() -> sw.getApp().closeGame());
		assertThat(Files.readString(Harness.games().toPath().resolve(Harness.SAMPLE).resolve("game.xml"))).contains("width=\"400\"", "desc=\"Changed.\"");

		Game game = Harness.openGameInGui(Harness.SAMPLE);
		assertThat(game.getScreenWidth()).isEqualTo(400);
		assertThat(game.getDescription()).isEqualTo("Changed.");
		assertThat(game.getCollisionGroups()).anyMatch(g -> g.getGroup1() == 0 && g.getGroup2() == 0);
		assertThat(game.getAtlas(1).isEveryScene()).isFalse();
		assertThat(game.atlasBindingDefault).isTrue();
		IControl jump = game.getResources(IControl.class).stream().filter(c -> c.getName().equals("jump")).findFirst().orElseThrow();
		assertThat(jump.getKeys()).containsExactly(KeyEvent.VK_W);
		assertThat(game.getResources(IControl.class)).noneMatch(c -> c.getName().equals("up"));
		assertThat(game.getAttributes().values()).singleElement().satisfies(a -> {
			assertThat(a.getName()).isEqualTo("lives");
			assertThat(((Number) a.getValue()).doubleValue()).isEqualTo(3);
		});
	}

	/** Save As beside the general page's name saves the game under the new name, which the field then shows. */
	@Test
	void saveAsShowsTheNewNameInTheDialog()
	{
		GameSettingsDialog dialog = openSettings();
		clickLater(button(dialog, "dg.game.saveas"));
		RenameGameDialog saveAs = Edt.waitForWindow(RenameGameDialog.class, d -> true);
		Edt.run(() -> Edt.find(saveAs, AutoVerifyField.class).setText("Sample Copy"));
		Edt.click(saveAs, lang.get("globals.ok"));
		Edt.waitFor("the new name in the dialog", () -> Edt.find(dialog, AutoVerifyField.class, f -> "Sample Copy".equals(f.getText())) != null);
		save(dialog);
		assertThat(callera.core.lib.ProjectManager.getActiveProject().getName()).isEqualTo("Sample Copy");
	}

	/**
	 * The Android signing page makes a keystore with the JDK's keytool (of the Java the program
	 * runs on), fills the certificate fields with it, and shows its fingerprints read back through
	 * keytool.
	 */
	@Test
	void aKeystoreMadeWithKeytoolShowsItsFingerprints()
	{
		GameSettingsDialog dialog = openSettings();
		Edt.run(() -> dialog.showPage("Certificates2"));
		clickLater(only(dialog, AbstractButton.class, b -> b.isShowing() && lang.get("mobile.settings.android.keystore.title").equals(b.getText())));
		CalleraDialog details = waitForDialog("mobile.settings.android.keystore.title");
		Edt.run(() -> {
			List<AutoVerifyField> fields = Edt.findAll(details, AutoVerifyField.class, f -> true);
			String[] values = { "upload", "secret12", "Ann Smith", "Acme", "US" };
			for(int i = 0; i < values.length; i++)
			{
				// GenericDialog takes a field's text on a key event, as typing gives it
				JTextField text = fields.get(i).getTextField();
				text.setText(values[i]);
				text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
			}
			button(details, "globals.ok").doClick();
		});
		CalleraDialog created = Edt.waitForWindow(CalleraDialog.class, d -> d != dialog && d != details);
		assertThat(Edt.findAll(created, javax.swing.JLabel.class, l -> l.getText() != null && l.getText().contains(lang.get("mobile.settings.android.keystore.success1")))).isNotEmpty();
		Edt.run(() -> button(created, "globals.ok").doClick());

		clickLater(only(dialog, AbstractButton.class, b -> b.isShowing() && "View Fingerprints".equals(b.getText())));
		CalleraDialog fingerprints = Edt.waitForWindow(CalleraDialog.class, d -> d != dialog && Edt.find(d, JTextArea.class) != null);
		String text = Edt.call(() -> Edt.find(fingerprints, JTextArea.class).getText());
		Edt.run(() -> button(fingerprints, "globals.ok").doClick());
		assertThat(text).containsPattern("Release \\(sha1\\):\n([0-9A-F]{2}:){19}[0-9A-F]{2}\n").containsPattern("Release \\(sha256\\):\n([0-9A-F]{2}:){31}[0-9A-F]{2}\n");

		save(dialog);
		Game game = (Game) callera.core.lib.ProjectManager.getActiveProject();
		assertThat(game.androidCert).endsWith("callera.keystore").satisfies(path -> assertThat(new java.io.File(path)).isFile());
		assertThat(game.androidAlias).isEqualTo("upload");
		assertThat(game.androidPassword).isEqualTo("secret12");
	}

	/**
	 * The atlas list's add and remove buttons act (the list hears its SActions as their source);
	 * an atlas renamed in the list keeps its new name, a name another atlas has is refused.
	 */
	@Test
	void atlasesAreAddedRenamedAndRemovedInTheList()
	{
		GameSettingsDialog dialog = openSettings();
		Game game = (Game) callera.core.lib.ProjectManager.getActiveProject();
		Edt.run(() -> dialog.showPage(GameSettingsDialog.ATLASES));
		SortableTable list = only(dialog, SortableTable.class, t -> SwingUtilities.getAncestorOfClass(AtlasTree.class, t) != null);

		Edt.run(() -> button(dialog, "atlas.main.add").doClick());
		assertThat(game.getAtlases()).hasSize(5);
		Edt.run(() -> {
			list.editCellAt(4, 1);
			((JTextField) list.getEditorComponent()).setText("Main Atlas");
			assertThat(list.getCellEditor().stopCellEditing()).isFalse();
			((JTextField) list.getEditorComponent()).setText("Sprites");
			assertThat(list.getCellEditor().stopCellEditing()).isTrue();
			list.getSelectionModel().setSelectionInterval(3, 3);
		});
		clickLater(only(dialog, JButton.class, b -> lang.get("atlas.main.remove").equals(b.getToolTipText())));
		CalleraDialog confirm = Edt.waitForWindow(CalleraDialog.class, d -> d != dialog && Edt.find(d, JButton.class, b -> lang.get("globals.remove").equals(b.getText())) != null);
		Edt.run(() -> button(confirm, "globals.remove").doClick());
		save(dialog);

		assertThat(game.getAtlases().values()).extracting(a -> a.getAtlasID() + " " + a.getName())
			.containsExactlyInAnyOrder("0 Main Atlas", "1 Atlas 2", "2 Atlas 3", "4 Sprites");
	}

	/**
	 * A screen width of 0 on the general page, a control renamed to another control's name, or an
	 * attribute without a name, keeps the dialog's OK disabled until the value is mended.
	 */
	@Test
	void anInvalidValueKeepsOkDisabled()
	{
		GameSettingsDialog dialog = openSettings();
		JButton save = button(dialog, "globals.savechanges");
		Edt.run(() -> only(dialog, AbstractButton.class, b -> "general.pages.screen".equals(b.getActionCommand())).doClick());
		AutoVerifyField width = only(dialog, AutoVerifyField.class, f -> "320".equals(f.getText()));
		Edt.run(() -> width.setText("0"));
		assertThat(Edt.call(save::isEnabled)).isFalse();
		Edt.run(() -> width.setText("400"));
		assertThat(Edt.call(save::isEnabled)).isTrue();

		Edt.run(() -> dialog.showPage(GameSettingsDialog.CONTROLS));
		AutoVerifyField up = only(only(dialog, ControlItem.class, c -> c.getKeyName().equals("up")), AutoVerifyField.class, f -> true);
		Edt.run(() -> up.setText("down"));
		assertThat(Edt.call(save::isEnabled)).isFalse();
		Edt.run(() -> up.setText("jump"));
		assertThat(Edt.call(save::isEnabled)).isTrue();

		Edt.run(() -> dialog.showPage(GameSettingsDialog.ATTRIBUTES));
		clickLater(Edt.findAll(only(dialog, GameAttributesPage.class, p -> true), CapsuleButton.class, b -> true).get(0));
		CalleraDialog attribute = waitForDialog("attributes.new.title");
		JButton ok = button(attribute, "globals.ok");
		AutoVerifyField name = Edt.findAll(attribute, AutoVerifyField.class, f -> true).get(0);
		assertThat(Edt.call(ok::isEnabled)).isFalse();
		Edt.run(() -> name.setText("lives"));
		assertThat(Edt.call(ok::isEnabled)).isTrue();
		Edt.run(() -> name.setText(" "));
		assertThat(Edt.call(ok::isEnabled)).isFalse();
		Edt.run(() -> button(attribute, "globals.cancel").doClick());
		Edt.run(() -> button(dialog, "globals.cancel").doClick());
	}

	/**
	 * The attributes page gives the game the getter and setter blocks of a new attribute, makes
	 * them again under the new name when the attribute is renamed, and takes them away with it.
	 */
	@Test
	void attributeBlocksFollowTheAttributesPage()
	{
		GameSettingsDialog dialog = openSettings();
		Game game = (Game) callera.core.lib.ProjectManager.getActiveProject();
		Edt.run(() -> dialog.showPage(GameSettingsDialog.ATTRIBUTES));
		fillAttribute(only(dialog, GameAttributesPage.class, p -> true), 0, "attributes.new.title", "lives", "3");
		save(dialog);
		assertThat(game.getDefinitions().getVariableGetGameBlocks().get("get-game-val-0").guiTemplate).contains("lives");

		GameSettingsDialog again = reopenSettings();
		Edt.run(() -> again.showPage(GameSettingsDialog.ATTRIBUTES));
		GameAttributesPage page = only(again, GameAttributesPage.class, p -> true);
		Edt.run(() -> only(page, JTable.class, t -> true).getSelectionModel().setSelectionInterval(0, 0));
		fillAttribute(page, 1, "attributes.edit.title", "hearts", "5");
		save(again);
		assertThat(game.getAttributes().get(0).getName()).isEqualTo("hearts");
		assertThat(game.getDefinitions().getVariableGetGameBlocks().get("get-game-val-0").guiTemplate).contains("hearts").doesNotContain("lives");
		assertThat(game.getDefinitions().getVariableSetGameBlocks().get("set-game-val-0").guiTemplate).contains("hearts");

		GameSettingsDialog last = reopenSettings();
		Edt.run(() -> last.showPage(GameSettingsDialog.ATTRIBUTES));
		GameAttributesPage lastPage = only(last, GameAttributesPage.class, p -> true);
		Edt.run(() -> only(lastPage, JTable.class, t -> true).getSelectionModel().setSelectionInterval(0, 0));
		clickLater(Edt.findAll(lastPage, CapsuleButton.class, b -> true).get(2));
		CalleraDialog confirm = Edt.waitForWindow(CalleraDialog.class, d -> d != last && Edt.find(d, JButton.class, b -> lang.get("globals.remove").equals(b.getText())) != null);
		Edt.run(() -> button(confirm, "globals.remove").doClick());
		save(last);
		assertThat(game.getAttributes()).isEmpty();
		assertThat(game.getDefinitions().getVariableGetGameBlocks()).doesNotContainKey("get-game-val-0");
		assertThat(game.getDefinitions().getVariableSetGameBlocks()).doesNotContainKey("set-game-val-0");
	}
}
