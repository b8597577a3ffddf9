/*
 * Builds and shows a non-modal dialog with one radio button per theme in Lnf.THEMES, the current
 * theme selected. Picking a button switches the theme and saves the whole configuration right
 * away.
 */
package callera.sw.app.main;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import callera.app.lnf.Lnf;
import callera.app.main.MainWindow;
import callera.core.Config;
import callera.core.loc.LanguagePack;

/**
 * A small window to switch the look between the themes; the choice applies at once and is
 * saved.
 */
public final class ThemeSwitcher extends JDialog
{
	private static final LanguagePack lang = LanguagePack.get();

	public ThemeSwitcher()
	{
		super(MainWindow.get(), lang.get("menu.tools.themes"), false);
		setLayout(new BorderLayout());

		JPanel choices = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
		choices.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		// The group keeps exactly one button selected at a time.
		ButtonGroup group = new ButtonGroup();
		for(Lnf.ThemeChoice theme : Lnf.THEMES)
		{
			JRadioButton button = new JRadioButton(theme.label(), theme == Lnf.getTheme());
			button.addActionListener(e ->
			{
				Lnf.setTheme(theme);
				// Saving on every pick keeps the choice even if the dialog is never closed
				// properly.
				Config.instance().save();
			});
			group.add(button);
			choices.add(button);
		}
		add(choices, BorderLayout.CENTER);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(MainWindow.get());
		// The constructor shows the dialog itself, so creating it is all a caller does.
		setVisible(true);
	}
}
