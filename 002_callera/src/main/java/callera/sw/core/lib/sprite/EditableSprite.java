package callera.sw.core.lib.sprite;

import java.awt.Image;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

import callera.core.lib.ResourceType;
import callera.core.lib.resource.Resource;
import callera.sw.core.lib.animation.EditableAnimation;
import callera.sw.core.lib.atlas.AtlasResource;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.GraphicResource;
import callera.sw.core.lib.resource.SWEditableResource;
import callera.sw.core.lib.resource.SWResourceTypes;

/**
 * The look of an actor type: its animations, one of which it starts with. Each animation's
 * frames lie in resources/SPRITE-ANIM.png (with the scale's suffix), as a sheet.
 */
public class EditableSprite extends SWEditableResource implements GraphicResource
{
	private final Map<Integer, EditableAnimation> animations;
	private int defaultAnimation;

	public EditableSprite(Game game, int ID, String name)
	{
		super(game, ID, name, "");
		this.animations = new LinkedHashMap<>();
	}

	@Override
	public ResourceType getResourceType()
	{
		return SWResourceTypes.sprite;
	}

	/**
	 * The animations, in the order they were added.
	 */
	public Collection<EditableAnimation> getAnimations()
	{
		return animations.values();
	}

	/**
	 * @return the animation with the ID, or null
	 */
	public EditableAnimation getAnimation(int ID)
	{
		return animations.get(ID);
	}

	public void addAnimation(EditableAnimation a)
	{
		animations.put(a.getID(), a);
	}

	/**
	 * The ID of the animation an actor starts with.
	 */
	public int getDefaultAnimation()
	{
		return defaultAnimation;
	}

	public void setDefaultAnimation(int defaultAnimation)
	{
		this.defaultAnimation = defaultAnimation;
	}

	/**
	 * Whether an animation has the name, ignoring surrounding spaces.
	 */
	public boolean doesNameExist(String name)
	{
		for(EditableAnimation a : animations.values())
		{
			if(a.getName().trim().equals(name.trim()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Makes the animations belong to this sprite's ID again, as after the sprite got a new ID.
	 */
	public void resetAnimID()
	{
		for(EditableAnimation a : animations.values())
		{
			a.setParentID(getID());
		}
	}

	/**
	 * Reads the frames at 1x and at the game's default scale.
	 */
	public void loadImages()
	{
		for(EditableAnimation a : animations.values())
		{
			a.loadFrames(EnumSet.of(Game.Scale.X1, getGame().defaultProjectScale));
		}
	}

	/**
	 * Reads the frames of the default animation at 1x and at the game's default scale, for a scene
	 * to show.
	 */
	public void loadDefaultAnimation()
	{
		if(animations.get(defaultAnimation) instanceof EditableAnimation a)
		{
			a.loadFrames(EnumSet.of(Game.Scale.X1, getGame().defaultProjectScale));
		}
	}

	/**
	 * Reads the frames of every enabled scale; a scale without pictures (one enabled since the
	 * last save) gets them made from the default scale's, so edits apply to the same frames at
	 * each scale.
	 */
	public void loadScaledImages()
	{
		for(EditableAnimation a : animations.values())
		{
			a.ensureScaledFrames(getGame().projectScales.getEnabledScales());
		}
	}

	@Override
	public void ensureScaledImagesExist(EnumSet<Game.Scale> scales)
	{
		for(EditableAnimation a : animations.values())
		{
			a.ensureScaledFrames(scales);
		}
		markAsMustWrite();
	}

	public long[] getMemoryUsage(boolean onlyEnabled)
	{
		long[] sum = new long[Game.Scale.values().length];
		for(EditableAnimation a : animations.values())
		{
			AtlasResource.add(sum, a.getMemoryUsage(onlyEnabled));
		}
		return sum;
	}

	/**
	 * The first frame of the default animation (or of the first one).
	 */
	@Override
	public Image getThumbnail()
	{
		EditableAnimation a = animations.containsKey(defaultAnimation) ? animations.get(defaultAnimation)
			: animations.values().stream().findFirst().orElse(null);
		return a == null || a.getNumFrames() == 0 ? null : a.getImage(0);
	}

	/**
	 * A copy with copies of the animations, frames read first.
	 */
	@Override
	public EditableSprite copy()
	{
		EditableSprite copy = new EditableSprite(getGame(), getID(), getName());
		copy.setTo(this);
		return copy;
	}

	@Override
	public void setTo(Resource r)
	{
		EditableSprite o = (EditableSprite) r;
		setCommon(o);
		defaultAnimation = o.defaultAnimation;
		animations.clear();
		for(EditableAnimation a : o.animations.values())
		{
			animations.put(a.getID(), a.copy(getID()));
		}
	}

	/**
	 * A sprite refers to no other resource.
	 */
	@Override
	public void resolve()
	{
	}

	@Override
	public boolean canBeAddedToFolder()
	{
		return false;
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
