/*
 * Offers the actors, joints or regions of the scene that the block's snippet is attached to, in a
 * menu labelled by name and ID. It names a stored ID through the snippet's reference resolver. The
 * one refType string picks both the scene list that fills the menu and what the resolver looks up.
 */
package callera.sw.app.editors.snippet.designer.block.chooser;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.JComponent;

import callera.core.lib.code.gen.SWRefResolver;
import callera.core.lib.code.gen.ref.ElementReference;
import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.core.lib.actor.ActorInstance;
import callera.sw.core.lib.joints.CalleraJointDef;
import callera.sw.core.lib.scene.Region;
import callera.sw.core.lib.scene.SceneModel;
import callera.sw.core.lib.snippet.designer.ast.AstFieldValue;

/**
 * Picks an object placed in the scene whose events the snippet holds: an actor, a joint or a
 * region ("actor", "joint" or "region").
 */
public class BlockSceneObjectChooser implements BlockChooser
{
	/**
	 * Any string other than "actor" or "joint" lists the regions.
	 */
	private final String refType;
	
	public BlockSceneObjectChooser(String refType)
	{
		this.refType = refType;
	}
	
	@Override
	public void choose(Block block, JComponent invoker, Consumer<AstFieldValue> chosen)
	{
		Map<Integer, String> objects = new LinkedHashMap<>();
		// A snippet that isn't attached to a scene leaves the map empty, so the menu shows only
		// its disabled "none" item.
		if(block.getSnippet().getAttachedResource() instanceof SceneModel scene)
		{
			switch(refType)
			{
				case "actor" -> scene.getActors().forEach((ActorInstance a) -> objects.put(a.getID(), a.getName()));
				case "joint" -> scene.getJoints().forEach((CalleraJointDef j) -> objects.put(j.ID, j.name));
				default -> scene.getRegions().forEach((Region r) -> objects.put(r.getID(), r.getName()));
			}
		}
		// Each label gets its ID, which tells apart objects with the same name; an actor named
		// Hero with ID 4 shows as "Hero (4)".
		objects.replaceAll((id, name) -> name + " (" + id + ")");
		BlockChooser.showReferenceMenu(invoker, objects, chosen);
	}
	
	@Override
	public String getText(Block block, AstFieldValue value)
	{
		// Null when the value isn't an Integer, or when the resolver finds nothing of refType with
		// that ID.
		return value.getInputValue() instanceof Integer id && new SWRefResolver(block.getSnippet()).resolve(refType, id) instanceof ElementReference ref
			? ref.name() : null;
	}
}
