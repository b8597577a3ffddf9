/*
 * Shows, from its constructor, a dialog listing three first steps of making a game. The Crash
 * Course button opens the crash course through SWApp and then closes the dialog. Close only hides
 * and disposes it, and no result is kept.
 */
package callera.sw.app.dg;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.dg.CalleraDialog;
import callera.app.comp.dg.DialogPanel;
import callera.app.lnf.Theme;
import callera.core.loc.LanguagePack;
import callera.sw.app.main.SWApp;

/**
 * Getting started: the first steps of making a game, with the way to the crash course.
 */
public final class IntroDialog extends CalleraDialog
{
	private static final LanguagePack lang = LanguagePack.get();

	public IntroDialog(JFrame owner)
	{
		super(owner, lang.get("dg.intro.title"), 460, 300, true);
		setVisible(true);
	}

	@Override
	public JComponent createContentPanel()
	{
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		panel.addHeader(lang.get("dg.intro.header"));
		// The steps are separate description rows, added in order, so they appear as step one, two
		// and three.
		panel.addDescriptionRow(lang.get("dg.intro.step1"));
		panel.addDescriptionRow(lang.get("dg.intro.step2"));
		panel.addDescriptionRow(lang.get("dg.intro.step3"));
		panel.finishBlock();
		panel.addFinalRow(new JLabel());
		return panel;
	}

	@Override
	public JPanel createButtonPanel()
	{
		JButton course = ButtonBarFactory.createButton(lang.get("dg.intro.crashcourse"), () ->
		{
			// The crash course is opened first, and cancel then closes this dialog.
			SWApp.showCrashCourse();
			cancel();
		});

		JButton close = ButtonBarFactory.createButton(lang.get("globals.close"), this::cancel);

		return ButtonBarFactory.createButtonBar(this, new JButton[] { course, close }, 0);
	}

	@Override
	public void cancel()
	{
		// Both buttons end here, so the dialog is always hidden and disposed once either is used.
		setVisible(false);
		dispose();
	}
}
