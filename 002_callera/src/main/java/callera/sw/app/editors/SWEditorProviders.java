/*
 * Fills two global tables when register runs. ResourceEditorProviders.resourceEditorProviders maps
 * each resource type to a function that builds its editor from the document and the resource.
 * CreateNewProviders maps each type to a menu label key and a factory for its creation page. Actor
 * types, backgrounds, fonts, sounds and tilesets go through registerNamed, which wraps a maker in
 * a name-only page and adds the made resource to the game. Scenes and snippets get pages of their
 * own.
 */
package callera.sw.app.editors;

import java.awt.Color;
import java.util.function.BiFunction;

import javax.swing.JComponent;

import callera.app.api.resources.CreateNewProviders;
import callera.app.api.resources.ResourceEditorProviders;
import callera.app.center.create.CreateNewResourcePage;
import callera.app.center.create.NameResourcePage;
import callera.core.lib.ResourceType;
import callera.core.lib.resource.Resource;
import callera.core.loc.LanguagePack;
import callera.core.util.gfx.BlendMode;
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
import callera.sw.core.lib.scene.InteractiveLayer;
import callera.sw.core.lib.scene.SceneModel;
import callera.sw.core.lib.scene.TerrainLayer;
import callera.sw.core.lib.sound.ISoundClip;
import callera.sw.core.lib.sprite.EditableSprite;
import callera.sw.core.lib.tileset.EditableTileset;

/**
 * Registers, at start, which editor opens each kind of game resource and how one is created.
 */
public final class SWEditorProviders
{
	/**
	 * No instances: all the work is in the static methods.
	 */
	private SWEditorProviders() {}

	public static void register()
	{
		// Each function casts r to its type's class, so a resource of another class filed under
		// that key throws ClassCastException when its editor is built.
		ResourceEditorProviders.resourceEditorProviders.put(SWResourceTypes.actortype, (doc, r) -> new ActorEditor(doc, (IActorType) r));
		ResourceEditorProviders.resourceEditorProviders.put(SWResourceTypes.background, (doc, r) -> new BackgroundEditor(doc, (EditableBackground) r));
		ResourceEditorProviders.resourceEditorProviders.put(SWResourceTypes.font, (doc, r) -> new FontEditor(doc, (EditableFont) r));
		ResourceEditorProviders.resourceEditorProviders.put(SWResourceTypes.sound, (doc, r) -> new SoundEditor(doc, (ISoundClip) r));
		ResourceEditorProviders.resourceEditorProviders.put(SWResourceTypes.scene, (doc, r) -> new SceneEditor(doc, (SceneModel) r));
		ResourceEditorProviders.resourceEditorProviders.put(SWResourceTypes.tileset, (doc, r) -> new TilesetEditor(doc, (EditableTileset) r));
		// The editor is chosen from the snippet's mode each time one is opened: design-mode
		// snippets get the design editor and all others the code editor.
		ResourceEditorProviders.resourceEditorProviders.put(SWResourceTypes.snippet, (doc, r) -> ((Snippet) r).isDesignMode() ? new SnippetDesignEditor(doc, (Snippet) r) : new SnippetCodeEditor(doc, (Snippet) r));

		// A new actor type comes with a sprite of its own, of the same name.
		registerNamed(SWResourceTypes.actortype, "library.menu.createactor", (game, name) ->
		{
			// The sprite is built and added to the game first, so its ID exists when the actor
			// type is made with it. The actor type itself is not added here; registerNamed adds
			// it. For example, an actor type named "Hero" gets a sprite named "Hero".
			EditableSprite sprite = new EditableSprite(game, game.getNextResourceID(EditableSprite.class), name);
			game.addResource(sprite);
			IActorType actor = new IActorType(game, game.getNextResourceID(IActorType.class), name, sprite.getID());
			// The constructor receives only the sprite's ID; setSprite also links the sprite
			// object the editor reads.
			actor.setSprite(sprite);
			return actor;
		});
		// The remaining makers need only the game, the next free ID of their class and the name.
		registerNamed(SWResourceTypes.background, "library.menu.createbackground",
			(game, name) -> new EditableBackground(game, game.getNextResourceID(EditableBackground.class), name));
		registerNamed(SWResourceTypes.font, "library.menu.createfont",
			(game, name) -> new EditableFont(game, game.getNextResourceID(EditableFont.class), name));
		registerNamed(SWResourceTypes.sound, "library.menu.createsound",
			(game, name) -> new ISoundClip(game, game.getNextResourceID(ISoundClip.class), name));
		// The tile size is set by the sheet import its editor opens with.
		registerNamed(SWResourceTypes.tileset, "library.menu.createtileset",
			(game, name) -> new EditableTileset(game, game.getNextResourceID(EditableTileset.class), name, 32, 32));

		// The scene's properties panel, already filled in for a new scene, is the page itself.
		CreateNewProviders.register(SWResourceTypes.scene, "library.menu.createscene", (project, okButton) ->
		{
			// One panel is made per page, so createContentPanel shows the same panel whose values
			// create reads. The project must be a Game or the cast throws.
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
					// The scene comes from the panel's values. The interactive layer is filed
					// under key 0 and the terrain layer is added at index 0, so the two share the
					// index.
					SceneModel scene = (SceneModel) panel.create();
					// Its depth of 1 is its one tile layer, made as the layers pane's Tile Layer makes
					// a first one.
					scene.getLayers().put(0, new InteractiveLayer(0, LanguagePack.get().get("scene.layer.name", new String[] {"0"}), 0, 100, BlendMode.Normal, 1, 1, true, false, Color.getHSBColor(0, 0.6f, 0.9f)));
					// The terrain layer takes the scene's size in tiles; for example, a 20 by 15
					// tile scene gets a 20 by 15 terrain layer.
					scene.getTerrain().addLayer(0, new TerrainLayer(scene.getWidthInTiles(), scene.getHeightInTiles()));
					return scene;
				}
			};
		});

		// The snippet page does its own creation and adding; it only receives the project as a
		// Game.
		CreateNewProviders.register(SWResourceTypes.snippet, "library.menu.createsnippet", (project, okButton) -> new CreateSnippetPage((Game) project, okButton));
	}

	/**
	 * Registers a page that asks only for a name; the resource made with it is added to the game.
	 */
	private static void registerNamed(ResourceType type, String labelKey, BiFunction<Game, String, Resource> make)
	{
		// The page's callback receives the entered name. make builds the resource, the project
		// adds it, and the page gets the same resource back. A project that is not a Game fails
		// the cast.
		CreateNewProviders.register(type, labelKey, (project, okButton) -> new NameResourcePage(okButton, name ->
		{
			Resource r = make.apply((Game) project, name);
			project.addResource(r);
			return r;
		}));
	}
}
