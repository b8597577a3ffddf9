package callera.core.platform;

import callera.core.api.tasks.TaskDefinition;

/**
 * The task that builds a game for a platform; once it has run, its record tells what it made.
 */
public abstract class GameBuilder extends TaskDefinition
{
	protected GameBuilder(String name)
	{
		super(name);
	}

	public abstract BuildRecord getBuildRecord();
}
