/*
 * Holds constant debug switches for resource code, all off, plus a log tag; init only records that
 * it has run, so every call after the first returns at once.
 */
package qnext.external.services.lib.data.resource;

/**
 * Controls local Resource debugging by setting flagXxxx
 *
 */
public final class DebugFlags {

    public final static boolean flagIf = false;
    public final static boolean flagNew = false;
    public final static boolean flagByte = false;
    public final static boolean flagFor = false;
    public final static boolean flagDo = false;
    public final static boolean flagInt = false;


    /**
     * Tag for resource debugging
     */
    public static final String RESOURCE_TAG = "DBGRES";

    private static volatile boolean initialized = false;

    static {
        init();
    }

    public static final void init() {
        if (initialized) return;

        initialized = true;
    }
}
