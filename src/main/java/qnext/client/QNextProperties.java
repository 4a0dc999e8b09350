/*
 * Loads key=value pairs from the file qnext.properties into a static table once and serves them by
 * key, falling back to a default. Any read or decode failure is ignored and leaves the table as it
 * was.
 */
package qnext.client;

import com.zalrelix.utility.FileTools;

import java.util.Hashtable;
import java.util.StringTokenizer;

import qnext.client.security.QnextPermission;

public class QNextProperties
{
	// ----------------------------------------------------------------------
	// Static Variables
	// ----------------------------------------------------------------------

	private static Hashtable properties = new Hashtable();

	// ----------------------------------------------------------------------
	// Static Methods
	// ----------------------------------------------------------------------

	protected final static void loadProperties()
	{
		try
		{
			byte b[] = FileTools.readFile("qnext.properties");
			if (b != null)
			{
				// Splitting on CR and LF characters means blank lines never reach the parser,
				// whatever the line-ending style.
				StringTokenizer st = new StringTokenizer(new String(b, "UTF-8"), "\r\n");
				while (st.hasMoreTokens())
				{
					String line = st.nextToken();
					int idx = line.indexOf("=");
					// Requires a non-empty key and at least one character after "=", so "=x" and
					// "key=" are skipped. " port = 80 " is stored as port to "80", and a repeated
					// key keeps its last value.
					if ((idx > 0) && (idx < line.length() - 1))
					{
						String configKey = line.substring(0, idx).trim();
						String configValue = line.substring(idx + 1).trim();
						// Keys starting with ";" are treated as comment lines.
						if (!configKey.startsWith(";"))
						{
							properties.put(configKey, configValue);
						}
					}
				}
			}
		}
		catch(Throwable t)
		{

		}
	}

	public final static String getProperty(String key, String defaultValue)
	{
		// When a security manager is installed, any caller without the qnext.properties
		// QnextPermission gets a SecurityException before any value is read.
		if (System.getSecurityManager() != null)
		{
			QnextPermission qnextPermission = new QnextPermission("qnext.properties");
			SecurityManager sm = System.getSecurityManager();
			sm.checkPermission(qnextPermission);
		}
		String string = (String)properties.get(key);
		if (string == null)
		{
			string = defaultValue;
		}
		return(string);
	}

}
