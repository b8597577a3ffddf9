/*
 * Defines the block-editor attribute types for game projects: each static field pairs a tag and a
 * Haxe type name with the inputs a block slot offers, such as a nested block, fixed choices, scene
 * or resource references, or a variable. The static initialize call then registers these types,
 * together with the shared Haxe types imported above, on an AttributeTypes instance. It reserves
 * words first, then loads the basic list, then loads the extended types. The instance overrides
 * add lowercase aliases and upper-case keys for tag lookup, and make unknown Haxe type names fall
 * back to OBJECT.
 */
package callera.sw.core.lib.attribute;

import static callera.core.lib.code.design.field.FieldInputTypes.CODE_INPUT_NONE;
import static callera.core.lib.code.design.field.FieldInputTypes.CODE_INPUT_OBJECT;
import static callera.core.lib.code.design.field.FieldInputTypes.CODE_INPUT_TEXT;
import static callera.sw.core.lib.attribute.HaxeAttributeTypes.BOOLEAN;
import static callera.sw.core.lib.attribute.HaxeAttributeTypes.CODE;
import static callera.sw.core.lib.attribute.HaxeAttributeTypes.CODE_BLOCK;
import static callera.sw.core.lib.attribute.HaxeAttributeTypes.DROPDOWN;
import static callera.sw.core.lib.attribute.HaxeAttributeTypes.INT;
import static callera.sw.core.lib.attribute.HaxeAttributeTypes.LIST;
import static callera.sw.core.lib.attribute.HaxeAttributeTypes.MAP;
import static callera.sw.core.lib.attribute.HaxeAttributeTypes.NUMBER;
import static callera.sw.core.lib.attribute.HaxeAttributeTypes.OBJECT;
import static callera.sw.core.lib.attribute.HaxeAttributeTypes.TEXT;
import static callera.sw.core.lib.attribute.HaxeAttributeTypes.VOID;
import static callera.sw.core.lib.resource.SWResourceTypes.actortype;
import static callera.sw.core.lib.resource.SWResourceTypes.control;
import static callera.sw.core.lib.resource.SWResourceTypes.font;
import static callera.sw.core.lib.resource.SWResourceTypes.scene;
import static callera.sw.core.lib.resource.SWResourceTypes.sound;

import java.util.List;

import javax.swing.JLabel;

import org.apache.log4j.Logger;

import callera.core.lib.IProject;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.attribute.AttributeTypes;
import callera.core.lib.code.design.Context;
import callera.core.lib.code.design.ContextSet;
import callera.core.lib.code.design.field.FieldInputTypes.BlockInput;
import callera.core.lib.code.design.field.FieldInputTypes.ChoiceInput;
import callera.core.lib.code.design.field.FieldInputTypes.CodeInput;
import callera.core.lib.code.design.field.FieldInputTypes.ColorInput;
import callera.core.lib.code.design.field.FieldInputTypes.NullInput;
import callera.core.lib.code.design.field.FieldInputTypes.ReferenceInput;
import callera.core.lib.code.design.field.FieldInputTypes.VariableInput;
import callera.core.lib.code.gen.codemap.BasicCodeMap;
import callera.core.lib.code.gen.codemap.ColorCodeMap;
import callera.core.lib.code.gen.codemap.ReferenceCodeMap;
import callera.core.loc.LanguagePack;
import callera.sw.app.editors.behavior.action.ActorGroupAction;
import callera.sw.app.editors.behavior.action.GenericObjectAction;
import callera.sw.app.editors.snippet.designer.block.chooser.BlockColorChooser;
import callera.sw.app.editors.snippet.designer.block.chooser.BlockGenericChooser;
import callera.sw.app.editors.snippet.designer.block.chooser.BlockResourceChooser;
import callera.sw.app.editors.snippet.designer.block.chooser.BlockSceneObjectChooser;
import callera.sw.core.lib.actor.ActorAT;
import callera.sw.core.lib.actorgroup.ActorGroupAT;
import callera.sw.core.lib.actortype.ActorTypeAT;
import callera.sw.core.lib.animation.AnimationAT;
import callera.sw.core.lib.attribute.impl.AttributeRefAT;
import callera.sw.core.lib.attribute.impl.BehaviorRefAT;
import callera.sw.core.lib.attribute.impl.ColorAT;
import callera.sw.core.lib.attribute.impl.GameAttributeAT;
import callera.sw.core.lib.attribute.impl.RegionAT;
import callera.sw.core.lib.font.FontAT;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.input.ControlAT;
import callera.sw.core.lib.joints.JointAT;
import callera.sw.core.lib.scene.SceneAT;
import callera.sw.core.lib.sound.SoundAT;

/**
 * Holds shared type constants as statics, while each instance keeps the lookup maps inherited from
 * AttributeTypes.
 */
public class SWAttributeTypes extends AttributeTypes
{
	/**
	 * Must stay declared above the AttributeType fields: Java runs static initializers in textual
	 * order, so lang.get would fail on a null lang if this moved below them.
	 */
	private static final LanguagePack lang = LanguagePack.get();
	private static final Logger log = Logger.getLogger(SWAttributeTypes.class);
	
	// Script contexts shared by the block inputs below
	private static final ContextSet actorScript = ContextSet.get(Context.getClass("com.callera.behavior.ActorScript"));
	/**
	 * Passed only to ReferenceInputs for scene-placed objects (actors, joints, regions), which all
	 * build getX(${ref.id}) code.
	 */
	private static final ContextSet sceneScript = ContextSet.get(Context.getClass("com.callera.behavior.SceneScript"));
	/**
	 * Built with getStaticImport rather than getClass, unlike the two sets above; used for inputs
	 * whose code makes no reference to an actor or scene instance.
	 */
	private static final ContextSet anyScript = ContextSet.get(Context.getStaticImport("com.callera.behavior.Script"));
	
	/**
	 * Each type takes a tag, a Haxe type name, an input list that starts with a BlockInput, and a
	 * flag. ACTOR's "this" and last-collided choices use actorScript because their code reads the
	 * actor variable. COLOR joins its template into "Utils.getColorRGB(${color.r}, ${color.g},
	 * ${color.b})", so red 255, 0, 0 would read Utils.getColorRGB(255, 0, 0). CONTROL quotes
	 * ${ref.name} because its Haxe type is String. The plain AttributeType entries offer only a
	 * block or a CODE_INPUT_NONE field.
	 */
	public static final AttributeType
		ACTOR = new ActorAT
			(
				"actor", "com.callera.models.Actor",
				List.of
				(
					new BlockInput(),
					new ChoiceInput
					(
						lang.get("scene.lcactor"), "lastcreated", new BasicCodeMap
						("getLastCreatedActor()"), anyScript
					),
					new ChoiceInput
					(
						lang.get("block.lastcollideactor"), "lastcollided", new BasicCodeMap
						("actor.getLastCollidedActor()"), actorScript
					),
					new ChoiceInput
					(
						lang.get("block.thisactor"), "this", new BasicCodeMap("actor"),
						actorScript
					),
					new ReferenceInput
					(
						lang.get("scene.cactor"), new BlockSceneObjectChooser("actor"), "actor",
						new ReferenceCodeMap("getActor(${ref.id})"), sceneScript
					),
					new VariableInput()
				),
				true
			),
		ACTORGROUP = new ActorGroupAT
		(
			"actorgroup", "com.callera.models.actor.Group",
			List.of
			(
				new BlockInput(),
				new ReferenceInput
				(
					lang.get("block.cgroup"), new BlockGenericChooser()
					{
						// Opens the actor-group picker action for the chooser.
						@Override
						public GenericObjectAction getPicker(IProject project)
						{
							// Casts the project to Game, so this chooser works only when the
							// project is a Game; any other IProject throws ClassCastException.
							return new ActorGroupAction
							((Game) project, "actorgroup.choose", new JLabel());
						}
						
						// Turns a stored element ID back into the group object it refers to.
						@Override
						public Object getElement(IProject project, int elementID)
						{
							// Looks the group up by elementID in the game's actor groups. It needs
							// the same Game cast as getPicker.
							return ((Game) project).getActorGroups().get(elementID);
						}
					}, "actorgroup", new ReferenceCodeMap("getActorGroup" +
					"(${ref.id})"), anyScript
				),
				new VariableInput()
			), true
		),
		ACTORTYPE = new ActorTypeAT
		(
			"actortype", "com.callera.models.actor.ActorType",
			List.of
			(
				new BlockInput(),
				new ReferenceInput
				(
					lang.get("block.catype"), new BlockResourceChooser(actortype), "actortype",
					new ReferenceCodeMap("getActorType(${ref.id})"), anyScript
				),
				new VariableInput()
			), true
		),
		ANIMATION = new AnimationAT
		(
			"animation", "String",
			List.of
			(
				new BlockInput(), new CodeInput
				(CODE_INPUT_TEXT, lang.get("blockfield.default.animation"))
			), true
		),
		ATTRIBUTE_REFERENCE = new AttributeRefAT
		(
			"attribute", "String",
			List.of
			(
				new BlockInput(), new CodeInput
				(CODE_INPUT_TEXT, lang.get("blockfield.default.attribute"))
			), false
		),
		BEHAVIOR_REFERENCE = new BehaviorRefAT
		(
			"behavior", "String",
			List.of
			(
				new BlockInput(), new CodeInput
				(CODE_INPUT_TEXT, lang.get("blockfield.default.behavior"))
			), false
		),
		COLLISION_SHAPE = new AttributeType
		(
			"collision-shape", "box2D.dynamics.B2Fixture",
			List
			.of(new BlockInput(), new CodeInput(CODE_INPUT_NONE, "collision shape")), true
		),
		COLOR = new ColorAT
		(
			"color", "Int",
			List.of
			(
				new BlockInput(),
				new ColorInput(
					lang.get("block.ccolor"), new BlockColorChooser(), new ColorCodeMap
					("Utils" + ".getColorRGB(${color.r}, " + "${color.g}, "
						+ "${color.b})")
				), new VariableInput()
			), true
		),
		CONTROL = new ControlAT
		(
			"control", "String",
			List.of
			(
				new BlockInput(),
				new ReferenceInput
				(
					lang.get("block.ccontrol"), new BlockResourceChooser(control), "control",
					new ReferenceCodeMap("\"${ref.name}\""), anyScript
				), new VariableInput()
			), true
		),
		FILTER = new AttributeType
		(
			"filter", "openfl.filters.BitmapFilter",
			List.of
			(
				new BlockInput(),
				new CodeInput(CODE_INPUT_NONE, "filter")
			), false
		),
		FONT = new FontAT
		(
			"font", "com.callera.models.Font",
			List.of
			(
				new BlockInput(),
				new ReferenceInput
				(
					lang.get("block.cfont"), new BlockResourceChooser(font), "font",
					new ReferenceCodeMap("getFont(${ref.id})"), anyScript
				), new VariableInput()
			), true
		),
		GAME_ATTRIBUTE = new GameAttributeAT
		(
			"game-attribute", "String",
			List.of
			(
				new BlockInput(),
				new CodeInput(CODE_INPUT_OBJECT, lang.get("blockfield.default.object"))
			), true
		),
		IMAGE = new AttributeType
		(
			"image", "openfl.display.BitmapData",
			List.of
			(
				new BlockInput(),
				new CodeInput(CODE_INPUT_NONE, "image")
			), true
		),
		IMAGE_INSTANCE = new AttributeType
		(
			"image-instance", "com.callera.graphics.BitmapWrapper",
			List.of
			(
				new BlockInput(),
				new CodeInput(CODE_INPUT_NONE, "image instance")
			), true
		),
		JOINT = new JointAT
		(
			"joint", "box2D.dynamics.joints.B2Joint",
			List.of
			(
				new BlockInput(),
				new ChoiceInput
				(
					lang.get("scene.lcjoint"), "lastcreated", new BasicCodeMap
					("Script.lastCreatedJoint"),
					anyScript
				),
				new ReferenceInput
				(
					lang.get("scene.cjoint"), new BlockSceneObjectChooser("joint"), "joint",
					new ReferenceCodeMap("getJoint(${ref.id})"), sceneScript
				),
				new VariableInput()
			), true
		),
		REGION = new RegionAT
		(
			"region", "com.callera.models.Region",
			List.of
			(
				new BlockInput(),
				new ChoiceInput
				(
					lang.get("scene.lcregion"), "lastcreated", new BasicCodeMap
					("getLastCreatedRegion()"), anyScript
				),
				new ReferenceInput
				(
					lang.get("scene.cregion"), new BlockSceneObjectChooser("region"), "region",
					new ReferenceCodeMap("getRegion(${ref.id})"), sceneScript
				),
				new VariableInput()
			), true
		),
		SCENE = new SceneAT
		(
			"scene", "com.callera.models.Scene",
			List.of
			(
				new BlockInput(),
				new ReferenceInput
				(
					lang.get("block.cscene"), new BlockResourceChooser(scene), "scene",
					new ReferenceCodeMap("GameModel.get().scenes.get(${ref.id})"), anyScript
				),
				new VariableInput()
			), true
		),
		SHADER = new AttributeType
		(
			"shader", "com.callera.graphics.shaders.BasicShader",
			List.of
			(
				new BlockInput(),
				new CodeInput(CODE_INPUT_NONE, "shader")
			), true
		),
		SHAPE = new AttributeType
		(
			"shape", "openfl.display.Shape",
			List.of
			(
				new BlockInput(),
				new CodeInput(CODE_INPUT_NONE, "shape")
			), true
		),
		SOUND = new SoundAT
		(
			"sound", "com.callera.models.Sound",
			List.of
			(
				new BlockInput(),
				new ReferenceInput
				(
					lang.get("block.csound"), new BlockResourceChooser(sound), "sound",
					new ReferenceCodeMap("getSound(${ref.id})"), anyScript
				),
				new VariableInput()
			), true
		);
	
	/**
	 * Still passed to loadBasicTypes in initialize, so existing tags keep resolving, even though
	 * it is marked deprecated.
	 */
	@Deprecated
	public static final AttributeType
		CAMERA = new AttributeType
		(
			"camera", "com.callera.models.Actor",
			List.of
			(
				new BlockInput(), new CodeInput(CODE_INPUT_OBJECT, "")
			), false
		);

	/**
	 * Offers only a NullInput. Like CAMERA, it is still registered by initialize.
	 */
	@Deprecated
	public static final AttributeType
		BLEND = new AttributeType
		(
			"blend", "!ERROR!",
			List.of(new NullInput()), false
		);
	
	/**
	 * Must be called on an instance after construction, because the constructor does not load any
	 * types itself.
	 */
	public static void initialize(AttributeTypes at)
	{
		// Words are reserved before any type is loaded.
		at.reserveWords(java.util.List.of("snippet", "blocks", "events"));
		
		// Calls the instance method, so an SWAttributeTypes argument runs the override below and
		// gets its tag aliases. The list has 33 types: this class's fields plus the imported Haxe
		// types.
		at.loadBasicTypes
		(
			java.util.List.of
			(
				ACTOR, ACTORGROUP, ACTORTYPE, ANIMATION, ATTRIBUTE_REFERENCE, BEHAVIOR_REFERENCE, BOOLEAN, CODE, CODE_BLOCK, COLLISION_SHAPE, COLOR,
				CONTROL, DROPDOWN, FILTER, FONT, GAME_ATTRIBUTE, IMAGE, IMAGE_INSTANCE, INT, JOINT, LIST, MAP, NUMBER, OBJECT, REGION, SCENE, SHADER,
				SHAPE, SOUND, TEXT, VOID, CAMERA, BLEND
			)
		);
		
		// Runs last, after the basic types above are registered.
		at.loadExtendedTypes();
	}
	
	/**
	 * Passes the project to the superclass; the project is expected to be a Game for the
	 * ACTORGROUP chooser to work.
	 */
	public SWAttributeTypes(IProject game) { super(game); }
	
	/**
	 * Extends basic loading with tag aliases, so several spellings resolve to the same type.
	 */
	@Override
	public void loadBasicTypes(List<AttributeType> basicTypes)
	{
		// Must run first, because the loop below copies only what typesFromTag holds once the
		// basic types and aliases are in it.
		super.loadBasicTypes(basicTypes);
		
		// Alias keys map extra tag spellings onto existing types, so "anything" and
		// "attached-block" both resolve to OBJECT.
		typesFromTag.put("anything", OBJECT);
		typesFromTag.put("attached-block", OBJECT);
		typesFromTag.put("bool", BOOLEAN);
		typesFromTag.put("float", NUMBER);
		typesFromTag.put("group", ACTORGROUP);
		typesFromTag.put("string", TEXT);
		
		// Copies the values into an array first, because calling put while iterating the map's
		// live values view would throw ConcurrentModificationException. Types that appear under
		// several keys, such as OBJECT, are simply put again under the same key.
		for(AttributeType type : typesFromTag.values().toArray(new AttributeType[0]))
			typesFromTag.put(getUppercaseTag(type), type);
	}
	
	/**
	 * Resolves a Haxe type name to an attribute type without ever failing on an unknown name.
	 */
	@Override
	public AttributeType fromTypeHX(String typeHX)
	{
		// Checks typesFromHx before delegating, so unknown names take the fallback below.
		if(!typesFromHx.containsKey(typeHX))
		{
			log.warn("Unknown Type: " + typeHX);
			// For example, "Foo" logs "Unknown Type: Foo" and yields OBJECT, the widest type.
			return OBJECT;
		}
		
		// Reached only for names already present in typesFromHx.
		return super.fromTypeHX(typeHX);
	}
}
