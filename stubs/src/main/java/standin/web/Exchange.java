/*
 * Wraps one HttpExchange. The constructor reads the whole body at once and fills fields first from
 * the query, then from a URL-encoded or multipart form body; form parts with a filename go to
 * files instead. A later field with the same name replaces an earlier one. Each answer goes
 * through send, which sends no body for HEAD requests or empty data and then closes the exchange.
 */
package standin.web;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * Part of the stand-ins for the online services (see Servers): one request, with the fields of
 * its query and of its form (multipart/form-data, as the program posts forms, or URL-encoded),
 * the files of the form, and the answer.
 */
final class Exchange
{
	final HttpExchange http;
	final String path;
	final Map<String, String> fields = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();

	Exchange(HttpExchange http) throws IOException
	{
		this.http = http;
		this.path = http.getRequestURI().getPath();
		readPairs(http.getRequestURI().getRawQuery());
		byte[] body = http.getRequestBody().readAllBytes();
		String type = String.valueOf(http.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data") && type.contains("boundary="))
			readMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		else if (type.startsWith("application/x-www-form-urlencoded"))
			readPairs(new String(body, StandardCharsets.UTF_8));
	}

	String field(String name)
	{
		return fields.getOrDefault(name, "");
	}

	int intField(String name)
	{
		try
		{
			return Integer.parseInt(field(name).trim());
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	private void readPairs(String text)
	{
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&"))
		{
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/**
	 * Each part: headers up to an empty line, then its bytes up to the CR LF before the next
	 * boundary. A part with a filename is a file.
	 */
	private void readMultipart(byte[] body, String boundary)
	{
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int at = text.indexOf(delimiter);
		while (at >= 0)
		{
			int start = at + delimiter.length();
			if (text.startsWith("--", start))
				break;
			int headersEnd = text.indexOf("\r\n\r\n", start);
			int next = text.indexOf("\r\n" + delimiter, headersEnd);
			if (headersEnd < 0 || next < 0)
				break;
			String headers = text.substring(start, headersEnd);
			String name = attribute(headers, "name");
			String filename = attribute(headers, "filename");
			byte[] data = text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
			if (name != null && filename != null)
				files.put(name, data);
			else if (name != null)
				fields.put(name, new String(data, StandardCharsets.UTF_8));
			at = next + 2;
		}
	}

	private static String attribute(String headers, String name)
	{
		int i = headers.indexOf("; " + name + "=\"");
		if (i < 0)
			return null;
		int from = i + name.length() + 4;
		return headers.substring(from, headers.indexOf('"', from));
	}

	void send(int status, String contentType, byte[] data) throws IOException
	{
		http.getResponseHeaders().set("Content-Type", contentType);
		boolean head = http.getRequestMethod().equals("HEAD");
		http.sendResponseHeaders(status, head ? -1 : data.length == 0 ? -1 : data.length);
		if (!head && data.length > 0)
		{
			try (OutputStream out = http.getResponseBody())
			{
				out.write(data);
			}
		}
		http.close();
	}

	void sendText(String text) throws IOException
	{
		send(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	void sendXml(String xml) throws IOException
	{
		send(200, "application/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
	}

	void notFound() throws IOException
	{
		send(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Text for an XML attribute or element.
	 */
	static String xml(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
