package callera.sw.app.forge;

/**
 * A part of a resource page its author may edit, through an EditOverlay.
 */
public interface EditOverlayable
{
	void edit();
}
