package callera.sw.app.forge;

/**
 * A part of a resource page that holds several items its author may add to, edit and remove from,
 * through an EditOverlay3.
 */
public interface EditOverlayable3 extends EditOverlayable
{
	boolean canEdit();

	boolean canRemove();

	void add();

	void remove();
}
