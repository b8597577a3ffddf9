package callera.core.util.net;

import java.net.http.HttpResponse;
import java.time.Duration;

import com.github.mizosoft.methanol.ProgressTracker;

import callera.core.api.tasks.TaskState;

/**
 * Shows a download's progress in a task's progress state: bytes so far, the size when known, and
 * the time left at the average speed so far.
 */
public final class ProgressTrackerAdapter
{
	private final TaskState.TimedProgressState state;
	private final ProgressTracker tracker = ProgressTracker.newBuilder().timePassedThreshold(Duration.ofMillis(100)).build();

	private ProgressTrackerAdapter(TaskState.TimedProgressState state)
	{
		this.state = state;
	}

	public static ProgressTrackerAdapter ofTimedProgressState(TaskState.TimedProgressState state)
	{
		return new ProgressTrackerAdapter(state);
	}

	public <T> HttpResponse.BodyHandler<T> trackingDownload(HttpResponse.BodyHandler<T> handler)
	{
		return tracker.tracking(handler, progress -> {
			long done = progress.totalBytesTransferred();
			long total = progress.contentLength();
			long ms = progress.totalTimePassed().toMillis();
			state.setCurrent(done);
			state.setTotal(total);
			if (total > 0 && done > 0)
				state.setMsRemaining((total - done) * ms / done);
		});
	}
}
