/*
 * Builds a dialog with a wrapping text area and Send and Cancel buttons; Send stays disabled while
 * the text is blank. Pressing Send reads the trimmed text and hands it to a task that posts it to
 * the store. The dialog closes at once without waiting for the answer. A failed request, or any
 * answer other than "200", fails that task with an error message.
 */
package callera.sw.app.forge.feedback;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.UI;
import callera.app.comp.dg.CalleraDialog;
import callera.app.comp.util.DocumentAdapter;
import callera.app.lnf.Theme;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.api.tasks.TaskManager;
import callera.core.loc.LanguagePack;
import callera.core.util.net.UploadHelper;
import callera.sw.app.forge.OnlineResource;
import callera.sw.core.util.ForgeAddresses;

/**
 * Reports a problem with a resource of the online store to its author: the text is sent to the
 * store (/forge/feedback/bug/, fields resourceID and text) when the user sends it.
 */
public final class ReportBugDialog extends CalleraDialog
{
	private static final LanguagePack lang = LanguagePack.get();

	private static final int WIDTH = 440;
	private static final int HEIGHT = 300;

	private final OnlineResource resource;
	private JTextArea text;
	private JButton sendButton;

	public ReportBugDialog(JFrame owner, OnlineResource resource)
	{
		super(owner, lang.get("forge.bug.title", resource.getName()), WIDTH, HEIGHT, false);
		this.resource = resource;
		add(createContentPanel(), BorderLayout.CENTER);
		setVisible(true);
	}

	@Override
	public JComponent createContentPanel()
	{
		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBackground(Theme.EDITOR_BG_COLOR);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		text = new JTextArea();
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.getDocument().addDocumentListener(new DocumentAdapter(false)
		{
			@Override
			protected void update()
			{
				// Checked again on each change of the text, so whitespace alone never enables
				// sending.
				sendButton.setEnabled(!text.getText().isBlank());
			}
		});
		// The text area starts empty, so sending starts disabled.
		sendButton.setEnabled(false);

		panel.add(new JLabel(lang.get("forge.bug.desc")), BorderLayout.NORTH);
		panel.add(UI.createScrollPane(text), BorderLayout.CENTER);
		return panel;
	}

	@Override
	public JPanel createButtonPanel()
	{
		sendButton = ButtonBarFactory.createButton(lang.get("forge.bug.send"), () ->
		{
			// The report is read into a string before the dialog is disposed, and the task works
			// from that string rather than from the text area.
			send(text.getText().trim());
			setVisible(false);
			dispose();
		});

		JButton cancelButton = ButtonBarFactory.createButton(lang.get("globals.cancel"), this::cancel);

		return ButtonBarFactory.createButtonBar(this, new JButton[] { sendButton, cancelButton }, 0);
	}

	@Override
	public void cancel()
	{
		setVisible(false);
		dispose();
	}

	private void send(String report)
	{
		// The dialog is already disposed while this runs, so the task uses only resource and the
		// report string.
		TaskManager.runTask(new TaskDefinition("Reporting a Forge resource problem")
		{
			@Override
			public void runTask(Task task)
			{
				String answer;
				try
				{
					UploadHelper.Upload u = ForgeAddresses.createForgeRequest(ForgeAddresses.getForgeURL("/forge/feedback/bug/"));
					u.addField("resourceID", String.valueOf(resource.getID()));
					u.addField("text", report);
					u.sendNow();
					answer = u.getResponse().trim();
				}
				catch (IOException e)
				{
					// A network failure and a refusal by the store share the same title; here the
					// message is a general one and the exception is passed along as the cause.
					throw task.failWithError(lang.get("forge.bug.error"), lang.get("forge.error1"), e);
				}
				if (!answer.equals("200"))
				{
					// Any answer but "200", such as an error text from the store, becomes the
					// message as given.
					throw task.failWithError(lang.get("forge.bug.error"), answer);
				}
			}
		});
	}
}
