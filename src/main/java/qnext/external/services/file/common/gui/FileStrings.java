/*
 * Declares the file-sharing UI's resource string keys and turns each into an Integer id through
 * the inherited registerKey. Callers such as FileDialogs then fetch the text for an id through
 * getString. Field initializers run top to bottom when the class loads: first the key array, then
 * one registration per id, then a debug log of the loaded strings. getTitle is separate: it maps
 * three of the ids to fixed English window titles instead of looked-up text.
 */
package qnext.external.services.file.common.gui;

import qnext.external.services.common.gui.skin.SkinKeys;
import qnext.external.services.lib.LogChannels;
import qnext.external.services.util.log.Logger;

public class FileStrings extends SkinKeys {

    /**
     * The position of each key is the index argument in the registerKey calls below, and the
     * trailing number comments record that position. Inserting, removing or reordering an entry
     * moves every later key onto the wrong constant unless each index is updated as well. The
     * array must stay declared above those constants, since Java initializes static fields in
     * textual order and rejects a simple-name read of a field declared later.
     */
    private static String[] RESOURCE_KEYS = new String[] {
            "IDS_FS_SERICE_NAME",                        //0
            "IDS_CONFIGURATION_NAME",                    //1
            "IDS_CLIENT_NAME",                           //2
            "IDS_BROWSE",                                //3
            "IDS_CREATE",                                //4
            "IDS_DELETE",                                //5
            "IDS_OVERWRITE",                             //6
            "IDS_RENAME",                                //7
            "IDS_WRITE",                                 //8
            "IDS_DOWNLOAD",                              //9
            "IDS_EXPLORER_NAME",                         //10
            "IDS_EXPLORER_SIZE",                         //11
            "IDS_EXPLORER_DATE",                         //12
            "IDS_CLIENT_QUEUE_ACTION_NONE",              //13
            "IDS_CLIENT_QUEUE_ACTION_RECEIVE",           //14
            "IDS_CLIENT_QUEUE_ACTION_SEND",              //15
            "IDS_CLN_DLG_OVERWRITE",                     //16
            "IDS_CLIENT_ERROR_DIALOG",                   //17
            "IDS_EXPLORER_DEL_ITEMS",                    //18
            "IDS_CLN_ERR_OVERWRITE_EXIST",               //19

            "IDS_CLN_ERR_OVERWRITE_ASK_1",               //20
            "IDS_CLN_ERR_OVERWRITE_ASK_2",               //21
            "IDS_CLN_ERR_OVERWRITE_ASK_3",               //22
            "IDS_CLN_ERR_OVERWRITE_DELAY",               //23
            "IDS_CLN_ERR_BUSY",                          //24
            "IDS_NO_FATAL_ERROR_DURING_START_TRANSFER",  //25
            "IDS_CANNOT_ACTION_ITEM",                    //26
            "IDS_FILE_EXIST_IN_QUEUE",                   //27
            "IDS_CLIENT_ON_LOCAL_EXIST_NOT",             //28
            "IDS_CLIENT_ON_REMOTE_EXIST_NOT",            //29

            "IDS_EXPLORER_MEDIA_WRITE_PROTECTED",        //30
            "IDS_EXPLORER_NO_PERMISSION",                //31
            "IDS_EXPLORER_WANT_TO_DEL_LOCAL",            //32
            "IDS_EXPLORER_WANT_TO_DEL_REMOTE",           //33
            "IDS_EXPLORER_SAME_FILE_EXISTS",             //34
            "IDS_SERVER_VIRTUAL_FOLDER_DOES_NOT_EXIST",  //35
            "IDS_CLN_MSG_ERR_NO_MEDIA",                  //36
            "IDS_CLIENT_DOWN_UPLOAD_FOLDER_NOT_SET",     //37
            "IDS_CLN_MSG_NO_RESPONSE",                   //38
            "IDS_CLN_MSG_SOME_ITEMS",                    //39

            "IDS_MULTIPLE_IO_ERRORS",                    //40
            "IDS_EXPLORER_NEW_FOLDER",                   //41
            "IDS_COMMON_INFO",                           //42
            "IDS_STATUS_BAR_QUEUE_FILES",                //43
            "IDS_STATUS_BAR_QUEUE_SPEED",                //44
            "IDS_STATUS_BAR_QUEUE_TOOLTIP",              //45
            "IDS_STATUS_BAR_EXPLORER",                   //46
            "IDS_STATUS_BAR_EXPLORER_SELECTED",          //47
            "IDS_STATUS_BAR_EXPLORER_TOOLTIP",           //48
            "IDS_STATUS_BAR_EXPLORER_TOOLTIP_SELECTED",  //49

            "IDS_DOWNLOADING",                           //50
            "IDS_UPLOADING",                             //51
            "IDS_QUEUED",                                //52
            "IDS_COMPLETED",                             //53 
            "IDS_PAUSED",                                //54
            "IDS_CANCELED",                              //55
            "IDS_FAILED",                                //56

            //Options
            "IDS_CFG_HEADER_FOLDER",                     //57
            "IDS_CFG_HEADER_DOWNLOAD",                   //58
            "IDS_CFG_HEADER_UPLOAD",                     //59
            "IDS_CFG_HEADER_OVERWRITE",                  //60
            "IDS_CFG_TOOLTIP_HEADER"                     //61
    };

    /**
     * Each id is whatever registerKey returns for the key at that index; for example, index 0
     * gives the id for IDS_FS_SERICE_NAME. The key is passed exactly as spelled.
     */
    public static final Integer FS_SERVICE_NAME_ID =                       registerKey(RESOURCE_KEYS,  0);
    public static final Integer CONFIGURATION_NAME_ID =                    registerKey(RESOURCE_KEYS,  1);
    /**
     * CLIENT_NAME_ID, FS_SERVICE_NAME_ID and CONFIGURATION_NAME_ID are also the three ids that
     * getTitle recognizes.
     */
    public static final Integer CLIENT_NAME_ID =                           registerKey(RESOURCE_KEYS,  2);
    public static final Integer BROWSE_ID =                                registerKey(RESOURCE_KEYS,  3);
    public static final Integer CREATE_ID =                                registerKey(RESOURCE_KEYS,  4);
    public static final Integer DELETE_ID =                                registerKey(RESOURCE_KEYS,  5);
    public static final Integer OVERWRITE_ID =                             registerKey(RESOURCE_KEYS,  6);
    public static final Integer RENAME_ID =                                registerKey(RESOURCE_KEYS,  7);
    public static final Integer WRITE_ID =                                 registerKey(RESOURCE_KEYS,  8);
    public static final Integer DOWNLOAD_ID =                              registerKey(RESOURCE_KEYS,  9);
    public static final Integer EXPLORER_NAME_ID =                         registerKey(RESOURCE_KEYS,  10);
    public static final Integer EXPLORER_SIZE_ID =                         registerKey(RESOURCE_KEYS,  11);
    public static final Integer EXPLORER_DATE_ID =                         registerKey(RESOURCE_KEYS,  12);
    public static final Integer QUEUE_ACTION_NONE_ID =                     registerKey(RESOURCE_KEYS,  13);
    public static final Integer QUEUE_ACTION_RECEIVE_ID =                  registerKey(RESOURCE_KEYS,  14);
    public static final Integer QUEUE_ACTION_SEND_ID =                     registerKey(RESOURCE_KEYS,  15);
    public static final Integer CLN_DLG_OVERWRITE_ID =                     registerKey(RESOURCE_KEYS,  16);
    public static final Integer CLIENT_ERROR_DIALOG_ID =                   registerKey(RESOURCE_KEYS,  17);
    /**
     * FileDialogs.confirmDelete uses the text for this id as the title of the delete dialog.
     */
    public static final Integer EXPLORER_DEL_ITEMS_ID =                    registerKey(RESOURCE_KEYS,  18);
    public static final Integer ERR_OVERWRITE_EXIST_ID =                   registerKey(RESOURCE_KEYS,  19);
    /**
     * Indices 20 to 22 are three consecutive overwrite-question keys; each has its own id even
     * though the names differ only by the digit.
     */
    public static final Integer ERR_OVERWRITE_ASK_1_ID =                   registerKey(RESOURCE_KEYS,  20);
    public static final Integer ERR_OVERWRITE_ASK_2_ID =                   registerKey(RESOURCE_KEYS,  21);
    public static final Integer ERR_OVERWRITE_ASK_3_ID =                   registerKey(RESOURCE_KEYS,  22);
    public static final Integer ERR_OVERWRITE_DELAY_ID =                   registerKey(RESOURCE_KEYS,  23);
    public static final Integer ERR_BUSY_ID =                              registerKey(RESOURCE_KEYS,  24);
    public static final Integer NO_FATAL_ERROR_DURING_START_TRANSFER_ID =  registerKey(RESOURCE_KEYS,  25);
    public static final Integer CANNOT_ACTION_ITEM_ID =                    registerKey(RESOURCE_KEYS,  26);
    public static final Integer FILE_EXIST_IN_QUEUE_ID =                   registerKey(RESOURCE_KEYS,  27);
    public static final Integer CLIENT_ON_LOCAL_EXIST_NOT_ID =             registerKey(RESOURCE_KEYS,  28);
    public static final Integer CLIENT_ON_REMOTE_EXIST_NOT_ID =            registerKey(RESOURCE_KEYS,  29);

    public static final Integer EXPLORER_MEDIA_WRITE_PROTECTED_ID =        registerKey(RESOURCE_KEYS,  30);
    public static final Integer EXPLORER_NO_PERMISSION_ID =                registerKey(RESOURCE_KEYS,  31);
    /**
     * confirmDelete picks this id when the path is a SystemPath and the remote id below otherwise.
     * Any %item% in the text is replaced with the item name after StringUtil.shorten has applied a
     * limit of 50.
     */
    public static final Integer EXPLORER_WANT_TO_DEL_LOCAL_ID =            registerKey(RESOURCE_KEYS,  32);
    public static final Integer EXPLORER_WANT_TO_DEL_REMOTE_ID =           registerKey(RESOURCE_KEYS,  33);
    public static final Integer EXPLORER_SAME_FILE_EXISTS_ID =             registerKey(RESOURCE_KEYS,  34);
    /**
     * The constant name differs from its key, IDS_SERVER_VIRTUAL_FOLDER_DOES_NOT_EXIST, so search
     * by key rather than by constant name when tracing where the text comes from.
     */
    public static final Integer SERVER_VIRTUAL_FOLDER_MISSING_ID =         registerKey(RESOURCE_KEYS,  35);
    public static final Integer MSG_ERR_NO_MEDIA_ID =                      registerKey(RESOURCE_KEYS,  36);
    public static final Integer DOWN_UPLOAD_FOLDER_NOT_SET_ID =            registerKey(RESOURCE_KEYS,  37);
    public static final Integer MSG_NO_RESPONSE_ID =                       registerKey(RESOURCE_KEYS,  38);
    public static final Integer MSG_SOME_ITEMS_ID =                        registerKey(RESOURCE_KEYS,  39);
    public static final Integer MULTIPLE_IO_ERRORS_ID =                    registerKey(RESOURCE_KEYS,  40);
    public static final Integer EXPLORER_NEW_FOLDER_ID =                   registerKey(RESOURCE_KEYS,  41);
    public static final Integer COMMON_INFO_ID =                           registerKey(RESOURCE_KEYS,  42);
    public static final Integer STATUS_BAR_QUEUE_FILES_ID =                registerKey(RESOURCE_KEYS,  43);
    public static final Integer STATUS_BAR_QUEUE_SPEED_ID =                registerKey(RESOURCE_KEYS,  44);
    public static final Integer STATUS_BAR_QUEUE_TOOLTIP_ID =              registerKey(RESOURCE_KEYS,  45);
    public static final Integer STATUS_BAR_EXPLORER_ID =                   registerKey(RESOURCE_KEYS,  46);
    public static final Integer STATUS_BAR_EXPLORER_SELECTED_ID =          registerKey(RESOURCE_KEYS,  47);
    public static final Integer STATUS_BAR_EXPLORER_TOOLTIP_ID =           registerKey(RESOURCE_KEYS,  48);
    public static final Integer STATUS_BAR_EXPLORER_TOOLTIP_SELECTED_ID =  registerKey(RESOURCE_KEYS,  49);

    /**
     * Indices 50 to 56 match the seven array entries from IDS_DOWNLOADING through IDS_FAILED.
     */
    public static final Integer DOWNLOADING_ID =                           registerKey(RESOURCE_KEYS,  50);
    public static final Integer UPLOADING_ID =                             registerKey(RESOURCE_KEYS,  51);
    public static final Integer QUEUED_ID =                                registerKey(RESOURCE_KEYS,  52);
    public static final Integer COMPLETED_ID =                             registerKey(RESOURCE_KEYS,  53);
    public static final Integer PAUSED_ID =                                registerKey(RESOURCE_KEYS,  54);
    public static final Integer CANCELED_ID =                              registerKey(RESOURCE_KEYS,  55);
    public static final Integer FAILED_ID =                                registerKey(RESOURCE_KEYS,  56);

    //Options

    public static final Integer CFG_HEADER_FOLDER_ID =                     registerKey(RESOURCE_KEYS,  57);
    /**
     * Indices 57 to 61 are the options keys. 61 is the last array entry, so a key appended to the
     * array would take index 62.
     */
    public static final Integer CFG_HEADER_DOWNLOAD_ID =                   registerKey(RESOURCE_KEYS,  58);
    public static final Integer CFG_HEADER_UPLOAD_ID =                     registerKey(RESOURCE_KEYS,  59);
    public static final Integer CFG_HEADER_OVERWRITE_ID =                  registerKey(RESOURCE_KEYS,  60);
    public static final Integer CFG_TOOLTIP_HEADER_ID =                    registerKey(RESOURCE_KEYS,  61);
    /**
     * This key and the two below are kept out of RESOURCE_KEYS. Each sits in its own one-element
     * array registered at index 0, so it takes no part in the shared numbering and can be moved
     * without shifting other ids.
     */
    public static final Integer REMOTE_NOT_CONNECTED_ID =                  registerKey(new String[] {"IDS_REMOTE_NOT_CONNECTED"}, 0);
    public static final Integer REMOTE_NOT_ACTIVE_ID =                     registerKey(new String[] {"IDS_REMOTE_NOT_ACTIVE"}, 0);
    public static final Integer ERR_LOCKED_ID =                            registerKey(new String[] {"IDS_CLN_ERR_LOCKED"}, 0);


    static {
        // Runs after every registerKey call above, because a static block executes in textual
        // order along with the field initializers. SkinResourceS and resourceStrings are not
        // declared in this class.
        if (SkinResourceS) {
            // resourceStrings.size() is read once, when the class finishes loading.
            Logger.debug(LogChannels.SKIN, "SkinLocaleFS loaded, resourceStrings - " + resourceStrings.size());
        }
    }

    /**
     * getTitle uses index 0 for CLIENT_NAME_ID, 1 for FS_SERVICE_NAME_ID and 2 for
     * CONFIGURATION_NAME_ID. Declaring this array after the ids is fine, because it is read only
     * when getTitle runs, after loading.
     */
    private static final String[] TITLES = new String[] {"File Sharing Client", "File Sharing", "File Sharing Properties"};

    /**
     * Compares with intValue rather than ==, so an Integer boxed elsewhere with the same value
     * still matches the registered id. A null messageKey throws NullPointerException at the first
     * comparison.
     */
    public static String getTitle(Integer messageKey) {
        if (messageKey.intValue() == CLIENT_NAME_ID.intValue())
            return TITLES[0];
        // The checks run in this order, so if two of these ids ever shared a value, the earlier
        // title would win.
        if ( messageKey.intValue() == FS_SERVICE_NAME_ID.intValue())
            return TITLES[1];
        if ( messageKey.intValue() == CONFIGURATION_NAME_ID.intValue())
            return TITLES[2];
        // Any other id, for example DELETE_ID, gets this placeholder rather than its localized
        // string.
        return "***";
    }

    
}
