/*
 * Keeps the application's current theme choice, saves each change to the toolset config, and tells
 * registered listeners when the effective look changes. The System choice resolves to a detected
 * theme, Dark or Classic, which is filled in lazily the first time isDark runs while System is
 * active. A version counter rises with every notification, so callers can compare it against a
 * remembered value to spot a change. All state is static and shared across the application.
 */
package callera.app.lnf;

import com.jthemedetecor.OsThemeDetector;

import org.apache.commons.lang3.ArrayUtils;

import callera.app.ToolsetConfig;

public class Lnf {
	public static final boolean USE_FLATLAF = ToolsetConfig.FEATURE_THEMES.get();

	public record ThemeChoice(String label, String id) {
		@Override
		public String toString() {
			return label;
		}
	}

	public interface ThemeUpdateListener {
		public void themeUpdated(ThemeChoice theme);
	}

	public static final ThemeChoice SYSTEM = new ThemeChoice("System", "system");
	public static final ThemeChoice LIGHT = new ThemeChoice("Light", "light");
	public static final ThemeChoice DARK = new ThemeChoice("Dark", "dark");
	public static final ThemeChoice CLASSIC = new ThemeChoice("Classic", "classic");

	/**
	 * LIGHT is not in this array, so getThemeById("light") falls through to CLASSIC.
	 */
	public static ThemeChoice THEMES[] = {
		SYSTEM,
		DARK,
		CLASSIC,
	};

	/**
	 * THEMES is declared above this line, so it is already filled when this initializer calls
	 * getThemeById during static setup.
	 */
	private static ThemeChoice activeTheme = getThemeById(ToolsetConfig.ACTIVE_THEME.getOrDefault(CLASSIC.id()));
	private static ThemeChoice activeSystemTheme = null;
	private static ThemeUpdateListener[] themeUpdateListeners = {};
	private static int version = 0;

	public static ThemeChoice getTheme() {
		return activeTheme;
	}

	/**
	 * Any id that is not listed, such as "light" or a stale saved value, yields CLASSIC rather
	 * than null.
	 */
	public static ThemeChoice getThemeById(String id) {
		for (var themeChoice : THEMES)
			if (id.equals(themeChoice.id))
				return themeChoice;

		return CLASSIC;
	}

	public static void setThemeById(String id) {
		if (activeTheme != null && activeTheme.id.equals(id))
			return;
		setTheme(getThemeById(id));
	}

	public static void setTheme(ThemeChoice theme) {
		// SYSTEM is compared by what it resolves to, so switching from Dark to System while the OS
		// is dark sends no notification. Before detection, activeSystemTheme is still null.
		var resolvedOldTheme = activeTheme == SYSTEM ? activeSystemTheme : activeTheme;
		activeTheme = theme;
		ToolsetConfig.ACTIVE_THEME.set(activeTheme.id);
		var resolvedNewTheme = activeTheme == SYSTEM ? activeSystemTheme : activeTheme;

		if (resolvedOldTheme == resolvedNewTheme)
			return;

		version++;
		notifyListeners();
	}

	public static boolean isClassic() {
		return activeTheme == CLASSIC;
	}

	public static boolean isDark() {
		if (!USE_FLATLAF)
			return false;

		if (activeTheme == DARK)
			return true;

		if (activeTheme != SYSTEM)
			return false;

		// Detection and the OS listener are set up only once, because updateSystemDarkMode leaves
		// activeSystemTheme non-null. If detection is unsupported, it stays null and this returns
		// false.
		if (activeSystemTheme == null && OsThemeDetector.isSupported()) {
			updateSystemDarkMode(OsThemeDetector.getDetector().isDark());
			OsThemeDetector.getDetector().registerListener(Lnf::updateSystemDarkMode);
		}

		return activeSystemTheme == DARK;
	}

	public static void updateSystemDarkMode(boolean isDark) {
		activeSystemTheme = isDark ? DARK : CLASSIC;
		if (activeTheme == SYSTEM) {
			version++;
			notifyListeners();
		}
	}

	public static void forceRefresh() {
		version++;
		notifyListeners();
	}

	public static void registerListener(ThemeUpdateListener listener) {
		// ArrayUtils returns a new array, so a listener added or removed during notifyListeners
		// does not alter the loop in progress.
		themeUpdateListeners = ArrayUtils.add(themeUpdateListeners, listener);
	}

	public static void unregisterListener(ThemeUpdateListener listener) {
		themeUpdateListeners = ArrayUtils.removeElement(themeUpdateListeners, listener);
	}

	private static void notifyListeners() {
		// While SYSTEM is active and no detection has run, listeners receive null.
		var theme = activeTheme == SYSTEM ? activeSystemTheme : activeTheme;
		for (var listener : themeUpdateListeners)
			listener.themeUpdated(theme);
	}

	public static int getVersion() {
		return version;
	}
}
