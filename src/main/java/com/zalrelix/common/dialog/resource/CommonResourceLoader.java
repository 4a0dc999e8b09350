/*
 * Looks up the common dialogs' localized strings, icons, integer properties and dimensions in the
 * application's skin. The lookups that take a SkinAPI (strings, dimensions and integer properties)
 * first call ensureSkinLoaded, which loads common_dialog.xml through loadSkinExtension when the
 * skin lacks the IDF_DUMMY frame, so callers need no setup step beforehand. A missing string falls
 * back to "" and a missing or unparsable integer to the caller's default; string and icon misses
 * are reported on standard error. The constants are keys passed to these lookups, and the class
 * keeps no instance state.
 */
package com.zalrelix.common.dialog.resource;

import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinParser;

import java.awt.Dimension;

import javax.swing.ImageIcon;

import qnext.services.api.SkinAPI;

public class CommonResourceLoader {

    private static final boolean ENABLED = true;

    private static final String COMMON_DIALOGS_JAR = "commondialogs.jar";

    private static String jarPath = "services/" + COMMON_DIALOGS_JAR;

    public static final String XML_ROOT = "com/zalrelix/common/dialog";

    private static final String COMMON_DIALOG_SKIN = "common_dialog.xml";

    /**
     * Name of the frame whose presence in the skin shows that common_dialog.xml is already loaded;
     * ensureSkinLoaded tests for it before loading.
     */
    private static final String DUMMY_FRAME_ID = "IDF_DUMMY";

    private static final String IDS_PREFIX = "IDS_";

    /**
     * String ids are built by prefix concatenation, e.g. IDS_YES becomes "IDS_DLG_COMMON_YES", and
     * must match the skin string table entries exactly.
     */
    private static final String COMMON_PREFIX = IDS_PREFIX + "DLG_COMMON_";

    public static final String IDS_YES = COMMON_PREFIX + "YES";

    public static final String IDS_NO = COMMON_PREFIX + "NO";

    public static final String IDS_OK = COMMON_PREFIX + "OK";

    public static final String IDS_CANCEL = COMMON_PREFIX + "CANCEL";

    public static final String IDS_YES_ALL = COMMON_PREFIX + "YES_ALL";

    public static final String IDS_NO_ALL = COMMON_PREFIX + "NO_ALL";

    public static final String IDS_RETRY = COMMON_PREFIX + "RETRY";

    public static final String IDS_SKIP = COMMON_PREFIX + "SKIP";

    private static final String FILE_CHOOSER_PREFIX = IDS_PREFIX + "FILE_CHOOSER_DIALOG_";

    public static final String IDS_FILE_CHOOSER_DIALOG_TITLE_DEFAULT = FILE_CHOOSER_PREFIX
            + "TITLE_DEFAULT";

    public static final String IDS_FILE_CHOOSER_DIALOG_TITLE_OPEN = FILE_CHOOSER_PREFIX
            + "TITLE_OPEN";

    public static final String IDS_FILE_CHOOSER_DIALOG_TITLE_SAVE = FILE_CHOOSER_PREFIX
            + "TITLE_SAVE";

    public static final String IDS_COLOR_CHOOSER_DIALOG_TITLE = IDS_PREFIX + "COLOR_CHOOSER_"
            + "DIALOG_TITLE";

    public static final String IDS_FONT_CHOOSER_DIALOG_TITLE = IDS_PREFIX + "FONT_CHOOSER_"
            + "DIALOG_TITLE";

    public static final String IDS_SOUND_CHOOSER_DIALOG_TITLE = IDS_PREFIX + "SOUND_CHOOSER_"
            + "DIALOG_TITLE";

    public static final String IDS_FILE_CHOOSER_DIALOG_OPEN_BUTTON = FILE_CHOOSER_PREFIX
            + "OPEN_BUTTON";

    public static final String IDS_FILE_CHOOSER_DIALOG_SAVE_BUTTON = FILE_CHOOSER_PREFIX
            + "SAVE_BUTTON";

    /**
     * Icon keys are image names for getImageIcon rather than string table ids, e.g. IDI_ERROR is
     * "Common.Error".
     */
    private static final String ICON_PREFIX = "Common.";

    public static final String IDI_ERROR = ICON_PREFIX + "Error";

    public static final String IDI_INFO = ICON_PREFIX + "Information";

    public static final String IDI_WARNING = ICON_PREFIX + "Warning";

    public static final String IDI_QUESTION = ICON_PREFIX + "Question";

    private static final String FCP_PREFIX = IDS_PREFIX + "FCP_";

    public static final String IDS_FCP_UNABLE_TO_CREATE_NEW_FOLDER = FCP_PREFIX
            + "UNABLE_TO_CREATE_NEW_FOLDER";

    public static final String IDS_FCP_CONFIRM_DELETION = FCP_PREFIX
            + "CONFIRM_DELETION";

    public static final String IDS_FCP_SELECTED_FILES = FCP_PREFIX
            + "SELECTED_FILES";

    public static final String IDS_FCP_SOME_FILES = FCP_PREFIX + "SOME_FILES";

    public static final String IDS_FCP_ALL_FILES = FCP_PREFIX + "ALL_FILES";

    public static final String IDS_FCP_UNABLE_TO_DELETE = FCP_PREFIX
            + "UNABLE_TO_DELETE";

    public static final String IDS_FCP_UNABLE_TO_RENAME = FCP_PREFIX
            + "UNABLE_TO_RENAME";

    public static final String IDS_FCP_COLUMN_NAME = FCP_PREFIX
            + "COLUMN_NAME";

    public static final String IDS_FCP_COLUMN_SIZE = FCP_PREFIX
            + "COLUMN_SIZE";

    public static final String IDS_FCP_COLUMN_TYPE = FCP_PREFIX
            + "COLUMN_TYPE";

    public static final String IDS_FCP_COLUMN_MODIFIED = FCP_PREFIX
            + "COLUMN_MODIFIED";

    public static final String IDS_FCP_FONT_FAMILY = FCP_PREFIX
            + "FONT_FAMILY";

    public static final String IDS_FCP_FONT_FACE = FCP_PREFIX
            + "FONT_FACE";

    public static final String IDS_FCP_FONT_SIZE = FCP_PREFIX
            + "FONT_SIZE";

    public static final String IDS_FCP_SAMPLE = FCP_PREFIX
            + "SAMPLE";

    public static final String IDS_FCP_SAMPLE_TEXT = FCP_PREFIX
            + "SAMPLE_TEXT";

    public static final String IDS_SCP_INEXISTANT_FILE_IN_TABLE = IDS_PREFIX
            + "SCP_INEXISTANT_FILE_IN_TABLE";

    public static final String IDS_SCP_STOP = IDS_PREFIX + "SCP_STOP";

    public static final String IDS_SCP_PLAY = IDS_PREFIX + "SCP_PLAY";

    /**
     * IDP_ keys are skin property names read through getIntProperty, e.g. IDP_DLG_OFFSET_BOTTOM,
     * which ProgressDialog reads with a default of 0.
     */
    public static final String IDP_GAP_X = "gap.x";

    public static final String IDP_GAP_Y = "gap.y";

    public static final String IDP_BTN_GAP_X = "btn.gap.x";

    public static final String IDP_BTN_GAP_Y = "btn.gap.y";

    public static final String IDP_DLG_OFFSET_LEFT = "dlg.offset.left";

    public static final String IDP_DLG_OFFSET_TOP = "dlg.offset.top";

    public static final String IDP_DLG_OFFSET_RIGHT = "dlg.offset.right";

    public static final String IDP_DLG_OFFSET_BOTTOM = "dlg.offset.bottom";

    /**
     * Labels for the progress dialog's time estimate; IDS_ESTIMATING resolves to
     * "IDS_DLG_PROG_ESTIMATING".
     */
    private static final String PROG_PREFIX = IDS_PREFIX + "DLG_PROG_";

    public static final String IDS_REMAINING = PROG_PREFIX
            + "REMAINING";

    public static final String IDS_ESTIMATING = PROG_PREFIX
            + "ESTIMATING";

    public static final String IDS_SECONDS = PROG_PREFIX
            + "SECONDS";

    public static final String IDS_MINUTES = PROG_PREFIX
            + "MINUTES";

    public static final String IDS_HOURS = PROG_PREFIX
            + "HOURS";

    public static final String IDS_ERROR_INEXISTANT_FILES_SELECTED = IDS_PREFIX
            + "ERROR_INEXISTANT_FILES_SELECTED";

    /**
     * Unlike the other lookups, this one does not call ensureSkinLoaded first; on a miss it logs
     * the name and returns null, so callers must handle a null icon.
     */
    public static final ImageIcon getImageIcon(String location) {
        ImageIcon ic;
        ic = Skin.findImage(location);
        if (ic == null) {
            System.err.println("Cannot find icon resource: " + location);
        }
        return ic;
    }

    public static final String getString(SkinAPI sApplication, String id) {
        String ret = null;

        ensureSkinLoaded(sApplication);

        Skin localSkin = sApplication.getSkin();

        // The boolean argument is passed through as given; only a null result counts as a miss
        // here.
        ret = localSkin.findStringTableEntry(id, true);
        if (null != ret) {
            return ret;
        }
        System.err.println("Cannot find string resource: " + id);
        // Returns "" instead of null so callers such as ProgressDialog can put the result straight
        // into a label.
        return "";
    }

    public static final Dimension getDimension(SkinAPI sApplication,
            String key, int defaultWidth, int defaultHeight) {

        // The skin is loaded before the arguments are checked, so even a rejected call may trigger
        // the load.
        ensureSkinLoaded(sApplication);
        if (null == key) {
            throw new NullPointerException();
        }
        // Both defaults must be positive; a zero or negative default throws even when the skin
        // defines both values.
        if (defaultWidth <= 0 || defaultHeight <= 0) {
            throw new IllegalArgumentException("Cannot create empty dimension: "
                    + defaultWidth + "x" + defaultHeight);
        }

        Skin localSkin = sApplication.getSkin();
        // Reads two integer entries under the key, e.g. key "dlg" reads "dlg.width" and
        // "dlg.height", each falling back to its own default.
        int width = localSkin
                .findIntegerTableEntry(key + ".width", defaultWidth);
        int height = localSkin
                .findIntegerTableEntry(key + ".height", defaultHeight);

        return new Dimension(width, height);
    }

    /**
     * Synchronized on the class, so loads from different threads run one at a time.
     */
    public final static synchronized SkinParser loadSkinExtension(SkinAPI sApplication, Object caller,
            String skinFilename) throws IllegalStateException {
        if (caller == null) {
            new CommonResourceLoader();
        }

        // Resolves the file under XML_ROOT, e.g. "progress_dialog.xml" becomes
        // "com/zalrelix/common/dialog/progress_dialog.xml".
        final String path = XML_ROOT + "/" + skinFilename;

        SkinParser p = sApplication.loadCommonDialogExtension(path);
        // A failed load throws IllegalStateException instead of returning null, so callers that
        // ignore the result still learn of the failure.
        if (p == null) {
            throw new IllegalStateException("Cannot load skin file: " + path);
        }
        return p;

    }

    private static void ensureSkinLoaded(SkinAPI sApplication) {
        // The test is the frame's presence, so if the loaded file defines no IDF_DUMMY frame,
        // every later lookup loads it again.
        if (!sApplication.getSkin().frameExists(DUMMY_FRAME_ID)) {
            loadSkinExtension(sApplication, new CommonResourceLoader(), "common_dialog.xml");
        }
    }

    public static final int getIntProperty(SkinAPI sApplication, String key,
            int defaultValue) {

        ensureSkinLoaded(sApplication);
        Skin localSkin = sApplication.getSkin();
        int value = defaultValue;
        // The property is read as text and parsed, so a missing value or one such as "12px"
        // silently yields defaultValue.
        String stringValue = localSkin.getProperty(key);
        if (stringValue != null) {
            try {
                value = Integer.parseInt(stringValue);
            } catch (NumberFormatException e) {
            }
        }
        return value;
    }

    /**
     * Keeps outside code from creating instances; loadSkinExtension and ensureSkinLoaded create
     * them only to pass as the caller argument.
     */
    private CommonResourceLoader() {
    }

}
