/*
 * Checks a one-field GenericDialog. It verifies the title, the field label, the description label,
 * and the OK and Cancel buttons in that order. It then checks that OK returns the typed value
 * keyed by its label, while Cancel returns null. Each run builds a new dialog from the event
 * queue, answers it on the event thread, and reads the result once the modal constructor has
 * returned.
 */
package callera.app.comp.dg;

import static callera.app.SwingTestSupport.find;
import static callera.app.SwingTestSupport.onEdt;
import static callera.app.SwingTestSupport.waitForWindow;
import static org.assertj.core.api.Assertions.assertThat;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import callera.app.SwingTestSupport;

class GenericDialogTest
{
	@BeforeAll
	static void start() throws Exception
	{
		SwingTestSupport.start();
	}

	/**
	 * Shows the dialog as the editor does (modal, built and shown by its constructor), answers it
	 * with the named button and returns what it collected.
	 */
	private static HashMap<String, String> answer(String typed, String button) throws Exception
	{
		CompletableFuture<GenericDialog> closed = new CompletableFuture<>();
		// The constructor builds and shows the dialog modally, returning only after it closes. The
		// future therefore completes only once a button has been clicked.
		SwingUtilities.invokeLater(() -> closed.complete(
			new GenericDialog("Rename Scene", new String[] { "Name" }, new String[] { "The scene's new name" })));

		GenericDialog dialog = waitForWindow(GenericDialog.class);
		onEdt(() ->
		{
			assertThat(dialog.getTitle()).isEqualTo("Rename Scene");
			assertThat(find(dialog.getContentPane(), JLabel.class)).extracting(JLabel::getText)
				.contains("Name", "<html>The scene's new name</html>");
			assertThat(find(dialog.getContentPane(), AbstractButton.class)).extracting(AbstractButton::getText)
				.containsExactly("OK", "Cancel");

			JTextField field = find(dialog.getContentPane(), JTextField.class).get(0);
			field.setText(typed);
			// setText fires no key events, so a synthetic key release follows it for any listener
			// that reacts to typing.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_O, 'o'));

			find(dialog.getContentPane(), AbstractButton.class).stream()
				.filter(b -> b.getText().equals(button)).findFirst().orElseThrow().doClick();
			return null;
		});

		return closed.get(10, TimeUnit.SECONDS).getValues();
	}

	@Test
	void showsTitleTextAndButtonsAndReturnsTheAnswer() throws Exception
	{
		// Exactly one entry, keyed by the field label "Name", holding the typed text.
		assertThat(answer("Level 2", "OK")).containsExactly(java.util.Map.entry("Name", "Level 2"));
		// Cancel discards the typed text, and getValues() gives null rather than a map.
		assertThat(answer("Level 3", "Cancel")).isNull();
	}
}
