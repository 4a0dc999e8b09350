package qnext.external.services.qnextmypc.messages;

import com.zalrelix.skin.Skin;

import java.awt.Color;

import javax.swing.Icon;

import qnext.external.services.qnextmypc.MyPCApplicationInfo;
import qnext.external.services.qnextmypc.wwwroot.applet.gui.KMyPCMouseWheelManager;
import qnext.external.services.debug.Debug;
import qnext.services.api.SkinAPI;

/**
 * This class provides class api to access string resources
 */
public class MyPCResource {

    /**
     * Returned for ids out of range, for keys missing from the skin, and while no skin is set.
     */
    private static final String EMPTY = "";

    public static final int SERVER_NAME = 0;
    public static final int NO_BITBLT_SUPPORT = 1;
    public static final int NO_PLANAR_DISPLAY_SUPPORT = 2;
    public static final int APP_ALREADY_RUNNING = 3;
    public static final int NOT_ENOUGH_SPACE = 4;
    public static final int UNSUPPORTED_BIT_DEPTH = 5;
    public static final int OUT_OF_MEMORY = 6;
    public static final int SYSTEM_ERROR = 7;
    public static final int CANNOT_LOAD_DLL = 8;
    public static final int XML_COMPONENT_MISSING = 9;
    public static final int CANNOT_UPDATE = 10;
    public static final int ADD_CLIENT_FAILED = 11;
    public static final int CACHE_DIR_INVALID = 12;
    public static final int BUTTON_OK = 13;
    public static final int BUTTON_CANCEL = 14;
    public static final int BUTTON_YES = 15;
    public static final int BUTTON_NO = 16;
    public static final int CLIENT_DISCONNECT = 17;
    public static final int SERVER_HTTP_REJECT_TEXT = 18;
    public static final int SERVER_NOT_STARTED = 19;
    public static final int ACC_ERROR = 20;
    public static final int ACC_BAD_IN_PARAMS = 21;
    public static final int ACC_EXIST = 22;
    public static final int ACC_NOT_FOUND = 23;
    public static final int ACC_PASS_SHORT = 24;
    public static final int ACC_PASS_NOT_CONFIRMED = 25;
    public static final int ACC_USERNAME_SHORT = 26;
    public static final int ACC_NO_PASS = 27;
    public static final int ACC_PASS_WRONG_SYMBOLS = 28;
    public static final int ACC_USERNAME_WRONG_SYMBOLS = 29;

    /**
     * Numbering continues from 30. Static fields are initialized in the order they are written, so
     * APP_SHARE is 30, SHARE_NONE is 31, and so on. The order of the declarations must match the
     * order of resourceKeys.
     */
    private static int nextConstant = ACC_USERNAME_WRONG_SYMBOLS + 1;
    public static final int APP_SHARE = nextConstant++;
    public static final int SHARE_NONE = nextConstant++;
    public static final int SHARE_WINDOW = nextConstant++;
    public static final int SHARE_PROCESS_ID = nextConstant++;
    public static final int SHARE_EXECUTABLE_NAME = nextConstant++;
    public static final int APPLICATION_TITLE = nextConstant++;
    public static final int ACCOUNT_NAME = nextConstant++;
    public static final int ACCOUNT_SHARES = nextConstant++;
    public static final int ACCOUNT_CONTROL = nextConstant++;
    public static final int ACCOUNT_CONNECTIONS = nextConstant++;
    public static final int CONNECTION_USER = nextConstant++;
    public static final int CONNECTION_REMAINING_TIME = nextConstant++;
    public static final int ACCOUNTS_TITLE = nextConstant++;
    public static final int CREATE_ACCOUNT_TITLE = nextConstant++;
    public static final int EDIT_ACCOUNT_TITLE = nextConstant++;
    public static final int EMAIL_WEB_URL = nextConstant++;
    public static final int EMAIL_WEB_HELP = nextConstant++;
    public static final int MAIN_DESCRIPTION = nextConstant++;
    public static final int CHOOSEDLG_STATUS_DESCRIPTION = nextConstant++;
    public static final int CHOOSEDLG_STATUS_ENABLE = nextConstant++;
    public static final int CHOOSEDLG_STATUS_DISABLE = nextConstant++;
    public static final int CONTROL_RIGHT_VIEW_ONLY = nextConstant++;
    public static final int CONTROL_RIGHT_FULL = nextConstant++;
    public static final int APP_DESKTOP_SHARE_NAME = nextConstant++;
    public static final int ACC_NO_SHARES = nextConstant++;
    public static final int ACC_NO_ACCESS_TYPE = nextConstant++;

    public static final int EDITUSER_ACCOUNT_DESCRIPTION = nextConstant++;
    public static final int EDITUSER_CURRENT_CONNECTION_DESCRIPTION = nextConstant++;
    public static final int EDITUSER_MAIN_LABEL = nextConstant++;
    public static final int EDITUSER_MAIN_LABEL_CONNECT = nextConstant++;
    public static final int EDITUSER_DISPLAY_NAME = nextConstant++;
    public static final int EDITUSER_DISPLAY_NAME_CONNECT = nextConstant++;

    public static final int TABDLG_TITLE = nextConstant++;
    public static final int STATUS_DESCRIPTION = nextConstant++;
    public static final int STATUS_ENABLE = nextConstant++;
    public static final int STATUS_DISABLE = nextConstant++;
    public static final int SHARED_APPS_APP_DESCRIPTION = nextConstant++;

    /**
     * This is 67, the last index of the 68 entries in resourceKeys. A new constant needs a key
     * added at the same position.
     */
    public static final int CONFIRM_CLOSE_NO_ACCOUNTS = nextConstant++;
    
	public static final String JAR_PATH = "services/qnextmypc.jar";
	protected static final String[] SEPARATORS = {"#","#","#","#"};
	public static final String PACKAGE_PATH = "qnext/external/services/qnextmypc";
	public static final String CONFIG_XML_PATH="qnext/external/services/qnextmypc/mypcconnection.xml";

	
    /** Error codes */
	public static final int ERROR_CODE_3001 = 3001;
	public static final int ERROR_CODE_3002 = 3002;

    /**
     * Array of resource keys used in the identification of the resource wanted.
     * The index of each key is the value of the corresponding constant above.
     */
    private static final String[] resourceKeys = {
            "IDS_TITLE_MYPC_SERVER_NAME",
            "IDS_LABEL_MYPC_NATIVE_NO_BITBLT_SUPPORT",
            "IDS_LABEL_MYPC_NATIVE_NO_PLANAR_DISP_SUPP",
            "IDS_LABEL_MYPC_NATIVE_APP_ALREADY_RUNNING",
            "IDS_LABEL_MYPC_NATIVE_NOT_ENOUGH_SPACE",
            "IDS_LABEL_MYPC_NATIVE_UNSUPPORED_BIT_DEPTH",
            "IDS_LABEL_MYPC_NATIVE_OUT_OF_MEMORY",
            "IDS_LABEL_MYPC_NATIVE_SYSTEM",
            "IDS_LABEL_MYPC_NATIVE_CANNOT_LOAD_DLL",
            "IDS_LABEL_MYPC_NATIVE_XML_COMP_MISSING",
            "IDS_LABEL_MYPC_NATIVE_CANNOT_UPDATE",
            "IDS_LABEL_MYPC_NATIVE_ADD_CLIENT_FAILED",
            "IDS_LABEL_MYPC_NATIVE_CACHE_DIR_INVALID",
            "IDS_BUTTON_MYPC_OK",
            "IDS_BUTTON_MYPC_CANCEL",
            "IDS_BUTTON_MYPC_YES",
            "IDS_BUTTON_MYPC_NO",
            "IDS_LABEL_MYPC_NATIVE_CLIENT_DISCONNECT",
            "IDS_LABEL_MYPC_SER_HTTP_REJECT_TEXT",
            "IDS_LABEL_MYPC_SER_NOT_STARTED",
            "IDS_LABEL_MYPC_ACC_ERROR",
            "IDS_LABEL_MYPC_ACC_BAD_IN_PARAMS",
            "IDS_LABEL_MYPC_ACC_EXIST",
            "IDS_LABEL_MYPC_ACC_NOT_FOUND",
            "IDS_LABEL_MYPC_ACC_PASS_SHORT",
            "IDS_LABEL_MYPC_ACC_PASS_NOT_CONF",
            "IDS_LABEL_MYPC_ACC_USERNAME_SHORT",
            "IDS_LABEL_MYPC_ACC_NO_PASS",
            "IDS_LABEL_MYPC_ACC_PASS_WRONG_SYMBOLS",
            "IDS_LABEL_MYPC_ACC_USERNAME_WRONG_SYMBOLS",
            "IDS_COLUMN_MYPC_APP_SHARE",
            "IDS_COLUMN_MYPC_SHARE_NONE",
            "IDS_COLUMN_MYPC_SHARE_WINDOW",
            "IDS_COLUMN_MYPC_SHARE_PROCESS_ID",
            "IDS_COLUMN_MYPC_SHARE_EXECUTABLE_NAME",
            "IDS_COLUMN_MYPC_APPLICATION_TITLE",
            "IDS_COLUMN_MYPC_ACCOUNT_NAME",
            "IDS_COLUMN_MYPC_ACCOUNT_SHARES",
            "IDS_COLUMN_MYPC_ACCOUNT_CONTROL",
            "IDS_COLUMN_MYPC_ACCOUNT_CONNECTIONS",
            "IDS_LABEL_MYPC_CONNECTION_USER",
            "IDS_LABEL_MYPC_CONNECTION_REMANING_TIME",
            "IDS_TITLE_MYPC_ACCOUNTS", 
            "IDS_TITLE_MYPC_CREATE_ACCOUNT",
            "IDS_TITLE_MYPC_EDIT_ACCOUNT",
            "IDS_LABEL_MYPC_EMAIL_WEB_URL",
            "IDS_LABEL_MYPC_EMAIL_WEB_HELP",
            "IDS_LABEL_MYPC_MAIN_DESCRIPTION",
            "IDS_LABEL_MYPC_CHOOSEDLG_STATUS_DESCRIPTION",
            "IDS_LABEL_MYPC_CHOOSEDLG_STATUS_ENABLE",
            "IDS_LABEL_MYPC_CHOOSEDLG_STATUS_DISABLE",
            "IDS_MYPC_CONTROL_RIGHT_VIEW_ONLY",
            "IDS_MYPC_CONTROL_RIGHT_FULL",
            "IDS_LABEL_MYPC_APP_DESKTOP_SHARE_NAME",
            "IDS_LABEL_MYPC_ACC_NO_SHARES",
            "IDS_LABEL_MYPC_ACC_NO_ACCESS_TYPE",
            "IDS_MYPC_EDITUSER_ACCOUNT_DESCRIPTION",
            "IDS_MYPC_EDITUSER_CURRENTCONNECTION_DESCRIPTION",
            "IDS_LABEL_MYPC_EDITUSER_MAIN_LABEL",
            "IDS_LABEL_MYPC_EDITUSER_MAIN_LABEL_CONNECT",
            "IDS_LABEL_MYPC_EDITUSER_DISPLAY_NAME",
            "IDS_LABEL_MYPC_EDITUSER_DISPLAY_NAME_CONNECT",
            "IDS_LABEL_MYPC_TABDLG_TITLE",
            "IDS_LABEL_MYPC_STATUS_DESCRIPTION",
            "IDS_LABEL_MYPC_STATUS_ENABLE",
            "IDS_LABEL_MYPC_STATUS_DISABLE",
            "IDS_TT_MYPC_SHAREDAPPS_APP_DESCP",
            "IDS_LABEL_MYPC_CONFIRM_CLOSE_NOACCOUNTS"
    };

    /**
     * Stays null until init is called with an API that returns a skin.
     */
    private static Skin skin;

    /**
     * Retrieves a resource string from the skin
     * @param key The key of the string to search for.
     * @return The string with the specified key or default value ("") if the key is not found
     */
    private static String lookup(final String key)
    {
        // Without a skin, every lookup falls back to EMPTY.
        if (null != skin)
        {
            final String s = skin.findStringTableEntry(key);
            if (s != null) return s;
        }
        return EMPTY;
    }

    /**
     * Retrieves resource strings from the skin.
     * @param nameId The index of the key in the {@link #resourceKeys}
     * @return The resource string or "" if the id is out of bounds or the key is not found
     */
    public static String getString(final int nameId)
    {
        //if the ID is out of bounds, return an empty string.
        if(nameId>=0 && nameId<resourceKeys.length)
        {
            // The bounds check covers negative ids and ids past the last key, so a constant with
            // no matching key yields "" rather than an exception.
            return lookup((resourceKeys[nameId]));
        }
        else
        {
            return EMPTY;
        }
    }

	/**
	 * Public method called to set the skin. It checks if the service api has a skin object and skin is null , it gets
	 * the skin.
	 * @param serviceAPI
	 */
	public static void init(final SkinAPI serviceAPI)
	{
	    // Only the first non-null skin is kept, and later calls are ignored. If getSkin returned
	    // null, a later call can still set one.
	    if (null != serviceAPI && null == skin)
	    {
	        skin = serviceAPI.getSkin();
	    }
	}


	/**
	 * Retrieves the connection URL from the application info.
	 */
	public static final String getConnectionUrl()
	{
		return MyPCApplicationInfo.getInstance().getConnectionUrl();
	}

	/**
	 * Retrieves the icon for the given class from the application info.
	 * @param usage
	 * @return the icon
	 */
	public static final Icon getIcon(final Class usage)
	{
		return MyPCApplicationInfo.getInstance().getIcon(usage, 4);
	}

	/**
	 * Runs once when the class loads. An Exception is only logged at WARN, so the class still
	 * loads; an Error is not caught.
	 */
	static
	{
		// Instantiate the mouse wheel manager once; failures are only logged
		try{
			new KMyPCMouseWheelManager(null);
		}catch(final Exception e){
			Debug.logExceptionAt(e, Debug.ErrorLevel.WARN);
		}
	}

	/*************************************************************************************************************************************************/
	/** Color support *********************************************************************************************************************************/

	/* The colors are set according to the current skin.
	 * Use one of the constants that indicates what color logic you need */
	public static final int COLOR_NORMAL = 0;
	/**
	 * The COLOR_ values are indexes into colorNames and must stay in the same order.
	 */
	public static final int COLOR_ERROR = 1;
	public static final int COLOR_ENABLE = 2;
	public static final int COLOR_CONNECTED = 3;

	/** Color used when a color cannot be resolved. */
	private static final Color DEFAULT_COLOR = Color.ORANGE;

	/** Prefix added to all color names */
	private static final String COLOR_PREFIX = "MyPC.Color.";

	/** The names sequence is used to retrieve the actual color values from the skin. */
	private static final String colorNames[] = {
		"Normal", "Error", "Enable", "Connected"
	};

	/**
	 * Retrieves the color asociated with the specified "colorId" selecting it from the skin
	 * @param colorId The unique identification of the color for common coloration in all elements of the UI
	 * @return The resolved color for the specified color id or a default color
	 * @see #DEFAULT_COLOR
	 */
	public static final Color getColor(final int colorId)
	{
		// Like lookup, this falls back to the default when no skin has been set by init.
		Color result;
		if (colorId >= 0 && colorId < colorNames.length)
		{
			// For example, COLOR_ERROR resolves the name "MyPC.Color.Error".
			final String colorName = COLOR_PREFIX + colorNames[colorId];
			result = (null != skin) ? skin.resolveColor(colorName, null) : null;
			if (null == result)
			{
				Debug.log("KMyPCResource: Cannot resolve color name: " + colorName, Debug.ErrorLevel.INFO, false);
				result = DEFAULT_COLOR;
			}
		}
		else
		{
			Debug.log("KMyPCResource: Invalid color ID: " + colorId, Debug.ErrorLevel.INFO, false);
			result = DEFAULT_COLOR;
		}

		return result;
	}

	/**
	 * Retrieves the color asociated with the specified "colorId" in HEXADECIMAL value
	 * @param colorId The unique identification of the color for common coloration in all elements of the UI
	 * @return The hexadecimal value of the requested color or a default Hex Value
	 * @see #getColor(int)
	 */
	public static final String getColorHex(final int colorId)
	{
		// getRGB packs ARGB into an int. For an opaque colour toHexString gives eight digits, and
		// substring(2) drops the alpha byte. For Color.ORANGE, 0xFFFFC800 prints as "ffffc800" and
		// becomes "ffc800".
		return Integer.toHexString(getColor(colorId).getRGB()).substring(2);
	}

}
