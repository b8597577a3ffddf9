package callera.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * An input stream whose reads end with an InterruptedIOException when the reading thread is
 * interrupted, even where the stream underneath would go on blocking. A daemon thread reads the
 * stream underneath ahead of the reader.
 */
public class InterruptibleInputStream extends InputStream
{
	private static final byte[] END = new byte[0];

	private final InputStream in;
	private final BlockingQueue<Object> chunks = new LinkedBlockingQueue<>();
	private byte[] current;
	private int pos;
	private boolean ended;

	public InterruptibleInputStream(InputStream in)
	{
		this.in = in;
		Thread pump = new Thread(this::pump, "interruptible-input");
		pump.setDaemon(true);
		pump.start();
	}

	private void pump()
	{
		byte[] buf = new byte[8192];
		try
		{
			int n;
			while((n = in.read(buf)) >= 0)
			{
				chunks.add(Arrays.copyOf(buf, n));
			}
			chunks.add(END);
		}
		catch(IOException e)
		{
			chunks.add(e);
		}
	}

	/**
	 * @return whether there are bytes to read; false at the end of the stream
	 */
	private boolean fill() throws IOException
	{
		while(!ended && (current == null || pos == current.length))
		{
			Object next;
			try
			{
				next = chunks.take();
			}
			catch(InterruptedException e)
			{
				Thread.currentThread().interrupt();
				throw new InterruptedIOException();
			}
			if(next instanceof IOException e)
			{
				ended = true;
				throw e;
			}
			current = (byte[]) next;
			pos = 0;
			ended = current == END;
		}
		return !ended;
	}

	@Override
	public int read() throws IOException
	{
		return fill() ? current[pos++] & 0xFF : -1;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		if(len == 0)
		{
			return 0;
		}
		if(!fill())
		{
			return -1;
		}
		int n = Math.min(len, current.length - pos);
		System.arraycopy(current, pos, b, off, n);
		pos += n;
		return n;
	}

	@Override
	public void close() throws IOException
	{
		in.close();
	}
}
