package callera.core.util.net;

import java.net.Authenticator;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.PasswordAuthentication;
import java.net.ProxySelector;
import java.net.SocketException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.time.Duration;
import java.util.Collections;

import org.apache.log4j.Logger;

import callera.core.CoreConfig;
import callera.core.util.ParsingHelper;

public final class NetHelper
{
	private static final Logger log = Logger.getLogger(NetHelper.class);

	private NetHelper()
	{
	}

	/**
	 * Builds requests.
	 */
	public static final class Request
	{
		private Request()
		{
		}

		public static HttpRequest GET(String url)
		{
			return HttpRequest.newBuilder(URI.create(url)).GET().build();
		}
	}

	/**
	 * This machine's IPv4 address on its local network, for devices there to reach it: a
	 * site-local address if there is one, else any other address of an interface that is up and
	 * not loopback, else 127.0.0.1.
	 */
	public static String getLocalIpv4Address()
	{
		String found = null;
		try
		{
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				if (!nif.isUp() || nif.isLoopback())
					continue;
				for (InetAddress address : Collections.list(nif.getInetAddresses()))
				{
					if (!(address instanceof Inet4Address) || address.isLinkLocalAddress())
						continue;
					if (address.isSiteLocalAddress())
						return address.getHostAddress();
					if (found == null)
						found = address.getHostAddress();
				}
			}
		}
		catch (SocketException e)
		{
			log.warn("Could not list the network interfaces: " + e);
		}
		return found != null ? found : "127.0.0.1";
	}

	/**
	 * A client builder set up from the preferences: the connection timeout and, when a proxy host
	 * is set, the proxy and its sign-in.
	 */
	public static HttpClient.Builder newClientBuilder()
	{
		var builder = HttpClient.newBuilder().connectTimeout(Duration.ofMillis(CoreConfig.CONNECTION_TIMEOUT.get()));
		String host = CoreConfig.PROXY_HOST.get();
		if (!host.isBlank())
		{
			builder.proxy(ProxySelector.of(new InetSocketAddress(host, ParsingHelper.parseInt(CoreConfig.PROXY_PORT.get(), 80))));
			String user = CoreConfig.PROXY_AUTH_USERNAME.get();
			if (!user.isEmpty())
			{
				char[] password = CoreConfig.PROXY_AUTH_PASSWORD.get().toCharArray();
				builder.authenticator(new Authenticator()
				{
					@Override
					protected PasswordAuthentication getPasswordAuthentication()
					{
						return new PasswordAuthentication(user, password);
					}
				});
			}
		}
		return builder;
	}
}
