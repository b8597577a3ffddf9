/*
 * Tests designed actor behaviors against one sample game, opened before all tests and kept in a
 * static field. Each test makes its own behavior through a helper that registers it in that shared
 * game, resolves it and sets its block XML. Two tests run SnippetsWriter.convert and read the Haxe
 * written into the cache's behavior-hx folder. One reads a .design file with XMLParser and writes
 * it back with XMLWriter for an exact comparison, one parses block definitions into a map, and one
 * checks the issues the game lists for a behavior.
 */
package callera.sw.core.lib.snippet;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import callera.core.io.FileHelper;
import callera.core.issues.Issue;
import callera.core.lib.ProjectLocations;
import callera.core.lib.code.design.Definition;
import callera.core.lib.code.snippet.BehaviorEvent;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.Variable;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.snippet.designer.DefinitionParser;
import callera.sw.core.lib.snippet.designer.Definitions;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource;
import callera.sw.core.lib.snippet.designer.ast.xml.XMLParser;
import callera.sw.core.lib.snippet.designer.ast.xml.XMLWriter;
import callera.sw.core.lib.snippet.designer.errors.SnippetError;
import callera.test.Harness;

/**
 * Designed behaviors as the game's Haxe sources are written from them, their .design files, and
 * the block definitions of the engine extension.
 */
class SnippetCodeTest
{
	/**
	 * Shared by every test, so resources and issues pile up across them; each test looks only at
	 * its own behavior.
	 */
	private static Game game;

	@BeforeAll
	static void openTheSampleGame()
	{
		// Opened once; each later getNextResourceID call then gives the next behavior a fresh ID.
		game = Harness.openGame(Harness.SAMPLE);
	}

	/** A designed actor behavior with the events given and a number attribute, Lives. */
	private static Snippet behavior(String name, String design, BehaviorEvent... events)
	{
		// The ID is used twice in the third argument, as prefix, id, underscore, id: an ID of 5
		// gives the prefix followed by "5_5".
		int id = game.getNextResourceID(Snippet.class);
		Snippet s = new Snippet(game, id, name, Snippet.DESIGN_SNIPPET_PREFIX + id + "_" + id, -2, "", false, -1, 0,
			SWSnippetType.ACTOR, false, null, -1, true, false, "scripts");
		// Events are keyed by their own IDs, which are the eventID values the design XML's groups
		// must use.
		for(BehaviorEvent e : events)
			s.getEvents().put(e.getID(), e);
		// Variable 1 serves three roles: the design tags ending in "-1" read and write it,
		// attribute blocks reach it by the name Lives, and the Haxe declares it as the field
		// _Lives.
		s.getVariables().put(1, new Variable(1, 0, "_Lives", "Lives", "", HaxeAttributeTypes.NUMBER, 3.0, false, ""));
		game.addResource(s);
		// Its attribute blocks are defined as for a behavior read with the game.
		s.resolve();
		// formatted puts the snippet ID in each %1$d, so with ID 5 "get-val-%1$d-1" becomes
		// "get-val-5-1"; a design with no placeholder, such as "<groups/>", passes through
		// unchanged.
		s.setSource(design.formatted(id), false);
		return s;
	}

	/** The Haxe class written for a behavior's blocks, as a build takes it from the game's cache. */
	@Test
	void knownBlocksWriteTheirHaxe() throws Exception
	{
		// The created event prints, increments Lives under an if of not false, then ends with a
		// short comment and a print marked commented; the updating event repeats a print twice.
		// The expected Haxe has nothing for the commented print and turns the short comment into a
		// // line.
		Snippet s = behavior("Counter", """
			<groups format="1">
			<group eventID="1" id="0" x="15" y="15"><block tag="init"><group>
			  <block tag="print"><code id="0" val="Hello"/></block>
			  <block tag="if"><block id="0" tag="not"><block id="0" tag="false"/></block><group>
			    <block tag="set-val-%1$d-1"><block id="0" tag="plus"><block id="0" tag="get-val-%1$d-1"/><code id="1" val="1"/></block></block>
			  </group></block>
			  <block tag="comment-short"><code id="0" val="done"/></block>
			  <block tag="print" commented="true"><code id="0" val="skipped"/></block>
			</group></block></group>
			<group eventID="2" id="0" x="15" y="15"><block tag="event-update"><group>
			  <block tag="repeat"><code id="0" val="2"/><group><block tag="print"><code id="0" val="tick"/></block></group></block>
			</group></block></group>
			</groups>""", new BehaviorEvent(1, "Created", "init", true, 0, true), new BehaviorEvent(2, "Updating", "event-update", true, 1, true));

		// Writes the class into the game's cache; the file is read only after this call.
		SnippetsWriter.convert(s);

		String code = Files.readString(game.getFile(ProjectLocations.CACHE, "behavior-hx", s.getClassName() + ".hx").toPath());
		// The whole file is compared, so any change in indentation, imports or blank lines fails
		// the test. The created event is called directly from init, while the updating one is
		// added as a listener.
		assertThat(code).isEqualTo("""
			package scripts;

			import com.callera.Engine;
			import com.callera.behavior.*;
			import com.callera.behavior.Script.*;
			import com.callera.models.*;
			import com.callera.models.actor.*;
			import com.callera.utils.Utils;

			class CLASS extends ActorScript
			{
				public var _Lives:Float;

				public function new(dummy:Int, actor:Actor, dummy2:Engine)
				{
					super(actor);
				}

				override public function init()
				{
					_event_Created();
					addWhenUpdatedListener(null, _event_Updating);
				}

				public function _event_Created():Void
				{
					if(wrapper.enabled && true)
					{
						trace("Hello");
						if(!(false))
						{
							_Lives = (_Lives + 1);
							propertyChanged("_Lives");
						}
						// done
					}
				}

				public function _event_Updating(elapsedTime:Float, list:Array<Dynamic>):Void
				{
					if(wrapper.enabled && true)
					{
						for(index0 in 0...Std.int(2))
						{
							trace("tick");
						}
					}
				}
			}
			""".replace("CLASS", s.getClassName()));
	}

	/** A .design file as the designer saves it reads and writes back unchanged. */
	@Test
	void designFileReadsAndWritesBackUnchanged() throws Exception
	{
		// Holds escaped quotes and an ampersand, a commented block with no fields, a block with an
		// unknown tag, a second group in event 1, and colour and ref fields. Each must come back
		// as the exact same text, with attributes in the order written here.
		String file = """
			<?xml version="1.0" encoding="UTF-8"?>
			<groups format="1">
			    <group eventID="1" id="0" x="15" y="15">
			        <block tag="init">
			            <group>
			                <block tag="print">
			                    <code id="0" val="Hello &amp; &quot;bye&quot;"/>
			                </block>
			                <block tag="if">
			                    <block id="0" tag="not">
			                        <block id="0" tag="false"/>
			                    </block>
			                    <group>
			                        <block commented="true" tag="print"/>
			                    </group>
			                </block>
			                <block tag="increment-var">
			                    <var id="0" vid="1"/>
			                    <code id="1" val="+"/>
			                    <code id="2" val="1"/>
			                </block>
			            </group>
			        </block>
			    </group>
			    <group eventID="1" id="1" x="200" y="40">
			        <block tag="comment-short">
			            <code id="0" val="loose"/>
			        </block>
			    </group>
			    <group eventID="3" id="0" x="15" y="15">
			        <block tag="draw">
			            <group>
			                <block tag="set-color">
			                    <color b="30" g="20" id="0" r="10"/>
			                </block>
			                <block tag="no-such-block">
			                    <code id="0" val="kept"/>
			                </block>
			                <block tag="scene-change-through">
			                    <ref id="0" rid="0"/>
			                </block>
			            </group>
			        </block>
			    </group>
			</groups>
			""";
		// Created with an empty design; events 1 and 3 match the eventID values in the file.
		Snippet s = behavior("Kept", "<groups/>", new BehaviorEvent(1, "Created", "init", true, 0, true), new BehaviorEvent(3, "Drawing", "draw", true, 1, true));
		// Puts the test's text into the behavior's .design file, which loadSource then reads.
		Files.writeString(game.getFile("snippets", s.getClassName() + ".design").toPath(), file);

		SnippetSource source = XMLParser.read(s, SnippetsWriter.loadSource(s));
		Document doc = FileHelper.newDocument();
		XMLWriter.writeSnippet(doc, source, 1);
		// Only an exact match passes, so the unknown block and its field must survive both parsing
		// and writing.
		assertThat(FileHelper.writeXMLToString(doc)).isEqualTo(file);
	}

	/**
	 * The engine extension's block definitions: loop and bottom flags, a code element of a kind
	 * unknown here (left out), a dropdown choice with no text.
	 */
	@Test
	void blockDefinitionsReadAsWritten() throws Exception
	{
		// Definitions land in this map keyed by their tag.
		Definitions.DefinitionMap map = new Definitions.OrderedDefinitionMap();
		// The first block's code holds encoded newlines and sets isLoop and isBottom. The second
		// has an element inside code that the parser doesn't know. The third has a dropdown whose
		// first choice has empty text.
		DefinitionParser.readEngineExtensionDefinitions(game, game.getEngine(), FileHelper.readXMLFromString("""
			<blocks>
			    <block tag="t-forever" spec="forever" type="wrapper" returns="void" category="flow" isLoop="true" isBottom="true"
			           code="while(true)&#10;{&#10;#{0}&#10;}">
			        <fields><code-block order="0"/></fields>
			    </block>
			    <block tag="t-later" spec="later" type="action" returns="void" category="flow" code="later();">
			        <code><some-future-element id="x"/></code>
			    </block>
			    <block tag="t-pick" spec="pick %0" type="action" returns="void" category="flow" code="pick(#{0});">
			        <fields><dropdown order="0"><choices><c text="" code="0"/><c text="one" code="1"/></choices></dropdown></fields>
			    </block>
			</blocks>""").getDocumentElement(), map);

		Definition forever = map.get("t-forever");
		assertThat(forever.isLoop).isTrue();
		assertThat(forever.isBottom).isTrue();
		// The block with the unknown code element is still defined and gets a code generator.
		assertThat(map.get("t-later").codeGenerator).isNotNull();
		// The empty-text choice is kept as the key "" ahead of "one", with its code "0" first as
		// well.
		assertThat(map.get("t-pick").dropdowns[0].getFixedKeys()).containsExactly("", "one");
		assertThat(map.get("t-pick").dropdowns[0].getFixedCode()).containsExactly("0", "1");
	}

	/** Attribute blocks that name their behavior and attribute by the names shown write the attribute's field. */
	@Test
	void attributeBlocksByNameWriteTheField() throws Exception
	{
		// Both blocks name the behavior as "Walker" and the attribute as "Lives", the names the
		// helper gave, not the field name _Lives.
		Snippet s = behavior("Walker", """
			<groups format="1">
			<group eventID="1" id="0" x="15" y="15"><block tag="init"><group>
			  <block tag="set-attribute"><choice id="0" eid="this"/><code id="1" val="Walker"/><code id="2" val="Lives"/>
			    <block id="3" tag="get-attribute"><choice id="0" eid="this"/><code id="1" val="Walker"/><code id="2" val="Lives"/></block></block>
			</group></block></group>
			</groups>""", new BehaviorEvent(1, "Created", "init", true, 0, true));

		SnippetsWriter.convert(s);

		String code = Files.readString(game.getFile(ProjectLocations.CACHE, "behavior-hx", s.getClassName() + ".hx").toPath());
		// The name Lives resolves to the field _Lives. The field is reached by looking up the
		// behavior by name and casting it to this behavior's class.
		assertThat(code).contains("._Lives = cast(actor.behaviors.getBehavior(\"Walker\"), " + s.getClassName() + ")._Lives;");
	}

	/** A missing attribute and an attribute of the behavior itself, both reached by name, are listed as issues. */
	@Test
	void attributeBlocksByNameAreChecked()
	{
		// One block names an attribute that doesn't exist, the other names this behavior's own
		// attribute. Nothing is called after the helper, so the issues come from what the helper
		// ran.
		Snippet s = behavior("Seeker", """
			<groups format="1">
			<group eventID="1" id="0" x="15" y="15"><block tag="init"><group>
			  <block tag="set-attribute"><choice id="0" eid="this"/><code id="1" val="Seeker"/><code id="2" val="nosuch"/><code id="3" val="7"/></block>
			  <block tag="set-attribute"><choice id="0" eid="this"/><code id="1" val="Seeker"/><code id="2" val="Lives"/><code id="3" val="7"/></block>
			</group></block></group>
			</groups>""", new BehaviorEvent(1, "Created", "init", true, 0, true));

		// Filtered to errors of this snippet because the shared game may list issues from other
		// tests' behaviors; contains still allows further issues.
		assertThat(game.getIssues().list()).filteredOn(i -> i instanceof SnippetError e && e.snippet == s)
			.extracting(Issue::getIssueType).contains("block.attrref", "block.attrref.indirect");
	}
}
