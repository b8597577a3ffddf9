package callera.sw.core.lib.atlas;

/**
 * A resource whose pictures are packed into one of the game's atlases.
 */
public interface AtlasResource
{
	int getAtlasID();

	void setAtlasID(int atlasID);

	/**
	 * The bytes its pictures take in memory: at 1x, or at every enabled scale.
	 */
	long getMemoryUsage(boolean allScales);
}
