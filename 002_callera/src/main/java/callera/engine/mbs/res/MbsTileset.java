/*
 * Describes a tileset as a "res.Tileset" object. It holds the tile width and height, its grid as
 * across by down, and the MbsTile list at index 6.
 */
package callera.engine.mbs.res;

import static mbs.core.MbsField.field;
import static mbs.core.MbsKind.INT;
import static mbs.core.MbsKind.LIST;
import static mbs.core.MbsKind.STRING;

import mbs.core.MbsType;
import mbs.io.MbsList;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * A tileset and its tiles, row by row.
 */
public final class MbsTileset extends MbsObject
{
	public static final MbsType TYPE = new MbsType("res.Tileset", MbsTileset::new,
		field("id", INT),
		field("name", STRING),
		field("tileWidth", INT),
		field("tileHeight", INT),
		field("across", INT),
		field("down", INT),
		field("tiles", LIST));

	public MbsTileset(MbsWriter mbs)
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

	public void setTileWidth(int value)
	{
		set(2, value);
	}

	public void setTileHeight(int value)
	{
		set(3, value);
	}

	public void setAcross(int value)
	{
		set(4, value);
	}

	public void setDown(int value)
	{
		set(5, value);
	}

	/**
	 * Per the class comment, tiles run row by row. If every cell of a 4-across, 3-down tileset
	 * holds a tile, there are 12 tiles, and the tile at column 1, row 2 sits at position 2 * 4 + 1
	 * = 9.
	 */
	public MbsList<MbsTile> createTiles(int size)
	{
		return createList(6, MbsTile.TYPE, size);
	}
}
