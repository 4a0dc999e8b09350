package qnext.external.services.memory;

import java.awt.Container;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Map;

import qnext.external.services.util.log.Logger;
import qnext.external.services.units.MemorySizes;

/**
 * This is a class which contains helper method for memory control. It is also
 * referred as <b>Disposal Manager</b>.
 */
public class MemoryUtils
{
    /**
     * Dispose an object by calling his possible disposal methods. Maps and
     * collections have their elements disposed and are cleared, containers
     * have all their children removed and Disposable objects are asked to
     * dispose themselves.
     */
    public static void disposeObject( Object obj )
    {
        // The checks are independent, so an object of several matching types gets every step, in
        // the order map, collection, container, Disposable. Nested maps and collections are
        // disposed depth-first.
        if ( null == obj )
            return;

        if ( obj instanceof Map )
            disposeMap( (Map) obj );

        if ( obj instanceof Collection )
        {
            Collection cl = (Collection) obj;
            disposeCollection( cl );
        }
        if ( obj instanceof Container )
        {
            Container cont = ( (Container) obj );
            // Only detaches the children; they are not disposed.
            cont.removeAll();
        }
        if ( obj instanceof Disposable )
            ( (Disposable) obj ).dispose();
    }

    /**
     * Perform a disposal of an array of objects.
     * 
     * @param array
     *            Array to dispose.
     */
    public static void disposeArray( Object[] array )
    {
        // Elements are disposed but stay in the array; nullifyArray clears them. A null array
        // throws NullPointerException.
        for( int i = 0; i < array.length; i++ )
            disposeObject( array[ i ] );
    }

    /**
     * Replace all array elements with nulls. <BR>
     * After they are nullified they can be garbage-collected.
     * 
     * @param array
     *            Array to nulify.
     */
    public static void nullifyArray( Object[] array )
    {
        if ( null != array )
            for( int i = 0; i < array.length; i++ )
                array[ i ] = null;
    }

    /**
     * Delete the contents of a map. Iterate over the map and dispose each value
     * and key there. After that the map is cleared.
     * 
     * @param m
     *            Map to destroy.
     */
    @SuppressWarnings( "unchecked" )
    public static void disposeMap( Map m )
    {
        if ( null == m )
            return;

        // Iterates over a snapshot of the keys, so the loop is unaffected if a disposal changes
        // the map.
        Object[] keys = m.keySet().toArray();
        for( int i = 0; i < keys.length; i++ )
        {
            Object key = keys[ i ];
            // The value is looked up and disposed while the key is still intact, before the key
            // itself is disposed.
            Object r = m.get( key );
            disposeObject( r );
            disposeObject( key );
        }
        m.clear();
    }

    /**
     * Perform a disposal of a collection of objects. The collection is cleared
     * after all elements inside are disposed.
     * 
     * @param c
     *            Collection to dispose.
     */
    @SuppressWarnings( "unchecked" )
    public static void disposeCollection( Collection c )
    {
        if ( null == c )
            return;

        // A snapshot, for the same reason as in disposeMap. The collection is cleared only after
        // every element has been disposed.
        Object[] array = c.toArray();
        for( int i = 0; i < array.length; i++ )
            disposeObject( array[ i ] );

        c.clear();
    }

    
    // /////////////////////////
    // MEMORY CONTROL METHODS //
    // //////////////////////////


    final static double MIN_THRESHOLD_MB = 5 ;
    
    private final static float toMegabytes( double bytes )
    {
        // Rounds to two decimals. Example: 1,500,000 bytes / 1,048,576 = 1.4305..., so 143 and
        // then 1.43.
        return  Math.round( 100.0 * (bytes / MemorySizes.MEGABYTE ) )/ 100.0f ;
    }
    
    /**
     * @return The amount of free memory in the Java Virtual Machine. Calling
     *         the gc method may result in increasing the value returned by
     *         freeMemory.
     */
    public static float freeMemoryMb()
    {
        return toMegabytes( Runtime.getRuntime().freeMemory() );
    }

    /**
     * @return The total number of bytes of memory available to the Java Virtual
     *         Machine for this instance of the Java runtime environment.
     */
    public static float totalMemoryMb()
    {
        return toMegabytes( Runtime.getRuntime().totalMemory() );
    }

    /**
     * <B>Implementation Remarks: </b>
     * The formula used is Runtime.getTotalMemory() - Runtime.getFreeMemory() -
     * the allocated segment minus the amount of unused memory inside it.
     * 
     * @return The amount of memory in use, in megabytes.
     */
    public static float usedMemoryMb()
    {
        return toMegabytes( Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() );
    }

    /**
     * @return The maximum amount of memory that the Java virtual machine will
     *         attempt to use.
     */
    public static float maxMemoryMb()
    {
        return toMegabytes( Runtime.getRuntime().maxMemory() );
    }
    
    /**
     * Determine the default amount of memory reclamation threshold. This method
     * calculates the threshold as 5% of the maximum memory allocatable to the
     * VM, or MIN_THRESHOLD_MB, whichever is greater.
     * 
     * @return The default determined threshold.
     */
    public static double gcThresholdMb( )
    {
        // Example: a 64 MB max gives 3.2, which is raised to 5; a 1024 MB max gives 51.2.
        // maxMemory returns Long.MAX_VALUE when there is no limit, which makes this value huge.
        return Math.max( ( Runtime.getRuntime().maxMemory() * 0.05 ) / MemorySizes.MEGABYTE , MIN_THRESHOLD_MB  );
    }

    public final static String memoryReport( )
    {
        return  "Memory: "
                + "Max=" + maxMemoryMb() 
                + " Total=" + totalMemoryMb() 
                + " Free=" + freeMemoryMb(); 
    }
    
    /**
     * A special processor class, which lets the user invoke a garbage
     * collection and a few log actions from the keyboard, real time.
     */
    private static class ShortKeysProcessor implements KeyEventPostProcessor, Comparable
    {
        /**
         * Intercept CTRL + Alt + key: G - invoke GC, logging the memory before
         * and after; Cancel or S - rotate the log; M - log the memory report;
         * I - log the logger status.
         */
        @Override
        public boolean postProcessKeyEvent( KeyEvent e )
        {
            try
            {
                // Only key presses with both Ctrl and Alt down are handled, so each press acts
                // once.
                if ( e.getID() != KeyEvent.KEY_PRESSED || true != e.isAltDown() || true != e.isControlDown() )
                    return false;

                switch( e.getKeyCode() )
                {
                    case KeyEvent.VK_G:
                        Logger.log( ">>> Before GC: " + memoryReport() );
                        System.gc();
                        Logger.log( "<<< After GC: " + memoryReport() );
                        // Only G returns true, which keeps later post-processors from seeing the
                        // event; the other shortcuts let it pass on.
                        return true;

                    case KeyEvent.VK_CANCEL:
                    case KeyEvent.VK_S:
                        Logger.rotate(); 
                        break ;
                      
                    case KeyEvent.VK_M:
                        Logger.log(  memoryReport() );
                        break ;
                        
                    case KeyEvent.VK_I:
                        Logger.log( Logger.getStatus() );
                        break ;
                }
            }
            catch( Throwable t )
            {
                // Catching Throwable keeps a failure in logging or GC from propagating into AWT
                // event dispatch.
                Logger.log( t , Logger.LogLevel.WARNING );
            }
            return false;
        }

        @Override
        public int compareTo( Object obj )
        {
            // All instances compare as equal.
            return 0;
        }
    }

    /**
     * Used to avoid adding the KeyEventPostProcessor more than once to the UIs.
     */
    private static final String SHORT_KEYS_PROCESSOR_PROPERTY = "KJVMShortKeysProcessorAdded";

    /**
     * Install the short keys processor, if enabled by the "JVMShortKeys"
     * setting. These are a few custom shortcuts, that are available through
     * out the applications, for example - calling the garbage collector.
     */
    public final static synchronized void installShortKeys()
    {
        if ( false == Logger.isEnabled( "JVMShortKeys" , false ) )
            return ;
        
        try
        {
            // A system property is JVM-wide, so the guard holds across class loaders as well as
            // across repeated calls; synchronized covers only callers of this class.
            String t = System.getProperty( SHORT_KEYS_PROCESSOR_PROPERTY );
            if ( null == t )
            {
                // The property is set before the processor is added, so if adding fails, later
                // calls do not retry.
                System.setProperty( SHORT_KEYS_PROCESSOR_PROPERTY , "true" );
                ShortKeysProcessor postProcessor = new ShortKeysProcessor();
                KeyboardFocusManager keyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                keyboardFocusManager.addKeyEventPostProcessor( postProcessor );
            }
        }
        catch( Exception ex )
        {
            Logger.log( ex , Logger.LogLevel.ERROR );
        }
    }

}
