/*
 * Checks that the three-button prompt shows the given labels and returns YES, NO or CANCEL. YES
 * comes from the first button, NO from the second, and CANCEL from closing the window. Each
 * question is asked from a background thread while the test thread finds the dialog and answers it
 * on the event thread.
 */
package callera.app.comp;

import static callera.app.SwingTestSupport.find;
import static callera.app.SwingTestSupport.onEdt;
import static callera.app.SwingTestSupport.waitForWindow;
import static org.assertj.core.api.Assertions.assertThat;

import java.awt.event.WindowEvent;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import callera.app.SwingTestSupport;
import callera.app.comp.dg.CalleraDialog;
import callera.core.api.Choice;

class PromptTest
{
	@BeforeAll
	static void start() throws Exception
	{
		SwingTestSupport.start();
	}

	/**
	 * Asks as closing a game does, from a task thread, and returns the answer.
	 */
	private static Choice ask(boolean close, String button) throws Exception
	{
		// supplyAsync runs the prompt on a pool thread, leaving the event thread free to show and
		// run the dialog. The call blocks until the dialog is answered.
		CompletableFuture<Choice> answer = CompletableFuture.supplyAsync(() ->
			Prompt.showYesNoCancelPrompt("Save the game?", "Changes will be lost.", "Save", "Don't Save", "Cancel"));

		CalleraDialog dialog = waitForWindow(CalleraDialog.class);
		onEdt(() ->
		{
			assertThat(find(dialog.getContentPane(), AbstractButton.class)).extracting(AbstractButton::getText)
				.containsExactlyInAnyOrder("Save", "Don't Save", "Cancel");
			if (close)
			{
				// Sends the same window-closing event a title-bar close would send, rather than
				// clicking any button.
				dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
			}
			else
			{
				find(dialog.getContentPane(), AbstractButton.class).stream()
					.filter(b -> b.getText().equals(button)).findFirst().orElseThrow().doClick();
			}
			return null;
		});
		// Waits at most ten seconds, so a prompt that never returns fails the test instead of
		// hanging it.
		return answer.get(10, TimeUnit.SECONDS);
	}

	@Test
	void returnsTheChosenAnswerAndCancelWhenClosed() throws Exception
	{
		assertThat(ask(false, "Don't Save")).isEqualTo(Choice.NO);
		assertThat(ask(false, "Save")).isEqualTo(Choice.YES);
		// Closing the window without choosing counts as Cancel.
		assertThat(ask(true, null)).isEqualTo(Choice.CANCEL);
	}
}
