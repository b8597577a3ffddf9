package callera.sw.core.gamesession.log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Level;

import callera.sw.core.lib.game.Game;

/**
 * What a game's own log calls print. Such a line starts with its metadata:
 * {@code callera:<time>:<LEVEL>:<position>: <message>}, where the time is the game's, in
 * milliseconds since it started, and the position the source file and line, as "Main.hx:12".
 */
public class CalleraLogEvent extends LogEvent
{
	private static final Pattern METADATA = Pattern.compile("^callera:(\\d+(?:\\.\\d+)?):([A-Za-z]+):(\\S*?)(?:: |:$)");

	/**
	 * The metadata of a line: the game's time (made into this machine's by the normalizer), the
	 * level and the position.
	 */
	public record Metadata(String gameTime, TimestampNormalizer normalizer, Level level, String position)
	{
		public long timeStamp()
		{
			return normalizer.normalize(gameTime);
		}
	}

	/**
	 * @param metadataEnd where the message starts in the line
	 */
	public record ParseResult(Metadata metadata, int metadataEnd)
	{
		public boolean isCalleraLogEvent()
		{
			return metadata != null;
		}
	}

	public CalleraLogEvent(Game game, Metadata metadata, String message)
	{
		super(metadata.timeStamp(), metadata.level(), game.getName() + " " + metadata.position(), message);
	}

	public static ParseResult parseMetadata(String line, TimestampNormalizer normalizer)
	{
		Matcher m = METADATA.matcher(line);
		if (!m.find())
			return new ParseResult(null, 0);
		return new ParseResult(new Metadata(m.group(1), normalizer, Level.toLevel(m.group(2), Level.INFO), m.group(3)), m.end());
	}

	/**
	 * Gathers a line with metadata and the lines after it that start no other event.
	 */
	public static class CalleraLogEventBuffer implements LogProcessors.LogEventBuffer
	{
		private final Game game;
		private final TimestampNormalizer normalizer;
		private Metadata metadata;
		private StringBuilder message;

		public CalleraLogEventBuffer(Game game, TimestampNormalizer normalizer)
		{
			this.game = game;
			this.normalizer = normalizer;
		}

		@Override
		public boolean isStart(String line)
		{
			return METADATA.matcher(line).find();
		}

		@Override
		public void start(String line)
		{
			ParseResult result = parseMetadata(line, normalizer);
			metadata = result.metadata();
			message = new StringBuilder(line.substring(result.metadataEnd()));
		}

		@Override
		public boolean append(String line)
		{
			message.append('\n').append(line);
			return true;
		}

		@Override
		public LogEvent finish()
		{
			return new CalleraLogEvent(game, metadata, message.toString());
		}
	}
}
