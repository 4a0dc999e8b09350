package qnext.external.services.qnextmypc.messages;

import java.io.File;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.lib.external.util.xml.XmlSerializable;
import qnext.external.services.lib.external.util.xml.XmlUtil;
import qnext.external.services.debug.Debug;

/**
 * Encapsulates one shared application.
 * It wraps an AppInfo together with the type by which it is shared.
 * <br>
 */
public class SharedApplication implements XmlSerializable
{
    /** EMPTY application that can be used to create an empty list of shared applications */
    public static final SharedApplication EMPTY_APP;

    /** Predefined shared types */
    public static final int SHARE_NONE = 0;
    public static final int SHARE_APPLICATION = 1;
    public static final int SHARE_PROCESS = 2;
    public static final int SHARE_EXECUTABLE = 3;

    /* These bounds define the valid share types. They must exactly match the corresponding predefined shared types */
    private static final int SHARE_TYPE_MIN = SHARE_NONE;

    /**
     * setSharedType accepts only 0 to 3. Adding a share type needs this bound moved.
     */
    private static final int SHARE_TYPE_MAX = SHARE_EXECUTABLE;

    /** XML place holder: */
    private static final String APP_TAG = "App";

    private static final String SHARED_TYPE_TAG = "SharedType";

    /** The actual info about the original application */
    private AppInfo app;

    /** The type by which this application is shared */
    private int sharedType;

    /**
	 * Creates the empty application
	 */
    static
    {
        // Evaluated once when the class loads. If MyPCResource has no skin yet, execPath is "" and
        // stays so in EMPTY_APP.
        final String execPath = MyPCResource.getString(MyPCResource.APP_DESKTOP_SHARE_NAME);
        EMPTY_APP = new SharedApplication(
                "", execPath, execPath,
                0, 0,
                1,
                SHARE_APPLICATION, 0, 0, 0);
    }

    SharedApplication()
    {
        // Do nothing here
    }

    /**
     * The constructors store sharedType without the range check that setSharedType applies.
     */
    public SharedApplication(final String name, final String execPath, final String title,
            final int winId, final int procId, final int primaryType, final int sharedType,
            final int windowLow, final int windowHigh, final int nModal)
    {
        app = new AppInfo(name, execPath, title, winId, procId, primaryType, windowLow, windowHigh, nModal);

        this.sharedType = sharedType;
    }

    public SharedApplication(final AppInfo app, final int sharedType)
    {
        this.app = new AppInfo(app);
        this.sharedType = sharedType;
    }

    /**
     * @return Returns the app.
     */
    public AppInfo getApp()
    {
        return this.app;
    }

    /**
     * @return Returns the sharedType.
     */
    public int getSharedType()
    {
        return this.sharedType;
    }

    /**
     * @param sharedType The sharedType to set.
     */
    public void setSharedType(final int sharedType)
    {
        if (sharedType >= SHARE_TYPE_MIN && sharedType <= SHARE_TYPE_MAX)
        {
            this.sharedType = sharedType;
        }
        else
        {
            Debug.log("Invalid shared type: " + sharedType, Debug.ErrorLevel.WARN, true);
        }
    }

    /**
     * @return true if shared as {@link #SHARE_APPLICATION} or if it is a shared window
     */
    public boolean isFullyShared()
    {
        return (SHARE_APPLICATION == this.sharedType || this.isSharedWindow());
    }

    /**
     * Detects if this shared app is actually shared window.
     * @return true if the application has the primary type
     */
    public boolean isSharedWindow()
    {
        return this.app.isPrimaryType();
    }

	/**
	 * @return the app name
	 */
	public final String getAppName()
	{
		return this.app.getTitle();
	}

	/**
	 * @return the app path
	 */
	public final String getAppPath()
	{
		return this.app.getExecPath();
	}

	/**
	 * @return the app title
	 */
	public final String getAppTitle()
	{
		return this.app.getName();
	}

    /**
     * @return the process id
     */
    public int getProcessId()
    {
        return this.app.getProcessId();
    }

    /**
     * @return the window id
     */
    public int getWindowId()
    {
        return this.app.getWindowId();
    }

    /**
     * Loads the shared type and the application from the given element.
     */
    public void loadFromXml (final Element element) throws IllegalArgumentException
    {
        // If no SharedType child is present, the type stays SHARE_NONE and the load fails below.
        int type = SHARE_TYPE_MIN;
        AppInfo inf = null;

        final NodeList lst = element.getChildNodes();
        for (int nIdx = 0, length = lst.getLength(); nIdx < length; nIdx++)
        {
            final Node node = lst.item(nIdx);
            if (node.getNodeType() != Node.ELEMENT_NODE) continue;

            final String nodeName = node.getNodeName();
            if (nodeName == APP_TAG)
            {
                try
                {
                    inf = new AppInfo();
                    inf.load((Element)node);
                }
                catch(final Throwable th)
                {
                    Debug.logExceptionAt(th, Debug.ErrorLevel.INFO);
                }
            }
            else if (nodeName == SHARED_TYPE_TAG)
            {
                // A missing or unreadable value falls back to SHARE_NONE, which also fails the
                // load.
                type = XmlUtil.readInt(node, SHARE_NONE);
            }
        }

        // An out-of-range type is logged and ignored, so the check below sees the previous
        // sharedType.
        this.setSharedType(type);
        // Both fields are assigned before the check, so a failed load still leaves app replaced,
        // possibly with null.
        app = inf;

        if (SHARE_NONE == sharedType || null == app)
        {
            final String s = "Invalid shared application";
            throw new IllegalArgumentException(s);
        }
    }

    /**
     * Saves the shared type and the application to the given element.
     */
    public void saveToXml(final Element element)
    {
        // The order of the children does not matter to loadFromXml, which scans all of them by tag
        // name.
        XmlUtil.writeValue(element, SHARED_TYPE_TAG, String.valueOf(this.sharedType));
        XmlUtil.writeChild(element, APP_TAG, this.app);
    }

    public String toString()
    {
        return "Sharing type: " + this.sharedType + " App: " + this.app;
    }

	/**
	 * @return the name to display for this shared application
	 */
	public String getDisplayName()
	{
		// SHARE_NONE matches no branch and goes straight to the path fallback.
		String name = null;

		if (SHARE_EXECUTABLE == this.sharedType)
		{
			name = this.getAppName();
	    }
		else if (SHARE_APPLICATION == this.sharedType)
		{
			name = this.getAppTitle();
	    }
		else if (SHARE_PROCESS == this.sharedType)
		{
			name = this.getAppTitle();
			
			if (false == this.isSharedWindow())
			{
				// For example, title "Editor" and process id 1234 give "Editor 1234".
				name = name + " " + this.getProcessId();
			}
	    }

		// Return if valid name
		if (null != name && name.length() > 0)
		{
			return name;
		}
		
		// Use full path instead
		String fullPath = this.getAppPath();
		// getName keeps only the last path element; for example "/opt/tools/edit" gives "edit".
		File file = new File(fullPath);
		String fileName = file.getName();
		name = fileName;
		
		if (null != name)
		{
			return name;
		}
		else
		{
			throw new IllegalStateException("Cannot find proper display name for: " + this);
		}
	}

	/**
	 * Equal if both the shared type and the application are equal
	 */
	public boolean equals(final Object obj)
	{
		if (null == obj)
		{
			return false;
		}
		else if (this == obj)
		{
			return true;
		}
		else if (obj instanceof SharedApplication)
		{
			SharedApplication other = (SharedApplication)obj;
			boolean sameType = this.sharedType == other.sharedType;
			// app must be non-null here, or this throws NullPointerException.
			boolean sameApp = this.app.equals(other.app);
			return sameType && sameApp;
		}
		else
		{
			return false;
		}
	}

	public void writeXml(Element target) {
		saveToXml(target);
	}

	public void readXml(Element source) {
		loadFromXml(source);
	}
}
