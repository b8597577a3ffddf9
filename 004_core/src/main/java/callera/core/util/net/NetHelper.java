package callera.core.util.net;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.ProxySelector;
import java.net.http.HttpClient;
import java.time.Duration;

import callera.core.CoreConfig;
import callera.core.util.ParsingHelper;

public final class NetHelper
{
	private NetHelper()
	{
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
