package callera.core.util.net;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpHeaders;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import org.apache.log4j.Logger;

/**
 * Downloads over HTTP. A response other than 2xx counts as a failure; an interrupt cancels.
 */
public final class DownloadHelper
{
	private static final Logger log = Logger.getLogger(DownloadHelper.class);

	private DownloadHelper()
	{
	}

	/**
	 * A request whose response body is read by bodyHandler and then given to responseHandler.
	 */
	public static final class HttpHandler<T>
	{
		public final HttpRequest url;
		public final String description;
		public final HttpResponse.BodyHandler<T> bodyHandler;
		public final Consumer<HttpResponse<T>> responseHandler;

		public HttpHandler(HttpRequest url, String description, HttpResponse.BodyHandler<T> bodyHandler, Consumer<HttpResponse<T>> responseHandler)
		{
			this.url = url;
			this.description = description;
			this.bodyHandler = bodyHandler;
			this.responseHandler = responseHandler;
		}
	}

	/**
	 * A file to fetch from url into the destination path; description names it to the user.
	 */
	public static final class FileToDownload
	{
		/**
		 * The requests that fetch the file, tried in order until one succeeds.
		 */
		public final List<HttpRequest> requests;
		public final String description;
		public final String destination;

		public FileToDownload(String url, String description, String destination)
		{
			this(List.of(HttpRequest.newBuilder(URI.create(url)).GET().build()), description, destination);
		}

		public FileToDownload(List<HttpRequest> requests, String description, String destination)
		{
			this.requests = requests;
			this.description = description;
			this.destination = destination;
		}
	}

	public record HeadResult(TransferResult result, HttpHeaders headers)
	{
	}

	/**
	 * The text at the address, read as UTF-8, with a client set up from the preferences; "" when
	 * the download fails.
	 */
	public static String downloadString(String url)
	{
		String[] body = { "" };
		HttpRequest request = HttpRequest.newBuilder(URI.create(url)).GET().build();
		download(NetHelper.newClientBuilder().build(),
			new HttpHandler<>(request, url, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8), response -> body[0] = response.body()));
		return body[0];
	}

	public static <T> TransferResult download(HttpClient client, HttpHandler<T> handler)
	{
		try
		{
			HttpResponse<T> response = client.send(handler.url, handler.bodyHandler);
			if (response.statusCode() / 100 != 2)
			{
				log.error("Download of " + handler.url.uri() + " answered " + response.statusCode());
				return TransferResult.FAILED;
			}
			handler.responseHandler.accept(response);
			return TransferResult.SUCCESS;
		}
		catch (IOException e)
		{
			log.error("Download of " + handler.url.uri() + " failed: " + e);
			return TransferResult.FAILED;
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return TransferResult.CANCELED;
		}
	}

	/**
	 * Saves the file at its destination; tracking may wrap the body handler, such as to follow
	 * progress.
	 */
	public static TransferResult download(HttpClient client, FileToDownload file, UnaryOperator<HttpResponse.BodyHandler<Path>> tracking)
	{
		TransferResult result = TransferResult.FAILED;
		for (HttpRequest request : file.requests)
		{
			result = download(client, new HttpHandler<>(request, file.description, tracking.apply(HttpResponse.BodyHandlers.ofFile(Path.of(file.destination))), response -> {}));
			if (result != TransferResult.FAILED)
				break;
		}
		return result;
	}

	/**
	 * Asks for the file's headers only. The headers are empty unless the result is SUCCESS.
	 */
	public static HeadResult requestHead(HttpClient client, FileToDownload file)
	{
		HttpRequest request = HttpRequest.newBuilder(file.requests.get(0).uri()).method("HEAD", HttpRequest.BodyPublishers.noBody()).build();
		HttpHeaders[] headers = { HttpHeaders.of(Map.of(), (a, b) -> true) };
		TransferResult result = download(client, new HttpHandler<>(request, file.description, HttpResponse.BodyHandlers.discarding(), response -> headers[0] = response.headers()));
		return new HeadResult(result, headers[0]);
	}
}
