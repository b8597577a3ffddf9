package callera.sw.app.editors;

import javax.swing.JComponent;

import callera.app.api.resources.CreateNewProviders;
import callera.app.api.resources.ResourceEditorProviders;
import callera.app.center.create.CreateNewResourcePage;
import callera.app.center.create.NameResourcePage;
import callera.core.lib.resource.Resource;
import callera.sw.app.editors.actor.ActorEditor;
import callera.sw.app.editors.background.BackgroundEditor;
import callera.sw.app.editors.snippet.CreateSnippetPage;
import callera.sw.app.editors.snippet.SnippetDesignEditor;
import callera.sw.app.editors.snippet.code.SnippetCodeEditor;
import callera.sw.app.editors.font.FontEditor;
import callera.sw.app.editors.scene.SceneEditor;
import callera.sw.app.editors.scene.dialogs.ScenePropertiesPanel;
import callera.sw.app.editors.sound.SoundEditor;
import callera.sw.app.editors.tileset.TilesetEditor;
import callera.core.lib.code.snippet.Snippet;
import callera.sw.core.lib.actortype.IActorType;
import callera.sw.core.lib.background.EditableBackground;
import callera.sw.core.lib.font.EditableFont;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.SWResourceTypes;
import callera.sw.core.lib.scene.SceneModel;
import callera.sw.core.lib.sound.ISoundClip;
import callera.sw.core.lib.sprite.EditableSprite;
import callera.sw.core.lib.tileset.EditableTileset;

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
		ResourceEditorProviders.resourceEditorProviders.put(SWResourceTypes.font, (doc, r) -> new FontEditor(doc, (EditableFont) r));
		ResourceEditorProviders.resourceEditorProviders.put(SWResourceTypes.sound, (doc, r) -> new SoundEditor(doc, (ISoundClip) r));
		ResourceEditorProviders.resourceEditorProviders.put(SWResourceTypes.scene, (doc, r) -> new SceneEditor(doc, (SceneModel) r));
		ResourceEditorProviders.resourceEditorProviders.put(SWResourceTypes.tileset, (doc, r) -> new TilesetEditor(doc, (EditableTileset) r));
		ResourceEditorProviders.resourceEditorProviders.put(SWResourceTypes.snippet, (doc, r) -> ((Snippet) r).isDesignMode() ? new SnippetDesignEditor(doc, (Snippet) r) : new SnippetCodeEditor(doc, (Snippet) r));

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

		CreateNewProviders.register(SWResourceTypes.font, "library.menu.createfont", (project, okButton) -> new NameResourcePage(okButton, name ->
		{
			Game game = (Game) project;
			EditableFont font = new EditableFont(game, game.getNextResourceID(EditableFont.class), name);
			game.addResource(font);
			return font;
		}));

		CreateNewProviders.register(SWResourceTypes.sound, "library.menu.createsound", (project, okButton) -> new NameResourcePage(okButton, name ->
		{
			Game game = (Game) project;
			ISoundClip sound = new ISoundClip(game, game.getNextResourceID(ISoundClip.class), name);
			game.addResource(sound);
			return sound;
		}));

		// The tile size is set by the sheet import its editor opens with.
		CreateNewProviders.register(SWResourceTypes.tileset, "library.menu.createtileset", (project, okButton) -> new NameResourcePage(okButton, name ->
		{
			Game game = (Game) project;
			EditableTileset tileset = new EditableTileset(game, game.getNextResourceID(EditableTileset.class), name, 32, 32);
			game.addResource(tileset);
			return tileset;
		}));

		// The scene's properties panel, already filled in for a new scene, is the page itself.
		CreateNewProviders.register(SWResourceTypes.scene, "library.menu.createscene", (project, okButton) ->
		{
			ScenePropertiesPanel panel = new ScenePropertiesPanel((Game) project, null, okButton);
			return new CreateNewResourcePage()
			{
				@Override
				public JComponent createContentPanel()
				{
					return panel;
				}

				@Override
				public Resource create()
				{
					return panel.create();
				}
			};
		});

		CreateNewProviders.register(SWResourceTypes.snippet, "library.menu.createsnippet", (project, okButton) -> new CreateSnippetPage((Game) project, okButton));
	}
}
