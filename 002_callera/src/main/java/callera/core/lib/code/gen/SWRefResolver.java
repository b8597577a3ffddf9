package callera.core.lib.code.gen;

import callera.core.lib.ResourceType;
import callera.core.lib.ResourceTypes;
import callera.core.lib.code.gen.ref.ElementReference;
import callera.core.lib.code.gen.ref.ReferenceResolver;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.resource.Resource;
import callera.sw.core.lib.actor.ActorInstance;
import callera.sw.core.lib.actorgroup.ActorGroup;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.joints.CalleraJointDef;
import callera.sw.core.lib.scene.Region;
import callera.sw.core.lib.scene.SceneModel;

/**
 * Finds what a snippet's reference fields point at: resources of the game by type id, actor
 * groups, and the actors, joints and regions of the scene the snippet's events belong to.
 */
public class SWRefResolver implements ReferenceResolver
{
	private final Snippet snippet;
	
	public SWRefResolver(Snippet snippet)
	{
		this.snippet = snippet;
	}
	
	@Override
	public ElementReference resolve(String refType, int id)
	{
		Game game = snippet.getGame();
		String name = switch(refType)
		{
			case "actorgroup" -> game.getActorGroups().get(id) instanceof ActorGroup g ? g.getName() : null;
			case "actor", "joint", "region" -> sceneObjectName(refType, id);
			default ->
			{
				ResourceType type = ResourceTypes.getTypeByName(refType);
				yield type != null && game.getResource(type, id) instanceof Resource r ? r.getName() : null;
			}
		};
		return name == null ? null : new ElementReference(refType, id, name);
	}
	
	/**
	 * Scene objects are found only for the events of a scene.
	 */
	private String sceneObjectName(String refType, int id)
	{
		if(!(snippet.getAttachedResource() instanceof SceneModel scene))
			return null;
		switch(refType)
		{
			case "actor":
				for(ActorInstance a : scene.getActors())
					if(a.getID() == id)
						return a.getName();
				break;
			case "joint":
				for(CalleraJointDef j : scene.getJoints())
					if(j.ID == id)
						return j.name;
				break;
			default:
				for(Region r : scene.getRegions())
					if(r.getID() == id)
						return r.getName();
				break;
		}
		return null;
	}
}
