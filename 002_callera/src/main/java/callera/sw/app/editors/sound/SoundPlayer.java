package callera.sw.app.editors.sound;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Plays one sound through a clip of the audio system. MP3 data is decoded here (JLayer) to 16-bit
 * PCM; any other data (OGG Vorbis) is read by the audio system's file readers and converted to
 * PCM, and data no reader knows fails with UnsupportedAudioFileException.
 */
public final class SoundPlayer
{
	private final Clip clip;
	
	/**
	 * Decodes the whole sound and opens a clip for it; playing starts with {@link #play()}.
	 *
	 * @throws LineUnavailableException also when no mixer offers a clip for the sound's format
	 */
	public SoundPlayer(InputStream in) throws UnsupportedAudioFileException, IOException, LineUnavailableException
	{
		AudioInputStream audio = decode(new BufferedInputStream(in));
		DataLine.Info info = new DataLine.Info(Clip.class, audio.getFormat());
		
		if(!AudioSystem.isLineSupported(info))
		{
			throw new LineUnavailableException("No audio line plays " + audio.getFormat());
		}
		
		clip = (Clip) AudioSystem.getLine(info);
		clip.open(audio);
	}
	
	private static AudioInputStream decode(BufferedInputStream in) throws UnsupportedAudioFileException, IOException
	{
		in.mark(3);
		int b0 = in.read();
		int b1 = in.read();
		int b2 = in.read();
		in.reset();
		
		// An ID3v2 tag ("ID3") or an MPEG frame sync (eleven set bits) starts an MP3.
		boolean mp3 = (b0 == 'I' && b1 == 'D' && b2 == '3') || (b0 == 0xFF && (b1 & 0xE0) == 0xE0);
		
		if(!mp3)
		{
			// OGG Vorbis is read by the Vorbis reader on the class path; a clip takes it as 16-bit PCM.
			AudioInputStream encoded = AudioSystem.getAudioInputStream(in);
			AudioFormat f = encoded.getFormat();
			AudioFormat pcm = new AudioFormat(f.getSampleRate(), 16, f.getChannels(), true, false);
			byte[] data = AudioSystem.getAudioInputStream(pcm, encoded).readAllBytes();
			return new AudioInputStream(new ByteArrayInputStream(data), pcm, data.length / pcm.getFrameSize());
		}
		
		Bitstream bitstream = new Bitstream(in);
		Decoder decoder = new Decoder();
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		int rate = 0;
		int channels = 0;
		
		try
		{
			for(Header header = bitstream.readFrame(); header != null; header = bitstream.readFrame())
			{
				SampleBuffer out = (SampleBuffer) decoder.decodeFrame(header, bitstream);
				rate = out.getSampleFrequency();
				channels = out.getChannelCount();
				short[] samples = out.getBuffer();
				
				// Interleaved samples, written little-endian.
				for(int i = 0; i < out.getBufferLength(); i++)
				{
					pcm.write(samples[i]);
					pcm.write(samples[i] >> 8);
				}
				
				bitstream.closeFrame();
			}
			
			bitstream.close();
		}
		catch(JavaLayerException e)
		{
			throw new IOException("Could not decode the MP3: " + e.getMessage(), e);
		}
		
		if(channels == 0)
		{
			throw new UnsupportedAudioFileException("The MP3 holds no frames.");
		}
		
		AudioFormat format = new AudioFormat(rate, 16, channels, true, false);
		byte[] data = pcm.toByteArray();
		return new AudioInputStream(new ByteArrayInputStream(data), format, data.length / format.getFrameSize());
	}
	
	public void addLineListener(LineListener listener)
	{
		clip.addLineListener(listener);
	}
	
	public void removeLineListener(LineListener listener)
	{
		clip.removeLineListener(listener);
	}
	
	/**
	 * Plays from the start.
	 */
	public void play()
	{
		clip.setFramePosition(0);
		clip.start();
	}
	
	/**
	 * Stops where it is; {@link #resume()} goes on from there.
	 */
	public void pause()
	{
		clip.stop();
	}
	
	public void resume()
	{
		clip.start();
	}
	
	/**
	 * Stops and goes back to the start.
	 */
	public void stop()
	{
		clip.stop();
		clip.setFramePosition(0);
	}
	
	public void close()
	{
		clip.close();
	}
}
