/*
 * Describes the scene record for the MBS writer. TYPE declares 28 fields in a fixed order, and
 * each setter or create method writes the field at that same position, so the index in a method
 * must match the field's place in TYPE. Plain values go through set. The nested collections go
 * through createList, which takes the list's element type and the size the caller passes in. A
 * scene is built by constructing it on an MbsWriter and then filling its fields through these
 * methods.
 */
package callera.engine.mbs.scene;

import static mbs.core.MbsField.field;
import static mbs.core.MbsKind.BOOLEAN;
import static mbs.core.MbsKind.FLOAT;
import static mbs.core.MbsKind.INT;
import static mbs.core.MbsKind.LIST;
import static mbs.core.MbsKind.OBJECT;
import static mbs.core.MbsKind.STRING;

import mbs.core.MbsKind;
import mbs.core.MbsType;
import mbs.io.MbsList;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * A scene, as the scene header (SceneWriter) holds it. The colour background is an
 * MbsColorBackground, or null for a scene without one.
 */
public final class MbsScene extends MbsObject
{
	/**
	 * The order of these fields is the layout that the methods below address by number, from id at
	 * 0 to atlases at 27. Adding, removing or moving a field here shifts every later index, and
	 * each method after it must then be renumbered to match.
	 */
	public static final MbsType TYPE = new MbsType("scene.Scene", MbsScene::new,
		field("id", INT),
		field("name", STRING),
		field("description", STRING),
		field("type", STRING),
		field("format", STRING),
		field("width", INT),
		field("height", INT),
		field("depth", INT),
		field("extX", INT),
		field("extY", INT),
		field("extWidth", INT),
		field("extHeight", INT),
		field("tileWidth", INT),
		field("tileHeight", INT),
		field("tileDepth", INT),
		field("gravityX", FLOAT),
		field("gravityY", FLOAT),
		field("eventSnippetID", INT),
		field("colorBackground", OBJECT),
		field("layers", LIST),
		field("joints", LIST),
		field("regions", LIST),
		field("terrainRegions", LIST),
		field("actors", LIST),
		field("snippets", LIST),
		field("terrain", LIST),
		field("retainAtlases", BOOLEAN),
		field("atlases", LIST));

	/**
	 * TYPE refers to this constructor as MbsScene::new, so the type can make scenes on a given
	 * writer.
	 */
	public MbsScene(MbsWriter mbs)
	{
		super(mbs, TYPE);
	}

	public void setId(int value)
	{
		set(0, value);
	}

	public void setName(String value)
	{
		set(1, value);
	}

	public void setDescription(String value)
	{
		set(2, value);
	}

	public void setType(String value)
	{
		set(3, value);
	}

	public void setFormat(String value)
	{
		set(4, value);
	}

	public void setWidth(int value)
	{
		set(5, value);
	}

	public void setHeight(int value)
	{
		set(6, value);
	}

	public void setDepth(int value)
	{
		set(7, value);
	}

	public void setExtX(int value)
	{
		set(8, value);
	}

	public void setExtY(int value)
	{
		set(9, value);
	}

	public void setExtWidth(int value)
	{
		set(10, value);
	}

	public void setExtHeight(int value)
	{
		set(11, value);
	}

	public void setTileWidth(int value)
	{
		set(12, value);
	}

	public void setTileHeight(int value)
	{
		set(13, value);
	}

	public void setTileDepth(int value)
	{
		set(14, value);
	}

	public void setGravityX(float value)
	{
		set(15, value);
	}

	public void setGravityY(float value)
	{
		set(16, value);
	}

	public void setEventSnippetID(int value)
	{
		set(17, value);
	}

	public void setColorBackground(MbsColorBackground value)
	{
		set(18, value);
	}

	/**
	 * Object lists take the element's MbsType; the size is the number of elements the caller will
	 * fill.
	 */
	public MbsList<MbsLayer> createLayers(int size)
	{
		return createList(19, MbsLayer.TYPE, size);
	}

	public MbsList<MbsJoint> createJoints(int size)
	{
		return createList(20, MbsJoint.TYPE, size);
	}

	public MbsList<MbsRegion> createRegions(int size)
	{
		return createList(21, MbsRegion.TYPE, size);
	}

	/**
	 * Regions and terrain regions share MbsRegion.TYPE and differ only in the field they fill, 21
	 * or 22.
	 */
	public MbsList<MbsRegion> createTerrainRegions(int size)
	{
		return createList(22, MbsRegion.TYPE, size);
	}

	public MbsList<MbsActorInstance> createActors(int size)
	{
		return createList(23, MbsActorInstance.TYPE, size);
	}

	public MbsList<MbsSnippet> createSnippets(int size)
	{
		return createList(24, MbsSnippet.TYPE, size);
	}

	/**
	 * Each terrain element is an MbsPolygon with its own origin and its points relative to it.
	 */
	public MbsList<MbsPolygon> createTerrain(int size)
	{
		return createList(25, MbsPolygon.TYPE, size);
	}

	public void setRetainAtlases(boolean value)
	{
		set(26, value);
	}

	/**
	 * Atlases are plain ints, so this list takes MbsKind.INT rather than an object type.
	 */
	public MbsList<Integer> createAtlases(int size)
	{
		return createList(27, MbsKind.INT, size);
	}
}
