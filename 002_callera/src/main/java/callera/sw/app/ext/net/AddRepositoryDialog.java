package callera.sw.app.ext.net;

import java.awt.BorderLayout;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.dg.CalleraDialog;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.util.GuiVerificationHelper;
import callera.app.lnf.Theme;
import callera.app.main.MainWindow;
import callera.core.ext.net.ExtensionRepository;
import callera.core.loc.LanguagePack;
import callera.sw.app.main.SW;

/**
 * Asks for the address of an extension repository and adds it to the repository manager, once its
 * listing (ADDRESS/extensions.json) could be read.
 */
public final class AddRepositoryDialog extends CalleraDialog
{
	private static final LanguagePack lang = LanguagePack.get();

	private static final int WIDTH = 460;
	private static final int HEIGHT = 170;

	private JTextField urlField;
	private JLabel errorRow;
	private JButton addButton;

	public AddRepositoryDialog()
	{
		super(MainWindow.get(), lang.get("extensions.repo.add"), WIDTH, HEIGHT, true);
		// Makes Enter in the dialog press Add.
		getRootPane().setDefaultButton(addButton);
		setVisible(true);
	}

	@Override
	public JComponent createContentPanel()
	{
		DialogPanel panel = new DialogPanel(Theme.EDITOR_BG_COLOR);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		urlField = new JTextField("https://", 30);
		errorRow = panel.createErrorLabel();
		panel.addHeader(lang.get("extensions.repo.add.desc"));
		panel.addTextField(lang.get("extensions.repo.url"), urlField);
		panel.addGenericRow("", errorRow);
		panel.finishBlock();
		panel.addFinalRow(new JLabel());
		return panel;
	}

	@Override
	public JPanel createButtonPanel()
	{
		// Trims the text, so surrounding spaces break neither the scheme check nor the address
		// that is stored.
		addButton = ButtonBarFactory.createButton(lang.get("globals.add"), () -> addRepository(urlField.getText().trim()));

		JButton cancelButton = ButtonBarFactory.createButton(lang.get("globals.cancel"), this::cancel);

		return ButtonBarFactory.createButtonBar(this, new JButton[] { addButton, cancelButton }, 0);
	}

	/**
	 * Adds the repository if the address is an http(s) address whose listing can be read; else
	 * says why not and stays open.
	 */
	private void addRepository(String url)
	{
		String scheme;
		try
		{
			// URI.create throws IllegalArgumentException on malformed text, such as text with
			// spaces; that case is treated like a missing scheme.
			scheme = URI.create(url).getScheme();
		}
		catch (IllegalArgumentException e)
		{
			scheme = null;
		}
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme))
		{
			GuiVerificationHelper.refreshErrorLabel(errorRow, lang.get("extensions.repo.url.invalid"), GuiVerificationHelper.LabelType.ERROR);
			return;
		}

		ExtensionRepository repo = new ExtensionRepository(url);
		// Asks for the listing before anything is added; isConnected then tells whether the
		// repository could be reached.
		repo.updateRepositoryInfo(false);
		if (!repo.isConnected())
		{
			GuiVerificationHelper.refreshErrorLabel(errorRow, lang.get("extensions.repo.url.unreachable"), GuiVerificationHelper.LabelType.ERROR);
			return;
		}

		// This probe object is dropped; the manager builds its own repository for the address and
		// saves the address to the settings.
		SW.get().getExtensionRepositoryManager().addRepository(url);
		setVisible(false);
		dispose();
	}

	@Override
	public void cancel()
	{
		setVisible(false);
		dispose();
	}
}
