/*
 * Lets attribute sheets pick one of the current game's actor groups by its ID. The field lists
 * every group the game holds as ID and name items, sorted by name without regard to case. The
 * chosen item's ID is the value read back, and generated code fetches the group through
 * getActorGroup with that ID.
 */
package callera.sw.core.lib.actorgroup;

import java.util.Comparator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import callera.core.lib.code.attribute.api.AttributeEditorSheet;
import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;
import callera.core.lib.code.snippet.Variable;
import callera.sw.core.lib.attribute.impl.ResourceAT;
import callera.sw.core.lib.attribute.impl.SceneObjectAT;
import callera.sw.core.lib.game.Game;

/**
 * Actor groups of the game, by ID, picked from the game's groups on attribute sheets.
 */
public class ActorGroupAT extends SceneObjectAT
{
	public ActorGroupAT(String tag, String haxeClass, List<? extends FieldInputType> inputs, boolean variableType)
	{
		super(tag, haxeClass, inputs, variableType, "getActorGroup(%d)");
	}
	
	@Override
	public ActorGroupAT editor()
	{
		return this;
	}
	
	@Override
	public JComponent createVariableField(Variable v, AttributeEditorSheet sheet, String label)
	{
		// The sheet must carry a Game under the "Project" property, or this cast throws.
		Game game = (Game) sheet.getSheetProperty("Project");
		List<ResourceAT.Item> items = game.getActorGroups().values().stream()
			.map(g -> new ResourceAT.Item(g.getID(), g.getName()))
			.sorted(Comparator.comparing(ResourceAT.Item::name, String.CASE_INSENSITIVE_ORDER))
			.toList();
		return ResourceAT.createChoiceField(v, sheet, label, items, (Integer) verifiedValue(sheet.getValue(v)));
	}
	
	@Override
	public boolean verifyEditorValue(Variable v, JComponent component)
	{
		// Any choice is accepted, since the field only offers groups the game has.
		return true;
	}
	
	@Override
	public Object getEditorValue(JComponent component)
	{
		// The value stored is the selected item's ID, not the group, so a selected ResourceAT.Item
		// must be present.
		return ((ResourceAT.Item) ((JComboBox<?>) component).getSelectedItem()).id();
	}
}
