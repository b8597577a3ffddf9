package callera.app.center;

/**
 * A page of the game center.
 */
public interface Page
{
	String getPageName();
}
