package callera.core;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The service registry: one instance per service class, set at start and looked up by class.
 */
public final class SWC
{
	private static final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<>();
	
	private SWC()
	{
	}
	
	public static <T> void set(Class<T> type, T service)
	{
		services.put(type, service);
	}
	
	/**
	 * @return the service set for this class, or null if none was set
	 */
	public static <T> T get(Class<T> type)
	{
		return type.cast(services.get(type));
	}
	
	public static boolean loaded(Class<?> type)
	{
		return services.containsKey(type);
	}
}
