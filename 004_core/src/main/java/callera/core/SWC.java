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
	 * @throws IllegalStateException if no service of this class was set
	 */
	public static <T> T get(Class<T> type)
	{
		Object service = services.get(type);
		if(service == null)
			throw new IllegalStateException("Service not loaded: " + type.getName());
		return type.cast(service);
	}
	
	public static boolean loaded(Class<?> type)
	{
		return services.containsKey(type);
	}
}
