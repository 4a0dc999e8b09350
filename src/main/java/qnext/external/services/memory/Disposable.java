package qnext.external.services.memory;

/**
 * An interface used by the disposal methods of 'MemoryUtils'. A Disposable
 * object can dispose itself, giving the user control over the disposal method.
 */
public interface Disposable
{
    /**
     * Dispose the object.
     */
    public void dispose();

    /**
     * Disposal mode: null.
     */
    public final static int MODE_NULL    = 0x1 ;
    
    /**
     * Disposal mode: long.
     */
    public final static int MODE_LONG    = 0x0 ;
}
