/*
 * Lists, for each repository paired with a dependency set, every dependency of extension type as a
 * bullet with its name, version and repository address. The result stays NO unless Install is
 * pressed; Cancel sets NO again and closes the dialog.
 */
package callera.sw.app.ext.net;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang3.tuple.Pair;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.UI;
import callera.app.comp.dg.CalleraDialog;
import callera.app.comp.format.HTML;
import callera.app.lnf.Theme;
import callera.app.main.MainWindow;
import callera.core.api.Choice;
import callera.core.ext.ExtensionDependency;
import callera.core.ext.ExtensionDependencyManager;
import callera.core.ext.net.ExtensionRepository;
import callera.core.ext.net.NetExtension;
import callera.core.loc.LanguagePack;

/**
 * Asks whether to download the extensions listed, each with its version and its repository (an
 * update, or an install with what it needs). The result is YES after Install and NO otherwise.
 */
public final class ExtensionUpdateDialog extends CalleraDialog
{
	private static final LanguagePack lang = LanguagePack.get();

	private static final int WIDTH = 460;
	private static final int HEIGHT = 300;

	private final List<Pair<ExtensionRepository, ExtensionDependencyManager.DependencySet>> downloadSets;
	/**
	 * Starts at NO, so closing the dialog any way other than Install reports NO.
	 */
	private Choice result = Choice.NO;

	public ExtensionUpdateDialog(List<Pair<ExtensionRepository, ExtensionDependencyManager.DependencySet>> downloadSets)
	{
		super(MainWindow.get(), lang.get("extensions.download.title"), WIDTH, HEIGHT, false);
		this.downloadSets = downloadSets;
		// Added after downloadSets is assigned, because building the content reads that list.
		add(createContentPanel(), BorderLayout.CENTER);
		setVisible(true);
	}

	public Choice getResult()
	{
		return result;
	}

	@Override
	public JComponent createContentPanel()
	{
		StringBuilder sb = new StringBuilder(lang.get("extensions.download.desc")).append("<ul>");
		for (var set : downloadSets)
		{
			ExtensionRepository repo = set.getLeft();
			for (ExtensionDependency dep : set.getRight().getAllDependencies())
			{
				// Dependencies of other types are skipped and never show in the list.
				if (dep.type.isExtensionType())
				{
					// When the repository does not list the dependency, the dependency's id is
					// shown in place of a name.
					NetExtension ext = repo.getExtension(dep);
					// Each entry shows the bold name, then the version, then the repository
					// address in italics and parentheses.
					sb.append("<li>").append(new HTML(ext == null ? dep.id : ext.name).bold()).append(" ").append(dep.version)
						.append(" <i>(").append(repo.url).append(")</i></li>");
				}
			}
		}

		// Closes the list and wraps it so the label renders it as HTML; top alignment keeps a
		// short list at the top of the scroll area.
		JLabel list = UI.createLabel(HTML.wrap(sb.append("</ul>").toString()));
		list.setVerticalAlignment(JLabel.TOP);
		list.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(Theme.EDITOR_BG_COLOR);
		panel.add(UI.createScrollPane(list), BorderLayout.CENTER);
		return panel;
	}

	@Override
	public JPanel createButtonPanel()
	{
		JButton installButton = ButtonBarFactory.createButton(lang.get("globals.install"), () ->
		{
			// Sets YES before closing, so the result is already in place once the dialog is gone.
			result = Choice.YES;
			setVisible(false);
			dispose();
		});

		JButton cancelButton = ButtonBarFactory.createButton(lang.get("globals.cancel"), this::cancel);

		return ButtonBarFactory.createButtonBar(this, new JButton[] { installButton, cancelButton }, 0);
	}

	@Override
	public void cancel()
	{
		result = Choice.NO;
		setVisible(false);
		dispose();
	}
}
