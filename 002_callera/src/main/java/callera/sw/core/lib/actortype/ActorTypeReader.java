/*
 * Turns an "actor" element into an IActorType and renumbers the IDs inside such an element. read
 * fills in the settings, the physics body and the attached behaviors, with defaults for any
 * missing attribute. The sprite stays an ID until resolve looks it up. remapIds maps the type's
 * own ID, its sprite, its event behavior and each attached behavior's ID through the given maps.
 */
package callera.sw.core.lib.actortype;

import java.util.Map;

import org.jbox2d.dynamics.BodyDef;
import org.w3c.dom.Element;

import callera.core.io.XmlHelper;
import callera.core.lib.IProject;
import callera.core.lib.io.AbstractReader;
import callera.core.lib.io.IOHelper;
import callera.core.lib.resource.ResourceBucket.BucketMap;
import callera.sw.core.lib.actorgroup.ActorGroup;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.SWResourceBuckets;
import callera.sw.core.lib.snippet.SnippetInstanceReader;

/**
 * Reads an "actor" element as ActorTypeWriter writes it. The sprite is looked up on resolve.
 */
public class ActorTypeReader extends AbstractReader<IActorType>
{
	@Override
	public IActorType read(IProject project, int ID, String name, Element e)
	{
		Game game = (Game) project;
		// A missing sprite attribute gives -1, the ID of no sprite.
		IActorType a = new IActorType(game, ID, name, XmlHelper.readInt(e, "sprite", -1));
		a.readCommon(e);
		// Without a group attribute, the type falls into the built-in Actors group, ID 3.
		a.setGroupID(XmlHelper.readInt(e, "group", ActorGroup.ACTOR_GROUP.getID()));
		a.setEventSnippetID(XmlHelper.readInt(e, "eventsnippetid", -1));
		a.setPhysicsMode(XmlHelper.readInt(e, "physicsMode", 0));
		a.setAutoScale(XmlHelper.readBool(e, "autoScale", true));
		a.setContinuous(XmlHelper.readBool(e, "continuous"));
		a.setPausable(XmlHelper.readBool(e, "pausable", true));

		BodyDef b = a.getBodyDef();
		// Numeric fields fall back to what the constructor set, so missing attributes leave
		// bodyType 2, mass 1, inertia 1 and friction 1.
		b.bodyType = XmlHelper.readInt(e, "bodyType", b.bodyType);
		b.isStatic = XmlHelper.readBool(e, "static");
		b.fixedRotation = XmlHelper.readBool(e, "fixedRotation");
		b.ignoreGravity = XmlHelper.readBool(e, "ignoreGravity");
		b.massData.mass = XmlHelper.readFloat(e, "mass", b.massData.mass);
		b.massData.I = XmlHelper.readFloat(e, "inertia", b.massData.I);
		b.friction = XmlHelper.readFloat(e, "friction", b.friction);
		b.restitution = XmlHelper.readFloat(e, "restitution", b.restitution);
		b.linearDamping = XmlHelper.readFloat(e, "linearDamping", b.linearDamping);
		b.angularDamping = XmlHelper.readFloat(e, "angularDamping", b.angularDamping);

		// The snippets child is optional; without it, the type keeps its empty behavior map.
		if(XmlHelper.child(e, "snippets") instanceof Element snippets)
		{
			SnippetInstanceReader.readSnippets(game, snippets, a.getSnippets(), null);
		}
		return a;
	}

	@Override
	public void remapIds(Element e, BucketMap<Map<Integer, Integer>> idMap)
	{
		IOHelper.remapAttr(e, "id", idMap, SWResourceBuckets.RESOURCE_IDS);
		IOHelper.remapAttr(e, "sprite", idMap, SWResourceBuckets.RESOURCE_IDS);
		IOHelper.remapAttr(e, "eventsnippetid", idMap, SWResourceBuckets.SNIPPET_IDS);
		if(XmlHelper.child(e, "snippets") instanceof Element snippets)
		{
			for(Element s : XmlHelper.children(snippets))
			{
				// A behavior's id belongs to the snippet ID space, not the resource one.
				IOHelper.remapAttr(s, "id", idMap, SWResourceBuckets.SNIPPET_IDS);
			}
		}
	}
}
