/*
 * Runs a media format detection pass and relays its results to a DetectListener. runDetection
 * copies the detect-prefixed properties file over jmf.properties, then starts KJMFInit with this
 * object as the notify target and formats.xml as the formats file. Detected formats arrive through
 * notify and are posted to the Swing event thread.
 */
package qnext.client.server;

import com.zalrelix.utility.FileTools;
import com.sun.media.vfw.IJMFDetectNotify;

import java.io.File;

import javax.swing.SwingUtilities;

import jmapps.util.KJMFInit;

public class FormatDetector implements IJMFDetectNotify
{
	public interface DetectListener
	{
		public void onFormat(String mediaFormat);
		public void onStatus(int detectStatus);
	}

	private static final String jmfPropertiesFile = "jmf.properties";
	private final static String detectPrefix = "detect.";
	private final static String formatsFileName = "formats.xml";

	private DetectListener listener;

	public FormatDetector(DetectListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Tracing always reports off, and the setter ignores its argument.
	 */
	public boolean isFormatsTraceEnabled()
	{
		return false;
	}

	public void setEnableFormatsTrace(boolean enableFormatsTrace){}

	public void notify(int messageCode, final Object messageData)
	{
		// Code 0 reports a detected format, code 1 reports the end of detection.
		if (messageCode == 0)
		{
			// Format names are handed over on the Swing event thread, so listeners may update UI
			// directly.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					if (listener != null)
					{
						listener.onFormat((String)messageData);
					}
				}
			});
		}
		else if (messageCode == 1)
		{
			// Status callbacks run on the notifying thread, not the event thread. Stopped maps to
			// 0, canceled maps to 1, and any other value is ignored.
			if (IJMFDetectNotify.ACTION_STOPPED.equals(messageData))
			{
				if (listener != null) listener.onStatus(0);
			}
			else if (IJMFDetectNotify.ACTION_CANCELED.equals(messageData))
			{
				if (listener != null) listener.onStatus(1);
			}
		}
	}

	public static void copyJmfProperties()
	{
		FileTools.copyFile(detectPrefix + jmfPropertiesFile, jmfPropertiesFile);
	}

	public static boolean jmfPropertiesExist()
	{
		File propertiesFile = new File(jmfPropertiesFile);

		return propertiesFile.exists();
	}

	public void runDetection()
	{
		// The properties file must be in place before KJMFInit starts.
		copyJmfProperties();

		KJMFInit mediaInit = new KJMFInit(null, null, null, this, formatsFileName);
	}
}
