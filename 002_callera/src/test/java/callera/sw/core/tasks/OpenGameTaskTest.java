/*
 * Opens the workspace's sample game and checks its content down to single blocks. The game must be
 * listed among games and not among kits, and must become the active project. Its actor type,
 * sprite, background, scene, tile and event snippet must be loaded and linked to one another. At
 * the end, closing it through CliGameLoader must leave no project open.
 */
package callera.sw.core.tasks;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import callera.core.lib.ProjectManager;
import callera.core.lib.code.snippet.Snippet;
import callera.sw.app.lists.game.GameListModel;
import callera.sw.app.lists.game.KitListModel;
import callera.sw.cli.CliGameLoader;
import callera.sw.core.lib.actor.ActorInstance;
import callera.sw.core.lib.actortype.IActorType;
import callera.sw.core.lib.background.EditableBackground;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.scene.InteractiveLayer;
import callera.sw.core.lib.scene.SceneModel;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.test.Harness;

class OpenGameTaskTest
{
	/**
	 * The sample game of the workspace is listed among the games, opens with its resources, scene
	 * and actor events (a design-mode snippet), and closes.
	 */
	@Test
	void theSampleGameIsListedOpensWithItsContentAndCloses()
	{
		Game game = Harness.openGame(Harness.SAMPLE);

		assertThat(Collections.list(new GameListModel().elements())).contains(Harness.SAMPLE);
		// Being a game, the sample must not show up in the kit list.
		assertThat(Collections.list(new KitListModel(true, true).elements())).doesNotContain(Harness.SAMPLE);
		assertThat(ProjectManager.getActiveProject()).isSameAs(game);

		// The sample has one actor type, named Hero, whose single animation is one frame 16 pixels
		// wide.
		IActorType hero = game.getResources(IActorType.class).getFirst();
		assertThat(hero.getName()).isEqualTo("Hero");
		assertThat(hero.getSprite().getAnimations()).singleElement().satisfies(a ->
		{
			assertThat(a.getNumFrames()).isEqualTo(1);
			assertThat(a.getImage(0).getWidth(null)).isEqualTo(16);
		});
		assertThat(game.getResources(EditableBackground.class)).extracting(EditableBackground::getName).containsExactly("Sky");

		SceneModel level = game.getResources(SceneModel.class).getFirst();
		assertThat(level.getName()).isEqualTo("Level");
		ActorInstance actor = level.getActors().iterator().next();
		assertThat(actor.getActorType()).isSameAs(hero);
		// The actor's layer ID picks both the scene layer and the terrain layer checked on the
		// next line.
		assertThat(level.getLayers().get(actor.getLayerID())).isInstanceOf(InteractiveLayer.class);
		// The tile at column 0, row 7 of that layer must come from the tileset named Ground.
		assertThat(level.getTerrain().getLayer(actor.getLayerID()).getTileDataAt(0, 7).tile.getParent().getName()).isEqualTo("Ground");

		Snippet events = game.getResource(Snippet.class, hero.getEventSnippetID());
		assertThat(events.isDesignMode()).isTrue();
		assertThat(events.getAttachedResource()).isSameAs(hero);
		assertThat(events.getEvents().values()).singleElement().satisfies(e -> assertThat(e.getName()).isEqualTo("init"));
		// Goes from the design source to its only event, then to that event's first anchor and the
		// first block under its root.
		AstBlock init = events.getDesignSource().getEvents().values().iterator().next().getAllAnchors().iterator().next().root.getFirst();
		// The init block must hold exactly a print block and then a set-xy block, in that order,
		// as given by their definition tags.
		assertThat(init.getChildGroup().getBlocks()).extracting(b -> b.def.tag).containsExactly("print", "set-xy");

		// After closing, no project may stay open.
		CliGameLoader.closeGame();
		assertThat(ProjectManager.noProjectOpened()).isTrue();
	}
}
