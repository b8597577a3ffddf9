package callera.sw.core.lib.background;

import java.awt.Image;
import java.util.EnumSet;

import callera.core.lib.ResourceType;
import callera.core.lib.resource.Resource;
import callera.sw.core.lib.animation.EditableAnimation;
import callera.sw.core.lib.atlas.AtlasResource;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.GraphicResource;
import callera.sw.core.lib.resource.SWEditableResource;
import callera.sw.core.lib.resource.SWResourceTypes;
import callera.sw.core.lib.scene.background.Background;

/**
 * A picture, or an animation of pictures, shown behind or in front of a scene's actors, and how
 * it scrolls. Its frames lie in resources/ID-FRAME.png (with the scale's suffix).
 */
public class EditableBackground extends SWEditableResource implements GraphicResource, AtlasResource, Background
{
	private final EditableAnimation animation;
	private int width;
	private int height;
	private double xVelocity;
	private double yVelocity;
	private double xParallaxFactor;
	private double yParallaxFactor;
	private boolean repeats;
	private boolean resized;

	public EditableBackground(Game game, int ID, String name)
	{
		super(game, ID, name, "");
		this.animation = new EditableAnimation(game, ID, 0, name);
		this.xParallaxFactor = 1;
		this.yParallaxFactor = 1;
	}

	@Override
	public ResourceType getResourceType()
	{
		return SWResourceTypes.background;
	}

	/**
	 * The frames; their parent ID is this background's.
	 */
	public EditableAnimation getAnimation()
	{
		return animation;
	}

	@Override
	public void setID(int ID)
	{
		super.setID(ID);
		animation.setParentID(ID);
	}

	/**
	 * The width it is drawn at, that of its pictures unless resized.
	 */
	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	/**
	 * Sets the size back to that of the pictures.
	 */
	public void resetSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	/**
	 * The scroll speed, in pixels per step; negative values go left.
	 */
	public double getXVelocity()
	{
		return xVelocity;
	}

	public void setXVelocity(double xVelocity)
	{
		this.xVelocity = xVelocity;
	}

	/**
	 * The scroll speed, in pixels per step; negative values go up.
	 */
	public double getYVelocity()
	{
		return yVelocity;
	}

	public void setYVelocity(double yVelocity)
	{
		this.yVelocity = yVelocity;
	}

	/**
	 * How fast it moves with the camera: 1 with the scene, 0 not at all.
	 */
	public double getXParallaxFactor()
	{
		return xParallaxFactor;
	}

	public void setXParallaxFactor(double xParallaxFactor)
	{
		this.xParallaxFactor = xParallaxFactor;
	}

	public double getYParallaxFactor()
	{
		return yParallaxFactor;
	}

	public void setYParallaxFactor(double yParallaxFactor)
	{
		this.yParallaxFactor = yParallaxFactor;
	}

	/**
	 * Whether it is tiled to fill the scene.
	 */
	public boolean isRepeats()
	{
		return repeats;
	}

	public void setRepeats(boolean repeats)
	{
		this.repeats = repeats;
	}

	/**
	 * Whether it is drawn at its own width and height instead of its pictures' size.
	 */
	public boolean isResized()
	{
		return resized;
	}

	public void setResized(boolean resized)
	{
		this.resized = resized;
	}

	@Override
	public void ensureScaledImagesExist(EnumSet<Game.Scale> scales)
	{
		animation.ensureScaledFrames(scales);
		markAsMustWrite();
	}

	@Override
	public long[] getMemoryUsage(boolean onlyEnabled)
	{
		return animation.getMemoryUsage(onlyEnabled);
	}

	@Override
	public Image getThumbnail()
	{
		return animation.getNumFrames() == 0 ? null : animation.getImage(0);
	}

	@Override
	public EditableBackground copy()
	{
		EditableBackground copy = new EditableBackground(getGame(), getID(), getName());
		copy.setTo(this);
		return copy;
	}

	@Override
	public void setTo(Resource r)
	{
		EditableBackground o = (EditableBackground) r;
		setCommon(o);
		animation.setTo(o.animation);
		width = o.width;
		height = o.height;
		xVelocity = o.xVelocity;
		yVelocity = o.yVelocity;
		xParallaxFactor = o.xParallaxFactor;
		yParallaxFactor = o.yParallaxFactor;
		repeats = o.repeats;
		resized = o.resized;
	}

	/**
	 * A background refers to no other resource.
	 */
	@Override
	public void resolve()
	{
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
