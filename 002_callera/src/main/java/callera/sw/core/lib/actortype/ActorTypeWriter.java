/*
 * Saves an actor type in two forms: an "actor" XML element for the project files and an
 * MbsActorType for the built game. Both carry the same settings and body fields, though only the
 * XML keeps the static flag. The XML writes the behaviors through SceneWriter.writeSnippets, in
 * the form scenes use. The MBS form keeps only attachments whose behavior exists, and for each it
 * writes the values of the variables that hold one.
 */
package callera.sw.core.lib.actortype;

import java.util.Map;

import org.jbox2d.dynamics.BodyDef;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.lib.IProject;
import callera.core.lib.code.snippet.SnippetInstance;
import callera.core.lib.code.snippet.Variable;
import callera.core.lib.io.IOHelper;
import callera.engine.mbs.res.MbsActorType;
import callera.engine.mbs.res.MbsBehavior;
import callera.engine.mbs.res.MbsBehaviorValue;
import callera.engine.mbs.res.MbsBody;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.AbstractMbsWriter;
import callera.sw.core.lib.resource.MbsSerializationException;
import callera.sw.core.lib.scene.SceneWriter;
import callera.sw.core.lib.snippet.SWSnippetType;
import mbs.io.MbsList;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * Writes an actor type as an "actor" element: its settings and body as attributes, its
 * behaviors as a "snippets" child in the form scenes use.
 */
public class ActorTypeWriter extends AbstractMbsWriter<IActorType>
{
	@Override
	public Element write(Document doc, IProject project, IActorType a, int ID, IOHelper.WriteType type, int option)
	{
		Element e = doc.createElement("actor");
		// The element takes the ID passed in, not necessarily a.getID().
		a.writeCommon(e, ID);
		e.setAttribute("sprite", String.valueOf(a.getSpriteID()));
		e.setAttribute("group", String.valueOf(a.getGroupID()));
		e.setAttribute("eventsnippetid", String.valueOf(a.getEventSnippetID()));
		e.setAttribute("physicsMode", String.valueOf(a.getPhysicsMode()));
		e.setAttribute("autoScale", String.valueOf(a.getAutoScale()));
		e.setAttribute("continuous", String.valueOf(a.isContinuous()));
		e.setAttribute("pausable", String.valueOf(a.isPausable()));

		BodyDef b = a.getBodyDef();
		e.setAttribute("bodyType", String.valueOf(b.bodyType));
		e.setAttribute("static", String.valueOf(b.isStatic));
		e.setAttribute("fixedRotation", String.valueOf(b.fixedRotation));
		e.setAttribute("ignoreGravity", String.valueOf(b.ignoreGravity));
		e.setAttribute("mass", String.valueOf(b.massData.mass));
		e.setAttribute("inertia", String.valueOf(b.massData.I));
		e.setAttribute("friction", String.valueOf(b.friction));
		e.setAttribute("restitution", String.valueOf(b.restitution));
		e.setAttribute("linearDamping", String.valueOf(b.linearDamping));
		e.setAttribute("angularDamping", String.valueOf(b.angularDamping));

		e.appendChild(SceneWriter.writeSnippets(doc, a.getSnippets(), (Game) project, SWSnippetType.ACTOR));
		return e;
	}

	@Override
	public MbsObject writeMbs(MbsWriter mbs, IProject project, IActorType a) throws MbsSerializationException
	{
		MbsActorType m = new MbsActorType(mbs);
		m.setId(a.getID());
		m.setName(a.getName());
		m.setSprite(a.getSpriteID());
		m.setGroup(a.getGroupID());
		m.setEventSnippetID(a.getEventSnippetID());
		m.setPhysicsMode(a.getPhysicsMode());
		m.setAutoScale(a.getAutoScale());
		m.setContinuous(a.isContinuous());
		m.setPausable(a.isPausable());

		BodyDef b = a.getBodyDef();
		MbsBody body = new MbsBody(mbs);
		body.setBodyType(b.bodyType);
		body.setFixedRotation(b.fixedRotation);
		body.setIgnoreGravity(b.ignoreGravity);
		body.setMass(b.massData.mass);
		body.setInertia(b.massData.I);
		body.setFriction(b.friction);
		body.setRestitution(b.restitution);
		body.setLinearDamping(b.linearDamping);
		body.setAngularDamping(b.angularDamping);
		m.setBody(body);

		// Value types get the project under "GameContext" when they build their MBS objects.
		Map<String, Object> context = Map.of("GameContext", project);
		Map<Integer, SnippetInstance> attached = a.getSnippets();
		// The list is sized before it is filled, so this count must match the entries the loop
		// below takes. Both skip null attachments and those without a behavior. For example, three
		// attachments, one with a null snippet, give a list of 2.
		long count = attached.values().stream().filter(i -> i != null && i.getSnippet() != null).count();
		MbsList<MbsBehavior> behaviors = m.createBehaviors((int) count);
		for(Map.Entry<Integer, SnippetInstance> entry : attached.entrySet())
		{
			SnippetInstance inst = entry.getValue();
			if(inst == null || inst.getSnippet() == null)
			{
				continue;
			}
			MbsBehavior behavior = behaviors.getNextObject();
			// The behavior's ID is the map key it is attached under.
			behavior.setId(entry.getKey());
			behavior.setEnabled(inst.isEnabled());
			// The same rule applies to values: the count and the loop both keep only variables
			// whose type holds a value. For example, 4 variables with 1 that holds none give 3
			// slots.
			long held = inst.getSnippet().getVariables().values().stream().filter(v -> v.getType().holdsValue()).count();
			MbsList<MbsBehaviorValue> values = behavior.createValues((int) held);
			for(Variable v : inst.getSnippet().getVariables().values())
			{
				if(!v.getType().holdsValue())
				{
					continue;
				}
				MbsBehaviorValue value = values.getNextObject();
				value.setId(v.getID());
				// The stored value, which may be absent from the map, passes through the type's
				// verifiedValue before conversion.
				Object obj = v.getType().value().verifiedValue(inst.getValues().get(v.getID()));
				value.setValue(v.getType().mbs().createMbsObject(mbs, obj, context));
			}
		}
		return m;
	}
}
