/*
 * Maps localized text keys to small Integer IDs and resolves those IDs to text through the current
 * skin's string table. The static initializer fills resourceStrings by calling registerString for
 * each entry of resourceKeys, in array order, and stores each returned ID in the matching public
 * constant. Callers pass one of those constants to getString or getStringFromApi, which turn it
 * back into its key and hand the key to findString; findString asks the Skin for the entry and
 * falls back to PLACEHOLDER. All state is static and built once at class load, with optional
 * tracing to a debug stream controlled by traceEnabled.
 */
package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.Skin;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.ServiceDebug;
import qnext.services.api.SkinAPI;

/**
 * All members are static, so the table is shared by every caller and is complete as soon as the
 * class is loaded.
 */
public class SkinLocale
{
   /**
    * Stays false unless the static initializer finds a debug stream and DebugLog reports the
    * LocalizationTrace setting as on; every trace print in this class is gated on it.
    */
   protected static boolean traceEnabled = false;

   /**
    * Returned instead of real text when there is no SkinAPI, no Skin, or no string table entry for
    * the key, so callers always get a non-null string from those paths.
    */
   public static final String PLACEHOLDER = "***";

   /**
    * Position in this array is what links a key to its ID constant, because registration walks the
    * array by index.
    */
   private static String[] resourceKeys;
   /**
    * Maps each registered Integer ID to its key string; the keys of this table are the IDs handed
    * out by nextFreeId, the values are the skin string table keys.
    */
   protected static Hashtable resourceStrings;

   // Keep this in the same order as Strings in resourceKeys.
   public static final Integer PHOTO_SHARING_ID;
   /**
    * Like every ID below, this is a blank final that the static initializer must assign exactly
    * once; its value ends up equal to its key's index in resourceKeys.
    */
   public static final Integer WAIT_PREPROCESSING_ID;
   public static final Integer ASK_OVERWRITE_ID;
   public static final Integer OK_ID;
   public static final Integer CANCEL_ID;
   public static final Integer REMAINING_ID;
   public static final Integer ESTIMATING_ID;
   public static final Integer SECONDS_ID;
   public static final Integer MINUTES_ID;
   public static final Integer HOURS_ID;
   public static final Integer FILE_DLG_TITLE_ID;
   public static final Integer FILE_TABLE_COL_NAME_ID;
   public static final Integer FILE_TABLE_COL_ACTION_ID;
   public static final Integer FILE_TABLE_COL_SIZE_ID;
   public static final Integer FILE_TABLE_COL_TIME_REMAINING_ID;
   public static final Integer FILE_TABLE_COL_SPEED_ID;
   public static final Integer FILE_TABLE_COL_STATUS_ID;
   public static final Integer FILE_STATUS_NONE_ID;
   public static final Integer FILE_STATUS_SEND_REQUEST_ID;
   public static final Integer FILE_STATUS_RECEIVE_REQUEST_ID;
   public static final Integer FILE_STATUS_DECLINED_ID;
   public static final Integer FILE_STATUS_QUEUED_ID;
   public static final Integer FILE_STATUS_CONNECTING_ID;
   public static final Integer FILE_STATUS_FAILED_ID;
   public static final Integer FILE_STATUS_SUCCESS_ID;
   public static final Integer FILE_STATUS_PAUSED_ID;
   public static final Integer FILE_STATUS_CANCELLED_ID;
   public static final Integer FILE_STATUS_NEGOTIATING_ID;
   public static final Integer FILE_STATUS_RECONNECTING_ID;
   public static final Integer FILE_STATUS_UNKNOWN_ID;
   public static final Integer FILE_STATUS_REMOVING_ID;
   public static final Integer MSG_FILE_ID;
   public static final Integer MSG_ALREADY_EXIST_ID;
   public static final Integer MSG_CHOOSE_ANOTHER_NAME_ID;
   public static final Integer MSG_UNALLOWED_SYMBOLS_ID;
   public static final Integer MSG_DIRECTORY_NOT_EXIST_ID;
   public static final Integer MSG_CURRENT_LOCATION_ID;
   public static final Integer MSG_CHOOSE_FILE_NAME_ID;
   public static final Integer MSG_INVALID_FILE_NAME_ID;
   public static final Integer MSG_SHALL_OVERWRITE_QUESTION_ID;
   public static final Integer MSG_SURE_OVERWRITE_QUESTION_ID;
   public static final Integer DLG_TITLE_DISK_WRITE_ERROR_ID;
   public static final Integer DLG_TITLE_WARNING_ID;
   public static final Integer PROPERTIES_ID;
   public static final Integer ERROR_ID;
   public static final Integer UNKNOWN_ERROR_ID;
   public static final Integer ALL_FILES_ID;
   public static final Integer STOPPING_ID;
   public static final Integer DOWNLOADING_ID;
   public static final Integer DOWNLOADING_PHOTO_ID;
   public static final Integer OF_ID;
   public static final Integer FROM_ID;
   public static final Integer PLEASE_WAIT_ID;
   public static final Integer PREPARE_LATER_ID;
   public static final Integer MSG_YOU_MUST_TYPE_FILE_NAME_ID;
   public static final Integer NAME_ID;
   public static final Integer PATH_ID;
   public static final Integer DOWNLOAD_ID;
   public static final Integer UPLOAD_ID;
   public static final Integer MP_LABEL_TIME_TOTAL_ID;
   public static final Integer MP_LABEL_TIME_CURRENT_ID;
   public static final Integer MP_LABEL_FILE_NAME_ID;
   public static final Integer MSG_SAVE_IMAGE_DEST_FOLDER_ID;
   public static final Integer MSG_SAVE_IMAGE_DEST_FILE_ID;
   public static final Integer MSG_SRC_DEST_FILE_SAME_ID;
   public static final Integer MSG_NO_CONNECTION_ID;
   public static final Integer MESSAGE_CANNOT_LOAD_LIVE_PLUGIN_ID;
   public static final Integer MSG_ERR_VER_DIFF_ID;
   public static final Integer PROPERTIES_COLUMN_PROPERTY_ID;
   public static final Integer PROPERTIES_COLUMN_VALUE_ID;

   /**
    * Runs after the field initializers above, so traceEnabled starts at false here and is only
    * changed when a debug stream exists.
    */
   static
   {
      // Without a debug stream the trace setting is never read and no trace log file is attached.
      if (null != ServiceDebug.stream)
      {
         traceEnabled = DebugLog.getBoolean("LocalizationTrace", true);
         if (traceEnabled)
            DebugLog.addFileStream(ServiceDebug.stream, "./services/KDbg_LocalizationTrace.log", 0);
      }

      // Adding a key means adding a constant and a registerString call at the same position; a
      // call out of step gives the constant the wrong key.
      resourceKeys = new String[]
      {
         "IDS_PHOTO_SHARING",
         "IDS_WAIT_PREPROCESSING",
         "IDS_ASK_OVERWRITE",
         "IDS_OK",
         "IDS_CANCEL",
         "IDS_REMAINING",
         "IDS_ESTIMATING",
         "IDS_SECONDS",
         "IDS_MINUTES",
         "IDS_HOURS",

         "IDS_FILE_DLG_TITLE",
         "IDS_FILE_TABLE_COL_NAME",
         "IDS_FILE_TABLE_COL_ACTION",
         "IDS_FILE_TABLE_COL_SIZE",
         "IDS_FILE_TABLE_COL_TIME_REMAINING",
         "IDS_FILE_TABLE_COL_SPEED",
         "IDS_FILE_TABLE_COL_STATUS",

         "IDS_FILE_STATUS_NONE",
         "IDS_FILE_STATUS_SEND_REQUEST",
         "IDS_FILE_STATUS_RECEIVE_REQUEST",
         "IDS_FILE_STATUS_DECLINED",
         "IDS_FILE_STATUS_QUEUED",
         "IDS_FILE_STATUS_CONNECTING",
         "IDS_FILE_STATUS_FAILED",
         "IDS_FILE_STATUS_SUCCESS",
         "IDS_FILE_STATUS_PAUSED",
         "IDS_FILE_STATUS_CANCELLED",
         "IDS_FILE_STATUS_NEGOTIATING",
         "IDS_FILE_STATUS_RECONNECTING",
         "IDS_FILE_STATUS_UNKNOWN",
         "IDS_FILE_STATUS_REMOVING",

         "IDS_MSG_FILE",
         "IDS_MSG_ALREADY_EXIST",
         "IDS_MSG_CHOOSE_ANOTHER_NAME",
         "IDS_MSG_UNALLOWED_SYMBOLS",
         "IDS_MSG_DIRECTORY_NOT_EXIST",
         "IDS_MSG_CURRENT_LOCATION",
         "IDS_MSG_CHOOSE_FILE_NAME",
         "IDS_MSG_INVALID_FILE_NAME",
         "IDS_MSG_SHALL_OVERWRITE_QUESTION",
         "IDS_MSG_SURE_OVERWRITE_QUESTION",
         "IDS_DLG_TITLE_DISK_WRITE_ERROR",

         "IDS_DLG_TITLE_WARNING",
         "IDS_PROPERTIES",

         "IDS_ERROR",

         "IDS_UNKNOWN_ERROR",
         "IDS_ALL_FILES",
         "IDS_STOPPING",
         "IDS_DOWNLOADING",
         "IDS_DOWNLOADING_PHOTO",
         "IDS_OF",
         "IDS_FROM",
         "IDS_PLEASE_WAIT",
         "IDS_PREPARE_LATER",
         "IDS_MSG_YOU_MUST_TYPE_FILE_NAME",
         "IDS_NAME",
         "IDS_PATH",
         "IDS_DOWNLOAD",
         "IDS_UPLOAD",
         "IDS_MP_LABEL_TIME_TOTAL",
         "IDS_MP_LABEL_TIME_CURRENT",
         "IDS_MP_LABEL_FILE_NAME",
         "IDS_MSG_SAVE_IMAGE_DEST_FOLDER",
         "IDS_MSG_SAVE_IMAGE_DEST_FILE",
         "IDS_MSG_SRC_DEST_FILE_SAME",
         "IDS_MSG_NO_CONNECTION",
         "IDS_MESSAGE_CANNOT_LOAD_LIVE_PLUGIN",
         "IDS_MSG_ERR_VER_DIFF",
         "IDS_PROPERTIES_COLUMN_PROPERTY",
         "IDS_PROPERTIES_COLUMN_VALUE",
      };

      // Must exist before the first registerString call, which both reads and writes this table.
      resourceStrings = new Hashtable();

      // Advanced once per call, so the nth registration reads resourceKeys[n].
      int index = 0;
      // On an empty table nextFreeId returns 0, so the first registered ID is 0 and each following
      // one is one higher.
      PHOTO_SHARING_ID = registerString(resourceKeys, index++);
      WAIT_PREPROCESSING_ID = registerString(resourceKeys, index++);
      ASK_OVERWRITE_ID = registerString(resourceKeys, index++);
      OK_ID = registerString(resourceKeys, index++);
      CANCEL_ID = registerString(resourceKeys, index++);
      REMAINING_ID = registerString(resourceKeys, index++);
      ESTIMATING_ID = registerString(resourceKeys, index++);
      SECONDS_ID = registerString(resourceKeys, index++);
      MINUTES_ID = registerString(resourceKeys, index++);
      HOURS_ID = registerString(resourceKeys, index++);
      FILE_DLG_TITLE_ID = registerString(resourceKeys, index++);
      FILE_TABLE_COL_NAME_ID = registerString(resourceKeys, index++);
      FILE_TABLE_COL_ACTION_ID = registerString(resourceKeys, index++);
      FILE_TABLE_COL_SIZE_ID = registerString(resourceKeys, index++);
      FILE_TABLE_COL_TIME_REMAINING_ID = registerString(resourceKeys, index++);
      FILE_TABLE_COL_SPEED_ID = registerString(resourceKeys, index++);
      FILE_TABLE_COL_STATUS_ID = registerString(resourceKeys, index++);
      FILE_STATUS_NONE_ID = registerString(resourceKeys, index++);
      FILE_STATUS_SEND_REQUEST_ID = registerString(resourceKeys, index++);
      FILE_STATUS_RECEIVE_REQUEST_ID = registerString(resourceKeys, index++);
      FILE_STATUS_DECLINED_ID = registerString(resourceKeys, index++);
      FILE_STATUS_QUEUED_ID = registerString(resourceKeys, index++);
      FILE_STATUS_CONNECTING_ID = registerString(resourceKeys, index++);
      FILE_STATUS_FAILED_ID = registerString(resourceKeys, index++);
      FILE_STATUS_SUCCESS_ID = registerString(resourceKeys, index++);
      FILE_STATUS_PAUSED_ID = registerString(resourceKeys, index++);
      FILE_STATUS_CANCELLED_ID = registerString(resourceKeys, index++);
      FILE_STATUS_NEGOTIATING_ID = registerString(resourceKeys, index++);
      FILE_STATUS_RECONNECTING_ID = registerString(resourceKeys, index++);
      FILE_STATUS_UNKNOWN_ID = registerString(resourceKeys, index++);
      FILE_STATUS_REMOVING_ID = registerString(resourceKeys, index++);
      MSG_FILE_ID = registerString(resourceKeys, index++);
      MSG_ALREADY_EXIST_ID = registerString(resourceKeys, index++);
      MSG_CHOOSE_ANOTHER_NAME_ID = registerString(resourceKeys, index++);
      MSG_UNALLOWED_SYMBOLS_ID = registerString(resourceKeys, index++);
      MSG_DIRECTORY_NOT_EXIST_ID = registerString(resourceKeys, index++);
      MSG_CURRENT_LOCATION_ID = registerString(resourceKeys, index++);
      MSG_CHOOSE_FILE_NAME_ID = registerString(resourceKeys, index++);
      MSG_INVALID_FILE_NAME_ID = registerString(resourceKeys, index++);
      MSG_SHALL_OVERWRITE_QUESTION_ID = registerString(resourceKeys, index++);
      MSG_SURE_OVERWRITE_QUESTION_ID = registerString(resourceKeys, index++);
      DLG_TITLE_DISK_WRITE_ERROR_ID = registerString(resourceKeys, index++);
      DLG_TITLE_WARNING_ID = registerString(resourceKeys, index++);
      PROPERTIES_ID = registerString(resourceKeys, index++);
      ERROR_ID = registerString(resourceKeys, index++);
      UNKNOWN_ERROR_ID = registerString(resourceKeys, index++);
      ALL_FILES_ID = registerString(resourceKeys, index++);
      STOPPING_ID = registerString(resourceKeys, index++);
      DOWNLOADING_ID = registerString(resourceKeys, index++);
      DOWNLOADING_PHOTO_ID = registerString(resourceKeys, index++);
      OF_ID = registerString(resourceKeys, index++);
      FROM_ID = registerString(resourceKeys, index++);
      PLEASE_WAIT_ID = registerString(resourceKeys, index++);
      PREPARE_LATER_ID = registerString(resourceKeys, index++);
      MSG_YOU_MUST_TYPE_FILE_NAME_ID = registerString(resourceKeys, index++);
      NAME_ID = registerString(resourceKeys, index++);
      PATH_ID = registerString(resourceKeys, index++);
      DOWNLOAD_ID = registerString(resourceKeys, index++);
      UPLOAD_ID = registerString(resourceKeys, index++);
      MP_LABEL_TIME_TOTAL_ID = registerString(resourceKeys, index++);
      MP_LABEL_TIME_CURRENT_ID = registerString(resourceKeys, index++);
      MP_LABEL_FILE_NAME_ID = registerString(resourceKeys, index++);
      MSG_SAVE_IMAGE_DEST_FOLDER_ID = registerString(resourceKeys, index++);
      MSG_SAVE_IMAGE_DEST_FILE_ID = registerString(resourceKeys, index++);
      MSG_SRC_DEST_FILE_SAME_ID = registerString(resourceKeys, index++);
      MSG_NO_CONNECTION_ID = registerString(resourceKeys, index++);
      MESSAGE_CANNOT_LOAD_LIVE_PLUGIN_ID = registerString(resourceKeys, index++);
      MSG_ERR_VER_DIFF_ID = registerString(resourceKeys, index++);
      PROPERTIES_COLUMN_PROPERTY_ID = registerString(resourceKeys, index++);
      PROPERTIES_COLUMN_VALUE_ID = registerString(resourceKeys, index++);

      // Reports how many IDs were registered, as a check that the table matches the constants.
      if (traceEnabled)
         DebugLog.printToNamedStreamDefault(ServiceDebug.stream, "SkinLocaleCommon loaded, resourceStrings - " + resourceStrings.size());
   }

   /**
    * Returns the value from the current skin's string table for the given Skin ID.
    * Can return the placeholder string '***' if not found.
    */
   public static final String getString(Skin skin, Integer id)
   {
      // Converts the ID back into its key; the lookup is by Integer equality, so any Integer with
      // the same value works, not only the constant object.
      String hash = (String)resourceStrings.get(id);
      return findString(skin, hash);
   }

   /**
    * Returns the value from the current skin's string table for the given hash value.
    * Can return the placeholder string '***' if not found.
    */
   public static final String findString(Skin skin, String hash)
   {
      // A null skin is logged and answered with the placeholder rather than failing.
      if (skin == null)
      {
         DebugLog.log("Skin is null!", DebugLog.ErrorLevel.INFO, true);
         return PLACEHOLDER;
      }

      // The key, not the numeric ID, is what the skin's string table is searched by.
      String retVal = skin.findStringTableEntry(hash);
      if (retVal == null)
      {
         DebugLog.log("Cannot find the resource with ID \"" + hash + "\"",
                 DebugLog.ErrorLevel.INFO, true);
         // A missing entry is logged every time it is asked for, since nothing here remembers
         // failed lookups.
         retVal = PLACEHOLDER;
      }
      else
         if (traceEnabled)
            DebugLog.printToNamedStreamDefault(ServiceDebug.stream, "ID \"" + hash + "\" = " + retVal);

      return retVal;
   }

   /**
    * Entry point for SkinDialogBase.getString; a missing API yields the placeholder, otherwise the
    * API's current skin is used, so a skin change is seen on the next call.
    */
   public static String getStringFromApi(SkinAPI api, Integer id)
   {
      if (api == null)
         return PLACEHOLDER;

      return getString(api.getSkin(), id);
   }

   /**
    * Looks up every registered key in the current skin; values are only printed when tracing is
    * on.
    */
   public static void logAllStrings(SkinAPI api)
   {
      // Walks the table's values, which are the key strings, not the IDs.
      Enumeration<String> elements = resourceStrings.elements();
      while (elements.hasMoreElements())
      {
         String hash = elements.nextElement();
         String value = api.getSkin().findStringTableEntry(hash);
         if (traceEnabled)
            DebugLog.printToNamedStreamDefault(ServiceDebug.stream, "ID \"" + hash + "\" = " + value);
      }
   }

   /**
    * Registers and returns the given constant to the locale table.
    */
   protected static Integer registerString(String keys[], int index)
   {
      // The new ID is found before the put below, so it never clashes with an ID already in the
      // table.
      Integer id = nextFreeId();
      if (traceEnabled)
         DebugLog.printToNamedStreamDefault(ServiceDebug.stream, "New hash value: \"" + keys[index] + "\", ID: " + id);
      // The same key registered twice would get two different IDs, since only IDs are checked for
      // collisions.
      resourceStrings.put(id, keys[index]);
      return id;
   }

   /**
    * Get next free ID value.
    */
   protected static Integer nextFreeId()
   {
      // Rebuilt from the whole table on every call, so each registration scans all earlier ones.
      HashSet<Integer> keys = new HashSet<Integer>();
      // Starts below any valid ID, so an empty table leaves it at -1 and skips the gap search.
      int maxValue = -1;
      Enumeration<Integer> elements = resourceStrings.keys();
      while (elements.hasMoreElements())
      {
         Integer id = elements.nextElement();
         if (maxValue < id)
            maxValue = id;
         keys.add(id);
      }

      // Returns the lowest unused ID below the current maximum; for IDs {0, 2} it returns 1, while
      // maxValue itself is known to be taken and is not tested.
      for ( int i = 0; i < maxValue; ++i)
      {
         Integer id = new Integer(i);
         if (!keys.contains(id))
            return id;
      }

      // Reached when there are no gaps, where the count equals maxValue + 1; for IDs {0, 1, 2}
      // this returns 3.
      return new Integer(resourceStrings.size());
   }
}
