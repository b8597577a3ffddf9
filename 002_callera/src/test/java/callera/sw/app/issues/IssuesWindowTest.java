package callera.sw.app.issues;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatCode;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import callera.app.io.IconLoader;
import callera.app.main.AppActions;
import callera.core.issues.Issue;
import callera.core.issues.Severity;
import callera.core.loc.LanguagePack;
import callera.sw.app.editors.actor.ActorTab;
import callera.sw.app.editors.snippet.designer.SnippetDesigner;
import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.app.main.SW;
import callera.sw.core.lib.game.Game;
import callera.test.Edt;
import callera.test.Harness;

class IssuesWindowTest
{
	private static final LanguagePack lang = LanguagePack.get();
	private static final String PRINT = "The block \"print\" has 2 fields, but takes 1.";
	private static final String SET_XY = "The block \"set-xy\" has 4 fields, but takes 3.";

	@BeforeAll
	static void startTheEditor()
	{
		Harness.startGui();
	}

	/** A copy of the sample game whose print and set-xy blocks hold a field too many each. */
	private static Game openTheSampleWithBrokenBlocks() throws Exception
	{
		Harness.closeGameInGui();
		File folder = Harness.copyGame(Harness.SAMPLE);
		Path design = folder.toPath().resolve("snippets/ActorEvents_1.design");
		Files.writeString(design, Files.readString(design)
			.replace("<code id=\"0\" val=\"Hello\"/>", "<code id=\"0\" val=\"Hello\"/><code id=\"1\" val=\"extra\"/>")
			.replace("<code id=\"2\" val=\"10\"/>", "<code id=\"2\" val=\"10\"/><code id=\"3\" val=\"7\"/>"));
		return Harness.openGameInGui(Harness.SAMPLE);
	}

	/**
	 * A copy of the sample game whose actor's events are saved in the old file format, with the
	 * groups given after their event, once its issue is listed.
	 */
	private static Game openTheSampleInTheOldFormat(String groups) throws Exception
	{
		Harness.closeGameInGui();
		File folder = Harness.copyGame(Harness.SAMPLE);
		Path design = folder.toPath().resolve("snippets/ActorEvents_1.design");
		Files.writeString(design, Files.readString(design).replace(" format=\"1\"", "").replace(" eventID=\"1\"", "").replace("</groups>", groups + "</groups>"));
		Game game = Harness.openGameInGui(Harness.SAMPLE);
		Edt.waitFor("the old format issue", () -> game.getIssues().list().size() == 1);
		return game;
	}

	private static AbstractButton toolbarButton()
	{
		return Edt.find(SW.get().getToolbar(), AbstractButton.class, b -> b.getAction() == AppActions.get().openIssuesWindow);
	}

	private static List<String> descriptions(JTable table)
	{
		return Edt.call(() ->
		{
			List<String> rows = new ArrayList<>();
			for(int r = 0; r < table.getRowCount(); r++)
				rows.add((String) table.getValueAt(r, 3));
			return rows;
		});
	}

	private static JMenuItem shownMenuItem(String text)
	{
		for(Window w : Window.getWindows())
			if(Edt.find(w, JMenuItem.class, i -> i.isShowing() && text.equals(i.getText())) instanceof JMenuItem item)
				return item;
		return null;
	}

	/** Clicks the gear of the row's action column and then the item of its menu. */
	private static void action(JTable table, int row, String item)
	{
		Edt.run(() -> table.editCellAt(row, 4));
		Edt.clickLater((JButton) Edt.call(table::getEditorComponent));
		Edt.waitFor("the menu item " + item, () -> shownMenuItem(item) != null);
		Edt.run(() -> shownMenuItem(item).doClick());
	}

	/**
	 * The toolbar's issue icon turns to errors for a game whose behavior has broken
	 * blocks; the Issues window lists them (a dropdown's chosen index counts as valid), a row
	 * shows its details on hover, Quick Fix mends one, Go to Source shows the other in its actor's
	 * events, Fix All mends it, and the icon turns to no issues.
	 */
	@Test
	void theIssuesOfAGameAreListedExplainedFixedAndShownInTheirEditor() throws Exception
	{
		openTheSampleWithBrokenBlocks();
		ImageIcon errors = IconLoader.loadIcon("res/toolbar/issues-error.png");
		Edt.waitFor("the error icon", () -> toolbarButton().getIcon() == errors);

		Edt.clickLater(toolbarButton());
		IssuesWindow window = Edt.waitForWindow(IssuesWindow.class, w -> true);
		JTable table = Edt.find(window, JTable.class);
		assertThat(descriptions(table)).containsExactly(PRINT, SET_XY);

		Point p = Edt.call(() ->
		{
			Rectangle cell = table.getCellRect(0, 3, true);
			Point at = new Point(cell.x + 10, cell.y + cell.height / 2);
			SwingUtilities.convertPointToScreen(at, table);
			return at;
		});
		Robot robot = new Robot();
		robot.mouseMove(p.x, p.y);
		robot.mouseMove(p.x + 2, p.y);
		IssueInformationDialog info = Edt.waitForWindow(IssueInformationDialog.class, d -> true);
		assertThat(Edt.findAll(info, JLabel.class, l -> true)).extracting(JLabel::getText).contains("Created", PRINT);
		robot.mouseMove(0, 0);

		action(table, 0, "Quick Fix");
		Edt.waitFor("the print block fixed", () -> descriptions(table).equals(List.of(SET_XY)));

		Harness.openResourceInGui(lang.get("library.actortypes"), "Hero");
		Edt.run(() -> SW.get().getApp().showGameCenter());
		action(table, 0, "Go to source");
		Edt.waitFor("the actor's events", () -> Harness.currentEditor() instanceof ActorTab tab && Edt.find(tab, SnippetDesigner.class) instanceof SnippetDesigner d && d.isShowing());

		Edt.clickLater(Edt.button(window, "Fix all"));
		Edt.waitFor("no issues left", () -> descriptions(table).isEmpty());
		Edt.waitFor("the ok icon", () -> toolbarButton().getIcon() == IconLoader.loadIcon("res/toolbar/issues-ok.png"));
		Edt.run(window::dispose);
	}

	/** The screen point in the middle of the table's cell. */
	private static Point cellOnScreen(JTable table, int row, int column)
	{
		return Edt.call(() ->
		{
			Rectangle cell = table.getCellRect(row, column, true);
			Point at = new Point(cell.x + cell.width / 2, cell.y + cell.height / 2);
			SwingUtilities.convertPointToScreen(at, table);
			return at;
		});
	}

	private static void clickAt(Robot robot, Point p)
	{
		robot.mouseMove(p.x, p.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	/** The File column of a block issue names its snippet, a resource of the game. */
	@Test
	void theFileColumnNamesTheSnippetOfABlockIssue() throws Exception
	{
		Game game = openTheSampleWithBrokenBlocks();
		Edt.waitFor("the block issues", () -> game.getIssues().list().size() == 2);
		IssuesWindow window = Edt.call(() -> new IssuesWindow(game.getIssues().list(), game.getIssues(), List.of()));
		Object file = Edt.call(() -> Edt.find(window, JTable.class).getValueAt(0, 1));
		Edt.run(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
		assertThat(file).isEqualTo("ActorEvents_1");
	}

	/**
	 * A mouse click on a row's gear shows its menu, also after a click on the row ended the
	 * editing of the action cell, and Quick Fix works from it.
	 */
	@Test
	void clickingTheGearAfterTheRowShowsTheMenuAndItsQuickFix() throws Exception
	{
		Game game = openTheSampleWithBrokenBlocks();
		Edt.waitFor("the block issues", () -> game.getIssues().list().size() == 2);
		IssuesWindow window = Edt.call(() -> new IssuesWindow(game.getIssues().list(), game.getIssues(), List.of()));
		JTable table = Edt.find(window, JTable.class);
		Robot robot = new Robot();
		try
		{
			Point gear = cellOnScreen(table, 0, 4);
			robot.mouseMove(gear.x, gear.y);
			Edt.waitFor("the live button", table::isEditing);

			clickAt(robot, cellOnScreen(table, 0, 3));
			clickAt(robot, gear);
			Edt.waitFor("the menu", () -> shownMenuItem("Quick Fix") != null, Duration.ofSeconds(5));
			Edt.run(() -> shownMenuItem("Quick Fix").doClick());
			Edt.waitFor("the print block fixed", () -> descriptions(table).equals(List.of(SET_XY)));
		}
		finally
		{
			robot.mouseMove(0, 0);
			Edt.run(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
		}
	}

	private static Issue anIssue()
	{
		return new Issue()
		{
			@Override
			public Severity getSeverity()
			{
				return Severity.WARNING;
			}

			@Override
			public String getIssueType()
			{
				return "test";
			}

			@Override
			public String getInfoText()
			{
				return "A test issue";
			}

			@Override
			public List<Object> getBreadcrumb()
			{
				return List.of();
			}

			@Override
			public void goToSource()
			{
			}
		};
	}

	/**
	 * The toolbar and a closed Issues window remove the listener references they added, so they
	 * hear nothing of a game's issues after it is closed (the toolbar would read a null game).
	 */
	@Test
	void neitherTheToolbarNorAClosedIssuesWindowHearOfAClosedGamesIssues() throws Exception
	{
		Game game = openTheSampleWithBrokenBlocks();
		List<Issue> shown = new ArrayList<>();
		IssuesWindow window = Edt.call(() -> new IssuesWindow(shown, game.getIssues(), List.of()));
		Edt.run(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
		Harness.closeGameInGui();

		assertThatCode(() -> game.getIssues().add(anIssue())).doesNotThrowAnyException();
		Edt.run(() -> {});
		Edt.run(() -> {});
		assertThat(shown).isEmpty();
	}

	/**
	 * Quick Fix of an actor's events saved in the old file format converts them, and the issue
	 * goes from the window.
	 */
	@Test
	void quickFixOfTheOldFileFormatTakesItsIssueAway() throws Exception
	{
		Game game = openTheSampleInTheOldFormat("");
		IssuesWindow window = Edt.call(() -> new IssuesWindow(game.getIssues().list(), game.getIssues(), List.of()));
		JTable table = Edt.find(window, JTable.class);
		Edt.waitFor("the row", () -> descriptions(table).size() == 1);
		action(table, 0, "Quick Fix");
		Edt.waitFor("the issue gone", () -> descriptions(table).isEmpty());
		Edt.run(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
	}

	/**
	 * Actor's events of the old file format opened in the designer keep a group that starts with
	 * no event block loose in their event, where it was; saved so, they are of the format the
	 * checks expect, and the issue goes.
	 */
	@Test
	void oldFileFormatOpenedInTheDesignerKeepsItsLooseGroupInItsEvent() throws Exception
	{
		Game game = openTheSampleInTheOldFormat("<group id=\"1\" x=\"300\" y=\"200\"><block tag=\"print\"><code id=\"0\" val=\"loose one\"/></block></group>");
		Harness.openResourceInGui(lang.get("library.actortypes"), "Hero");
		ActorTab tab = (ActorTab) Harness.currentEditor();
		Edt.run(() -> tab.showPage(ActorTab.EVENTS));
		SnippetDesigner d = Edt.find(tab, SnippetDesigner.class);
		Edt.run(() -> d.getEventsPane().selectEvent(0));
		assertThat(Edt.findAll(d.getEditArea(), Block.class, b -> b.getDefinition().tag.equals("print"))).hasSize(2);

		Harness.saveGameInGui();
		assertThat(Files.readString(Harness.games().toPath().resolve(Harness.SAMPLE + "/snippets/ActorEvents_1.design")))
			.contains("loose one").doesNotContain("eventID=\"-1\"");
		Edt.waitFor("the issue gone", () -> game.getIssues().list().isEmpty());
	}
}
