/*
 * Edits the event snippet of the sample game's first actor type through its design source's edit
 * handle. It then saves with SaveGameTask, closes the game and reopens the sample to check what
 * was written and what reads back. One test adds a map variable and inspects snippets/list.xml.
 * The other adds a custom block, uses it and its receiver in a new design, and reads the Haxe that
 * SnippetsWriter.convert writes to the cache.
 */
package callera.sw.core.lib.snippet;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import callera.core.api.tasks.TaskManager;
import callera.core.api.tasks.TaskResult;
import callera.core.io.FileHelper;
import callera.core.lib.ProjectLocations;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.customblock.CustomBlock;
import callera.core.lib.code.design.Definition;
import callera.core.lib.code.design.block.BlockType;
import callera.core.lib.code.snippet.BehaviorEvent;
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
		// The snippet is found through the ID the first actor type holds for its events.
		return game.getResource(Snippet.class, game.getResources(IActorType.class).getFirst().getEventSnippetID());
	}

	/** A map variable's default is written as the attribute default="map" with its entries, and reads back. */
	@Test
	void aMapVariableKeepsItsDefault() throws Exception
	{
		Game game = Harness.openGame(Harness.SAMPLE);
		Snippet events = events(game);
		// A mutable map with one entry, kept to compare with the value read back.
		Map<String, Object> value = new HashMap<>(Map.of("lives", 3));
		// The edit applies within the try block, and closing the handle ends it before the save.
		try(SnippetSource.SnippetSourceEditHandle edit = events.getDesignSource().startEdit(null))
		{
			edit.addVariable(new Variable(events.nextVarID(), 0, "stats", "Stats", "", HaxeAttributeTypes.MAP, value, false, ""));
		}
		assertThat(TaskManager.await(new SaveGameTask(Set.of(), game))).isEqualTo(TaskResult.SUCCESS);
		CliGameLoader.closeGame();

		Element list = FileHelper.readXMLFromFile(game.getFile("snippets", "list.xml")).getDocumentElement();
		// The first element with the map type's tag is taken as the new variable's entry.
		Element map = (Element) list.getElementsByTagName(HaxeAttributeTypes.MAP.getTag()).item(0);
		assertThat(map.getAttribute("default")).isEqualTo("map");
		// A map default is marked by default="map" instead of a value attribute.
		assertThat(map.hasAttribute("value")).isFalse();

		// Takes the first variable of the reopened events snippet, so the snippet must hold no
		// other variable before the test adds one.
		Variable stats = events(Harness.openGame(Harness.SAMPLE)).getVariables().values().iterator().next();
		assertThat(stats.getType()).isSameAs(HaxeAttributeTypes.MAP);
		assertThat(stats.getValue()).isEqualTo(value);
	}

	/**
	 * A custom block made in a behavior is saved with the game and read back: used in an event
	 * there, it writes a call of the function its receiver defines.
	 */
	@Test
	void aCustomBlockIsSavedAndReadBack() throws Exception
	{
		Game game = Harness.openGame(Harness.SAMPLE);
		Snippet events = events(game);
		int id = game.getNextResourceID(CustomBlock.class);
		// The block's tag is "custom-" followed by its resource ID, which the design below uses to
		// place it; it has no fields, hence the empty names array.
		Definition spec = new Definition(Definition.Category.CUSTOM, "custom-" + id, new AttributeType[0], null, null, "customblock.spec",
			BlockType.ACTION, HaxeAttributeTypes.VOID, null);
		spec.fieldNames = new String[0];
		spec.guiTemplate = "jump higher";
		int receiver;
		try(SnippetSource.SnippetSourceEditHandle edit = events.getDesignSource().startEdit(null))
		{
			// The receiver ID comes back from the edit and forms the receiver block's tag.
			receiver = edit.addCustomBlock(new CustomBlock(game, id, "jump", "", "jumpHigher", false, spec, events.getID())).receiverID();
		}
		assertThat(TaskManager.await(new SaveGameTask(Set.of(), game))).isEqualTo(TaskResult.SUCCESS);
		CliGameLoader.closeGame();

		Game reopened = Harness.openGame(Harness.SAMPLE);
		Snippet read = events(reopened);
		assertThat(read.getCustomBlocks().get(id).getSpec().guiTemplate).isEqualTo("jump higher");
		// Event 2 is added to hold the receiver block.
		read.getEvents().put(2, new BehaviorEvent(2, "Custom Block", "event-custom-block", true, 1, true));
		// With a block ID of 4 and a receiver ID of 7, the tags become "custom-4" and
		// "receiver-7-4".
		read.setSource("""
			<groups format="1">
			<group eventID="1" id="0" x="15" y="15"><block tag="init"><group><block tag="custom-%1$d"/></group></block></group>
			<group eventID="2" id="0" x="15" y="15"><block tag="receiver-%2$d-%1$d"><group/></block></group>
			</groups>""".formatted(id, receiver), false);
		SnippetsWriter.convert(read);
		String code = Files.readString(reopened.getFile(ProjectLocations.CACHE, "behavior-hx", read.getClassName() + ".hx").toPath());
		// Both the call and the function take their name from "jumpHigher" with the prefix
		// _customBlock_.
		assertThat(code).contains("_customBlock_jumpHigher();", "public function _customBlock_jumpHigher():Void");
	}
}
