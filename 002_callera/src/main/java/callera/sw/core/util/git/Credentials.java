/*
 * Answers jgit's requests for credentials by asking the user in Swing dialogs. get first checks
 * that every item is of a kind supports accepts, then runs ask on the event dispatch thread and
 * returns its answer. ask gathers the text fields, password fields and messages into one panel,
 * puts each yes/no question in a dialog of its own, and writes the typed values back into the
 * items only when the panel is accepted.
 */
package callera.sw.core.util.git;

import java.awt.GridLayout;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.eclipse.jgit.errors.UnsupportedCredentialItem;
import org.eclipse.jgit.transport.CredentialItem;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.URIish;

import callera.app.main.MainWindow;

/**
 * Credentials for talking to git remotes.
 */
public final class Credentials
{
	private static final Logger log = Logger.getLogger(Credentials.class);

	private Credentials()
	{
	}

	/**
	 * Asks the user, in a dialog, for what the remote wants: user name, password, or a yes/no
	 * question such as accepting a host key. Cancelling fails the git command.
	 */
	public static class PopupCredentialsProvider extends CredentialsProvider
	{
		@Override
		public boolean isInteractive()
		{
			return true;
		}

		@Override
		public boolean supports(CredentialItem... items)
		{
			for(CredentialItem item : items)
			{
				// An empty array passes, and get then returns true without showing anything, since
				// the panel holds only the address label.
				if(!(item instanceof CredentialItem.StringType || item instanceof CredentialItem.CharArrayType
					|| item instanceof CredentialItem.YesNoType || item instanceof CredentialItem.InformationalMessage))
				{
					return false;
				}
			}
			return true;
		}

		@Override
		public boolean get(URIish uri, CredentialItem... items) throws UnsupportedCredentialItem
		{
			if(!supports(items))
			{
				// The exception carries the first item's prompt, or an empty text when no item was
				// asked for.
				throw new UnsupportedCredentialItem(uri, items.length == 0 ? "" : items[0].getPromptText());
			}

			// The AtomicBoolean carries the answer out of the lambda, which may run on the event
			// thread while this thread waits.
			AtomicBoolean accepted = new AtomicBoolean();
			Runnable ask = () -> accepted.set(ask(uri, items));
			try
			{
				// invokeAndWait throws when called on the event thread itself, so there the dialog
				// runs directly.
				if(SwingUtilities.isEventDispatchThread())
					ask.run();
				else
					SwingUtilities.invokeAndWait(ask);
			}
			catch(InterruptedException e)
			{
				Thread.currentThread().interrupt();
				// An interrupted wait, or an exception in the dialog code, counts as a refusal, so
				// the git command fails.
				return false;
			}
			catch(InvocationTargetException e)
			{
				log.error(e.getMessage(), e);
				return false;
			}
			return accepted.get();
		}

		private static boolean ask(URIish uri, CredentialItem... items)
		{
			JPanel panel = new JPanel(new GridLayout(0, 1, 0, 4));
			panel.add(new JLabel(uri.toString()));
			// fields is indexed like items; messages and yes/no items leave their slot null, and
			// the write-back loop reads only the slots of string and char-array items, which
			// always get a field.
			JTextField[] fields = new JTextField[items.length];

			for(int i = 0; i < items.length; i++)
			{
				CredentialItem item = items[i];
				if(item instanceof CredentialItem.InformationalMessage)
				{
					panel.add(new JLabel(item.getPromptText()));
					continue;
				}
				if(item instanceof CredentialItem.YesNoType)
				{
					continue;
				}
				panel.add(new JLabel(item.getPromptText()));
				fields[i] = item.isValueSecure() ? new JPasswordField(24) : new JTextField(24);
				if(item instanceof CredentialItem.StringType s && s.getValue() != null)
				{
					fields[i].setText(s.getValue());
				}
				panel.add(fields[i]);
			}

			for(CredentialItem item : items)
			{
				if(item instanceof CredentialItem.YesNoType yesNo)
				{
					// Each yes/no answer is stored as soon as it is given, even if the panel is
					// cancelled afterwards.
					yesNo.setValue(JOptionPane.showConfirmDialog(MainWindow.get(), item.getPromptText(), "Git",
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION);
				}
			}

			// With only yes/no items, such as a host key question, the panel holds just the
			// address label (count 1), so no panel is shown and true is returned.
			if(panel.getComponentCount() > 1 && JOptionPane.showConfirmDialog(MainWindow.get(), panel, "Git",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			{
				return false;
			}

			for(int i = 0; i < items.length; i++)
			{
				if(items[i] instanceof CredentialItem.StringType s)
				{
					s.setValue(fields[i].getText());
				}
				else if(items[i] instanceof CredentialItem.CharArrayType c)
				{
					// A password field hands over its characters directly, without building a
					// String first.
					c.setValue(fields[i] instanceof JPasswordField p ? p.getPassword() : fields[i].getText().toCharArray());
				}
			}
			return true;
		}
	}
}
