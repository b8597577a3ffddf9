package callera.core.util.net;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import com.github.mizosoft.methanol.MediaType;
import com.github.mizosoft.methanol.MultipartBodyPublisher;

/**
 * Posts forms (fields and files) as multipart/form-data.
 */
public final class UploadHelper
{
	private UploadHelper()
	{
	}

	/**
	 * One form post: add the fields and files, send it, then read the answer.
	 */
	public static class Upload
	{
		private final URI uri;
		private final MultipartBodyPublisher.Builder body = MultipartBodyPublisher.newBuilder();
		private String response;

		public Upload(URI uri)
		{
			this.uri = uri;
		}

		public void addField(String name, String value)
		{
			body.textPart(name, value);
		}

		public void addFile(String name, String filename, MediaType type, byte[] data)
		{
			body.formPart(name, filename, HttpRequest.BodyPublishers.ofByteArray(data), type);
		}

		/**
		 * Posts the form and keeps the body of the answer.
		 *
		 * @throws IOException when the server cannot be reached or answers with an error status
		 */
		public void sendNow() throws IOException
		{
			MultipartBodyPublisher publisher = body.build();
			HttpRequest request = HttpRequest.newBuilder(uri)
				.header("Content-Type", publisher.mediaType().toString())
				.POST(publisher)
				.build();
			try
			{
				HttpResponse<String> res = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()
					.send(request, HttpResponse.BodyHandlers.ofString());
				if(res.statusCode() >= 400)
				{
					throw new IOException("HTTP " + res.statusCode() + " from " + uri);
				}
				response = res.body();
			}
			catch(InterruptedException e)
			{
				Thread.currentThread().interrupt();
				throw new InterruptedIOException("Upload to " + uri + " interrupted");
			}
		}

		/**
		 * The body of the answer; null before sendNow.
		 */
		public String getResponse()
		{
			return response;
		}
	}
}
