/*
 * Bridges the peer node's file transfer API to a single FileEventListener. init gets the API from
 * a client or service object and records which side this is. Send and register calls then pass
 * this object to that API as the monitor. Events arriving through updateEvent are wrapped in
 * FileTransferInfo and delivered to the listener on the Swing event thread, and confirmReceive
 * lets the listener answer receive requests. Paths registered here are tracked in registeredFiles,
 * so they can be unregistered when a transfer ends or all at once.
 */
package qnext.external.services.common.network.filetransfer;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.SwingUtilities;

import qnext.client.implement.PeerNodeAPI;
import qnext.external.services.common.TraceStreams;
import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.peernode.transfer.FileEvent;
import qnext.peernode.transfer.FileTransferAPI;
import qnext.services.api.ClientAPI;
import qnext.services.api.CommonAPI;
import qnext.services.api.ServiceAPI;

public class KFileTransfer implements FileTransferAPI.FileTransferMonitor
{
    public static final int QUERY_REPLACE = 0;
    public static final int AUTO_REPLACE = 1;
    
    private static final boolean traceEnabled = false;
    private static final String TAG = "FileTransfer";
    
    public interface FileEventListener
    {
        void onUpdate(FileTransferInfo info, boolean fromReceiver);
        boolean onReceiveRequest(FileTransferInfo info);
        void onFinished(FileTransferInfo info);
    }
    
    /**
     * Null until init succeeds; the send, register and find calls check it.
     */
    private FileTransferAPI peerNodeApi;
    /**
     * The single listener; while it is null, updates are dropped and receive requests are
     * accepted.
     */
    private FileEventListener was;
    /**
     * Full names of the files registered through registerFile; guarded by synchronizing on the
     * list itself.
     */
    private final LinkedList registeredFiles = new LinkedList();
    private boolean serverSide;
    
    /**
     * Serializes updateEvent calls; confirmReceive uses its own lock, so a pending confirmation
     * does not hold up updates.
     */
    private final Object eventLock = new Object();
    private final Object confirmLock = new Object();
    
    /**
     * Runs once when the class loads and initializes TraceStreams only if a trace stream is
     * already set.
     */
    static 
    {
        if (null != TraceStreams.traceStream)
        {
            TraceStreams.init();
        }             
    }
    
    /**
     * onUpdate is always handed over before onFinished, so the listener sees the last update
     * before the finish. Off the event thread both are posted with invokeLater, read the listener
     * only when they run, and have their exceptions logged at WARN. On the event thread they run
     * directly, and exceptions reach the caller.
     */
    public void updateEvent(FileEvent event, boolean fromReceiver)
    {
        synchronized (eventLock)
        {
            if (event != null)
            {
            	final FileTransferInfo info = toEventInfo(event);
            	if (!SwingUtilities.isEventDispatchThread()) 
            	{
            		SwingUtilities.invokeLater(new Runnable() 
            		{
            			public void run() 
            			{
            				try 
            				{
            					if (was != null) 
            					{
            						was.onUpdate(info, fromReceiver);
            					}
            				}
            				catch (Throwable t)
            				{
            				    DebugLog.logThrowableAt(t, DebugLog.ErrorLevel.WARN);
            				}
            			}
            		});
            	}
            	else if (was != null) 
        		{
            		was.onUpdate(info,fromReceiver);
        		}
                // For a receiver, the received file is unregistered here, before onFinished is
                // delivered.
                if (FileTransferInfo.isFinalStatus(event.getStatus()))
                {
                    if (false == event.isSender())
                    {
                        removeRegisteredFile(event.getReceivePath());                        
                    }
    
                	if (!SwingUtilities.isEventDispatchThread()) 
                	{
                		SwingUtilities.invokeLater(new Runnable() 
                		{
                			public void run() 
                			{
                				try 
                				{
                					if (was != null) 
                					{
                						was.onFinished(info);
                					}
                				}
                				catch (Throwable t)
                				{
                				    DebugLog.logThrowableAt(t, DebugLog.ErrorLevel.WARN);
                				}
                			}
                		});
                	}
                	else if (was != null) 
            		{
            			was.onFinished(info);
            		}
                }
            }
        }
    }
    
    /**
     * Returns true when no listener is set or the listener throws, so a transfer is refused only
     * when onReceiveRequest returns false.
     */
    public boolean confirmReceive(FileEvent event)
    {
        synchronized(confirmLock)
        {
            boolean yes = true;
            
            if (was != null)
            {
                try
                {
                    yes = was.onReceiveRequest(toEventInfo(event));
                }
                catch (Throwable t)
                {
                    DebugLog.logThrowableAt(t, DebugLog.ErrorLevel.WARN);
                }
            }
            
            return yes;
        }
    }
    
    /**
     * Asks a ClientAPI (client side) or a ServiceAPI (server side) for the "File Transfer" API and
     * returns true only if the result is a FileTransferAPI. Any other api type leaves serverSide
     * unchanged and returns false.
     */
    public boolean init(CommonAPI api)
    {
    	boolean res = false;
    	try
    	{
	        PeerNodeAPI ftApi = null;
	        if (api instanceof ClientAPI)
	        {
	            ftApi = ((ClientAPI)api).accessPeerNodeAPI("File Transfer");
	            serverSide = false;
	        }
	        else if (api instanceof ServiceAPI)
	        {
	            ftApi = ((ServiceAPI)api).accessPeerNodeAPI("File Transfer");
	            serverSide = true;
	        }
	        
	        if (ftApi instanceof FileTransferAPI)
	        {
	            peerNodeApi = (FileTransferAPI)ftApi;
	            res = true;
	        }
    	}
    	catch(Exception e)
    	{
    	    DebugLog.logThrowable(e);
    	}
    	
    	return res;
    }
    
    public boolean isServerSide()
    {
        return serverSide;
    }
    
    public void setFileListener(FileEventListener listener)
    {
        was = listener;
    }
    
    /**
     * A file with an empty parent name is sent relative to KPath.getRoot(). toFolder is modified
     * in place to end with a separator, so the caller sees the change. Returns false until init
     * has succeeded.
     */
    public boolean sendFileAbsolute(int type, KPath absolutePath, KPath toFolder, int replaceMode)
    {
        boolean sent = false;
        
        if (peerNodeApi != null)
        {
            String pn = absolutePath.getParentName();
            if (pn.length() == 0)
            {
                pn = KPath.getRoot();
            }
            toFolder.ensureEndsWithSeparator();
            sent = peerNodeApi.sendFile(type, absolutePath.getFullName(), pn, toFolder.getFullName(), this, true, replaceMode);
        }
        
        return sent;
    }
    
    /**
     * Registers with the peer node first and then records the name. Registering the same path
     * twice stores it twice, and each removal takes out one entry.
     */
    public void registerFile(KPath absolutePath)
    {
        if (peerNodeApi != null)
        {
            peerNodeApi.registerFile(absolutePath.getFullName(), this);
            synchronized (registeredFiles)
            {
                if (null != TraceStreams.registryStream)
                {
                    DebugLog.printToNamedStreamDefault(TraceStreams.registryStream, "****** " + roleName() + " - Adding: " + absolutePath);                
                }
                registeredFiles.add(absolutePath.getFullName());
            }
        }
    }
    
    public void unregisterFile(KPath absolutePath)
    {
        removeRegisteredFile(absolutePath.getFullName());
    }
    
    public FileTransferInfo findAbsoluteEvent(int type, KPath absolutePath, boolean fromReceiver)
    {
        FileEvent event = null;
        
        if (peerNodeApi != null)
        {
            event = peerNodeApi.findAbsoluteEvent(type, absolutePath.getFullName(), fromReceiver);
        }
        
        return (event != null) ? toEventInfo(event) : null;
    }

	public void addTagName(int trid, String tagName, FilePath systemPath) 
	{
		String absoluteString = systemPath.getFullName(false);
		peerNodeApi.addVirtual(trid, tagName, absoluteString);
	}
	
	public void removeTagName(int trid, String tagName) 
	{
		peerNodeApi.removeVirtual(trid, tagName);
	}

	/**
	 * Resolves a tag-rooted path to a system path: the root name is looked up as a virtual tag,
	 * and the full name minus its first tag-length characters is appended. With tag "Photos"
	 * mapped to /data/pics and full name "Photos/trip/a.jpg", the appended child is "/trip/a.jpg".
	 * Returns null when the tag is unknown or the lookup throws.
	 */
	public FilePath getSystemPathFromTag(int trid, KPath kPath) 
	{
		String tag = kPath.getRootName();
		String filePath = kPath.getFullName();
		
		FilePath systemPath = null;
    	try
		{
			String virtualPath = peerNodeApi.getVirtual(trid, tag);
			if(null != virtualPath)
			{
				systemPath = new FilePath(virtualPath);
				systemPath.addChild(filePath.substring(tag.length()));	
			}
			else
				DebugLog.log("Can't find virtual path from FTAPI, it is allready removed : " + kPath, DebugLog.ErrorLevel.DEBUG, false);
		}
		catch (Throwable e1)
		{
			e1.printStackTrace();
		}
		
		return systemPath;
	}

    /**
     * True only when the root name resolves as a tag; a lookup that throws counts as missing.
     */
    public boolean isExistVirtualPath(int trid, KPath kPath)
    {
        String tag = kPath.getRootName();
        boolean exist = true;
        
        try
        {
            String virtualPath = peerNodeApi.getVirtual(trid, tag);
            if (null == virtualPath)
            {
                exist = false;
            }
        }
        catch (Throwable e1)
        {
            e1.printStackTrace();
            exist = false;
        }
        
        return exist;
    }
	
	public void confirmView(File file)
	{
		peerNodeApi.confirmView(file);
	}
	
	private FileTransferInfo toEventInfo(FileEvent event)
	{
	    // A TransferEvent, so the photo service's transfer handler can drive the same event.
	    FileTransferInfo info = new TransferEvent(event, false);
	    // setEvent runs again after construction, so the source and destination paths come from
	    // this event.
	    info.setEvent(event);
	    return info;
	}
	
	/**
	 * Prints only when a trace stream exists and the debug flag named "FileTransfer" is on; the
	 * flag defaults to false.
	 */
	public static void conditionalTrace(String line)
	{
	    if ((null != TraceStreams.traceStream)  && DebugLog.getBoolean(TAG, false))
	    {
	        DebugLog.printToNamedStreamDefault(TraceStreams.traceStream, line);
	    }
	}
	
	/**
	 * Does nothing without a registry stream; otherwise it lists every path still recorded, or
	 * prints a single line when there are none.
	 */
	public void dumpRegisteredFiles()
	{
	    if (null == TraceStreams.registryStream)
	    {
	        return;
	    }
	    
        synchronized (registeredFiles)
        {
    	    if (registeredFiles.size() > 0)
    	    {
    	        DebugLog.printToNamedStreamDefault(TraceStreams.registryStream, "==================== " + roleName() + " - dumpRegisteredFiles() ====================");
    	        DebugLog.printToNamedStreamDefault(TraceStreams.registryStream, "!!! There are " + registeredFiles.size() + " unregistered files left:");
    	        for (Iterator it = registeredFiles.iterator();it.hasNext();)
    	        {
    	            String name = (String)(it.next());
    	            DebugLog.printToNamedStreamDefault(TraceStreams.registryStream, "   " + name);
    	        }
    	        DebugLog.printToNamedStreamDefault(TraceStreams.registryStream, "========================== dumpRegisteredFiles() =======================");
    	    }
    	    else
    	    {
    	        DebugLog.printToNamedStreamDefault(TraceStreams.registryStream, "==================== " + roleName() + " - dumpRegisteredFiles() - NO ===============");
    	    }
        }
	}
	
	/**
	 * Unregisters every recorded path with the peer node but leaves the list as it is, so
	 * dumpRegisteredFiles still shows those paths afterward.
	 */
	public void unregisterAll()
	{
	    if (peerNodeApi != null)
	    {
	        synchronized (registeredFiles)
	        {
	            for (Iterator it = registeredFiles.iterator();it.hasNext();)
	            {
	                String name = (String)(it.next());
	                peerNodeApi.unregisterFile(name);
	                if (null != TraceStreams.registryStream)
                    {
	                    DebugLog.printToNamedStreamDefault(TraceStreams.registryStream, "****** " + roleName() + " - Removing on close: " + name);
                    }
	            }
	        }
	    }
	}

	/**
	 * Unregisters with the peer node even when the path was never recorded here; the list removal
	 * then finds nothing to remove.
	 */
	private void removeRegisteredFile(String absolutePath)
	{
	    if (peerNodeApi != null)
	    {
	        peerNodeApi.unregisterFile(absolutePath);
	    }

        synchronized (registeredFiles)
        {
            if (null != TraceStreams.registryStream)
            {
                DebugLog.printToNamedStreamDefault(TraceStreams.registryStream, "****** " + roleName() + " - Removing: " + absolutePath);
            }
            
            registeredFiles.remove(absolutePath);
        }
	}
	
	/**
	 * Only init sets serverSide, so this reports "Client" before init.
	 */
	private String roleName()
	{
	    return serverSide ? "Server" : "Client";
	}
}
