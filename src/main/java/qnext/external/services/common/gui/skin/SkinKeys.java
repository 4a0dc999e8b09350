package qnext.external.services.common.gui.skin;

import qnext.services.api.SkinAPI;

/**
 * The base of a service's string table: a subclass registers the keys of its strings, each under
 * a new Integer id, and reads them through the skin of an API.
 */
public class SkinKeys extends SkinLocale
{
	/** Whether the loading of the string tables is traced. */
	protected static boolean SkinResourceS = traceEnabled;

	/** The header of a column of paths. */
	public static final Integer HEADER_PATH = registerString(new String[] { "IDS_HEADER_PATH" }, 0);

	/** A message, its text in {0}. */
	public static final Integer MESSAGE_KEY = registerString(new String[] { "IDS_MESSAGE" }, 0);

	/** An error, its text after the name of the service. */
	public static final Integer ERROR_KEY = registerString(new String[] { "IDS_ERROR" }, 0);

	/** Registers keys[index] and returns its id. */
	protected static Integer registerKey(String[] keys, int index)
	{
		return registerString(keys, index);
	}

	/** The string of the id in the skin of the API, or the placeholder. */
	public static String getString(SkinAPI api, Integer id)
	{
		return getStringFromApi(api, id);
	}
}
