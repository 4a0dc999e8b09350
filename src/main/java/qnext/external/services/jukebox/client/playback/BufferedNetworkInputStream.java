package qnext.external.services.jukebox.client.playback;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.jukebox.common.trace.DebugSettings;
import qnext.external.services.lib.audio.AudioUnits;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;

/**
 * InputStream with signal behaviour -- if there are not enough bytes in
 * buffer, the caller thread will be paused until refill.
 */
public class BufferedNetworkInputStream extends InputStream implements
        Destroyable
{
    /**
     * Bytes before position have been read, bytes from position to filled are unread, and filled
     * is where the next write goes.
     */
    protected ByteBuffer buffer;
    private volatile int filled;
    private volatile boolean marked;
    private volatile int markedFilled;
    private boolean endOfStream;
    /**
     * Reads that leave the fill below this percentage report the fill to the listener.
     */
    private static int LOW_FILL_PERCENT = 90;
    public static final int MIN_PERCENT = 0;
    public static final int MAX_PERCENT = 100;
    private static int SCALE_FACTOR = 7;
    private PlaybackListener listener;
    private byte[] scratch;
    private int chunkSize;

    // FILE DUMP---
    private boolean dumpToFile = false;
    private BufferedOutputStream dumpStream;

    // -----------

    // Use this variable to avoid double free
    private Integer destroyState = new Integer(0);

    /**
     * @param size
     *            desired internal buffer size
     * @param callback
     *            callback for fill percentage
     */
    public BufferedNetworkInputStream(int size, PlaybackListener callback)
    {
        int internalSize;

        // A non-positive size defaults to 320000, and anything under 64000 is raised to 64000.
        if (0 >= size)
            size = 320000;

        if (size < 64000)
            size = 64000;

        size = AudioUnits.convert(0, size);
        // A single read returns at most a tenth of the converted size.
        chunkSize = size / 10;
        internalSize = AudioUnits.scale((long) SCALE_FACTOR, size);
        this.filled = 0;
        this.allocateBuffer(internalSize);
        this.listener = callback;
        endOfStream = false;
        if (dumpToFile)
            openDumpFile();
    }

    @Override
    public int read() throws IOException
    {
        byte[] b = new byte[1];
        int count = read(b);
        // The mask keeps a data byte in 0 to 255, so -1 can only mean no byte was read.
        return count > 0 ? (b[0] & 0xFF) : -1;
    }

    @Override
    public synchronized int read(byte[] data, int offset, int length)
            throws IOException
    {
        if (null == data)
            throw new NullPointerException();

        else if ((offset + length > data.length) || (offset < 0) || (length < 0))
            throw new IndexOutOfBoundsException();
        else
        {
            int len = length;
            if (length > chunkSize)
                len = chunkSize;
            // wait for more data than is available or if there are no
            // more data to come
            int avb = available();

            // At end of stream with nothing left, this throws EOFException rather than returning
            // -1.
            if (endOfStream && (avb <= 0))
            {
                throw new EOFException();
            }

            if (avb == 0) // waiting for more data to come
            {
                try
                {
                    if (DebugSettings.startupMessage != null)
                        DebugLog.printToNamedStreamDefault(
                                DebugSettings.startupMessage, "before wait");
                    // There is a single wait, woken by updateData or destroy. Waking with no data,
                    // or after destroy, ends the stream.
                    wait();
                    if (1 == destroyState.intValue() || 0 == available())
                    {
                        // destroyed or still no data
                        throw new EOFException();
                    }
                    if (DebugSettings.startupMessage != null)
                        DebugLog.printToNamedStreamDefault(
                                DebugSettings.startupMessage, "after wait");
                } catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                }
                // After waking, the read goes on with whatever is available.
                avb = available();
            }
            if (len > avb)
                len = avb;

            try
            {
                if (null != buffer)
                    synchronized (buffer)
                    {
                        buffer.get(data, offset, len);
                    }
                else
                    logInfo("NPE in read()");
            } catch (BufferUnderflowException ex)
            {
                // An underflow reports level 0, which makes JukeboxPlayer's handler pause
                // playback.
                if (null != listener)
                    listener.onBufferLevel(0);
            } catch (IndexOutOfBoundsException exception)
            {
                DebugLog.logMessage("IndexOutOfBoundsException"
                        + " in KJBNetworkInputStream:read() requested length "
                        + length + " buffer is " + buffer);
            }
            if (dumpToFile)
                writeDump(data, offset, len);

            // While a mark is held, read bytes must stay in place so reset() can return to them,
            // also when the lookahead read everything there was.
            if (false == marked)
                compactBuffer();
            int fill = getFillFactor();
            // Lookahead reads and the final drain after end of stream do not report low levels.
            if ((false == marked) && (fill < LOW_FILL_PERCENT)
                    && (false == endOfStream))
            {
                if (null != listener)
                    listener.onBufferLevel(fill);
            }
            return len;
        }
    }

    /**
     * Gets the fill factor percentage
     * 
     * @return the fill factor
     */
    public int getFillFactor()
    {
        if (null != this.buffer)
            synchronized (this.buffer)
            {
                // This is the share of capacity holding data. Example: 48000 filled of 64000 gives
                // 75.
                return (int) ((this.filled / (float) this.buffer.capacity()) * 100);
            }
        else
            logInfo("NPE in getFillFactor()");

        return -1;
    }

    /**
     * Scale factor applied to the buffer size.
     * 
     * @return scale factor
     */
    public float getScaleFactor()
    {
        return SCALE_FACTOR;
    }

    /**
     * @param n
     *            number of bytes to skip
     */
    @Override
    public synchronized long skip(long n) throws IOException
    {
        // A request beyond the available bytes returns -1 and leaves the position unchanged.
        if (n > available())
            return -1;

        if (null != this.buffer)
            synchronized (this.buffer)
            {
                this.buffer.position(this.buffer.position() + (int) n);
                return n;
            }
        else
        {
            logInfo("NPE in skip()");
            return -1;
        }
    }

    /**
     * @return current available bytes to read
     */
    @Override
    public int available()
    {
        if (null != this.buffer)
            synchronized (this.buffer)
            {
                return filled - this.buffer.position();
            }
        else
        {
            logInfo("NPE in available()");
        }
        return 0;
    }

    /**
     * Destroys the stream.
     */
    @Override
    public void close() throws IOException
    {
        destroy();
    }

    /**
     * Marks the current position in the buffer, in preparation to a lookahead
     */
    @Override
    public synchronized void mark(int readlimit)
    {
        if (null != buffer)
            synchronized (this.buffer)
            {
                // Records the read position; chunks written during the lookahead stay after reset().
                marked = true;
                buffer.mark();
            }
        else
            logInfo("NPE in mark()");
    }

    /**
     * Returns to the marked position.
     */
    @Override
    public synchronized void reset() throws IOException
    {
        if (null != buffer)
            synchronized (this.buffer)
            {
                this.marked = false;
                buffer.reset();
            }
        else
            logInfo("NPE in reset()");
    }

    @Override
    public boolean markSupported()
    {
        return true;
    }

    /**
     * Update internal buffer with data
     * 
     * @param data
     *            bytes to add to the internal buffer
     */
    public int updateData(byte[] data)
    {
        if (null == data)
        {
            DebugLog
                    .logMessage("KJBNetworkInputStream:updateData input data is null!");
            return -1;
        }

        // A reader can only be blocked in read() when nothing is available. That decides whether
        // to notify after writing.
        boolean waited = false;
        if (0 == available())
        {
            waited = true;
        }
        // A chunk larger than the whole buffer first grows it to twice the chunk length.
        if (data.length > getBufferSize())
            growBuffer(data.length);

        try
        {
            if (null != this.buffer)
            {
                // check fits to buffer without compacting
                boolean full = false;
                synchronized (this.buffer)
                {
                    // If the chunk does not fit in the free tail of a non-empty buffer, it is not
                    // stored. The reader is woken and 100 is returned.
                    full = ((buffer.capacity() - filled) < data.length)
                            && (filled > 0);
                }
                if (full)
                {
                    synchronized (this)
                    {
                        if (DebugSettings.startupMessage != null)
                            DebugLog.printToNamedStreamDefault(
                                    DebugSettings.startupMessage,
                                    "before notify");
                        notify();
                    }
                    return MAX_PERCENT;
                }

                synchronized (this.buffer)
                {
                    full = ((buffer.capacity() - filled) < data.length)
                            && (filled > 0);
                    int oldpos = buffer.position();
                    // A negative fill is clamped to 0 before writing.
                    if (filled < 0)
                        filled = 0;
                    buffer.position(filled);
                    buffer.put(data);
                    // New bytes are appended at filled, and the read position is put back so
                    // reading continues where it left off.
                    buffer.position(oldpos);
                    filled += data.length;
                }
            }
            else
            {
                logInfo("NPE in updateData()");
            }
        } catch (Exception e)
        {
            // Any failure while writing is logged, and the fill factor is still returned.
            DebugLog.logDefault("exception when filling buffer : bufferFilling = "
                    + filled);
        }

        if (waited)
        {
            synchronized (this)
            {
                if (DebugSettings.startupMessage != null)
                    DebugLog.printToNamedStreamDefault(
                            DebugSettings.startupMessage, "before notify");
                notify();
            }
        }
        return getFillFactor();
    }

    /**
     * Grow backing buffer when its capacity are insufficient.
     * 
     * @param length
     *            number of bytes we try to add
     */
    void growBuffer(int length)
    {
        if (null != buffer)
            synchronized (buffer)
            {
                if (this.filled > 0)
                {
                    int oldpos = buffer.position();
                    byte[] tempData = new byte[this.filled]; // temporary place for
                                                             // input data
                    buffer.position(0);
                    buffer.get(tempData, 0, tempData.length);
                    // Example: a 100000-byte chunk gives a 200000-byte buffer.
                    allocateBuffer((length * 2)); // grow up to request
                    buffer.put(tempData);
                    buffer.position(oldpos);
                    tempData = null;
                }
                else
                    allocateBuffer((length * 2)); // grow up to request
            }
        else
            logInfo("NPE in onDataGreaterThanCapacity()");
    }

    /**
     * @param size
     *            to make backing buffer
     */
    void allocateBuffer(int size)
    {
        this.buffer = ByteBuffer.allocateDirect(size);
        // scratch matches the buffer's size, so flush can overwrite the whole buffer with it in
        // one put.
        this.scratch = new byte[size];
    }

    /**
     * Removed already read data in buffer to make place for new data.
     */
    private void compactBuffer()
    {
        if (null != buffer)
            synchronized (buffer)
            {
                int oldpos = buffer.position();
                // Moves unread bytes to the front and zeroes the freed tail. Example: position
                // 3000 and filled 10000 leave 7000 bytes at 0, with filled set to 7000.
                buffer.compact();
                byte[] tempData = new byte[buffer.remaining()];
                buffer.put(tempData);
                tempData = null;
                buffer.clear();
                if (marked)
                    buffer.mark();
                filled -= oldpos;
            }
        else
            logInfo("NPE in compactBuffer()");
    }

    /**
     * Completely empties the buffer
     */
    public void flush()
    {
        if (null != buffer)
            synchronized (buffer)
            {
                this.buffer.clear();
                // Zeroes the whole content before the fill count is reset.
                buffer.put(this.scratch);
                buffer.clear();
                this.filled = 0;
            }
        else
            logInfo("NPE in flush()");
    }

    /**
     * @return backing buffer size
     */
    public int getBufferSize()
    {
        if (null != buffer)
            return buffer.capacity();
        logInfo("NPE in getBufferSize()");
        return -1;
    }

    /**
     * Mark buffer as consuming data at end of stream.
     * 
     * @param endOfStream
     *            true == no more data will be added
     */
    public void setEndOfStream(boolean endOfStream)
    {
        this.endOfStream = endOfStream;
    }

    /**
     * Destroy object. Signal waiting thread if any. Release references.
     */
    public void destroy()
    {
        // Only the first call gets past this. Later calls see 1 and return.
        if (destroyState.intValue() == 0)
        {
            synchronized (destroyState)
            {
                if (destroyState.intValue() == 0)
                    destroyState = new Integer(1);
            }
        }
        else if (destroyState.intValue() == 1)
            return;

        // Wakes a reader blocked in read(), which then sees state 1 and throws EOFException.
        // Afterwards every buffer method logs and returns its default.
        synchronized (this)
        {
            listener = null;
            flush();
            this.buffer = null;
            if (DebugSettings.startupMessage != null)
                DebugLog.printToNamedStreamDefault(
                        DebugSettings.startupMessage, "before notify");
            notify();
        }
    }

    /**
     * diagnostics
     */
    private void openDumpFile()
    {
        try
        {
            FileOutputStream fos = new FileOutputStream(new File("c:\\play.mp3"));
            dumpStream = new BufferedOutputStream(fos);
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * diagnostics
     * 
     * @param data
     *            source bytes
     * @param offset
     *            offset in data
     * @param length
     *            number of bytes to write
     */
    private void writeDump(byte[] data, int offset, int length)
    {
        // Lookahead bytes are skipped while marked, so bytes re-read after reset() are written
        // only once.
        if (false == marked)
        {
            byte[] arr = new byte[length];
            System.arraycopy(data, offset, arr, 0, length);
            try
            {
                dumpStream.write(arr);
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            arr = null;
        }
    }

    /**
     * Internal diagnostic log.
     * 
     * @param msg
     *            diagnostic message text.
     */
    private void logInfo(String msg)
    {
        // Null-buffer messages are expected after destroy, so they are not logged.
        if (destroyState.intValue() == 0) // suppress messages when destroy mode
            DebugLog.log("KJBNetworkInputStream " + msg, DebugLog.ErrorLevel.INFO,
                    false);
    }

}
