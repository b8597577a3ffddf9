package callera.sw.app.editors.snippet.designer.block;

/**
 * A point of a stacked block where another block can snap on, in the block holder's coordinates.
 */
public class BlockSnapSpot
{
	public enum BlockSnapType
	{
		/** Above the block. */
		TOP,
		/** Below the block (below the bottom cap of a wrapper). */
		BOTTOM,
		/** First inside a wrapper. */
		INSIDE_WRAPPER
	}
	
	public int x;
	public int y;
	public BlockSnapType type;
}
