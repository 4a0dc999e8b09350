/*
 * Maps numeric message codes to skin string-table keys, then looks those keys up in a skin to get
 * display text. A static table from code to resource ID is filled once when the class is
 * initialized and is only read afterwards. Each instance holds one skin and shares that table.
 * getString goes from code to resource ID to skin entry through resolveCode and
 * findResourceString, while getStringById skips the table and asks the skin directly. Failed
 * lookups are logged through ErrorLogger and yield either the UNDEFINED_STRING text or null,
 * depending on which step failed.
 */
package qnext.external.services.irc.qnext.messages;

import com.zalrelix.skin.Skin;

import java.util.HashMap;

import qnext.external.services.util.logging.ErrorLogger;
import qnext.external.services.util.log.Logger.LogLevel;
import qnext.external.services.irc.core.CoreMessageCodes;
import qnext.external.services.irc.qnext.alias2.AliasMessageCodes;

/**
 * This class resolves numeric message codes into their string value
 * from the string table of the current skin.
 */
final class SkinStringResolver {

  /**
   * Keys are boxed Integer codes and values are String resource IDs. The map is declared above the
   * static block so it already exists when registerDefaults runs, since static initializers
   * execute in textual order.
   */
  private static final HashMap codeToResourceId = new HashMap();
  /**
   * The skin whose string table every lookup of this instance reads. Only the constructor sets it,
   * and it may be null, which getString tolerates but getStringById does not.
   */
  private Skin skin = null;
  /**
   * getString returns this text, without consulting any skin, when the skin is null or the code
   * has no registered resource ID. A registered code whose key is missing from the skin yields
   * null instead, so callers can see two different failure values.
   */
  public static final String UNDEFINED_STRING = "Undefined string";
  
  static {
    // Runs once when the class is initialized, before any instance can be created, so every
    // resolver shares the complete table.
    registerDefaults();
  }
  
  /**
   * A null skin is only logged at ERROR level. Construction still succeeds, and getString on such
   * an instance then always returns UNDEFINED_STRING.
   */
  public SkinStringResolver(Skin skin){
    this.skin = skin;
    if (null==this.skin){
      ErrorLogger.log("Skin is null!", LogLevel.ERROR, true);
    }
  }
  
  /**
   * For example, with a non-null skin the code CoreMessageCodes.DCC_ERROR maps to
   * "IDS_IRCCORE_DCC_ERROR". The result is whatever that skin's string table holds for that key,
   * or null if findResourceString finds nothing.
   */
  public String getString(final int code) {
    return resolveCode(skin, code);
  }
  
  /**
   * Bypasses the code table and looks the given key up in this instance's skin. There is no null
   * check on this path, so the skin passed to the constructor must be non-null before this is
   * called.
   */
  String getStringById(String id)
  {
    return findResourceString(skin, id);
  }
  
  /**
   * Fills the table in order. Because register uses HashMap.put, a code registered twice keeps
   * only its later resource ID, so if two constants here shared a value, the later line would
   * decide the text. The entry for 65535 is registered last and therefore replaces any earlier
   * constant with that value.
   */
  private static void registerDefaults() {
    register(CoreMessageCodes.INTERPRETOR_NOT_ON_CHANNEL, "IDS_IRCCORE_INTERPRETOR_NOT_ON_CHANNEL");
    register(CoreMessageCodes.INTERPRETOR_UNKNOWN_DCC, "IDS_IRCCORE_INTERPRETOR_UNKNOWN_DCC");
    register(CoreMessageCodes.INTERPRETOR_INSUFFICIENT_PARAMETERS, "IDS_IRCCORE_INTERPRETOR_INSUFFICIENT_PARAMETERS");
    register(CoreMessageCodes.INTERPRETOR_BAD_CONTEXT, "IDS_IRCCORE_INTERPRETOR_BAD_CONTEXT");
    register(CoreMessageCodes.INTERPRETOR_CANNOT_CTCP_IN_DCCCHAT, "IDS_IRCCORE_INTERPRETOR_CANNOT_CTCP_IN_DCCCHAT");
    register(CoreMessageCodes.INTERPRETOR_IGNORE_ON, "IDS_IRCCORE_INTERPRETOR_IGNORE_ON");
    register(CoreMessageCodes.INTERPRETOR_IGNORE_OFF, "IDS_IRCCORE_INTERPRETOR_IGNORE_OFF");
    register(CoreMessageCodes.INTERPRETOR_MULTISERVER_DISABLED, "IDS_IRCCORE_INTERPRETOR_MULTISERVER_DISABLED");
    register(CoreMessageCodes.DCC_WAITING_INCOMING, "IDS_IRCCORE_DCC_WAITING_INCOMING");
    register(CoreMessageCodes.DCC_UNABLE_TO_OPEN_CONNECTION, "IDS_IRCCORE_DCC_UNABLE_TO_OPEN_CONNECTION");
    register(CoreMessageCodes.DCC_CONNECTION_ESTABLISHED, "IDS_IRCCORE_DCC_CONNECTION_ESTABLISHED");
    register(CoreMessageCodes.DCC_CONNECTION_CLOSED, "IDS_IRCCORE_DCC_CONNECTION_CLOSED");
    register(CoreMessageCodes.DCC_ERROR, "IDS_IRCCORE_DCC_ERROR");
    register(CoreMessageCodes.DCC_UNABLE_TO_SEND_TO, "IDS_IRCCORE_DCC_UNABLE_TO_SEND_TO");
    register(CoreMessageCodes.DCC_BAD_CONTEXT, "IDS_IRCCORE_DCC_BAD_CONTEXT");
    register(CoreMessageCodes.DCC_NOT_CONNECTED, "IDS_IRCCORE_DCC_NOT_CONNECTED");
    register(CoreMessageCodes.DCC_UNABLE_PASSIVE_MODE, "IDS_IRCCORE_DCC_UNABLE_PASSIVE_MODE");
    register(CoreMessageCodes.DCC_STREAM_CLOSED, "IDS_IRCCORE_DCC_STREAM_CLOSED");
    register(CoreMessageCodes.DCC_CHAT_REQUEST, "IDS_IRCCORE_DCC_CHAT_REQUEST");
    register(CoreMessageCodes.DCC_CHAT_REQUEST_SECURITY_WARNING, "IDS_IRCCORE_DCC_CHAT_REQUEST_SECURITY_WARNING");
    register(CoreMessageCodes.DCC_GET_REQUEST, "IDS_IRCCORE_DCC_GET_REQUEST");
    register(CoreMessageCodes.DCC_GET_REQUEST_SECURITY_WARNING, "IDS_IRCCORE_DCC_GET_REQUEST_SECURITY_WARNING");
    register(CoreMessageCodes.NOTICE_REPLY, "IDS_IRCCORE_NOTICE_REPLY");
    register(CoreMessageCodes.CLIENTINFO_REPLY, "IDS_IRCCORE_CLIENTINFO_REPLY");
    register(CoreMessageCodes.CTCP_PING_REPLY, "IDS_IRCCORE_CTCP_PING_REPLY");
    register(CoreMessageCodes.CTCP_PING, "IDS_IRCCORE_CTCP_PING");
    register(CoreMessageCodes.IDENT_FAILED_LAUNCH, "IDS_IRCCORE_IDENT_FAILED_LAUNCH");
    register(CoreMessageCodes.IDENT_REQUEST, "IDS_IRCCORE_IDENT_REQUEST");
    register(CoreMessageCodes.IDENT_ERROR, "IDS_IRCCORE_IDENT_ERROR");
    register(CoreMessageCodes.IDENT_REPLIED, "IDS_IRCCORE_IDENT_REPLIED");
    register(CoreMessageCodes.IDENT_DEFAULT_USER, "IDS_IRCCORE_IDENT_DEFAULT_USER");
    register(CoreMessageCodes.IDENT_NO_USER, "IDS_IRCCORE_IDENT_NO_USER");
    register(CoreMessageCodes.IDENT_RUNNING_ON_PORT, "IDS_IRCCORE_IDENT_RUNNING_ON_PORT");
    register(CoreMessageCodes.IDENT_LEAVING, "IDS_IRCCORE_IDENT_LEAVING");
    register(CoreMessageCodes.IDENT_NONE, "IDS_IRCCORE_IDENT_NONE");
    register(CoreMessageCodes.IDENT_UNKNOWN, "IDS_IRCCORE_IDENT_UNKNOWN");
    register(CoreMessageCodes.IDENT_UNDEFINED, "IDS_IRCCORE_IDENT_UNDEFINED");
    register(CoreMessageCodes.SERVER_HOST_NAME_EMPTY, "IDS_IRCCORE_SERVER_HOST_NAME_EMPTY");
    register(CoreMessageCodes.SERVER_UNABLE_TO_CONNECT, "IDS_IRCCORE_SERVER_UNABLE_TO_CONNECT");
    register(CoreMessageCodes.SERVER_UNABLE_TO_CONNECT_STILL, "IDS_IRCCORE_SERVER_UNABLE_TO_CONNECT_STILL");
    register(CoreMessageCodes.SERVER_DISCONNECTING, "IDS_IRCCORE_SERVER_DISCONNECTING");
    register(CoreMessageCodes.SERVER_CONNECTING, "IDS_IRCCORE_SERVER_CONNECTING");
    register(CoreMessageCodes.SERVER_NOT_CONNECTED, "IDS_IRCCORE_SERVER_NOT_CONNECTED");
    register(CoreMessageCodes.SERVER_LOGIN, "IDS_IRCCORE_SERVER_LOGIN");
    register(CoreMessageCodes.SERVER_DISCONNECTED, "IDS_IRCCORE_SERVER_DISCONNECTED");
    register(CoreMessageCodes.SERVER_ERROR, "IDS_IRCCORE_SERVER_ERROR");
    register(CoreMessageCodes.ASL_MALE, "IDS_IRCCORE_ASL_MALE");
    register(CoreMessageCodes.ASL_FEMALE, "IDS_IRCCORE_ASL_FEMALE");
    register(CoreMessageCodes.ASL_UNKNOWN, "IDS_IRCCORE_ASL_UNKNOWN");
    register(CoreMessageCodes.REPLY_IDLE, "IDS_IRCCORE_REPLY_IDLE");
    register(CoreMessageCodes.REPLY_SIGNON, "IDS_IRCCORE_REPLY_SIGNON");
    register(CoreMessageCodes.VERSION_PREFIX, "IDS_IRCCORE_VERSION_PREFIX");
    register(CoreMessageCodes.COMMAND_ERROR, "IDS_IRCCORE_COMMAND_ERROR");
    register(CoreMessageCodes.DCC_CHAT_REQUEST_TITLE, "IDS_IRCCORE_DCC_CHAT_REQUEST_TITLE");
    register(CoreMessageCodes.DCC_CHAT_REQUEST_MESSAGE, "IDS_IRCCORE_DCC_CHAT_REQUEST_MESSAGE");
    register(CoreMessageCodes.DCC_CHAT_FAILED, "IDS_IRCCORE_DCC_CHAT_FAILED");
    register(CoreMessageCodes.DCC_NO_LOCAL_IP, "IDS_IRCCORE_DCC_NO_LOCAL_IP");
    
    register(AliasMessageCodes.ALIAS_ADDED, "IDS_IRCCLNT_ALIAS_ADDED");
    register(AliasMessageCodes.ALIAS_REMOVED, "IDS_IRCCLNT_ALIAS_REMOVED");
    register(AliasMessageCodes.ALIAS_DEFINITION_ERROR, "IDS_IRCCLNT_ALIAS_DEFINITION_ERROR");
    register(AliasMessageCodes.ALIAS_USAGE_ERROR, "IDS_IRCCLNT_ALIAS_USAGE_ERROR");
    
    // These codes map to keys with several prefixes (SOURCE_, IDS_IRCCLNT_, IDS_IRCCFG_,
    // IDS_CANCEL). Each key must match a skin string-table entry exactly as written here, or
    // findResourceString logs an error and returns null.
    register(ModeFlags.YOU_KICKED, "SOURCE_YOU_KICKED");
    register(ModeFlags.STATUS, "SOURCE_STATUS");
    register(ModeFlags.CHANNELS, "SOURCE_CHANNELS");
    register(ModeFlags.CHANLIST, "SOURCE_CHANLIST");
    register(ModeFlags.CHANLIST_RETRIEVING, "SOURCE_CHANLIST_RETREIVING");
    register(ModeFlags.HAS_JOINED, "SOURCE_HAS_JOINED");
    register(ModeFlags.HAS_LEFT, "SOURCE_HAS_LEFT");
    register(ModeFlags.HAS_BEEN_KICKED_BY, "SOURCE_HAS_BEEN_KICKED_BY");
    register(ModeFlags.HAS_QUIT, "SOURCE_HAS_QUIT");
    register(ModeFlags.TOPIC_IS, "SOURCE_TOPIC_IS");
    register(ModeFlags.CHANGED_TOPIC, "SOURCE_CHANGED_TOPIC");
    register(ModeFlags.CHANNEL_MODE, "SOURCE_CHANNEL_MODE");
    register(ModeFlags.CHANNEL_MODE_IS, "SOURCE_CHANNEL_MODE_IS");
    register(ModeFlags.USER_MODE, "SOURCE_USER_MODE");
    register(ModeFlags.KNOWN_AS, "SOURCE_KNOWN_AS");
    register(ModeFlags.YOUR_MODE, "SOURCE_YOUR_MODE");
    register(ModeFlags.YOUR_MODE_RESET, "SOURCE_YOUR_MODE_RESET");
    register(ModeFlags.YOUR_NICK, "SOURCE_YOUR_NICK");
    register(ModeFlags.INFO, "SOURCE_INFO");
    register(ModeFlags.AWAY, "SOURCE_AWAY");
    register(ModeFlags.YOU_INVITED, "SOURCE_YOU_INVITED");
    register(ModeFlags.YOU_JOINED_AS, "SOURCE_YOU_JOINED_AS");
    
    register(ModeFlags.UNDOCKED_FRAME_TITLE_PREFIX, "IDS_IRCCLNT_UNDOCKED_FRAME_TITLE_PREFIX");
    register(ModeFlags.DCCTRANSFER_DIALOG_TITLE, "IDS_IRCCLNT_DCCTRANSFER_DIALOG_TITLE");
    register(ModeFlags.DCCTRANSFER_DIALOG_ACTION_SENDING, "IDS_IRCCLNT_DCCTRANSFER_DIALOG_ACTION_SENDING");
    register(ModeFlags.DCCTRANSFER_DIALOG_ACTION_RECEIVING, "IDS_IRCCLNT_DCCTRANSFER_DIALOG_ACTION_RECEIVING");
    register(ModeFlags.DCCTRANSFER_DIALOG_ACTION_ACCEPTING, "IDS_IRCCLNT_DCCTRANSFER_DIALOG_ACTION_ACCEPTING");
    register(ModeFlags.NEWNICK_DIALOG_TITLE, "IDS_IRCCLNT_NEWNICK_DIALOG_TITLE");
    register(ModeFlags.NEWNICK_DIALOG_MESSAGE, "IDS_IRCCLNT_NEWNICK_DIALOG_MESSAGE");
    
    register(ModeFlags.CHANNEL_STATUS_CONNECTING, "IDS_IRCCFG_DEFAULT_CHANNEL_STATUS_CONNECTING");
    register(ModeFlags.CHANNEL_STATUS_CONNECTED, "IDS_IRCCFG_DEFAULT_CHANNEL_STATUS_CONNECTED");
    register(ModeFlags.CHANNEL_STATUS_RETRIEVING, "IDS_IRCCFG_DEFAULT_CHANNEL_STATUS_RETRIEVING");
    register(ModeFlags.CHANNEL_STATUS_ALLRETRIEVED, "IDS_IRCCFG_DEFAULT_CHANNEL_STATUS_ALLRETRIEVED");
    register(ModeFlags.CHANNEL_STATUS_ERROR, "IDS_IRCCFG_DEFAULT_CHANNEL_STATUS_ERROR");

    register(ModeFlags.IDENTITY_FULLNAME_ERROR, "IDS_IRCCFG_IDENTITY_FULLNAME_ERROR");
    register(ModeFlags.IDENTITY_NICKNAME_ERROR, "IDS_IRCCFG_IDENTITY_NICKNAME_ERROR");
    
    register(ModeFlags.CONNECT_ERROR_INVALID_PORT, "IDS_IRCCFG_CONNECT_ERROR_INVALID_PORT");
    register(ModeFlags.CONNECT_ERROR_INVALID_HOST, "IDS_IRCCFG_CONNECT_ERROR_INVALID_HOST");
    register(ModeFlags.CONNECT_ERROR_EMPTY_SERVER_NAME, "IDS_IRCCFG_CONNECT_ERROR_EMPTY_SERVER_NAME");
    register(ModeFlags.CONNECT_ERROR_EMPTY_NETWORK_NAME, "IDS_IRCCFG_CONNECT_ERROR_EMPTY_NETWORK_NAME");
    register(ModeFlags.CONNECT_ERROR_ALL_NETWORK_ACCESS, "IDS_IRCCFG_CONNECT_ERROR_ALL_NETWORK_ACCESS");
    register(ModeFlags.CONNECT_ERROR_DUPLICATE_SERVER_NAME, "IDS_IRCCFG_CONNECT_ERROR_DUPLICATE_SERVER_NAME");
    register(ModeFlags.CONNECT_ERROR_DUPLICATE_SERVER_HOST, "IDS_IRCCFG_CONNECT_ERROR_DUPLICATE_SERVER_HOST");
    register(ModeFlags.CONNECT_ERROR_DIALOG_TITLE_SERVER, "IDS_IRCCFG_CONNECT_ERROR_DIALOG_TITLE_SERVER");
    register(ModeFlags.CONNECT_ERROR_DIALOG_TITLE_NETWORK, "IDS_IRCCFG_CONNECT_ERROR_DIALOG_TITLE_NETWORK");
    register(ModeFlags.WIZARD_TITLE, "IDS_IRCCFG_WIZARD_TITLE");
    
    
    register(ModeFlags.CATEGORY_NAME_SERVER, "IDS_IRCCFG_CATEGORY_NAME_SERVER");
    register(ModeFlags.CATEGORY_NAME_CHANNEL, "IDS_IRCCFG_CATEGORY_NAME_CHANNEL");
    register(ModeFlags.CATEGORY_NAME_ADVANCED, "IDS_IRCCFG_CATEGORY_NAME_ADVANCED");
    register(ModeFlags.CATEGORY_NAME_DISPLAY, "IDS_IRCCFG_CATEGORY_NAME_DISPLAY");
    register(ModeFlags.CATEGORY_NAME_DCC, "IDS_IRCCFG_CATEGORY_NAME_DCC");
    
    register(ModeFlags.STARTUPPERFORM_TITLE_NETWORKS, "IDS_IRCCFG_STARTUPPERFORM_TITLE_NETWORKS");
    
    register(ModeFlags.HIGHLIGHT_ERROR_DIALOG_TITLE, "IDS_IRCCFG_HIGHLIGHT_ERROR_DIALOG_TITLE");
    register(ModeFlags.HIGHLIGHT_ERROR_DIALOG_MESSAGE, "IDS_IRCCFG_HIGHLIGHT_ERROR_DIALOG_MESSAGE");
    
    register(ModeFlags.DCCFILEFILTERS_ERROR_DIALOG_TITLE, "IDS_IRCCFG_DCCFILEFILTERS_ERROR_DIALOG_TITLE");
    register(ModeFlags.DCCFILEFILTERS_ERROR_DIALOG_MESSAGE, "IDS_IRCCFG_DCCFILEFILTERS_ERROR_DIALOG_MESSAGE");
    register(ModeFlags.DCCFILEFILTERS_INVALID_PORT_ERROR, "IDS_IRCCFG_DCCFILEFILTERS_INVALID_PORT_ERROR");
    register(ModeFlags.DCCFILEFILTERS_INVALID_TIMEOUT_ERROR, "IDS_IRCCFG_DCCFILEFILTERS_INVALID_TIMEOUT_ERROR");
    register(ModeFlags.DCCFILEFILTERS_BEHAVIOR_ASK, "IDS_IRCCFG_DCCFILEFILTERS_BEHAVIOR_ASK");
    register(ModeFlags.DCCFILEFILTERS_BEHAVIOR_REJECT, "IDS_IRCCFG_DCCFILEFILTERS_BEHAVIOR_REJECT");
    register(ModeFlags.DCCFILEFILTERS_BEHAVIOR_AUTO_ACCEPT, "IDS_IRCCFG_DCCFILEFILTERS_BEHAVIOR_AUTO_ACCEPT");
    
    register(ModeFlags.RECONNECTION_TITLE, "IDS_IRCCLNT_RECONNECTION_TITLE");
    register(ModeFlags.RECONNECTION_WARNING, "IDS_IRCCLNT_RECONNECTION_WARNING");
    register(ModeFlags.RECONNECTION_BUTTON_YES, "IDS_IRCCLNT_RECONNECTION_BUTTON_YES");
    register(ModeFlags.RECONNECTION_BUTTON_NEW_SERVER, "IDS_IRCCLNT_RECONNECTION_BUTTON_NEW_SERVER");
    register(ModeFlags.RECONNECTION_BUTTON_NO, "IDS_IRCCLNT_RECONNECTION_BUTTON_NO");
    register(ModeFlags.CANCEL, "IDS_CANCEL");
    
    register(ModeFlags.CHANNELS_TABLE_COLUMN_NAME, "IDS_IRCCLNT_CHANNELS_TABLE_COLUMN_NAME");         
    register(ModeFlags.CHANNELS_TABLE_COLUMN_COUNT, "IDS_IRCCLNT_CHANNELS_TABLE_COLUMN_COUNT");
    register(ModeFlags.CHANNELS_TABLE_COLUMN_TOPIC, "IDS_IRCCLNT_CHANNELS_TABLE_COLUMN_TOPIC");
    
    register(ModeFlags.TOOLTIP_TITLE_STATUS,  "IDS_IRCCLNT_TOOLTIP_TITLE_STATUS");
    register(ModeFlags.TOOLTIP_TITLE_CHANNEL,  "IDS_IRCCLNT_TOOLTIP_TITLE_CHANNEL");
    register(ModeFlags.TOOLTIP_TITLE_CHANNEL_LIST,  "IDS_IRCCLNT_TOOLTIP_TITLE_CHANNEL_LIST");
    register(ModeFlags.TOOLTIP_TITLE_QUERY,  "IDS_IRCCLNT_TOOLTIP_TITLE_QUERY");
    register(ModeFlags.TOOLTIP_TITLE_DCC_CHAT,  "IDS_IRCCLNT_TOOLTIP_TITLE_DCC_CHAT");

    
    //indicate an error in the table of resource id's
    register(65535, "ERROR_NOT_DEFINED");
  }

  /**
   * Boxes the code so it can serve as a HashMap key. resolveCode boxes again for each lookup, and
   * because Integer equality and hashing compare values, the new object still finds this entry.
   */
  private static void register(final int code, final String resourceId) {
    codeToResourceId.put(new Integer(code), resourceId);
  }

  /**
   * Static and given the skin explicitly, so its result depends only on its arguments and the
   * shared table, not on instance fields.
   */
  private static String resolveCode(final Skin skin, final int code) {
    // Preset to the fallback so both failure branches below return it without assigning anything.
    String result = UNDEFINED_STRING;
    if (skin != null){
      final Integer integer = new Integer(code);
      // The cast is needed because the map is a raw HashMap. register is the only writer and takes
      // a String, so every stored value is a String.
      final String resourceId = (String) codeToResourceId.get(integer);
      // A missing mapping means the code was never registered. It is logged as a WARNING, the
      // fallback is kept, and the skin is not consulted at all.
      if(null != resourceId) {
        result = findResourceString(skin, resourceId);
      }else{
        ErrorLogger.log("Cannot find skin relation for code=" + code, LogLevel.WARNING, true);      
      }
    }else{
      // The skin is checked before the table lookup, so an unknown code combined with a null skin
      // is reported only as a null skin.
      ErrorLogger.log("Skin is null", LogLevel.WARNING, true);            
    }
    return result;
  }

  /**
   * Package-private and static, so code in this package can look a key up in any skin without a
   * resolver instance. The skin must be non-null because it is dereferenced immediately.
   */
  static String findResourceString(final Skin skin, final String resourceId) {
    String result;
    result = skin.findStringTableEntry(resourceId);
    // A missing entry is logged at ERROR level, which is more severe than the unknown-code WARNING
    // in resolveCode. The null is still returned to the caller rather than being replaced by
    // UNDEFINED_STRING.
    if (null == result){
      ErrorLogger.log("Cannot find the resource with ID:" + resourceId, LogLevel.ERROR, true);
    }
    return result;
  }
  
  
}
