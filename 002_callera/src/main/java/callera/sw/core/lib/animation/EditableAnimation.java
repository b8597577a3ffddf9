package callera.sw.core.lib.animation;

import java.awt.Image;
import java.awt.Point;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;

import callera.sw.core.lib.atlas.AtlasResource;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.shapes.ShapeEntry;
import callera.sw.core.lib.tileset.EditableTileset;
import callera.sw.core.util.gfx.SpriteUtil;

/**
 * A sequence of frames, kept once per asset scale, with its origin and collision shapes. It
 * belongs to a sprite, a background or a tile, whose ID is its parent ID. The pictures are read
 * from the game's files on first use, one scale at a time.
 */
public class EditableAnimation
{
	/**
	 * Reads the frames of one scale from the game's files; an empty list when there are none.
	 */
	public interface FrameLoader
	{
		List<Frame> load(Game.Scale scale);
	}

	private final Game game;
	private int parentID;
	private int ID;
	private String name;
	private boolean looping;
	private boolean sync;
	private int originX;
	private int originY;
	private final List<ShapeEntry> shapes;
	private final EnumMap<Game.Scale, List<Frame>> frames;

	// What the game files say, for use before the pictures are read.
	private List<Integer> durations;
	private int frameWidth;
	private int frameHeight;
	private FrameLoader loader;

	/**
	 * A new, empty animation of a tile.
	 */
	public EditableAnimation(EditableTileset parent, int ID)
	{
		this(parent.getGame(), parent.getID(), ID, "");
	}

	/**
	 * A new, empty, looping animation.
	 */
	public EditableAnimation(Game game, int parentID, int ID, String name)
	{
		this.game = game;
		this.parentID = parentID;
		this.ID = ID;
		this.name = name;
		this.looping = true;
		this.shapes = new ArrayList<>();
		this.frames = new EnumMap<>(Game.Scale.class);
		this.durations = new ArrayList<>();
	}

	/**
	 * Makes the animation read its frames through the loader when they are first asked for.
	 *
	 * @param durations the duration of each frame, which also gives their number
	 * @param frameWidth the width of a frame at 1x
	 */
	public void setSource(List<Integer> durations, int frameWidth, int frameHeight, FrameLoader loader)
	{
		this.durations = new ArrayList<>(durations);
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.loader = loader;
		this.frames.clear();
	}

	/**
	 * The frames of a scale, read on first use; the list is the animation's own.
	 */
	private List<Frame> frames(Game.Scale scale)
	{
		List<Frame> list = frames.get(scale);
		if(list == null)
		{
			list = new ArrayList<>();
			if(loader != null)
			{
				List<Frame> loaded = loader.load(scale);
				for(int i = 0; i < loaded.size(); i++)
				{
					Frame f = loaded.get(i);
					if(i < durations.size())
					{
						f.setDuration(durations.get(i));
					}
					list.add(f);
				}
			}
			frames.put(scale, list);
		}
		return list;
	}

	/**
	 * Whether the frames of the scale were read or made.
	 */
	public boolean hasFrames(Game.Scale scale)
	{
		return !frames(scale).isEmpty();
	}

	/**
	 * Reads the frames of every given scale that is not read yet.
	 */
	public void loadFrames(EnumSet<Game.Scale> scales)
	{
		for(Game.Scale scale : scales)
		{
			frames(scale);
		}
	}

	/**
	 * Makes the frames of each given scale that has none from the frames of the game's default
	 * scale (or 1x).
	 */
	public void ensureScaledFrames(EnumSet<Game.Scale> scales)
	{
		Game.Scale from = hasFrames(game.defaultProjectScale) ? game.defaultProjectScale : Game.Scale.X1;
		List<Frame> source = frames(from);
		for(Game.Scale scale : scales)
		{
			List<Frame> list = frames(scale);
			if(list.isEmpty() && !source.isEmpty())
			{
				for(Frame f : source)
				{
					list.add(new Frame(SpriteUtil.rescaleImage(f.getImage(), scale, from), f.getDuration()));
				}
			}
		}
	}

	/**
	 * The frame at the index in the scale. When the scale has no frame there, the frame at the
	 * index of the game's default scale stands in for it, then that of 1x; null when neither has.
	 */
	public Frame getFrame(int index, Game.Scale scale)
	{
		for(Game.Scale s : new Game.Scale[]{scale, game.defaultProjectScale, Game.Scale.X1})
		{
			List<Frame> list = frames(s);
			if(index >= 0 && index < list.size())
			{
				return list.get(index);
			}
		}
		return null;
	}

	/**
	 * Like getFrame; the pictures of the scale are read first if need be.
	 */
	public Frame getLoadedFrame(int index, Game.Scale scale)
	{
		return getFrame(index, scale);
	}

	public Image getImage(int index, Game.Scale scale)
	{
		Frame f = getFrame(index, scale);
		return f == null ? null : f.getImage();
	}

	/**
	 * The picture of the frame at 1x.
	 */
	public Image getImage(int index)
	{
		return getImage(index, Game.Scale.X1);
	}

	/**
	 * The frames of the scale, in order.
	 */
	public List<Frame> getImages(Game.Scale scale)
	{
		return frames(scale);
	}

	/**
	 * The picture to show now in a running preview: frames follow each other by their durations on
	 * the clock, over and over when looping; a non-looping animation shows its first frame.
	 */
	public Image getCurrentImage()
	{
		List<Frame> list = frames(Game.Scale.X1);
		if(list.isEmpty())
		{
			return getImage(0);
		}
		long total = 0;
		for(Frame f : list)
		{
			total += Math.max(1, f.getDuration());
		}
		if(!looping || list.size() == 1)
		{
			return list.get(0).getImage();
		}
		long t = System.currentTimeMillis() % total;
		for(Frame f : list)
		{
			t -= Math.max(1, f.getDuration());
			if(t < 0)
			{
				return f.getImage();
			}
		}
		return list.get(list.size() - 1).getImage();
	}

	public void addFrame(Frame frame, Game.Scale scale)
	{
		frames(scale).add(frame);
	}

	public void addFrame(Frame frame, int index, Game.Scale scale)
	{
		frames(scale).add(index, frame);
	}

	/**
	 * @return the frame taken out, or null when the scale has none at the index
	 */
	public Frame removeFrame(int index, Game.Scale scale)
	{
		List<Frame> list = frames(scale);
		return index >= 0 && index < list.size() ? list.remove(index) : null;
	}

	public void removeImage(int index, Game.Scale scale)
	{
		removeFrame(index, scale);
	}

	/**
	 * The index of the frame in the scale, or -1.
	 */
	public int indexOf(Frame frame, Game.Scale scale)
	{
		return frames(scale).indexOf(frame);
	}

	/**
	 * The number of frames: that of 1x once any picture is read, else as the game files say.
	 */
	public int getNumFrames()
	{
		if(frames.isEmpty())
		{
			return durations.size();
		}
		return frames(Game.Scale.X1).isEmpty() ? frames(game.defaultProjectScale).size() : frames(Game.Scale.X1).size();
	}

	/**
	 * The durations of the frames, in order.
	 */
	public List<Integer> getDurations()
	{
		if(frames.isEmpty())
		{
			return new ArrayList<>(durations);
		}
		List<Integer> list = new ArrayList<>();
		for(int i = 0; i < getNumFrames(); i++)
		{
			list.add(getFrame(i, Game.Scale.X1).getDuration());
		}
		return list;
	}

	/**
	 * The width of a frame at 1x, 0 for an animation without frames.
	 */
	public int getFrameWidth()
	{
		return frames.isEmpty() || getFrame(0, Game.Scale.X1) == null ? frameWidth : (int) (getFrame(0, Game.Scale.X1).getWidth() / scaleOf(0));
	}

	public int getFrameHeight()
	{
		return frames.isEmpty() || getFrame(0, Game.Scale.X1) == null ? frameHeight : (int) (getFrame(0, Game.Scale.X1).getHeight() / scaleOf(0));
	}

	// The scale the frame getFrame(index, X1) gives is drawn at.
	private float scaleOf(int index)
	{
		for(Game.Scale s : new Game.Scale[]{Game.Scale.X1, game.defaultProjectScale})
		{
			if(index < frames(s).size())
			{
				return s.value;
			}
		}
		return 1;
	}

	/**
	 * The bytes the pictures take in memory at each scale.
	 *
	 * @see AtlasResource#getMemoryUsage(boolean)
	 */
	public long[] getMemoryUsage(boolean onlyEnabled)
	{
		return AtlasResource.perScale(game, (long) getFrameWidth() * getFrameHeight() * 4 * getNumFrames(), onlyEnabled);
	}

	public Game getGame()
	{
		return game;
	}

	public int getParentID()
	{
		return parentID;
	}

	public void setParentID(int parentID)
	{
		this.parentID = parentID;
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

	public boolean isLooping()
	{
		return looping;
	}

	public void setLooping(boolean looping)
	{
		this.looping = looping;
	}

	/**
	 * Whether every actor showing the animation shows the same frame at the same time.
	 */
	public boolean isSynced()
	{
		return sync;
	}

	public void setSync(boolean sync)
	{
		this.sync = sync;
	}

	/**
	 * The point of the frames, at 1x, the actor turns about and is placed by.
	 */
	public Point getOriginPoint()
	{
		return new Point(originX, originY);
	}

	public void setOriginX(int originX)
	{
		this.originX = originX;
	}

	public void setOriginY(int originY)
	{
		this.originY = originY;
	}

	/**
	 * The collision shapes, at 1x, in frame coordinates.
	 */
	public List<ShapeEntry> getShapes()
	{
		return shapes;
	}

	/**
	 * A copy with its own frames (read first) and shapes, for a parent with the given ID.
	 */
	public EditableAnimation copy(int newParentID)
	{
		EditableAnimation a = new EditableAnimation(game, newParentID, ID, name);
		a.setTo(this);
		a.parentID = newParentID;
		return a;
	}

	/**
	 * Takes over the settings, shapes and frames of the other animation.
	 */
	public void setTo(EditableAnimation other)
	{
		name = other.name;
		looping = other.looping;
		sync = other.sync;
		originX = other.originX;
		originY = other.originY;
		durations = other.getDurations();
		frameWidth = other.getFrameWidth();
		frameHeight = other.getFrameHeight();
		loader = null;
		shapes.clear();
		for(ShapeEntry s : other.shapes)
		{
			shapes.add(s.copy());
		}
		frames.clear();
		for(Game.Scale s : game.projectScales.getEnabledScales())
		{
			List<Frame> list = new ArrayList<>();
			for(Frame f : other.frames(s))
			{
				list.add(f.copy());
			}
			frames.put(s, list);
		}
	}

	@Override
	public String toString()
	{
		return name;
	}
}
