/*
 * Controls MyPC diagnostics. Three trace flags are read once from Debug properties when the class
 * loads. If any of them is on, the static block routes the product tag to System.out and installs
 * a keyboard post-processor, so that Ctrl+Alt+Shift+Q prints MyPCManager's string form. trace
 * prints only while some flag is on, and callers here also test a specific flag before building
 * their message. The byte-logging methods do nothing, and getNullStore returns null.
 */
package qnext.external.services.qnextmypc;

import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import qnext.external.services.core.data.store.Store;
import qnext.external.services.debug.Debug;

public class MyPCTrace
{
    final public static String PRODUCT_NAME = "MyPC";

    final public static boolean FLAG_UNUSED_TRY = false;
    final public static boolean FLAG_UNUSED_ELSE = true;
    final public static boolean FLAG_UNUSED_CASE = false;
    final public static boolean FLAG_UNUSED_IF = false;
    final public static boolean FLAG_UNUSED_CHAR = false;
    final public static boolean FLAG_UNUSED_FOR = false;

    final public static boolean traceAuth   = Debug.getBooleanProperty( "MyPCTraceAuth",   false );
    final public static boolean traceApi    = Debug.getBooleanProperty( "MyPCTraceApi",    false );
    final public static boolean traceManage = Debug.getBooleanProperty( "MyPCTraceManage", false );
    /**
     * Must stay declared above the static block: static initializers run in textual order, so
     * moving it below would make the block read false.
     */
    private static final boolean traceEnabled = traceAuth | traceApi | traceManage;

    static
    {
        if( traceEnabled )
        {
            // The printed line shows only the auth and API flags; the manage flag is not included.
            Debug.addStream( PRODUCT_NAME, System.out, 0 );
            System.out.println( "TRACE_AUTH=" + traceAuth + "; TRACE_API=" + traceApi );
            StateDumpListener state = new StateDumpListener();
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor( state );
        }
    }

    /**
     * Initialized after the static block and not part of traceEnabled, so it never turns tracing
     * on.
     */
    final public static boolean testCommonDlg = Debug.getBooleanProperty( "MyPCTestCommonDlg", false );

    private static final class StateDumpListener implements KeyEventPostProcessor
    {
        public boolean postProcessKeyEvent( KeyEvent event )
        {
            // Checked again even though the listener is installed only when tracing is on.
            if( traceEnabled )
            {
                try
                {
                    // Ctrl+Alt+Shift+Q dumps the manager state
                    if( KeyEvent.KEY_PRESSED == event.getID() &&
                        true == event.isAltDown() &&
                        true == event.isControlDown() &&
                        true == event.isShiftDown() &&
                        KeyEvent.VK_Q == event.getKeyCode() )
                    {
                        trace( "STATE: " + MyPCManager.getInstance() );
                    }
                }
                catch( Throwable e0 )
                {
                    // Any failure while dumping, including one from the manager's toString, is
                    // logged at INFO so key handling continues.
                    Debug.logExceptionAt( e0, Debug.ErrorLevel.INFO );
                }
            }
            return false; // allow another listener to process this event
        }
    }

    public static void logException( Exception e0 )
    {
		Debug.logException(e0);
    }

    public static void trace( String message )
    {
        // Messages are dropped only when no flag is set, whichever flag the caller tested.
        if( traceEnabled )
            Debug.printTagged( PRODUCT_NAME, message );
    }

    public static void logError( Error e0 )
    {
		Debug.logException(e0);
    }

    public static void logBytes( String prefix,
                                 byte[] buffer ) {}

    public static void logBytesRange( String prefix, byte[] buffer,
		int offset, int length ) {}

    public static final Store getNullStore()
    {
        return null;
    }
}
