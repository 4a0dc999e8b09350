/*
 * Declares 75 consecutive int values and a named alias for each of them. The numbered constants
 * take their values in declaration order from a private counter. Each named constant reuses one
 * numbered constant, and no two names share a value.
 */
package qnext.external.services.irc.qnext.messages;

/**
 * Holds only static constants, and being abstract it cannot be instantiated directly.
 */
public abstract class ModeFlags {
    /**
     * Starts at 0x1000 (4096) and is incremented once per MODE_FLAG initializer. After class
     * initialization it holds 0x104B, and nothing in the class changes it again.
     */
    private static int flagCounter = 0x1000;

    /**
     * Static initializers run in textual order, so MODE_FLAG_1 is 0x1000, MODE_FLAG_2 is 0x1001,
     * and so on up to MODE_FLAG_75 at 0x104A (4170). Inserting, removing or reordering a line here
     * shifts every value after it.
     */
    public static final int MODE_FLAG_1 = flagCounter++;
    /**
     * The values are consecutive integers, not single bits. Each one names a single entry, and
     * they cannot be OR-ed into a mask that splits apart again.
     */
    public static final int MODE_FLAG_2 = flagCounter++;
    public static final int MODE_FLAG_3 = flagCounter++;
    public static final int MODE_FLAG_4 = flagCounter++;
    public static final int MODE_FLAG_5 = flagCounter++;
    public static final int MODE_FLAG_6 = flagCounter++;
    public static final int MODE_FLAG_7 = flagCounter++;
    public static final int MODE_FLAG_8 = flagCounter++;
    public static final int MODE_FLAG_9 = flagCounter++;
    public static final int MODE_FLAG_10 = flagCounter++;
    public static final int MODE_FLAG_11 = flagCounter++;
    public static final int MODE_FLAG_12 = flagCounter++;
    public static final int MODE_FLAG_13 = flagCounter++;
    public static final int MODE_FLAG_14 = flagCounter++;
    public static final int MODE_FLAG_15 = flagCounter++;
    public static final int MODE_FLAG_16 = flagCounter++;
    public static final int MODE_FLAG_17 = flagCounter++;
    public static final int MODE_FLAG_18 = flagCounter++;
    public static final int MODE_FLAG_19 = flagCounter++;
    public static final int MODE_FLAG_20 = flagCounter++;
    public static final int MODE_FLAG_21 = flagCounter++;
    public static final int MODE_FLAG_22 = flagCounter++;
    public static final int MODE_FLAG_23 = flagCounter++;
    public static final int MODE_FLAG_24 = flagCounter++;
    public static final int MODE_FLAG_25 = flagCounter++;
    /**
     * The initializers are not constant expressions, so these fields are not compile-time
     * constants. Other classes read them at run time instead of inlining them, and they cannot
     * serve as switch case labels.
     */
    public static final int MODE_FLAG_26 = flagCounter++;
    public static final int MODE_FLAG_27 = flagCounter++;
    public static final int MODE_FLAG_28 = flagCounter++;
    public static final int MODE_FLAG_29 = flagCounter++;
    public static final int MODE_FLAG_30 = flagCounter++;
    public static final int MODE_FLAG_31 = flagCounter++;
    public static final int MODE_FLAG_32 = flagCounter++;
    public static final int MODE_FLAG_33 = flagCounter++;
    public static final int MODE_FLAG_34 = flagCounter++;
    public static final int MODE_FLAG_35 = flagCounter++;
    public static final int MODE_FLAG_36 = flagCounter++;
    public static final int MODE_FLAG_37 = flagCounter++;
    public static final int MODE_FLAG_38 = flagCounter++;
    public static final int MODE_FLAG_39 = flagCounter++;
    public static final int MODE_FLAG_40 = flagCounter++;
    public static final int MODE_FLAG_41 = flagCounter++;
    public static final int MODE_FLAG_42 = flagCounter++;
    public static final int MODE_FLAG_43 = flagCounter++;
    public static final int MODE_FLAG_44 = flagCounter++;
    public static final int MODE_FLAG_45 = flagCounter++;
    public static final int MODE_FLAG_46 = flagCounter++;
    public static final int MODE_FLAG_47 = flagCounter++;
    public static final int MODE_FLAG_48 = flagCounter++;
    public static final int MODE_FLAG_49 = flagCounter++;
    public static final int MODE_FLAG_50 = flagCounter++;
    public static final int MODE_FLAG_51 = flagCounter++;
    public static final int MODE_FLAG_52 = flagCounter++;
    public static final int MODE_FLAG_53 = flagCounter++;
    public static final int MODE_FLAG_54 = flagCounter++;
    public static final int MODE_FLAG_55 = flagCounter++;
    public static final int MODE_FLAG_56 = flagCounter++;
    public static final int MODE_FLAG_57 = flagCounter++;
    public static final int MODE_FLAG_58 = flagCounter++;
    public static final int MODE_FLAG_59 = flagCounter++;
    public static final int MODE_FLAG_60 = flagCounter++;
    public static final int MODE_FLAG_61 = flagCounter++;
    public static final int MODE_FLAG_62 = flagCounter++;
    public static final int MODE_FLAG_63 = flagCounter++;
    public static final int MODE_FLAG_64 = flagCounter++;
    public static final int MODE_FLAG_65 = flagCounter++;
    public static final int MODE_FLAG_66 = flagCounter++;
    public static final int MODE_FLAG_67 = flagCounter++;
    public static final int MODE_FLAG_68 = flagCounter++;
    public static final int MODE_FLAG_69 = flagCounter++;
    public static final int MODE_FLAG_70 = flagCounter++;
    public static final int MODE_FLAG_71 = flagCounter++;
    public static final int MODE_FLAG_72 = flagCounter++;
    public static final int MODE_FLAG_73 = flagCounter++;
    public static final int MODE_FLAG_74 = flagCounter++;
    /**
     * This is the last counter value used. A new numbered constant belongs after this line so the
     * existing values stay where they are.
     */
    public static final int MODE_FLAG_75 = flagCounter++;

    /**
     * The names of the flags, as the string table of SkinStringResolver knows them.
     */
    public static final int YOU_KICKED = MODE_FLAG_1;
    /**
     * The aliases come after the numbered constants because a static final field cannot be read by
     * simple name in an initializer above its own declaration.
     */
    public static final int STATUS = MODE_FLAG_2;
    public static final int CHANNELS = MODE_FLAG_3;
    public static final int CHANLIST = MODE_FLAG_4;
    public static final int CHANLIST_RETRIEVING = MODE_FLAG_5;
    public static final int HAS_JOINED = MODE_FLAG_6;
    public static final int HAS_LEFT = MODE_FLAG_7;
    public static final int HAS_BEEN_KICKED_BY = MODE_FLAG_8;
    public static final int HAS_QUIT = MODE_FLAG_9;
    public static final int TOPIC_IS = MODE_FLAG_10;
    public static final int CHANGED_TOPIC = MODE_FLAG_11;
    public static final int CHANNEL_MODE = MODE_FLAG_12;
    public static final int CHANNEL_MODE_IS = MODE_FLAG_13;
    public static final int USER_MODE = MODE_FLAG_14;
    public static final int KNOWN_AS = MODE_FLAG_15;
    public static final int YOUR_MODE = MODE_FLAG_16;
    public static final int YOUR_MODE_RESET = MODE_FLAG_17;
    public static final int YOUR_NICK = MODE_FLAG_18;
    public static final int INFO = MODE_FLAG_19;
    public static final int AWAY = MODE_FLAG_20;
    public static final int YOU_INVITED = MODE_FLAG_21;
    public static final int YOU_JOINED_AS = MODE_FLAG_22;
    /**
     * Takes the last numbered value, 0x104A, out of sequence. The aliases after it resume at
     * MODE_FLAG_23.
     */
    public static final int UNDOCKED_FRAME_TITLE_PREFIX = MODE_FLAG_75;
    /**
     * From here through STARTUPPERFORM_TITLE_NETWORKS, the aliases use MODE_FLAG_23 to
     * MODE_FLAG_51 in order, which is 0x1016 to 0x1032.
     */
    public static final int DCCTRANSFER_DIALOG_TITLE = MODE_FLAG_23;
    public static final int DCCTRANSFER_DIALOG_ACTION_SENDING = MODE_FLAG_24;
    public static final int DCCTRANSFER_DIALOG_ACTION_RECEIVING = MODE_FLAG_25;
    public static final int DCCTRANSFER_DIALOG_ACTION_ACCEPTING = MODE_FLAG_26;
    public static final int NEWNICK_DIALOG_TITLE = MODE_FLAG_27;
    public static final int NEWNICK_DIALOG_MESSAGE = MODE_FLAG_28;
    public static final int CHANNEL_STATUS_CONNECTING = MODE_FLAG_29;
    public static final int CHANNEL_STATUS_CONNECTED = MODE_FLAG_30;
    public static final int CHANNEL_STATUS_RETRIEVING = MODE_FLAG_31;
    public static final int CHANNEL_STATUS_ALLRETRIEVED = MODE_FLAG_32;
    public static final int CHANNEL_STATUS_ERROR = MODE_FLAG_33;
    public static final int IDENTITY_FULLNAME_ERROR = MODE_FLAG_34;
    public static final int IDENTITY_NICKNAME_ERROR = MODE_FLAG_35;
    public static final int CONNECT_ERROR_INVALID_PORT = MODE_FLAG_36;
    public static final int CONNECT_ERROR_INVALID_HOST = MODE_FLAG_37;
    public static final int CONNECT_ERROR_EMPTY_SERVER_NAME = MODE_FLAG_38;
    public static final int CONNECT_ERROR_EMPTY_NETWORK_NAME = MODE_FLAG_39;
    public static final int CONNECT_ERROR_ALL_NETWORK_ACCESS = MODE_FLAG_40;
    public static final int CONNECT_ERROR_DUPLICATE_SERVER_NAME = MODE_FLAG_41;
    public static final int CONNECT_ERROR_DUPLICATE_SERVER_HOST = MODE_FLAG_42;
    public static final int CONNECT_ERROR_DIALOG_TITLE_SERVER = MODE_FLAG_43;
    public static final int CONNECT_ERROR_DIALOG_TITLE_NETWORK = MODE_FLAG_44;
    public static final int WIZARD_TITLE = MODE_FLAG_45;
    public static final int CATEGORY_NAME_SERVER = MODE_FLAG_46;
    public static final int CATEGORY_NAME_CHANNEL = MODE_FLAG_47;
    public static final int CATEGORY_NAME_ADVANCED = MODE_FLAG_48;
    public static final int CATEGORY_NAME_DISPLAY = MODE_FLAG_49;
    public static final int CATEGORY_NAME_DCC = MODE_FLAG_50;
    public static final int STARTUPPERFORM_TITLE_NETWORKS = MODE_FLAG_51;
    /**
     * The highlight and DCC file filter error aliases take MODE_FLAG_55 to MODE_FLAG_60. The three
     * behavior aliases below take the skipped 52 to 54, so declaration order here is not value
     * order.
     */
    public static final int HIGHLIGHT_ERROR_DIALOG_TITLE = MODE_FLAG_55;
    public static final int HIGHLIGHT_ERROR_DIALOG_MESSAGE = MODE_FLAG_56;
    public static final int DCCFILEFILTERS_ERROR_DIALOG_TITLE = MODE_FLAG_57;
    public static final int DCCFILEFILTERS_ERROR_DIALOG_MESSAGE = MODE_FLAG_58;
    public static final int DCCFILEFILTERS_INVALID_PORT_ERROR = MODE_FLAG_59;
    public static final int DCCFILEFILTERS_INVALID_TIMEOUT_ERROR = MODE_FLAG_60;
    public static final int DCCFILEFILTERS_BEHAVIOR_ASK = MODE_FLAG_52;
    public static final int DCCFILEFILTERS_BEHAVIOR_REJECT = MODE_FLAG_53;
    public static final int DCCFILEFILTERS_BEHAVIOR_AUTO_ACCEPT = MODE_FLAG_54;
    /**
     * From here the aliases take MODE_FLAG_61 through MODE_FLAG_74 in order. Together with the
     * entries above, this uses each of the 75 numbered values exactly once.
     */
    public static final int RECONNECTION_TITLE = MODE_FLAG_61;
    public static final int RECONNECTION_WARNING = MODE_FLAG_62;
    public static final int RECONNECTION_BUTTON_YES = MODE_FLAG_63;
    public static final int RECONNECTION_BUTTON_NEW_SERVER = MODE_FLAG_64;
    public static final int RECONNECTION_BUTTON_NO = MODE_FLAG_65;
    /**
     * Nothing checks that two aliases have different values, so a new alias should take a numbered
     * constant no other alias uses.
     */
    public static final int CANCEL = MODE_FLAG_66;
    /**
     * The three column aliases have adjacent values, 0x1042 to 0x1044 (4162 to 4164).
     */
    public static final int CHANNELS_TABLE_COLUMN_NAME = MODE_FLAG_67;
    public static final int CHANNELS_TABLE_COLUMN_COUNT = MODE_FLAG_68;
    public static final int CHANNELS_TABLE_COLUMN_TOPIC = MODE_FLAG_69;
    public static final int TOOLTIP_TITLE_STATUS = MODE_FLAG_70;
    public static final int TOOLTIP_TITLE_CHANNEL = MODE_FLAG_71;
    public static final int TOOLTIP_TITLE_CHANNEL_LIST = MODE_FLAG_72;
    public static final int TOOLTIP_TITLE_QUERY = MODE_FLAG_73;
    /**
     * Ends at MODE_FLAG_74 (0x1049). MODE_FLAG_75 went to UNDOCKED_FRAME_TITLE_PREFIX above.
     */
    public static final int TOOLTIP_TITLE_DCC_CHAT = MODE_FLAG_74;
}
