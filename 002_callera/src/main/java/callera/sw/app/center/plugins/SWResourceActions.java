/*
 * Supplies three resource actions (edit, delete, export) to a resource listing. Each is described
 * by a Definition record, which decides when it applies, and bound to a Swing Action that reads
 * the listing's selection only when fired. bind runs the perform callback only if the definition
 * still accepts that selection. Edit separates folders from other resources, delete passes the
 * listing's pack to the shared delete helper, and export writes the resource to a PNG inside a
 * background task.
 */
package callera.sw.app.center.plugins;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractAction;
import javax.swing.Action;

import callera.app.center.BoundResourceAction;
import callera.app.center.ResourceAction;
import callera.app.center.ResourceActionProvider;
import callera.app.center.ResourceListing;
import callera.app.center.actions.DeleteResourceAction;
import callera.app.center.actions.EditResourceAction;
import callera.app.center.create.FolderPropertiesDialog;
import callera.app.comp.Prompt;
import callera.app.main.MainWindow;
import callera.app.main.ModalManager;
import callera.core.api.tasks.TaskManager;
import callera.core.io.FileHelper;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.resource.EditableResource;
import callera.core.lib.resource.Folder;
import callera.core.lib.resource.Pack;
import callera.core.lib.resource.Resource;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.actortype.IActorType;
import callera.sw.core.lib.background.EditableBackground;
import callera.sw.core.lib.font.EditableFont;
import callera.sw.core.lib.resource.ResourceImporter;
import callera.sw.core.lib.sound.ISoundClip;
import callera.sw.core.lib.tileset.EditableTileset;

/**
 * The actions of the game center's resources: edit (a folder's properties for a folder), delete
 * (or, in a pack, take out of the pack) and export as a picture carrying the resource.
 */
public class SWResourceActions implements ResourceActionProvider
{
	private static final LanguagePack lang = LanguagePack.get();

	/**
	 * The three flags are only carried to ResourceAction; the predicate is never called with null,
	 * because isEnabledFor checks that first.
	 */
	private record Definition(String key, boolean isImportant, boolean isCreative, boolean isDestructive, Predicate<Resource> enabledFor) implements ResourceAction
	{
		@Override
		public boolean isEnabledFor(Resource selected)
		{
			// With nothing selected every action is disabled, DELETE included, even though its
			// predicate accepts any resource.
			return selected != null && enabledFor.test(selected);
		}
	}

	private static final Definition EDIT = new Definition("library.menu.edit", true, false, false,
		r -> r instanceof EditableResource || r instanceof Folder);
	/**
	 * Whether a resource is deleted or only taken out of a pack is left to DeleteResourceAction,
	 * based on the pack passed in at fire time.
	 */
	private static final Definition DELETE = new Definition("library.menu.delete", true, false, true,
		r -> true);
	private static final Definition EXPORT = new Definition("library.menu.export", false, false, false,
		r -> r instanceof IActorType || r instanceof Snippet || r instanceof EditableTileset || r instanceof EditableBackground
			|| r instanceof EditableFont || r instanceof ISoundClip || r instanceof Pack);

	@Override
	public List<BoundResourceAction> installActions(ResourceListing listing)
	{
		// The delete lambda calls listing.getPack() when it runs, so it uses the listing's pack at
		// that moment, not the pack at install time.
		return List.of(
			bind(EDIT, listing, SWResourceActions::edit),
			bind(DELETE, listing, r -> DeleteResourceAction.deleteResource(r, listing.getPack())),
			bind(EXPORT, listing, SWResourceActions::export));
	}

	private static BoundResourceAction bind(Definition definition, ResourceListing listing, Consumer<Resource> perform)
	{
		Action action = new AbstractAction(lang.get(definition.key()))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The selection is read when the action fires and tested again here. A fire with
				// no selection, or with a resource the definition rejects, does nothing.
				Resource selected = listing.getSelected();
				if(definition.isEnabledFor(selected))
				{
					perform.accept(selected);
				}
			}
		};
		return new BoundResourceAction(definition, action, listing);
	}

	private static void edit(Resource r)
	{
		if(r instanceof Folder folder)
		{
			// The finally block makes sure postShowDialog runs even if building the dialog throws,
			// so every preShowDialog call is matched.
			ModalManager.preShowDialog();
			try
			{
				new FolderPropertiesDialog(MainWindow.get(), folder, false);
			}
			finally
			{
				ModalManager.postShowDialog();
			}
		}
		else
		{
			EditResourceAction.editResource(r);
		}
	}

	/**
	 * Writes the resource into a PNG the user names; importing that picture brings it back.
	 */
	private static void export(Resource r)
	{
		// The suggested file name is the resource's name plus ".png", so a resource "hero" is
		// offered as "hero.png".
		File chosen = Prompt.showSaveFileChooser(lang.get("library.menu.export"), r.getName() + ".png");
		// A null file means the chooser was dismissed, and nothing is exported.
		if(chosen == null)
		{
			return;
		}
		File file = FileHelper.ensureFileEndsWith(chosen, ".png");
		// The success notification is set only after exportResource returns, so an export that
		// throws never reports success.
		TaskManager.runTask("Export Resource", task ->
		{
			ResourceImporter.exportResource(r, file);
			task.setNotifySuccessAction(() -> task.notif.showExportSuccess(file.getAbsolutePath(), FileHelper.RevealAction.SELECT,
				lang.get("library.export.success", r.getName())));
		});
	}
}
