package callera.sw.core.lib.snippet;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import callera.core.api.tasks.TaskManager;
import callera.core.api.tasks.TaskResult;
import callera.core.io.FileHelper;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.Variable;
import callera.sw.cli.CliGameLoader;
import callera.sw.core.lib.actortype.IActorType;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource;
import callera.sw.core.tasks.SaveGameTask;
import callera.test.Harness;

class SnippetsWriterTest
{
	private static Snippet events(Game game)
	{
		return game.getResource(Snippet.class, game.getResources(IActorType.class).getFirst().getEventSnippetID());
	}

	/** A map variable's default is written as the attribute default="map" with its entries, and reads back. */
	@Test
	void aMapVariableKeepsItsDefault() throws Exception
	{
		Game game = Harness.openGame(Harness.SAMPLE);
		Snippet events = events(game);
		Map<String, Object> value = new HashMap<>(Map.of("lives", 3));
		try(SnippetSource.SnippetSourceEditHandle edit = events.getDesignSource().startEdit(null))
		{
			edit.addVariable(new Variable(events.nextVarID(), 0, "stats", "Stats", "", HaxeAttributeTypes.MAP, value, false, ""));
		}
		assertThat(TaskManager.await(new SaveGameTask(Set.of(), game))).isEqualTo(TaskResult.SUCCESS);
		CliGameLoader.closeGame();

		Element list = FileHelper.readXMLFromFile(game.getFile("snippets", "list.xml")).getDocumentElement();
		Element map = (Element) list.getElementsByTagName(HaxeAttributeTypes.MAP.getTag()).item(0);
		assertThat(map.getAttribute("default")).isEqualTo("map");
		assertThat(map.hasAttribute("value")).isFalse();

		Variable stats = events(Harness.openGame(Harness.SAMPLE)).getVariables().values().iterator().next();
		assertThat(stats.getType()).isSameAs(HaxeAttributeTypes.MAP);
		assertThat(stats.getValue()).isEqualTo(value);
	}
}
