package callera.sw.core.lib.scene;

import java.util.Objects;

import callera.sw.core.lib.tileset.EditableTile;

/**
 * The content of one cell of a tile layer: a tile and, for autotiles, which of its animations
 * shows. An explicit index was chosen by hand and is kept when the neighbours change.
 */
public final class TileData
{
	public EditableTile tile;
	public short autotileIndex;
	public boolean explicitAutotileIndex;

	public TileData(EditableTile tile, short autotileIndex, boolean explicitAutotileIndex)
	{
		this.tile = tile;
		this.autotileIndex = autotileIndex;
		this.explicitAutotileIndex = explicitAutotileIndex;
	}

	public TileData copy()
	{
		return new TileData(tile, autotileIndex, explicitAutotileIndex);
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof TileData t && Objects.equals(tile, t.tile) && autotileIndex == t.autotileIndex && explicitAutotileIndex == t.explicitAutotileIndex;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(tile, autotileIndex, explicitAutotileIndex);
	}
}
