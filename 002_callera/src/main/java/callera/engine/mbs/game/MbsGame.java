/*
 * Top-level "game.Game" object holding the settings the engine reads from game.mbs. Five scalar
 * setters write name, width, height, default scene id and physics mode at indexes 0 to 4. Seven
 * create methods build the object lists at indexes 5 to 11, each typed by its element class's
 * TYPE. The shapes list reuses MbsShape from the res package, the same type MbsAnimation uses for
 * its shapes.
 */
package callera.engine.mbs.game;

import static mbs.core.MbsField.field;
import static mbs.core.MbsKind.INT;
import static mbs.core.MbsKind.LIST;
import static mbs.core.MbsKind.STRING;

import callera.engine.mbs.res.MbsShape;
import mbs.core.MbsType;
import mbs.io.MbsList;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * The game settings the engine reads from game.mbs.
 */
public final class MbsGame extends MbsObject
{
	/**
	 * Field order fixes the indexes: each create method's first argument must equal its field's
	 * position here. For example, atlases is the twelfth field, so createAtlases passes 11.
	 */
	public static final MbsType TYPE = new MbsType("game.Game", MbsGame::new,
		field("name", STRING),
		field("width", INT),
		field("height", INT),
		field("defaultSceneID", INT),
		field("physicsMode", INT),
		field("attributes", LIST),
		field("groups", LIST),
		field("collisionGroups", LIST),
		field("controls", LIST),
		field("shapes", LIST),
		field("autotileFormats", LIST),
		field("atlases", LIST));

	public MbsGame(MbsWriter mbs)
	{
		super(mbs, TYPE);
	}

	public void setName(String value)
	{
		set(0, value);
	}

	public void setWidth(int value)
	{
		set(1, value);
	}

	public void setHeight(int value)
	{
		set(2, value);
	}

	/**
	 * Holds only the int id of the starting scene, not an embedded scene object.
	 */
	public void setDefaultSceneID(int value)
	{
		set(3, value);
	}

	public void setPhysicsMode(int value)
	{
		set(4, value);
	}

	public MbsList<MbsGameAttribute> createAttributes(int size)
	{
		return createList(5, MbsGameAttribute.TYPE, size);
	}

	public MbsList<MbsActorGroup> createGroups(int size)
	{
		return createList(6, MbsActorGroup.TYPE, size);
	}

	public MbsList<MbsCollisionGroup> createCollisionGroups(int size)
	{
		return createList(7, MbsCollisionGroup.TYPE, size);
	}

	public MbsList<MbsControl> createControls(int size)
	{
		return createList(8, MbsControl.TYPE, size);
	}

	/**
	 * Game-wide shapes use the same MbsShape type as the shapes of an animation, so both lists
	 * share one field layout.
	 */
	public MbsList<MbsShape> createShapes(int size)
	{
		return createList(9, MbsShape.TYPE, size);
	}

	public MbsList<MbsAutotileFormat> createAutotileFormats(int size)
	{
		return createList(10, MbsAutotileFormat.TYPE, size);
	}

	public MbsList<MbsAtlas> createAtlases(int size)
	{
		return createList(11, MbsAtlas.TYPE, size);
	}
}
