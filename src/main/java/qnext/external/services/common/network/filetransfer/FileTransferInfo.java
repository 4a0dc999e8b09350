/*
 * Gives listeners a view of one FileEvent. Source and destination paths are computed once in
 * setEvent, while the other accessors read the live event, so progress and status reflect the
 * moment of the call. The source is the event's send path for the sender and its receive path for
 * the receiver.
 */
package qnext.external.services.common.network.filetransfer;

import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.peernode.transfer.FileEvent;

public class FileTransferInfo
{
    FileEvent fileEvent;
    FilePath sourcePath;
    KPath destinationPath;

    public FileTransferInfo(FileEvent event)
    {
        setEvent(event);
    }
    
    public FilePath getSourcePath()
    {
        return sourcePath;
    }
    public KPath getDestinationPath()
    { 
        return destinationPath;
    }
    
    public int getPercent()
    {
        return fileEvent.getPercent();
    }
    
    public int getUid()
    {
        return fileEvent.getUID();
    }
    
    public int getBps()
    {
        return fileEvent.getBPS();
    }
    
    public long getSize()
    {
        return fileEvent.getSize();
    }
    
    public int getStatus()
    {
        return fileEvent.getStatus();
    }
    
    public int getReason()
    {
        return fileEvent.getReason();
    }
    
    public boolean isSender()
    {
        return fileEvent.isSender();
    }
    
    public boolean isActive()
    {
        return fileEvent.isActive();
    }
    
    public boolean isProcessing()
    {
        return fileEvent.isProcessing();
    }
    
    public boolean isPaused()
    {
        return fileEvent.isPaused();
    }
    
    public long getBytesProcessed()
    {
        return fileEvent.getBytesProcessed();
    }
    
    public long getBytesExisting()
    {
        return fileEvent.getBytesExisting();
    }
    
    public boolean isReceiveFileOpened()
    {
        return fileEvent.getReceiveFileOpened();
    }
    
    public void cancel()
    {
        fileEvent.cancel();
    }
    
    public void pause()
    {
        fileEvent.pause();
    }
    
    public void unpause()
    {
        fileEvent.unpause();
    }
        
    /**
     * Package-private so KFileTransfer can call it again after construction. A null event throws
     * NullPointerException before any path is built.
     */
    void setEvent(FileEvent source)
    {
        fileEvent = source;
        
        if (source == null)
        {
            throw new NullPointerException("event cannot be null");
        }
        
        if (source.isSender()) 
        {
        	sourcePath = new FilePath(source.getSendPath());
        }
        else 
        {
        	sourcePath = new FilePath(source.getReceivePath());
        }
        
        destinationPath = new KPath(source.getDestinationPath());
    }
    
    // status codes that end a transfer
    public static boolean isFinalStatus(int status)
    {
        // KFileTransfer.updateEvent uses this to fire onFinished and, for a receiver, to
        // unregister the received file; any other status leaves the transfer open.
        return status == 11 ||
                status == 10 ||
                status == 3;
    }
    
    /**
     * Debug text; a sending, active, non-processing transfer ends with "; send=true; ...;
     * alive=true; proc=false".
     */
    public String toString()
    {
        return "src=" + getSourcePath() +
            "; dst=" + getDestinationPath() +
            "; send=" + isSender() + 
            "; status=" + getStatus() +
            "; reason=" + getReason() +
            "; alive=" + isActive() +
            "; proc=" + isProcessing();
    }
}
