/*
 * Defines one ResourceType constant for each kind of game resource and hands all ten to
 * ResourceTypes.register. Each constant gives, in order: the type ID, the shown label, the
 * resource class, an ID bucket, and a name bucket or ResourceList.UNINDEXED. After these come an
 * icon supplier or null, a reader and a writer or nulls, and two boolean flags. Kinds that share
 * RESOURCE_IDS draw their IDs from one space, so two of them never need the same number. Kinds
 * with null reader and writer are the ones kept outside data.xml.
 */
package callera.sw.core.lib.resource;

import java.awt.Image;
import java.util.function.Supplier;

import callera.app.io.IconLoader;
import callera.core.lib.ResourceList;
import callera.core.lib.ResourceType;
import callera.core.lib.ResourceTypes;
import callera.core.lib.code.customblock.CustomBlock;
import callera.core.lib.code.snippet.Snippet;
import callera.sw.core.lib.actortype.ActorTypeReader;
import callera.sw.core.lib.actortype.ActorTypeWriter;
import callera.sw.core.lib.actortype.IActorType;
import callera.sw.core.lib.background.BackgroundReader;
import callera.sw.core.lib.background.BackgroundWriter;
import callera.sw.core.lib.background.EditableBackground;
import callera.sw.core.lib.customblock.CustomBlockReader;
import callera.sw.core.lib.customblock.CustomBlockWriter;
import callera.sw.core.lib.font.EditableFont;
import callera.sw.core.lib.font.FontReader;
import callera.sw.core.lib.font.FontWriter;
import callera.sw.core.lib.input.IControl;
import callera.sw.core.lib.scene.SceneModel;
import callera.sw.core.lib.sound.ISoundClip;
import callera.sw.core.lib.sound.SoundReader;
import callera.sw.core.lib.sound.SoundWriter;
import callera.sw.core.lib.sprite.EditableSprite;
import callera.sw.core.lib.sprite.SpriteReader;
import callera.sw.core.lib.sprite.SpriteWriter;
import callera.sw.core.lib.tileset.EditableTileset;
import callera.sw.core.lib.tileset.TilesetReader;
import callera.sw.core.lib.tileset.TilesetWriter;

/**
 * The kinds of resource a game has. The resources of resources/data.xml are read and written by
 * their type's reader and writer, under the type's ID; actor types and sounds are written with
 * the tags "actor" and "music", which have their readers too. Scenes, behaviors and controls are
 * kept in files of their own and have none.
 */
public final class SWResourceTypes
{
	/**
	 * Only holds constants, so it cannot be created.
	 */
	private SWResourceTypes() {}

	/**
	 * Returns a supplier, so no image is loaded while the constants are built. It loads the image
	 * only when called; icon("font"), for example, loads res/menu/file/new/font-big.png.
	 */
	private static Supplier<Image> icon(String name)
	{
		return () -> IconLoader.loadIcon("res/menu/file/new/" + name + "-big.png").getImage();
	}

	/**
	 * The icon name here is actor, not the type ID actortype.
	 */
	public static final ResourceType actortype = new ResourceType("actortype", "Actor Type", IActorType.class,
		SWResourceBuckets.RESOURCE_IDS, SWResourceBuckets.RESOURCE_NAMES, icon("actor"), new ActorTypeReader(), new ActorTypeWriter(), true, false);

	/**
	 * Sprites draw IDs from the shared resource space but are kept out of any name bucket and have
	 * no icon.
	 */
	public static final ResourceType sprite = new ResourceType("sprite", "Sprite", EditableSprite.class,
		SWResourceBuckets.RESOURCE_IDS, ResourceList.UNINDEXED, null, new SpriteReader(), new SpriteWriter(), true, true);

	public static final ResourceType background = new ResourceType("background", "Background", EditableBackground.class,
		SWResourceBuckets.RESOURCE_IDS, SWResourceBuckets.RESOURCE_NAMES, icon("background"), new BackgroundReader(), new BackgroundWriter(), true, false);

	public static final ResourceType font = new ResourceType("font", "Font", EditableFont.class,
		SWResourceBuckets.RESOURCE_IDS, SWResourceBuckets.RESOURCE_NAMES, icon("font"), new FontReader(), new FontWriter(), true, false);

	/**
	 * Sound has false for its first flag, where the other kinds read from data.xml by name have
	 * true.
	 */
	public static final ResourceType sound = new ResourceType("sound", "Sound", ISoundClip.class,
		SWResourceBuckets.RESOURCE_IDS, SWResourceBuckets.RESOURCE_NAMES, icon("sound"), new SoundReader(), new SoundWriter(), false, false);

	public static final ResourceType tileset = new ResourceType("tileset", "Tileset", EditableTileset.class,
		SWResourceBuckets.RESOURCE_IDS, SWResourceBuckets.RESOURCE_NAMES, icon("tileset"), new TilesetReader(), new TilesetWriter(), true, false);

	/**
	 * Scenes get their own ID bucket but share the resource name bucket. They have no reader or
	 * writer, being kept in files of their own.
	 */
	public static final ResourceType scene = new ResourceType("scene", "Scene", SceneModel.class,
		SWResourceBuckets.SCENE_IDS, SWResourceBuckets.RESOURCE_NAMES, icon("scene"), null, null, true, false);

	/**
	 * Behaviors use the separate SNIPPET_IDS bucket and, like scenes, have no reader or writer
	 * here.
	 */
	public static final ResourceType snippet = new ResourceType("snippet", "Behavior", Snippet.class,
		SWResourceBuckets.SNIPPET_IDS, SWResourceBuckets.RESOURCE_NAMES, icon("snippet"), null, null, true, false);

	/**
	 * Custom blocks draw IDs from the shared resource space but, like sprites, are unindexed by
	 * name and have no icon.
	 */
	public static final ResourceType customblock = new ResourceType("customblock", "Custom Block", CustomBlock.class,
		SWResourceBuckets.RESOURCE_IDS, ResourceList.UNINDEXED, null, new CustomBlockReader(), new CustomBlockWriter(), false, true);

	/**
	 * Controls have their own ID and name buckets and no icon, reader or writer;
	 * IControl.getResourceType returns this constant.
	 */
	public static final ResourceType control = new ResourceType("control", "Control", IControl.class,
		SWResourceBuckets.CONTROL_IDS, SWResourceBuckets.CONTROL_NAMES, null, null, null, false, true);

	/**
	 * Registers the types in the listed order; calling it again passes each type to register a
	 * second time.
	 */
	public static void registerTypes()
	{
		for(ResourceType type : new ResourceType[]{actortype, sprite, background, font, sound, tileset, scene, snippet, customblock, control})
		{
			ResourceTypes.register(type);
		}
	}
}
