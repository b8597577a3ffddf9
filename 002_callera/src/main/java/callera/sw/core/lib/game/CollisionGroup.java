package callera.sw.core.lib.game;

/**
 * A pair of actor groups whose members collide with each other. The pair has no order, so
 * (1, 2) and (2, 1) are the same pair.
 */
public class CollisionGroup
{
	private final int group1;
	private final int group2;

	public CollisionGroup(int group1, int group2)
	{
		this.group1 = group1;
		this.group2 = group2;
	}

	public int getGroup1()
	{
		return group1;
	}

	public int getGroup2()
	{
		return group2;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof CollisionGroup g
			&& ((g.group1 == group1 && g.group2 == group2) || (g.group1 == group2 && g.group2 == group1));
	}

	@Override
	public int hashCode()
	{
		return Math.min(group1, group2) * 31 + Math.max(group1, group2);
	}
}
