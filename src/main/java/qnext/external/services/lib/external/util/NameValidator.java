package qnext.external.services.lib.external.util;

/**
 * Checks the name of a file or folder: it is not empty, not "." or "..", and holds no path
 * separator, no character that file systems forbid (: * ? " < > |) and no control character.
 */
public final class NameValidator
{
	private static final String INVALID_CHARS = "/\\:*?\"<>|";

	private NameValidator()
	{
	}

	public static boolean isValidName(String name)
	{
		if (null == name || 0 == name.trim().length() || ".".equals(name) || "..".equals(name))
			return false;
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			if (c < ' ' || INVALID_CHARS.indexOf(c) >= 0)
				return false;
		}
		return true;
	}
}
