/*
 * Keeps one process-wide configuration as an ObjectMap keyed by string ids, with types enforced
 * through ConfigKey objects. initialize must run once before instance(). It creates the Config,
 * discovers every ConfigKeyList through ServiceLoader, registers each of its ConfigKey fields and
 * stores the key's default, which a Windows registry value can override. When a workspace is
 * requested, the installation-local prefs, boot prefs and auth prefs files are then layered over
 * those defaults. Any put whose key starts with "path." also defines a LocationProvider location
 * named by the rest of the key. The typed accessors check the key's registered data type against
 * the requested or supplied class, and throw IllegalArgumentException on a mismatch.
 */
package callera.core;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.apache.log4j.Logger;

import callera.core.api.config.ConfigKey;
import callera.core.api.config.ConfigKeyList;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.api.struct.ObjectMap;
import callera.core.io.Loader;
import callera.core.util.OS;
import callera.core.util.WinRegistryHelper;

/** 
 * <p>An object based config for callera.
 * Implementations of {@link ConfigKeyList} are loaded via the
 * service loader. All keys are collected on initialization.</p>
 * <p>You must initialize this object with {@link #initialize(boolean)}
 * before using it.</p>
 * <p>Access to the object is done using {@link #instance()}, and the 
 * value getters and setters, which operate on the internal map.</p>
 */
public class Config
{
	private static final Logger log = Logger.getLogger(Config.class);
	
	/**
	 * Set once by initialize and never cleared. Both static methods synchronize on the class, so
	 * concurrent first calls cannot create two instances.
	 */
	private static Config instance;

	/**
	 * Registered keys by id, filled by init. checkType, readLocalDictionary and loadKeyValue look
	 * keys up here, so they see only keys from providers that init found.
	 */
	private final HashMap<String, ConfigKey<?>> keys;
	private final ObjectMap map;

	/**
	 * A second call throws IllegalStateException. Keys and defaults are loaded before the
	 * workspace files, so file values overwrite defaults and file strings can be parsed into their
	 * key types.
	 */
	public static synchronized void initialize(boolean withWorkspace)
	{
		if (instance != null)
		{
			throw new IllegalStateException("Config is already initialized.");
		}
			
		instance = new Config();
		instance.init();
		if(withWorkspace)
		{
			instance.initWorkspace();
			LocationProvider.DefaultLocations.getFile(Locations.WS_GAMES).mkdirs();
			LocationProvider.DefaultLocations.getFile(Locations.WS_EXTENSIONS).mkdirs();
		}
	}
	
	public static synchronized Config instance()
	{
		if (instance == null)
		{
			throw new IllegalStateException("Config isn't initialized yet.");
		}
		return instance;
	}

	public Config()
	{
		keys = new HashMap<>();
		map = new ObjectMap()
		{
			@Override
			public Object put(String key, Object value)
			{
				// A key such as "path.foo" defines the location "foo" with the value's string form
				// before storing it, which keeps LocationProvider in step with the map.
				if (key.startsWith("path.")) LocationProvider.define(key.substring(5), String.valueOf(value));
				return super.put(key, value);
			}

			@Override
			public Object putIfAbsent(String key, Object value)
			{
				Object prevValue = super.putIfAbsent(key, value);
				// The location is defined only when the key was absent, because otherwise the map
				// keeps its old value.
				if (prevValue == null && key.startsWith("path.")) LocationProvider.define(key.substring(5), String.valueOf(value));
				return prevValue;
			}
		};
	}
	
	private void init()
	{
		ServiceLoader<ConfigKeyList> loader = ServiceLoader.load(ConfigKeyList.class);
		List<ConfigKeyList> allConfigs = loader.stream().map(ServiceLoader.Provider::get).toList();
    	for(ConfigKeyList config : allConfigs)
    	{
    		for (Field f : config.getClass().getDeclaredFields())
    		{
    			// Only fields whose declared type is exactly ConfigKey are collected. f.get(null)
    			// reads them as static fields, and the generic type argument becomes the key's
    			// data type through loadType; for example, ConfigKey<Boolean> gives Boolean.
    			if (f.getType() == ConfigKey.class)
    			{
    				try
    				{
						ConfigKey<?> key = (ConfigKey<?>)f.get(null);						
						@SuppressWarnings("unchecked")
						Class<?> dataType = (Class<?>)((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
						key.loadType(dataType);

						// A later key with the same id replaces the earlier one.
						keys.put(key.id, key);
						
						if(key.getDefaultValue() != null)
						{
							// Keys without a default get no map entry, so get falls back to
							// getDefaultValueForType for them.
							this.putDefault(key, key.getDefaultValue());
						}
					} 
    				catch (IllegalArgumentException | IllegalAccessException e) 
    				{
    					log.error(e.getMessage(), e);
					}
    			}
    		}
    	}
	}
	
	private void initWorkspace()
	{
		// Order matters because each later file overwrites entries from earlier ones: boot prefs
		// win over installation-local prefs, and auth prefs win over both.
		if(LocationProvider.DefaultLocations.getFile(Locations.INSTALLATION_LOCAL_PREFS).exists())
		{
			readLocalDictionary(LocationProvider.DefaultLocations.getLocation(Locations.INSTALLATION_LOCAL_PREFS), map);
		}
		
		if(LocationProvider.DefaultLocations.getFile(Locations.WS_PREFS_BOOT).exists())
		{
			readLocalDictionary(LocationProvider.DefaultLocations.getLocation(Locations.WS_PREFS_BOOT), map);
		}
		else
		{
			// When there is no boot prefs file yet, save creates it, reads in the installation
			// default prefs if they exist, and writes out the current map.
			this.save();
		}
		
		if(LocationProvider.DefaultLocations.getFile(Locations.WS_PREFS_AUTHS).exists())
		{
			readLocalDictionary(LocationProvider.DefaultLocations.getLocation(Locations.WS_PREFS_AUTHS), map);
		}
		else if (this.containsKey(CoreConfig.USERNAME) && this.containsKey(CoreConfig.PASSWORD))
		{
			// Without an auths file, one is written only when both the user name and the password
			// are already in the map, for example from the boot prefs read above.
			this.writeAuthFile();
		}
	}
	
	/**
	 * Values for registered ids are parsed into their key type by ConfigKey.parse, while unknown
	 * ids are stored as raw strings. Every entry goes through dict.put, so when dict is the config
	 * map, "path." entries also define locations.
	 */
	private void readLocalDictionary(String url, Map<String, Object> dict)
	{
		Map<String, String> map = new HashMap<>();
		Loader.readLocalDictionary(url, map, StandardCharsets.UTF_8.name());
		for (Map.Entry<String, String> entry : map.entrySet())
		{
			ConfigKey<?> key = keys.get(entry.getKey());
			if (key != null)
			{
				dict.put(key.id, key.parse(entry.getValue()));
			}
			else
			{
				dict.put(entry.getKey(), entry.getValue());
			}
		}
	}

	public void writeAuthFile()
	{
		try
		{
			File authsFile = LocationProvider.DefaultLocations.getFile(Locations.WS_PREFS_AUTHS);
			// createNewFile leaves an existing file alone. The dictionary written afterwards holds
			// only the user name and password.
			authsFile.createNewFile();

			HashMap<String, Object> map = new HashMap<>();
			map.put(CoreConfig.USERNAME.id, CoreConfig.USERNAME.get());
			map.put(CoreConfig.PASSWORD.id, CoreConfig.PASSWORD.get());

			Loader.writeLocalDictionary(authsFile.getAbsolutePath(), map, StandardCharsets.UTF_8.name());
		}
		catch (IOException ioe)
		{
			log.error(ioe.getMessage(), ioe);
		}	
	}

	public void save()
	{
		try
		{
			File prefs = LocationProvider.DefaultLocations.getFile(Locations.WS_PREFS_BOOT);
			if (!prefs.exists())
			{
				log.info("No preferences found. " + LocationProvider.DefaultLocations.getLocation(Locations.WS_PREFS_BOOT) + " does not exist. Creating new one.");
				prefs.getParentFile().mkdirs();
				prefs.createNewFile();
				File defaultPrefs = LocationProvider.DefaultLocations.getFile(Locations.INSTALLATION_DEFAULT_PREFS);
				if (defaultPrefs.exists())
				{
					log.info("Reading defaults from: " + defaultPrefs.getAbsolutePath() + ".");
					// These defaults go into the live map without the key-type parsing that
					// readLocalDictionary applies. They are then written out together with the
					// current values.
					Loader.readLocalDictionary(defaultPrefs.getAbsolutePath(), map, StandardCharsets.UTF_8.name());
				}
			}
			Loader.writeLocalDictionary(prefs.getAbsolutePath(), map, StandardCharsets.UTF_8.name());
		}
		catch (IOException ioe)
		{
			log.error(ioe.getMessage(), ioe);
		}	
	}
	
	public ObjectMap getMap()
	{
		return map;
	}
	

	@SuppressWarnings("unchecked")
	private void checkType(ConfigKey<?> key, Object value)
	{
		// This compares the exact runtime class, so an Integer supplied for a Boolean key, or any
		// subclass of the data type, is rejected.
		if (((ConfigKey<Object>) keys.get(key.id)).getDataType() != value.getClass())
		{
			throw new IllegalArgumentException(key.id + " is a "+ keys.get(key.id).getDataType().getSimpleName() +". Cannot assign value " + value);
		}
	}
	
	private void checkType(ConfigKey<?> key, Class<?> cls)
	{
		if (keys.get(key.id).getDataType() != cls)
		{
			throw new IllegalArgumentException(key.id + " is a "+ keys.get(key.id).getDataType().getSimpleName() +". Cannot retrieve as " + cls.getSimpleName());
		}
	}

	public <T> T put(ConfigKey<T> key, T value)
	{
		checkType(key, value);
		// Returns the previous value, cast to T without a check.
		return (T) map.put(key.id, value);
	}

	public <T> T get(ConfigKey<T> key)
	{
		T mapValue = (T) map.get(key.id);
		// A stored value wins. Otherwise key.getDefaultValueForType supplies the result.
		return mapValue != null ? mapValue : key.getDefaultValueForType();
	}

	public <T> T get(ConfigKey<T> key, T defaultValue)
	{
		T mapValue = (T) map.get(key.id);
		return mapValue != null ? mapValue : defaultValue;
	}

	public Object putLocation(LocationProvider.LocationKey loc, String value)
	{
		// Stores the value under the session key so it is saved with the rest of the map. The
		// map's "path." handling applies only if that session key itself begins with "path.".
		LocationProvider.define(loc.key(), value);
		return map.put(loc.sessionKey(), value);
	}
	
	/**
	 * Takes string value and tries to determine and apply the correct type.
	 */
	public void loadKeyValue(String keyId, String value)
	{
		ConfigKey<?> key = keys.get(keyId);
		// Unknown ids are silently ignored here, whereas readLocalDictionary stores them as
		// strings.
		if (key == null) return;
		map.put(keyId, key.parse(value));
	}
	
	// CONVENIENCE
	
	public boolean containsKey(ConfigKey<?> key)
	{
		return map.containsKey(key.id);
	}

	/**
	 * The type check runs even when no value is stored; the fallback is an empty string.
	 */
	public String fetchString(ConfigKey<?> key)
	{
		checkType(key, String.class);
		return map.fetchString(key.id, "");
	}
	
	public String fetchString(ConfigKey<?> key, String defaultValue)
	{
		checkType(key, String.class);
		return map.fetchString(key.id, defaultValue);
	}

	public int fetchInt(ConfigKey<?> key)
	{
		checkType(key, Integer.class);
		return map.fetchInt(key.id, 0);
	}


	public int fetchInt(ConfigKey<?> key, int defaultValue)
	{
		checkType(key, Integer.class);
		return map.fetchInt(key.id, defaultValue);
	}

	public boolean fetchBool(ConfigKey<?> key)
	{
		checkType(key, Boolean.class);
		return map.fetchBool(key.id, false);
	}

	public boolean fetchBool(ConfigKey<?> key, boolean defaultValue)
	{
		checkType(key, Boolean.class);
		return map.fetchBool(key.id, defaultValue);
	}

	
	private void putDefault(ConfigKey<?> key, Object value)
	{
		checkType(key, value);
		
		try
		{
			// On Windows, a non-empty registry string under WIN_REGISTRY_LOC in
			// HKEY_LOCAL_MACHINE, named by the key id, replaces the default. It is converted to
			// Integer or Boolean when the default has that type, so a registry "true" for a
			// Boolean default is stored as Boolean.TRUE, and any other text becomes false.
			if(OS.isWindows())
			{
				String vstr = Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, WinRegistryHelper.WIN_REGISTRY_LOC, key.id);
		        if(vstr != null && !vstr.isEmpty())
		        {
		        	if(value instanceof Integer)
		        	{
		        		map.put(key.id, Integer.valueOf(vstr));
		        	}
		        	else if(value instanceof Boolean)
		        	{
		        		map.put(key.id, Boolean.valueOf(vstr));
		        	}
		        	else
		        	{
		        		map.put(key.id, vstr);
		        	}
		        	return;
		        }
			}
	        map.put(key.id, value);
		}
		catch(RuntimeException e)
		{
			// Any runtime failure, such as a failed registry read or a non-numeric string for an
			// Integer key, falls back to the default passed in.
			map.put(key.id, value);
		}
	}
}
