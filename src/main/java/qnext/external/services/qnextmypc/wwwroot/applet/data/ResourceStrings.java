/*
 * Supplies the fixed English display strings that ResourceIds.getString looks up by key;
 * ListResourceBundle reads the key/value pairs it serves from getContents.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.data;

import java.util.ListResourceBundle;

public class ResourceStrings extends ListResourceBundle {

	/**
	 * Each row is {key, value}, and the keys must match those in RESOURCE_IDS. The no-memory text
	 * has embedded newlines, and ID_MSG_CONNECTING_TO has {0} and {1} placeholders in
	 * MessageFormat syntax, which getString returns unfilled.
	 */
	private static final Object[][] CONTENTS = new String[][] {
		
		{"ID_VIEWER_NAME","QnextMyPC"},
	
		{"ID_BUTTON_DISCONNECT","Disconnect"},
	 	{"ID_BUTTON_REFRESH","Refresh"},
	  	{"ID_COMBO_HIGH_QUALITY","High Quality"},
	  	{"ID_COMBO_NORMAL_QUALITY","Normal Quality"},
	  	{"ID_BUTTON_CLIPBOARD","Clipboard"},
	  	{"ID_COMBO_PREDOMINANT_GRAPHIGS","Graphics"},
	  	{"ID_COMBO_PREDOMINANT_PICTURES","Pictures"},
	  	
	  	{"ID_BUTTON_SELECT_ALL","Select All"},
	  	{"ID_BUTTON_SEND","Send"},
	  	{"ID_BUTTON_CLEAR","Delete"},
	  	{"ID_BUTTON_CLOSE","Close"},
	  	{"ID_CLIPBOARD_FRAME","Clipboard"},
	  	
	  	{"ID_NO_MEM_MSG_BOX_STR",
	  		"There is no available memory.\n" + 
	  		"Please, close some windows and press Refresh, or\n" + 
	  		"close the browser and log on again."},
	  	{"ID_BUTTON_LOGON","Log On"},
	  	{"ID_BUTTON_QNEXT_COM","Qnext Website"},
	 	{"ID_LABEL_USERNAME","Username"},
	 	{"ID_LABEL_PASSWORD","Password"},
	 	{"ID_BUTTON_QUALITY","Quality"},
	 	{"ID_BUTTON_CONTENT","Content"},
	 	{"ID_BUTTON_CONTENT","Content"},
	 	
		{"ID_MSG_CLIENT_WAIT_ACCEPT",
   		 "Authorizing access with the local user. Please wait up to 30 seconds for a response."},
		{"ID_MSG_PROTO_VER","Qnext MyPC Server Protocol Version:"},
		{"ID_MSG_CONNECTING_TO","Connecting to {0} , port {1} ..."}
	};
	
	/**
	 * Returns the shared static array itself; ListResourceBundle builds its key lookup from it on
	 * first use.
	 */
	public Object[][] getContents() 
	{
		return CONTENTS;
	}
}
