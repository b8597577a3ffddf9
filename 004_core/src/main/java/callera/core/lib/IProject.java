package callera.core.lib;

/**
 * A project the editor works on, such as a game.
 */
public interface IProject
{
	String getName();
}
