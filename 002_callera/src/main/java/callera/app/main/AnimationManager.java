package callera.app.main;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Timer;

import callera.sw.core.lib.animation.EditableAnimation;

/**
 * Keeps the open game's animations moving: the editors draw an animation's current frame, which
 * follows the clock, so whenever the frame of a listened looping animation changes the main window
 * is painted again. The frame is worked out from the durations, so no picture is read for it.
 * Animations are held weakly and drop out when their game is gone. A service (SWC).
 */
public class AnimationManager
{
	private static final int TICK_MILLIS = 40;

	private final Map<EditableAnimation, Integer> shownFrame = new WeakHashMap<>();
	private final Timer timer = new Timer(TICK_MILLIS, e -> tick());

	public synchronized void addListener(EditableAnimation animation)
	{
		shownFrame.put(animation, -1);
		if(!timer.isRunning())
		{
			timer.start();
		}
	}

	private void tick()
	{
		boolean changed = false;
		long now = System.currentTimeMillis();
		synchronized(this)
		{
			for(EditableAnimation animation : new ArrayList<>(shownFrame.keySet()))
			{
				if(!animation.isLooping())
				{
					continue;
				}
				int frame = frameAt(animation.getDurations(), now);
				Integer before = shownFrame.put(animation, frame);
				changed |= before != null && before != frame;
			}
		}
		if(changed && MainWindow.get() != null && MainWindow.get().isShowing())
		{
			MainWindow.get().repaint();
		}
	}

	/**
	 * The index of the frame a looping animation shows at the time, as EditableAnimation counts
	 * it: every frame lasts at least a millisecond.
	 */
	static int frameAt(List<Integer> durations, long time)
	{
		if(durations.size() < 2)
		{
			return 0;
		}
		long total = 0;
		for(int d : durations)
		{
			total += Math.max(1, d);
		}
		long t = time % total;
		for(int i = 0; i < durations.size(); i++)
		{
			t -= Math.max(1, durations.get(i));
			if(t < 0)
			{
				return i;
			}
		}
		return durations.size() - 1;
	}
}
