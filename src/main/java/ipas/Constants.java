package ipas;

import java.awt.Color;

/**
 * Application-wide settings. Paths are relative to the working directory.
 */
public class Constants
{
	public static final Color DEFAULT_COLOR_SCHEME = new Color(204, 204, 220);
	public static final String IMAGES_PATH = "lib/images/";
	/**
	 * An ini file; when it is absent, no password is asked for.
	 */
	public static final String APPLICATION_SETTINGS_PATH = "lib/settings.ini";
}
