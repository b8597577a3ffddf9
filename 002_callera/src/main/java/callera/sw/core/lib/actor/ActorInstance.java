package callera.sw.core.lib.actor;

import java.util.Map;

import callera.core.lib.code.snippet.SnippetInstance;
import callera.sw.core.lib.actortype.IActorType;
import callera.sw.core.lib.animation.EditableAnimation;
import callera.sw.core.lib.sprite.EditableSprite;

/**
 * An actor placed in a scene: where, how turned and scaled, on which layer, and, when
 * customized, its own behaviors and values instead of its type's.
 */
public class ActorInstance
{
	private final int ID;
	private String name;
	private int x;
	private int y;
	private int layerID;
	private int orderInLayer;
	private float angle;
	private float scaleX;
	private float scaleY;
	private boolean customized;
	private final int actorTypeID;
	private final IActorType actorType;
	private final Map<Integer, SnippetInstance> snippets;

	/**
	 * @param actorType the type, or null when it is missing from the game
	 * @param snippets the actor's own behaviors (used when customized)
	 */
	public ActorInstance(int ID, String name, int x, int y, int layerID, int orderInLayer, float angle, boolean customized,
		float scaleX, float scaleY, IActorType actorType, Map<Integer, SnippetInstance> snippets)
	{
		this.ID = ID;
		this.name = name;
		this.x = x;
		this.y = y;
		this.layerID = layerID;
		this.orderInLayer = orderInLayer;
		this.angle = angle;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.customized = customized;
		this.actorTypeID = actorType == null ? -1 : actorType.getID();
		this.actorType = actorType;
		this.snippets = snippets;
	}

	public int getID()
	{
		return ID;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public void setLocation(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public int getLayerID()
	{
		return layerID;
	}

	public void setLayerID(int layerID)
	{
		this.layerID = layerID;
	}

	public int getOrderInLayer()
	{
		return orderInLayer;
	}

	public void setOrderInLayer(int orderInLayer)
	{
		this.orderInLayer = orderInLayer;
	}

	/**
	 * The angle in degrees.
	 */
	public float getAngle()
	{
		return angle;
	}

	public void setAngle(float angle)
	{
		this.angle = angle;
	}

	public float getScaleX()
	{
		return scaleX;
	}

	public float getScaleY()
	{
		return scaleY;
	}

	public void setScaleX(float scaleX)
	{
		this.scaleX = scaleX;
	}

	public void setScaleY(float scaleY)
	{
		this.scaleY = scaleY;
	}

	public boolean isCustomized()
	{
		return customized;
	}

	public void setCustomized(boolean customized)
	{
		this.customized = customized;
	}

	public IActorType getActorType()
	{
		return actorType;
	}

	public int getActorTypeID()
	{
		return actorTypeID;
	}

	/**
	 * The actor's own behaviors, by behavior ID.
	 */
	public Map<Integer, SnippetInstance> getSnippets()
	{
		return snippets;
	}

	/**
	 * Takes the behaviors and values of the actor type again.
	 */
	public void resetSnippetValues()
	{
		if(actorType != null)
		{
			IActorType.copySnippets(actorType.getSnippets(), snippets);
		}
	}

	/**
	 * The size, unscaled, of the first frame of the type's default animation; 0 without one.
	 */
	public int getWidth()
	{
		EditableAnimation a = defaultAnimation();
		return a == null ? 0 : a.getFrameWidth();
	}

	public int getHeight()
	{
		EditableAnimation a = defaultAnimation();
		return a == null ? 0 : a.getFrameHeight();
	}

	private EditableAnimation defaultAnimation()
	{
		EditableSprite sprite = actorType == null ? null : actorType.getSprite();
		return sprite == null ? null : sprite.getAnimation(sprite.getDefaultAnimation());
	}
}
