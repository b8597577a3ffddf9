package callera.sw.app.editors;

import callera.app.api.resources.CreateNewProviders;
import callera.app.api.resources.ResourceEditorProviders;
import callera.app.center.create.NameResourcePage;
import callera.sw.app.editors.actor.ActorEditor;
import callera.sw.app.editors.background.BackgroundEditor;
import callera.sw.core.lib.actortype.IActorType;
import callera.sw.core.lib.background.EditableBackground;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.SWResourceTypes;
import callera.sw.core.lib.sprite.EditableSprite;

/**
 * Registers, at start, which editor opens each kind of game resource and how one is created.
 */
public final class SWEditorProviders
{
	private SWEditorProviders() {}

	public static void register()
	{
		ResourceEditorProviders.resourceEditorProviders.put(SWResourceTypes.actortype, (doc, r) -> new ActorEditor(doc, (IActorType) r));
		ResourceEditorProviders.resourceEditorProviders.put(SWResourceTypes.background, (doc, r) -> new BackgroundEditor(doc, (EditableBackground) r));

		// A new actor type comes with a sprite of its own, of the same name.
		CreateNewProviders.register(SWResourceTypes.actortype, "library.menu.createactor", (project, okButton) -> new NameResourcePage(okButton, name ->
		{
			Game game = (Game) project;
			EditableSprite sprite = new EditableSprite(game, game.getNextResourceID(EditableSprite.class), name);
			game.addResource(sprite);
			IActorType actor = new IActorType(game, game.getNextResourceID(IActorType.class), name, sprite.getID());
			actor.setSprite(sprite);
			game.addResource(actor);
			return actor;
		}));

		CreateNewProviders.register(SWResourceTypes.background, "library.menu.createbackground", (project, okButton) -> new NameResourcePage(okButton, name ->
		{
			Game game = (Game) project;
			EditableBackground background = new EditableBackground(game, game.getNextResourceID(EditableBackground.class), name);
			game.addResource(background);
			return background;
		}));
	}
}
