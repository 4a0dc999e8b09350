package qnext.external.services.irc.qnext.messages;

/**
 * Gives 75 distinct int constants, numbered one after another from 0x1000.
 */
public abstract class ModeFlags {
    /**
     * Static initializers run in textual order, so each constant takes the counter's current value
     * and then increments it. MODE_FLAG_1 is 0x1000 (4096), MODE_FLAG_2 is 0x1001, and
     * MODE_FLAG_75 is 0x1000 + 74 = 0x104A (4170). The values are consecutive, not single bits, so
     * they cannot be combined with OR.
     */
    private static int flagCounter = 0x1000;

    /**
     * These are computed from a non-final static, so they are not compile-time constants. They
     * cannot serve as switch case labels, and callers read them at runtime. Inserting or
     * reordering a line shifts the value of every constant after it.
     */
    public static final int MODE_FLAG_1 = flagCounter++;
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
     * The next constant added after this one would get 0x104B.
     */
    public static final int MODE_FLAG_75 = flagCounter++;
}
