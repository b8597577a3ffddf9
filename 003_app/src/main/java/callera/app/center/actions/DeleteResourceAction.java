/*
 * Confirms with the user, then deletes a resource either from its whole project or only from one
 * pack's list.
 */
package callera.app.center.actions;

import javax.swing.JOptionPane;

import callera.app.main.MainWindow;
import callera.app.main.ModalManager;
import callera.core.lib.resource.Pack;
import callera.core.lib.resource.Resource;
import callera.core.loc.LanguagePack;

public final class DeleteResourceAction
{
	private static final LanguagePack lang = LanguagePack.get();

	private DeleteResourceAction() {}

	/**
	 * Asks the user, then deletes the resource from its project, or, when a pack is given, only
	 * takes it out of that pack.
	 */
	public static void deleteResource(Resource r, Pack pack)
	{
		// The pack decides both which question is asked and what a yes does below.
		String message = pack == null
			? lang.get("library.delete.confirm", r.getName())
			: lang.get("library.removefrompack.confirm", r.getName(), pack.getName());

		int answer;
		// The finally block makes postShowDialog run even if showing the dialog throws.
		ModalManager.preShowDialog();
		try
		{
			answer = JOptionPane.showConfirmDialog(MainWindow.get(), message, lang.get("library.menu.delete"),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		}
		finally
		{
			ModalManager.postShowDialog();
		}

		// Any answer but yes, including closing the dialog, leaves everything as it was.
		if (answer != JOptionPane.YES_OPTION)
		{
			return;
		}

		if (pack == null)
		{
			r.getProject().removeResource(r);
		}
		else
		{
			// Only the pack's ID list for the resource's bucket loses the entry; the resource
			// stays in the project, and changed reports the change.
			pack.getList(r.getResourceType().getIdBucket()).remove(r.getID());
			r.getProject().getResources().changed(r);
		}
	}
}
