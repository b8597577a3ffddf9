package callera.sw.core.gamesession.controller;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import callera.core.util.ParsingHelper;

/**
 * Cuts what a game sends into packets, in the form the game interface server sends them: the
 * length of the header as a big-endian int, the header ("Name: value" lines ended by CR LF, then
 * an empty line, in UTF-8), then as many bytes of data as its Content-Length says. Data may come
 * in pieces of any size.
 */
public class SocketDataParser
{
	private static final Logger log = Logger.getLogger(SocketDataParser.class);

	private static final int MAX_HEADER = 64 * 1024;

	/**
	 * One message: its header fields and its data.
	 */
	public static class Packet
	{
		public final Map<String, String> header;
		public final byte[] data;

		public Packet(Map<String, String> header, byte[] data)
		{
			this.header = header;
			this.data = data;
		}

		/**
		 * The data as UTF-8 text.
		 */
		public String getText()
		{
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	/** Whether the first message of the connection has been looked at. */
	public boolean acceptedFirstMessage;
	/** Whether the game has sent its registration. */
	public boolean hasRegistered;

	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private final Deque<Packet> packets = new ArrayDeque<>();

	public void processData(byte[] data)
	{
		pending.writeBytes(data);
		byte[] bytes = pending.toByteArray();
		int pos = 0;
		while (bytes.length - pos >= 4)
		{
			int headerLength = ByteBuffer.wrap(bytes, pos, 4).getInt();
			if (headerLength < 0 || headerLength > MAX_HEADER)
			{
				log.error("Dropping unreadable data from a game: header length " + headerLength);
				pos = bytes.length;
				break;
			}
			if (bytes.length - pos - 4 < headerLength)
				break;
			Map<String, String> header = readHeader(new String(bytes, pos + 4, headerLength, StandardCharsets.UTF_8));
			int dataLength = Math.max(0, ParsingHelper.parseInt(header.get("Content-Length"), 0));
			int start = pos + 4 + headerLength;
			if (bytes.length - start < dataLength)
				break;
			packets.add(new Packet(Collections.unmodifiableMap(header), Arrays.copyOfRange(bytes, start, start + dataLength)));
			pos = start + dataLength;
		}
		pending.reset();
		pending.write(bytes, pos, bytes.length - pos);
	}

	private static Map<String, String> readHeader(String text)
	{
		Map<String, String> header = new LinkedHashMap<>();
		for (String line : text.split("\r\n"))
		{
			int colon = line.indexOf(':');
			if (colon > 0)
				header.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
		}
		return header;
	}

	public boolean hasNewPackets()
	{
		return !packets.isEmpty();
	}

	/**
	 * @return the oldest packet not yet taken, or null
	 */
	public Packet getPacket()
	{
		return packets.poll();
	}
}
