package callera.sw.core.lib.atlas;

import callera.sw.core.lib.game.Game;

/**
 * A resource whose pictures are packed into one of the game's atlases.
 */
public interface AtlasResource
{
	int getAtlasID();

	void setAtlasID(int atlasID);

	/**
	 * The bytes its pictures take in memory at each scale, indexed by the order of Game.Scale.
	 *
	 * @param onlyEnabled 0 for the scales the game does not enable
	 */
	long[] getMemoryUsage(boolean onlyEnabled);

	/**
	 * Per scale, the bytes of pictures that take oneX bytes at 1x.
	 */
	static long[] perScale(Game game, long oneX, boolean onlyEnabled)
	{
		long[] usage = new long[Game.Scale.values().length];
		for(Game.Scale s : Game.Scale.values())
		{
			if(!onlyEnabled || game.projectScales.isScaleEnabled(s))
			{
				usage[s.ordinal()] = (long) (oneX * s.value * s.value);
			}
		}
		return usage;
	}

	/**
	 * Adds the second usage to the first, scale by scale.
	 */
	static void add(long[] to, long[] from)
	{
		for(int i = 0; i < Math.min(to.length, from.length); i++)
		{
			to[i] += from[i];
		}
	}
}
