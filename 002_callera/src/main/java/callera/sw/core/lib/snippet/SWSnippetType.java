package callera.sw.core.lib.snippet;

import java.util.List;

import callera.core.lib.code.design.Context;
import callera.core.lib.code.gen.DesignModeTemplate;
import callera.core.lib.code.snippet.Snippet.SnippetType;
import callera.sw.core.lib.resource.SWResourceTypes;

/**
 * The kinds of snippets: behaviors of actors, behaviors of scenes, and free code. Actor and scene
 * snippets are classes of the engine's ActorScript and SceneScript; the events of an actor type
 * or scene are snippets of these kinds attached to it.
 */
public final class SWSnippetType
{
	private SWSnippetType() {}
	
	private static final Context SCRIPT = Context.getStaticImport("com.callera.behavior.Script");
	
	private static final List<String> IMPORTS = List.of
	(
		"com.callera.Engine",
		"com.callera.behavior.*",
		"com.callera.behavior.Script.*",
		"com.callera.models.*",
		"com.callera.models.actor.*",
		"com.callera.utils.Utils"
	);
	
	public static final SnippetType ACTOR = new SnippetType
	(
		new DesignModeTemplate
		(
			"ActorScript", IMPORTS,
			"public function new(dummy:Int, actor:Actor, dummy2:Engine)\n{\nsuper(actor);\n}",
			"override public function init()",
			new Context[] {Context.getClass("com.callera.behavior.ActorScript"), SCRIPT},
			new Context[] {SCRIPT}
		),
		SWResourceTypes.actortype
	);
	
	public static final SnippetType SCENE = new SnippetType
	(
		new DesignModeTemplate
		(
			"SceneScript", IMPORTS,
			"public function new(dummy:Int, dummy2:Engine)\n{\nsuper();\n}",
			"override public function init()",
			new Context[] {Context.getClass("com.callera.behavior.SceneScript"), SCRIPT},
			new Context[] {SCRIPT}
		),
		SWResourceTypes.scene
	);
	
	public static final SnippetType ARBITRARY = new SnippetType
	(
		new DesignModeTemplate
		(
			null, IMPORTS,
			"public function new()\n{\n}",
			"public function init()",
			new Context[] {SCRIPT},
			new Context[] {SCRIPT}
		),
		null
	);
}
