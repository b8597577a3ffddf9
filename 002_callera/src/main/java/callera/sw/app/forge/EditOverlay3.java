package callera.sw.app.forge;

import java.util.List;

import javax.swing.JComponent;

/**
 * The EditOverlay of a part that holds several items: "Add", and "Edit" and "Remove" for the
 * item shown while the part allows them.
 */
public class EditOverlay3 extends EditOverlay
{
	public <T extends JComponent & EditOverlayable3> EditOverlay3(T target)
	{
		super(target, List.of(
			new Button(lang.get("forge.overlay.add"), () -> true, target::add),
			new Button(lang.get("forge.overlay.edit"), target::canEdit, target::edit),
			new Button(lang.get("forge.overlay.remove"), target::canRemove, target::remove)));
	}
}
