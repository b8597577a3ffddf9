/*
 * Shows a folder properties dialog for a new, unnamed folder. It checks that OK is enabled only
 * while the name field holds non-blank text. It then checks that clicking OK returns result 0 and
 * writes the typed name into the folder.
 */
package callera.app.center.create;

import static callera.app.SwingTestSupport.find;
import static callera.app.SwingTestSupport.onEdt;
import static callera.app.SwingTestSupport.waitForWindow;
import static org.assertj.core.api.Assertions.assertThat;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import callera.app.SwingTestSupport;
import callera.core.lib.CoreResourceTypes;
import callera.core.lib.resource.Folder;

class FolderPropertiesDialogTest
{
	@BeforeAll
	static void start() throws Exception
	{
		SwingTestSupport.start();
	}

	@Test
	void okFollowsTheVerifiedNameField() throws Exception
	{
		Folder folder = Folder.createNewFolder(null, "", "", CoreResourceTypes.pack, 1);
		CompletableFuture<FolderPropertiesDialog> closed = new CompletableFuture<>();
		// The dialog's constructor shows it modally and returns only once it closes. It is
		// therefore built with invokeLater, and the future completes only after OK has closed it.
		// Meanwhile the test thread finds the showing window.
		SwingUtilities.invokeLater(() -> closed.complete(new FolderPropertiesDialog(null, folder, true)));

		FolderPropertiesDialog dialog = waitForWindow(FolderPropertiesDialog.class);
		onEdt(() ->
		{
			JTextField name = find(dialog.getContentPane(), JTextField.class).get(0);
			AbstractButton ok = find(dialog.getContentPane(), AbstractButton.class).stream()
				.filter(b -> b.getText().equals("OK")).findFirst().orElseThrow();

			assertThat(ok.isEnabled()).isFalse();
			name.setText("Enemies");
			assertThat(ok.isEnabled()).isTrue();
			// Text of spaces alone counts as no name, so OK goes back to disabled.
			name.setText("   ");
			assertThat(ok.isEnabled()).isFalse();
			name.setText("Enemies");
			ok.doClick();
			return null;
		});

		// The folder is renamed by the time the dialog has closed.
		assertThat(closed.get(10, TimeUnit.SECONDS).getResult()).isZero();
		assertThat(folder.getName()).isEqualTo("Enemies");
	}
}
