/*
 * Shows a message after a game is published, with the game's logo and buttons to play it online or
 * export it as a SWF file. The constructor stores the game before building the content itself,
 * because createContentPanel reads the game's logo file and ID. The close button is hidden, and
 * the continue button in the button bar dismisses the dialog through cancel. exportSWF is static
 * and takes the game as a parameter, so it can also be called without this dialog.
 */
package callera.sw.app.dg;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.GroupButton;
import callera.app.comp.Prompt;
import callera.app.comp.UI;
import callera.app.comp.dg.MessageDialog;
import callera.app.comp.dg.CalleraDialog;
import callera.app.comp.format.HTML;
import callera.app.io.IconLoader;
import callera.app.lnf.Theme;
import callera.app.main.App;
import callera.app.main.MainWindow;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.io.FileHelper;
import callera.core.lib.ProjectLocations;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.game.Game;
import callera.sw.core.util.Addresses;

public final class PublishFinishDialog extends CalleraDialog
{
	private static final Logger log = Logger.getLogger(PublishFinishDialog.class);
	
	private static final LanguagePack lang = LanguagePack.get();

	private static final int WIDTH = 440;
	private static final int HEIGHT = 240;

	private final Game game;

	public PublishFinishDialog(Game game)
	{
		// Passing false keeps the superclass from building the content, which is added below once
		// game is set.
		super(MainWindow.get(), "", WIDTH, HEIGHT, false);
		this.game = game;

		add(createContentPanel(), BorderLayout.CENTER);
		hideCloseButton();

		setVisible(true);
	}

	@Override
	public JComponent createContentPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBackground(Theme.LIGHT_BG_COLOR);

		JLabel label = UI.createLabel(HTML.wrap(new HTML(lang.get("publish.finish.title")).bold().biggerFont()
				+ "<br><br>" + lang.get("publish.finish.msg")));
		label.setHorizontalAlignment(JLabel.LEFT);

		// Uses the project's own logo when the file exists, otherwise the bundled default icon.
		File logo = game.getFile(ProjectLocations.LOGO_FILE);
		if (logo.exists())
			label.setIcon(new ImageIcon(logo.getAbsolutePath()));
		else
			label.setIcon(IconLoader.loadIcon("res/global/icon64.png"));

		label.setIconTextGap(25);
		panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		panel.add(label);
		panel.add(Box.createVerticalStrut(25));

		GroupButton b = new GroupButton(4);
		b.setText(lang.get("publish.play"));
		b.setIcon(IconLoader.loadIcon("res/global/play.png"));
		b.setIconTextGap(8);
		b.setTargetHeight(22);
		panel.add(b);
		panel.add(Box.createVerticalStrut(10));
		// Opens the game's page at the address built from its game ID.
		b.addActionListener(e -> App.showWebpage(Addresses.getGameURL(game.getGameID())));

		b = new GroupButton(0);
		b.setText(lang.get("publish.fb"));
		b.setIcon(IconLoader.loadIcon("res/global/fb.png"));
		b.setIconTextGap(8);
		b.setTargetHeight(23);
		b.addActionListener(e -> {
			String url = Addresses.getGameURL(game.getGameID());
			App.showWebpage("https://www.facebook.com/sharer.php?u=" + url + "&t=" + game.getName() + " - I made it with Callera!");
		});

		b = new GroupButton(0);
		b.setText(lang.get("publish.tweet"));
		b.setIcon(IconLoader.loadIcon("res/global/tweet.png"));
		b.setIconTextGap(8);
		b.setTargetHeight(23);
		b.addActionListener(e -> {
			String url = Addresses.getGameURL(game.getGameID());
			App.showWebpage("http://twitter.com/?status=Check out " + game.getName() + ", a game I made with Callera! " + url);
		});

		b = new GroupButton(0);
		b.setText(lang.get("export.swf"));
		b.setIcon(IconLoader.loadIcon("res/global/swf.png"));
		b.setIconTextGap(8);
		b.setTargetHeight(23);
		b.addActionListener(e -> exportSWF(game));
		panel.add(b);

		panel.add(Box.createVerticalGlue());
		return panel;
	}
	
	/**
	 * Asks for a SWF location and then writes the SWF file to it.
	 */
	public static void exportSWF(Game game)
	{
		// Suggests the game name plus .swf; a null file means the chooser was dismissed, and
		// nothing happens.
		File file = Prompt.showSaveFileChooser(game.getName() + ".swf");
		if (file != null)
		{
			// Adds the extension when the chosen name lacks it.
			file = FileHelper.ensureFileEndsWith(file, ".swf");
			try
			{
				// Copies a prebuilt SWF from the default Flash location rather than building one,
				// so the export is a plain file copy.
				FileUtils.copyFile(LocationProvider.DefaultLocations.getFile(Locations.FLASH_SWF), file);
				MessageDialog.showGenericDialog(
						lang.get("export.swf.done"),
						lang.get("export.swf.done.loc", file.getName()));
				// Shows the new file in the system file browser with it selected.
				FileHelper.revealInExplorer(file, FileHelper.RevealAction.SELECT);
			}
			catch (IOException ex)
			{
				// The failure is logged with its stack trace and reported by file name; the
				// publish dialog stays as it is.
				log.error(ex.getMessage(), ex);
				MessageDialog.showErrorDialog(
						lang.get("export.swf.fail"), file.getName());
			}
		}
	}

	public JPanel createButtonPanel()
	{
		JButton okButton = new GroupButton(0);

		okButton.setAction(new AbstractAction(lang.get("globals.continue")) {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				PublishFinishDialog.this.cancel();
			}
		});

		return ButtonBarFactory.createButtonBar(this, new JButton[] { okButton },
				1);
	}

	public void cancel()
	{
		// Only hides the dialog; nothing is disposed here.
		setVisible(false);
	}
}
