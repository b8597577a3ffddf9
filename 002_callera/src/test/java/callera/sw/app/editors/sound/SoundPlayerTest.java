/*
 * Checks that SoundPlayer decodes MP3 and Ogg Vorbis input to PCM and drives a Clip line through
 * play, pause, resume, stop and close. The Clip system property points AudioSystem at
 * StandInMixerProvider, whose mixer hands out dynamic-proxy clips that only record what they are
 * opened with and told. Each new SoundPlayer gets a fresh record in StandInMixerProvider.lastClip,
 * which the test then reads. The property is set once before all tests and put back after them.
 */
package callera.sw.app.editors.sound;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.MixerProvider;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Plays through a stand-in clip line (a mixer provider registered for the tests), since the
 * machine running them need not have a sound device.
 */
class SoundPlayerTest
{
	/**
	 * Value from before the tests, null when none was set, so restore can either reset it or clear
	 * it.
	 */
	private static String oldClipProperty;
	
	@BeforeAll
	static void useStandInLine()
	{
		oldClipProperty = System.getProperty("javax.sound.sampled.Clip");
		// The text after '#' is the mixer name AudioSystem matches against, so it has to equal
		// INFO's name.
		System.setProperty("javax.sound.sampled.Clip", StandInMixerProvider.class.getName() + "#" + StandInMixerProvider.INFO.getName());
	}
	
	@AfterAll
	static void restore()
	{
		// System.setProperty throws on a null value, so a property that was unset before has to be
		// cleared instead.
		if(oldClipProperty == null)
		{
			System.clearProperty("javax.sound.sampled.Clip");
		}
		else
		{
			System.setProperty("javax.sound.sampled.Clip", oldClipProperty);
		}
	}
	
	/**
	 * Silent MPEG-1 layer III frames, mono at 44100 Hz and 128 kbit/s, 1152 samples each.
	 */
	private static byte[] mp3(int frames)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		// Each frame is a 4-byte header followed by zero bytes.
		for(int i = 0; i < frames; i++)
		{
			byte[] frame = new byte[417];
			frame[0] = (byte) 0xFF;
			frame[1] = (byte) 0xFB;
			frame[2] = (byte) 0x90;
			frame[3] = (byte) 0xC0;
			out.writeBytes(frame);
		}
		
		return out.toByteArray();
	}
	
	@Test
	void decodesAnMp3AndPlaysPausesAndStopsItOnAClipLine() throws Exception
	{
		// Ten frames of 1152 samples give 11520 frames; at 16-bit mono that is 2 bytes each, so
		// 23040 bytes reach the clip.
		SoundPlayer player = new SoundPlayer(new ByteArrayInputStream(mp3(10)));
		StandInClip clip = StandInMixerProvider.lastClip;
		
		assertThat(clip.format.getSampleRate()).isEqualTo(44100f);
		assertThat(clip.format.getChannels()).isEqualTo(1);
		assertThat(clip.format.getSampleSizeInBits()).isEqualTo(16);
		assertThat(clip.format.isBigEndian()).isFalse();
		assertThat(clip.frameLength).isEqualTo(10 * 1152);
		assertThat(clip.bytes).isEqualTo(10 * 1152 * 2);
		
		// A nonzero position before play shows that play rewinds to frame 0, whereas resume after
		// pause keeps frame 5000.
		clip.position = 300;
		player.play();
		assertThat(clip.running).isTrue();
		assertThat(clip.position).isZero();
		
		clip.position = 5000;
		player.pause();
		assertThat(clip.running).isFalse();
		assertThat(clip.position).isEqualTo(5000);
		
		player.resume();
		assertThat(clip.running).isTrue();
		assertThat(clip.position).isEqualTo(5000);
		
		player.stop();
		assertThat(clip.running).isFalse();
		assertThat(clip.position).isZero();
		
		player.close();
		assertThat(clip.open).isFalse();
	}
	
	@Test
	void decodesAnOggVorbisSoundToPcmForTheClipLine() throws Exception
	{
		// tone.ogg: 1 s of a 440 Hz tone, stereo at 44100 Hz
		new SoundPlayer(getClass().getResourceAsStream("tone.ogg")).close();
		StandInClip clip = StandInMixerProvider.lastClip;
		
		assertThat(clip.format.getEncoding()).isEqualTo(AudioFormat.Encoding.PCM_SIGNED);
		assertThat(clip.format.getSampleRate()).isEqualTo(44100f);
		assertThat(clip.format.getChannels()).isEqualTo(2);
		assertThat(clip.frameLength).isGreaterThanOrEqualTo(44100);
		// Four bytes per frame means two channels of two bytes each, so the byte count matches the
		// reported frame length.
		assertThat(clip.bytes).isEqualTo(clip.frameLength * 4);
	}
	
	@Test
	void refusesDataNoReaderKnows()
	{
		byte[] data = "neither an MP3 nor an OGG".getBytes(StandardCharsets.US_ASCII);
		
		assertThatThrownBy(() -> new SoundPlayer(new ByteArrayInputStream(data))).isInstanceOf(UnsupportedAudioFileException.class);
	}
	
	/**
	 * What a clip was given and told.
	 */
	static final class StandInClip
	{
		AudioFormat format;
		long frameLength;
		long bytes;
		int position;
		boolean running;
		boolean open;
		Clip line;
		/**
		 * Filled through addLineListener on the proxy; playToEnd iterates over a copy, so a
		 * listener may remove itself during update.
		 */
		final List<LineListener> listeners = new ArrayList<>();
		
		/**
		 * The clip plays to its end: it stops at its last frame and tells its listeners so, as a
		 * line does.
		 */
		void playToEnd()
		{
			position = (int) frameLength;
			running = false;
			for(LineListener l : List.copyOf(listeners))
			{
				l.update(new LineEvent(line, LineEvent.Type.STOP, position));
			}
		}
	}
	
	public static final class StandInMixerProvider extends MixerProvider
	{
		static final Mixer.Info INFO = new Mixer.Info("Stand-in Mixer", "tests", "a clip line that only records", "1") {};
		static StandInClip lastClip;
		
		private static Object defaultValue(Class<?> type)
		{
			if(type == boolean.class)
			{
				return false;
			}
			
			// A proxy returning null for a primitive return type would throw on unboxing, so these
			// methods get false, AudioSystem.NOT_SPECIFIED, 0L or 0f instead.
			return type == int.class ? AudioSystem.NOT_SPECIFIED : type == long.class ? 0L : type == float.class ? 0f : null;
		}
		
		private static Clip clip()
		{
			StandInClip c = new StandInClip();
			lastClip = c;
			
			// Every getLine call makes a new record and overwrites lastClip, so tests see the clip
			// of the most recently built player.
			return c.line = (Clip) Proxy.newProxyInstance(Clip.class.getClassLoader(), new Class<?>[] { Clip.class }, (proxy, method, args) ->
			{
				switch(method.getName())
				{
					case "addLineListener" -> c.listeners.add((LineListener) args[0]);
					case "removeLineListener" -> c.listeners.remove(args[0]);
					case "open" ->
					{
						AudioInputStream in = (AudioInputStream) args[0];
						c.format = in.getFormat();
						c.frameLength = in.getFrameLength();
						// Reading the whole stream counts the bytes actually decoded, which the
						// tests compare with the reported frame length.
						c.bytes = in.readAllBytes().length;
						c.open = true;
					}
					case "start" -> c.running = true;
					case "stop" -> c.running = false;
					case "close" -> c.open = false;
					case "setFramePosition" -> c.position = (Integer) args[0];
					case "getFramePosition" -> { return c.position; }
					case "getFrameLength" -> { return (int) c.frameLength; }
					case "isOpen" -> { return c.open; }
					case "isRunning" -> { return c.running; }
					// Identity-based hashCode and equals let the proxy be stored in collections
					// and compared like an ordinary object.
					case "hashCode" -> { return System.identityHashCode(proxy); }
					case "equals" -> { return proxy == args[0]; }
					default -> { return defaultValue(method.getReturnType()); }
				}
				
				// Cases that act only by side effect, such as start or the listener calls, fall
				// through to here and return null, as void methods must.
				return null;
			});
		}
		
		private static final Mixer MIXER = (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class<?>[] { Mixer.class }, (proxy, method, args) ->
			switch(method.getName())
			{
				case "getMixerInfo" -> INFO;
				// Only a Clip line info is supported, so this mixer serves clip requests and
				// nothing else.
				case "isLineSupported" -> ((Line.Info) args[0]).getLineClass() == Clip.class;
				case "getLine" -> clip();
				case "getSourceLineInfo", "getTargetLineInfo" -> new Line.Info[0];
				case "hashCode" -> System.identityHashCode(proxy);
				case "equals" -> proxy == args[0];
				default -> defaultValue(method.getReturnType());
			});
		
		@Override
		public Mixer.Info[] getMixerInfo()
		{
			return new Mixer.Info[] { INFO };
		}
		
		@Override
		public Mixer getMixer(Mixer.Info info)
		{
			// A null info is accepted as a request for this provider's default mixer.
			if(info != null && info != INFO)
			{
				throw new IllegalArgumentException("Not this provider's mixer: " + info);
			}
			
			return MIXER;
		}
	}
}
