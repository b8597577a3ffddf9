package callera.sw.core.lib.actortype;

import java.awt.Image;
import java.util.HashMap;
import java.util.Map;

import org.jbox2d.dynamics.BodyDef;

import callera.core.lib.ResourceType;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.SnippetInstance;
import callera.core.lib.resource.EditableResource;
import callera.core.lib.resource.Resource;
import callera.sw.core.lib.actorgroup.ActorGroup;
import callera.sw.core.lib.atlas.AtlasResource;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.SWEditableResource;
import callera.sw.core.lib.resource.SWResourceTypes;
import callera.sw.core.lib.sprite.EditableSprite;

/**
 * A kind of actor: its look (a sprite), its group, its physical body and the behaviors attached
 * to it with their values.
 */
public class IActorType extends SWEditableResource implements AtlasResource
{
	private int spriteID;
	private EditableSprite sprite;
	private int groupID;
	private int eventSnippetID;
	private int physicsMode;
	private boolean autoScale;
	private boolean continuous;
	private boolean pausable;
	private final BodyDef body;
	private final HashMap<Integer, SnippetInstance> snippets;

	/**
	 * A new actor type in the default actor group, with a normal body, no behaviors and no event
	 * behavior.
	 */
	public IActorType(Game game, int ID, String name, int spriteID)
	{
		super(game, ID, name, "");
		this.spriteID = spriteID;
		this.groupID = ActorGroup.ACTOR_GROUP.getID();
		this.eventSnippetID = -1;
		this.autoScale = true;
		this.pausable = true;
		this.body = new BodyDef();
		this.body.bodyType = 2;
		this.body.massData.mass = 1;
		this.body.massData.I = 1;
		this.body.friction = 1;
		this.snippets = new HashMap<>();
	}

	@Override
	public ResourceType getResourceType()
	{
		return SWResourceTypes.actortype;
	}

	public EditableSprite getSprite()
	{
		return sprite;
	}

	/**
	 * Sets the sprite and its ID; null leaves the actor type without one (ID -1).
	 */
	public void setSprite(EditableSprite sprite)
	{
		this.sprite = sprite;
		this.spriteID = sprite == null ? -1 : sprite.getID();
	}

	public int getSpriteID()
	{
		return spriteID;
	}

	public int getGroupID()
	{
		return groupID;
	}

	public void setGroupID(int groupID)
	{
		this.groupID = groupID;
	}

	/**
	 * The ID of the behavior holding the actor type's own events, -1 when it has none.
	 */
	public int getEventSnippetID()
	{
		return eventSnippetID;
	}

	public void setEventSnippetID(int eventSnippetID)
	{
		this.eventSnippetID = eventSnippetID;
	}

	/**
	 * 0 normal physics, 1 simple physics, 2 no physics.
	 */
	public int getPhysicsMode()
	{
		return physicsMode;
	}

	public void setPhysicsMode(int physicsMode)
	{
		this.physicsMode = physicsMode;
	}

	/**
	 * Whether the collision shapes grow and shrink with the actor.
	 */
	public boolean getAutoScale()
	{
		return autoScale;
	}

	public void setAutoScale(boolean autoScale)
	{
		this.autoScale = autoScale;
	}

	/**
	 * Whether collisions are checked continuously, for fast actors.
	 */
	public boolean isContinuous()
	{
		return continuous;
	}

	public void setContinuous(boolean continuous)
	{
		this.continuous = continuous;
	}

	/**
	 * Whether the actor stops when the game is paused.
	 */
	public boolean isPausable()
	{
		return pausable;
	}

	public void setPausable(boolean pausable)
	{
		this.pausable = pausable;
	}

	/**
	 * The body settings the physics page edits.
	 */
	public BodyDef getBodyDef()
	{
		return body;
	}

	/**
	 * The attached behaviors, by behavior ID.
	 */
	public HashMap<Integer, SnippetInstance> getSnippets()
	{
		return snippets;
	}

	/**
	 * Forgets a deleted resource: its sprite, or its attachments when it is a behavior.
	 */
	public void resourceDeleted(Resource r)
	{
		if(r == sprite)
		{
			setSprite(null);
		}
		if(r instanceof Snippet s)
		{
			snippets.values().removeIf(i -> i.getSnippet() == s);
			if(s.getID() == eventSnippetID)
			{
				eventSnippetID = -1;
			}
		}
	}

	@Override
	public long[] getMemoryUsage(boolean onlyEnabled)
	{
		return sprite == null ? new long[Game.Scale.values().length] : sprite.getMemoryUsage(onlyEnabled);
	}

	@Override
	public Image getThumbnail()
	{
		return sprite == null ? null : sprite.getThumbnail();
	}

	/**
	 * A copy with the same sprite; the caller gives it a sprite of its own.
	 */
	@Override
	public IActorType copy()
	{
		IActorType copy = new IActorType(getGame(), getID(), getName(), spriteID);
		copy.setTo(this);
		return copy;
	}

	@Override
	public void setTo(Resource r)
	{
		IActorType o = (IActorType) r;
		setCommon(o);
		sprite = o.sprite;
		spriteID = o.spriteID;
		groupID = o.groupID;
		eventSnippetID = o.eventSnippetID;
		physicsMode = o.physicsMode;
		autoScale = o.autoScale;
		continuous = o.continuous;
		pausable = o.pausable;
		copyBody(o.body, body);
		copySnippets(o.snippets, snippets);
	}

	/**
	 * Looks up the sprite by its ID.
	 */
	@Override
	public void resolve()
	{
		sprite = getGame().getResource(EditableSprite.class, spriteID);
	}

	static void copyBody(BodyDef from, BodyDef to)
	{
		to.bodyType = from.bodyType;
		to.isStatic = from.isStatic;
		to.fixedRotation = from.fixedRotation;
		to.ignoreGravity = from.ignoreGravity;
		to.allowSleep = from.allowSleep;
		to.isSleeping = from.isSleeping;
		to.massData.mass = from.massData.mass;
		to.massData.I = from.massData.I;
		to.friction = from.friction;
		to.restitution = from.restitution;
		to.linearDamping = from.linearDamping;
		to.angularDamping = from.angularDamping;
	}

	/**
	 * Replaces the attachments in to with copies of those in from, values included.
	 */
	public static void copySnippets(Map<Integer, SnippetInstance> from, Map<Integer, SnippetInstance> to)
	{
		to.clear();
		for(Map.Entry<Integer, SnippetInstance> e : from.entrySet())
		{
			SnippetInstance i = new SnippetInstance(e.getValue().getSnippet());
			i.getValues().putAll(e.getValue().getValues());
			i.setEnabled(e.getValue().isEnabled());
			to.put(e.getKey(), i);
		}
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
