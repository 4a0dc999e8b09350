/*
 * Maps integer ids to display strings, log text, image paths and query URLs for the applet. A
 * display lookup goes from the id to a key in RESOURCE_IDS, then to a value in the static bundle,
 * so loadBundle must run first; getString returns null until it does. Log messages come from a
 * fixed local array, not from the bundle. getImagePath and buildUrl are stateless string builders;
 * the bundle field is the only shared state.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.data;

import java.util.ResourceBundle;

import qnext.external.services.qnextmypc.wwwroot.applet.Log;

public class ResourceIds
{
	public static final int MODE_NORMAL 		= 0;
	public static final int MODE_ALTERNATE 		= 1;
    public static final boolean LOGGING_ENABLED = true;

	/**
	 * getImagePath joins IMAGE_PATH, CLIPBOARD_PATH and IMAGE_EXTENSION; the folder parts end in a
	 * slash so they can be appended directly.
	 */
	private static final String IMAGE_PATH 		= "images/";
	private static final String CLIPBOARD_PATH 	= "Clipboard/";
	private static final String IMAGE_EXTENSION 	= ".gif";

	public static final String BLUE_BACKGROUND  = "BlueBackground";
	public static final String TASKBAR_BACKGROUND= "TaskbarBackground";
	public static final String LEFT_ARROW 		= "LeftArrow";
	public static final String RIGHT_ARROW 		= "RightArrow";
	public static final String APP_BUTTON 		= "AppButton";
	public static final String HIDE_BUTTON 		= "HideButton";
	public static final String SHOW_BUTTON 		= "ShowButton";
	public static final String TOOLBAR_BACKGROUND = "ToolbarBackground";
	public static final String LOGO 			= "Logo";
	public static final String SEPARATOR 		= "Separator";
	public static final String BACKGROUND 		= "Background";
	public static final String BACKGROUND_TOOLBAR = "BackgroundToolbar";
	public static final String BACKGROUND_TASKBAR = "BackgroundTaskbar";

	public static final String DISCONNECT 		= "Disconnect";
	public static final String CLIPBOARD 		= "Clipboard";
	public static final String CONTENT_GRAPHICS = "ContentGraphics";
	public static final String CONTENT_PICTURES = "ContentPictures";
	public static final String QUALITY_HIGH 	= "QualityHigh";
	public static final String QUALITY_LOW 		= "QualityLow";
	public static final String REFRESH 			= "Refresh";
	
	public static final String SELECT_ALL 		= "SelectAll";
	public static final String SEND 			= "Send";
	public static final String CLEAR 			= "Clear";
	public static final String CLOSE 			= "Close";
	
	public static final char   SEPARATOR_CHAR 	= ':';

    /**
     * Null until loadBundle runs; getString tests it and yields null while it is unset, and being
     * static it is shared by every caller.
     */
    private static ResourceBundle bundle = null;

    /**
     * Keys of the strings in ResourceStrings, by index
     */
    private static final String[] RESOURCE_IDS =
    {
        "ID_VIEWER_NAME",
		"ID_BUTTON_DISCONNECT",
		"ID_BUTTON_REFRESH",
		"ID_COMBO_HIGH_QUALITY",
		"ID_COMBO_NORMAL_QUALITY",
		"ID_BUTTON_CLIPBOARD",
		"ID_COMBO_PREDOMINANT_GRAPHIGS",
		"ID_COMBO_PREDOMINANT_PICTURES",
		"ID_BUTTON_SELECT_ALL",
		"ID_BUTTON_SEND",
		"ID_BUTTON_CLEAR",
		"ID_BUTTON_CLOSE",
		"ID_CLIPBOARD_FRAME",
		"ID_NO_MEM_MSG_BOX_STR",
		"ID_BUTTON_LOGON",
		"ID_BUTTON_QNEXT_COM",
		"ID_LABEL_USERNAME",
		"ID_LABEL_PASSWORD",
		"ID_BUTTON_QUALITY",
		"ID_BUTTON_CONTENT",
	    "ID_MSG_CLIENT_WAIT_ACCEPT",
	    "ID_MSG_PROTO_VER",
	    "ID_MSG_CONNECTING_TO"
    };

	/**
	 * Each *_INDEX value is a position in RESOURCE_IDS and must stay in step with that array's
	 * order; for example CLIPBOARD_INDEX 0x05 picks ID_BUTTON_CLIPBOARD, the sixth key. The run
	 * continues at SELECT_ALL_INDEX below.
	 */
	public static final int VIEWER_NAME_INDEX 		= 0x00;
	public static final int DISCONNECT_INDEX		= 0x01;
	public static final int REFRESH_INDEX			= 0x02;
	public static final int HIGH_QUALITY_INDEX		= 0x03;
	public static final int NORMAL_QUALITY_INDEX	= 0x04;
	public static final int CLIPBOARD_INDEX			= 0x05;
	public static final int GRAPHICS_INDEX			= 0x06;
	public static final int PICTURES_INDEX			= 0x07;

	/**
	 * Read only through getLogMessage, indexed by the *_MSG constants, so these texts never pass
	 * through the resource bundle.
	 */
	private static final String[] LOG_MESSAGES =
	{
		"Qnext Server Name is ",
		"Qnext Server Desktop Size is ",
		"Qnext Viewer Thread Finished",
		"Disconnected",
		"Client Socket is Closed",
        "Start in Not-Encryption Mode",
        "Enable Encyption Mode: [CLIENT-SERVER].",
        "Enable Encyption Mode: [SERVER-CLIENT]."
	};
	
	/**
	 * Continues the RESOURCE_IDS positions from 0x08 up to CONNECTING_INDEX 0x16 (22), the last of
	 * its 23 keys.
	 */
	public static final int SELECT_ALL_INDEX 		= 0x08;
	public static final int SEND_INDEX 				= 0x09;
	public static final int CLEAR_INDEX 			= 0x0A;
	public static final int CLOSE_INDEX 			= 0x0B;	
	public static final int CLIPBOARD_FRAME_INDEX 	= 0x0C;
	public static final int NO_MEMORY_INDEX 		= 0x0D;
	public static final int LOGON_INDEX 			= 0x0E;
	public static final int QNEXT_COM_INDEX 		= 0x0F;
	public static final int USERNAME_INDEX 			= 0x10;
	public static final int PASSWORD_INDEX 			= 0x11;
	public static final int QUALITY_INDEX 			= 0x12;
	public static final int CONTENT_INDEX 			= 0x13;
	public static final int WAIT_ACCEPT_INDEX		= 0x14;
	public static final int PROTO_VER_INDEX			= 0x15;
    public static final int CONNECTING_INDEX		= 0x16;

    /**
     * Positions in LOG_MESSAGES for getLogMessage; 0x00 to 0x07 cover its eight entries.
     */
    public static final int SERVER_NAME_MSG			= 0x00;
    public static final int DESKTOP_SIZE_MSG 	 	= 0x01;
    public static final int THREAD_FINISHED_MSG		= 0x02;
    public static final int DISCONNECTED_MSG		= 0x03;
    public static final int SOCKET_CLOSED_MSG		= 0x04;
    public static final int NO_ENCRYPTION_MSG		= 0x05;
    public static final int CLIENT_SERVER_MSG		= 0x06;
    public static final int SERVER_CLIENT_MSG		= 0x07;
    
    public static final int ZERO_CODE				= 0x0;
    /**
     * Each hex literal equals the decimal in its name, e.g. 0x03E9 = 3*256 + 233 = 1001; the same
     * holds for the 2000, 3000, 10000, 20000 and 30000 groups below.
     */
    public static final int EVENT_CODE_1001 		= 0x03E9;
    public static final int EVENT_CODE_1002 		= 0x03EA;
    public static final int EVENT_CODE_1003 		= 0x03EB;
    public static final int EVENT_CODE_1004 		= 0x03EC;
    public static final int EVENT_CODE_1005 		= 0x03ED;
    public static final int EVENT_CODE_1006 		= 0x03EE;
    public static final int EVENT_CODE_1007 		= 0x03EF;
    public static final int EVENT_CODE_1008 		= 0x03F0;
    public static final int EVENT_CODE_1009 		= 0x03F1;
    public static final int EVENT_CODE_1010 		= 0x03F2;
    public static final int EVENT_CODE_1011 		= 0x03F3;
    public static final int EVENT_CODE_1012 		= 0x03F4;
    public static final int EVENT_CODE_1013 		= 0x03F5;
    public static final int EVENT_CODE_1014 		= 0x03F6;
    public static final int EVENT_CODE_1015			= 0x03F7;    
    public static final int EVENT_CODE_1016			= 0x03F8;    
    public static final int EVENT_CODE_1017			= 0x03F9;    
    public static final int EVENT_CODE_1018			= 0x03FA;    
    public static final int EVENT_CODE_1019			= 0x03FB;    
    public static final int EVENT_CODE_1020			= 0x03FC;    
    
    /**
     * 0x07D1 is 2001; EVENT_CODE_2001_ALT holds the same value, so a switch cannot use both as
     * separate case labels.
     */
    public static final int EVENT_CODE_2001 		= 0x07D1;
    public static final int EVENT_CODE_2001_ALT		= 0x07D1;
    public static final int EVENT_CODE_2002 		= 0x07D2;
    public static final int EVENT_CODE_2003 		= 0x07D3;
	public static final int EVENT_CODE_2004 		= 0x07D4;
	public static final int EVENT_CODE_2005 		= 0x07D5;
	public static final int EVENT_CODE_2006 		= 0x07D6;

    public static final int EVENT_CODE_3001 		= 0x0BB9;
    public static final int EVENT_CODE_3002 		= 0x0BBA;
	public static final int EVENT_CODE_3004 		= 0x0BBC;
	public static final int EVENT_CODE_3005 		= 0x0BBD;
	public static final int EVENT_CODE_3006 		= 0x0BBE;
	
	public static final int EVENT_CODE_10001		= 0x2711;
	public static final int EVENT_CODE_10002		= 0x2712;
	

	public static final int EVENT_CODE_20001		= 0x4E21;
	public static final int EVENT_CODE_20002		= 0x4E22;
	public static final int EVENT_CODE_20003		= 0x4E23;
	
	public static final int EVENT_CODE_30001 		= 0x7531;
	public static final int EVENT_CODE_30003		= 0x7533;
	public static final int EVENT_CODE_30004		= 0x7534;
	public static final int EVENT_CODE_30005		= 0x7535;
	public static final int EVENT_CODE_30006		= 0x7536;
	public static final int EVENT_CODE_30007		= 0x7537;
	public static final int EVENT_CODE_30008		= 0x7538;
	public static final int EVENT_CODE_30009		= 0x7539;
	public static final int EVENT_CODE_30010		= 0x753A;
	public static final int EVENT_CODE_30011		= 0x753B;
	
	/**
	 * 0x186A2 = 65536 + 32768 + 1536 + 162 = 100002.
	 */
	public static final int EVENT_CODE_100002		= 0x186A2;

    // Both arguments are ignored; the bundle is always ResourceStrings
    public static final void loadBundle(String first, String second) 
	{
    	Class bundleClass = ResourceStrings.class;
		// Replaces any earlier bundle with a new ResourceStrings; first and second take no part,
		// so every call gives the same result.
		bundle = new ResourceStrings();
    }


    /**
     * get Log message depending of the message index
     */
    public static String getLogMessage(int stringId)
    {
        // Both ends are checked: with eight entries, ids 8 or -1 return null rather than throwing.
        if(stringId >=0 && stringId < LOG_MESSAGES.length)
        {
            return LOG_MESSAGES[stringId];
        }
        return null;
    }
    
    /**
     * get display message depending on the message index
     */
    public static String getString(int stringId)
    {
        String val = null;
        // Without a loaded bundle the method falls straight through and returns null.
        if (bundle != null)
        {
            String key = null;
            // Only the upper bound is checked here; an id of 23 or more leaves key null, which is
            // logged and yields null.
            if (stringId < RESOURCE_IDS.length)
            {
                key = RESOURCE_IDS[stringId];
            }

            if (null == key)
            {
                Log.logDebug("Cannot find string id: " + stringId);
            } else
            {
                // ResourceBundle.getString throws MissingResourceException for an absent key; each
                // key in RESOURCE_IDS has an entry in ResourceStrings, the only bundle loadBundle
                // sets.
                val = bundle.getString(key);
            }
        }

        return val;
    }

    /**
     * Build a path to the resource
     */
    public static String getImagePath(String imageName)
    {
    	// imageName must be non-null, since the equals calls below run on it.
    	StringBuffer pathBuffer = new StringBuffer(IMAGE_PATH);
    	
    	// Only these four clipboard-window names get the Clipboard subfolder, matched exactly and
    	// case-sensitively: "Send" gives images/Clipboard/Send.gif, while "Logo" gives
    	// images/Logo.gif.
    	if (imageName.equals(SELECT_ALL) || 
    		imageName.equals(SEND) || 
    		imageName.equals(CLEAR) ||
    		imageName.equals(CLOSE))
    	{
    		pathBuffer.append(CLIPBOARD_PATH);
    	}
    	
        pathBuffer.append(imageName);
        pathBuffer.append(IMAGE_EXTENSION);
        return pathBuffer.toString();
    }
    
    /**
     * simple method for checking for positive numbers
     * @param n number
     * @return true if greater than zero 
     */
    public static final boolean isPositive(int n)
    {
        // Zero counts as not positive: isPositive(0) is false, isPositive(1) is true.
        return (n > 0);
    }

    /**
     * build a URL with message id, country and language query parameters
     * @param urlBase String representing the begining of the URL
     */
    public static final String buildUrl(String urlBase,int reconnectReason, String country, String language)
    {
        // Values are appended as given, with no URL encoding, and "?" is always added; e.g. base
        // "b", reason 3, "CA", "en" yields b?messageId=3&country=CA&language=en.
        StringBuffer sb = new StringBuffer(urlBase);
        sb.append("?messageId=");
        sb.append(reconnectReason);
        sb.append("&country=");
        sb.append(country);
        sb.append("&language=");
        sb.append(language);
        return sb.toString();
    }

}
