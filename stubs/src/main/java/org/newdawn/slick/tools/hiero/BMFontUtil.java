// Replaces Slick's Hiero org.newdawn.slick.tools.hiero.BMFontUtil (only nextPowerOfTwo is used).
package org.newdawn.slick.tools.hiero;

public final class BMFontUtil
{
	private BMFontUtil()
	{
	}

	/** The smallest power of two that is at least n (1 for n <= 1), e.g. 70 gives 128. */
	public static int nextPowerOfTwo(int n)
	{
		int p = 1;
		while(p < n)
		{
			p <<= 1;
		}
		return p;
	}
}
