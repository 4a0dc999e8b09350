/*
 * Adapts a SecureSocket into simple read, write, flush, available and property calls that return
 * status codes instead of throwing. Data passes through two fixed 32 KB arrays: read fills bufIn
 * from the buffered input stream, and write sends bufOut from the buffered output stream. The
 * constructor sets the transport timeout to 0, wraps both socket streams in buffered streams and
 * logs the remote address. close shuts the transport and then always closes the HTTP session.
 */
package qnext.external.services.qnextmypc.jni;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

import qnext.client.http.HTTPConnect;
import qnext.external.services.debug.Debug;
import qnext.external.services.qnextmypc.MyPCTrace;
import qnext.external.services.qnextmypc.util.log.ServiceLog;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.net.SecureSocket;

public class KMyPCNativeSocket
{
    /*
    * Property Keys
    */
    private static final int PROP_SOCKET_TIMEOUT         = 1;
    /**
     * Closes only the input streams; the output side stays open.
     */
    private static final int PROP_CLOSE_STREAMS          = 2;
    
    
    /**
     * MyPCNativeLibrary.initStatics calls this only after the option pane's initializer has
     * returned 0.
     */
    public static native int initStatic();
    
    
    private HTTPConnect httpConnect;
    private SecureSocket transport; 
    private InputStream in; 
    private BufferedInputStream bufferedIn; 
    private OutputStream out; 
    private BufferedOutputStream bufferedOut; 
    /**
     * Both arrays are allocated once per socket and reused by every read and write; a count larger
     * than 32768 does not fit them.
     */
    private byte[] bufIn;
    private byte[] bufOut;
    private final static int IN_BUFFER_SIZE = 32 * 1024;
    private final static int OUT_BUFFER_SIZE = 32 * 1024;
    
    
    private static final int NO_DATA = -1;
    private static final int SUCCESS = 0;
    private final static boolean DEBUG = false;
    
    private int bytesWritten = 0;
    private int bytesRead = 0;
    
    public KMyPCNativeSocket( SecureSocket socket, HTTPConnect httpConnect ) throws IOException {
        transport = socket;
        // The timeout is reset to 0 before the streams are taken; PROP_SOCKET_TIMEOUT can change
        // it later.
        transport.setTimeout(0);
        in = transport.getInputStream();
        out = transport.getOutputStream();
        bufferedOut = new BufferedOutputStream( out,
                                                     OUT_BUFFER_SIZE );
        bufferedIn = new BufferedInputStream( in, IN_BUFFER_SIZE );
        
        bufIn = new byte[IN_BUFFER_SIZE];
        bufOut = new byte[OUT_BUFFER_SIZE];
        
        this.httpConnect = httpConnect;
        ServiceLog.logMessageText(11, getInetAddress() );
    }
    
    
    public String getInetAddress()
    {
        return transport.getRemoteAddress();
    }
    
    /**
     * Sets integer property with specified id
     * @param id property id
     * @param value int property value
     * @return status error code
     */
    private int setPrpertyInt( int id, int value )
    {
        // Returns 0 on success, 23 when the timeout cannot be set, 7 when the streams cannot be
        // closed and 3 for an unknown id. PROP_CLOSE_STREAMS ignores value.
        switch(id)
        {
            case PROP_SOCKET_TIMEOUT:
            {
                try
                {
                    transport.setTimeout(value);
                }
                catch( Throwable t )
                {
                    Debug.logExceptionWithMessageAt(t, "Can not set socket timeout",
                              Debug.ErrorLevel.INFO );
                    return 23;
                }
               return SUCCESS;
            }
            case PROP_CLOSE_STREAMS:
            {
                try
                {
                    // The buffered wrapper is closed before the raw stream it wraps.
                    bufferedIn.close();
                    in.close();
                }
                catch(Throwable e)
                {
                    Debug.logExceptionWithMessageAt(e, "Can not set socket timeout",
                              Debug.ErrorLevel.INFO );
                    return 7;
                }
                return SUCCESS;
            }
        }
        return 3;
    }
    
    public void close()
            {
        try
        {
            if( null != transport ) {
                transport.close();
            }
        }
        catch( java.io.IOException ioe )
        {
            // connection has been lost. Nothing to do
            MyPCTrace.logException(ioe);
        }
        finally
        {
            // The finally block runs even when transport.close fails, so the session is always
            // closed and the disconnect is always logged. It relies on httpConnect being non-null.
            if( true == MyPCTrace.traceAuth )
            {    
                MyPCTrace.trace("Closing the client sesion UID: " + httpConnect.getSourceUID());
            }
            httpConnect.closeSession(); // disconnect
            ServiceLog.logMessageText(12, getInetAddress() );
        }
    }
    
    
    /**
     * Returns 0 when the flush succeeds. On an IOException it closes the HTTP session and returns
     * NO_DATA (-1).
     */
    private int flush()
    {
        int ret = NO_DATA;
        
        try {
            
            bufferedOut.flush();
            ret = SUCCESS;
        }
        catch( java.io.IOException ioe )
        {
            // disconnect has happened  nothing to do
            MyPCTrace.logException(ioe);
            httpConnect.closeSession();
        }
        return ret;
    }
    
    /**
     * 
     * @param count
     * @return number of bytes read, or NO_DATA
     */
    private int read(int count)
    {
        int bytesRead = NO_DATA;
        
        try {
            // May read fewer bytes than count. End of stream returns -1, which equals NO_DATA, so
            // a timeout, a lost connection and end of stream all look the same to the caller. A
            // count above 32768 throws inside read and is caught below as NO_DATA.
            bytesRead = bufferedIn.read( bufIn, 0, count );
        }
        catch( SocketTimeoutException st )
        {
            MyPCTrace.logException(st);
            // Timeout exceeded, nothing to do
        }
        catch( IOException ioe )
        {
            // connection has been lost, nothing to do
            MyPCTrace.logException(ioe);
        }
        catch( Exception e)
        {
            MyPCTrace.logException(e);
        }
        return bytesRead;
    }
    
    /**
     * 
     * @param count
     * @return true if the data was written, false otherwise
     */
    private boolean write(int count)
    {
        // Unlike flush, this never closes the session on failure; it only returns false.
        if( transport.isClosed() )
        {
            Debug.log("Tying to write on closed socket", Debug.ErrorLevel.TRACE, false);
            return false;
        }
        try
        {
            // Flushed at once so the bytes are not left waiting in the 32 KB buffer.
            bufferedOut.write( bufOut, 0, count );
            bufferedOut.flush();
            return true;
        }
        catch( IOException ioe )
        {
            // disconnect happened while writing data.
            MyPCTrace.logException(ioe);
        }
        catch( Exception e )
        {
            MyPCTrace.logException(e);
        }
        return false;
    }
    
    /**
     * 
     * @return number of bytes available for read, or NO_DATA
     */
    private int availableRead()
    {
        try
        {
            // Counts bytes that can be read without blocking, including bytes already held in the
            // buffer.
            return bufferedIn.available();
        }
        catch( IOException ioe )
        {
            // disconnect happened while reading data.
            MyPCTrace.logException(ioe);
        }
        catch( Exception e )
        {
            MyPCTrace.logException(e);
        }
        catch( Error err )
        {
            MyPCTrace.logError(err);
        }
        return NO_DATA;
    }
}
