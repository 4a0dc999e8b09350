/*
 * Client-side handler for the file service: it answers integer command ids through the inner
 * CommandHandler, sends init, listing and long-value messages through the Transmitter, and keeps a
 * PermissionManager plus a lazily built ClientFileSystem cache. Command 5000 loads the permission
 * list and creates the cache, so it has to come before browse updates (5002/5102) that write into
 * the cache. Browse requests (command 2) are answered from the cache when possible and otherwise
 * forwarded to the server, and the outcome is reported through the dispatcher given to setup.
 * setSender and setup have to be called before any command that sends.
 */
package qnext.external.services.file.client.logic;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import qnext.external.services.file.common.data.message.InitPacket;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.ListMessage;
import qnext.external.services.file.common.data.message.MessageFactory;
import qnext.external.services.file.common.data.message.OperationType;
import qnext.external.services.file.common.data.message.PathMessage;
import qnext.external.services.file.common.data.message.SearchMessage;
import qnext.external.services.file.common.data.message.StatusMessage;
import qnext.external.services.file.common.data.path.VirtualPath2;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.file.common.operations.FsoRequest;
import qnext.external.services.file.common.net.ClientConnection;
import qnext.external.services.file.common.net.Transmitter;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.lifecycle.Disposable;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.util.log.Logger;

/**
 * Core logic module of Client
 */
public class ClientLogic implements Disposable
{
	/*********************************************************************
	*	Attributes
	*********************************************************************/
	private ClientCommand dispatcher;
	/**
	 * Passed with every send except command 5004, which sends with a null connection.
	 */
	private ClientConnection connection;
	private Transmitter sender;
	private CommandHandler commands;
	private Vector pendingResults;
	private Hashtable cacheByPath;
	private Hashtable cacheById;
	private ArrayList listeners;
	private ArrayList pendingRequests;
	/**
	 * Shared with the cache built in updatePermissions, and handed out by getPermissions and
	 * command 5001.
	 */
	private PermissionManager permissions = new PermissionManager();
	/**
	 * Stays null until the first command 5000 creates it.
	 */
	private ClientFileSystem clientCache;			// client file system cache
	
	/*********************************************************************
	*	Construction and life cycle
	*********************************************************************/
	
	/** Constructs Client core logic and its command handler */
	public ClientLogic()
	{
		commands = new CommandHandler();
		pendingResults = new Vector();
		cacheByPath = new Hashtable();
		cacheById = new Hashtable();
		listeners = new ArrayList();
		pendingRequests = new ArrayList();
	}

	/** sets the message sender */
	public void setSender(Transmitter _sender)
	{
		sender = _sender;
	}

	/** returns the command handler of this module */
	public ClientCommand getCommandHandler()
	{
		return commands;
	}

	/** returns the client permissions */
	public PermissionManager getPermissions()
	{
		return permissions;
	}

	/** sets command dispatcher and connection */
	public void setup(ClientCommand _dispatcher, ClientConnection _connection, ClientContext context)
	{
		// The dispatcher stored here receives browse outcomes from checkPermission as command id
		// 2.
		dispatcher = _dispatcher;
		connection = _connection;
	}
	
	/** resets all internal buffers */
	public void dispose()
	{
		// Only the collections are emptied; permissions, the cache, the sender and the connection
		// keep their references.
		CollectionUtil.clear(pendingResults);
		CollectionUtil.clear(cacheByPath);
		CollectionUtil.clear(cacheById);
		CollectionUtil.clear(listeners);
		CollectionUtil.clear(pendingRequests);
	}

	/** applies the initial client permissions */
	private void updatePermissions (Object resource)
	{
		// The cache is created even when the resource turns out to be invalid, so a bad list still
		// leaves an empty cache behind.
		if (null == clientCache)
		{
			clientCache = new ClientFileSystem(null, permissions);
		}
		if(null!=resource && resource instanceof KFSListResource) {
			KFSListResource resList=(KFSListResource)resource;
			VirtualPath2 path=resList.getPathVirtual();
			// A list without a path falls back to the root; for example, a pathless list of three
			// entries adds the root resource and then all three entries under ROOT.
			if(null==path) {
				if(DebugFlags.buildFlag) Logger.log("Invalid permission path root",Logger.LogLevel.WARNING,false);
				path=VirtualPath2.ROOT;
			}
			// The root resource is added for every valid list, before its entries, so ROOT has a
			// permission entry whenever any list was loaded.
			permissions.addResource(VirtualPath2.ROOT,ResourceFactory.createRootResource());
			Enumeration enumeration = resList.getEnumResValues();
			while(enumeration.hasMoreElements()) {
				KFSResource permRes=(KFSResource) enumeration.nextElement();
				permissions.addResource(path,permRes);
			}

			// The same list that fed the permissions is loaded into the cache, which keeps both
			// views in step.
			clientCache.loadResources(resList);
		} else {
			if(DebugFlags.buildFlag) Logger.log("Invalid permission list: " + resource,Logger.LogLevel.WARNING,false);
		}
	}
	
	/** checks if given operation is permitted on path */
	private void checkPermission(PathMessage search)
	{		
		boolean permitted = true;
		VirtualPath2 path = search.getPath();

		StatusMessage searchSucces = new StatusMessage(search.getCommand(), search.getPacketUID(), OperationType.BROWSE, path);

		// Precondition: the message must be a SearchMessage, or this cast throws
		// ClassCastException.
		SearchMessage searchReq = (SearchMessage) search;
		// Without a filter the browse is run on the local cache first
		if (searchReq.getFilter() == null)
		{
			// If no cache exists yet, permitted stays true and the request goes straight to the
			// server.
			if (null != this.clientCache)
			{
				this.clientCache.listResources(OperationType.BROWSE,
					search.getPath(), searchReq.isRefresh(), searchSucces);
				// A successful cache browse has already filled searchSucces, so the result is
				// reported through the dispatcher instead of being sent to the server.
				if(searchSucces.isSucceed()) {
					// local browse succeeded, no need to ask the server
					permitted = false;
				}
				else {
					int cacheResult = searchSucces.getStatus().getReason();
					// Only reasons 103 and 9 fall through to a server request; any other cache
					// failure is logged and reported as it is.
					if (cacheResult == 103
						|| cacheResult == 9)
					{
						// continue with filling info from server
						permitted = true;
					}
					else {
						Logger.log("Client cache browse failed: path="+path+"; result="+searchSucces.getStatus(),
							Logger.LogLevel.ERROR,false);
						permitted = false;
					}
				}
			}
			else
			{
				if(DebugFlags.buildFlag)
					Logger.log("Client DS is not init!",Logger.LogLevel.WARNING,false);
			}
		}
		else {
			// Filtered request: check permissions
			permissions.checkPermission(OperationType.BROWSE, path, searchSucces);
			// With a filter the cache is skipped, and only the permission check decides whether
			// the request is sent.
			permitted = searchSucces.isSucceed();
		}
		if(true==permitted) {
			// Each request ends in exactly one action: either it goes to the server or its status
			// goes to the dispatcher, never both.
			sender.sendListing(search,connection);
		} else {
			// if permission fails. notify dispatcher
			dispatcher.execute(2, searchSucces);
		}
	}
	
	/** Called when update command received from server */
	private void handleUpdate(StatusMessage updateMsg)
	{
		try
		{
			// Null is logged and ignored rather than thrown.
			if(null == updateMsg) {
				Logger.log("Invalid update response: " + updateMsg, Logger.LogLevel.ERROR, false);
				return;
			}
			Object resource = updateMsg.getResource();
			KOperationBase operation = updateMsg.getStatus().getOperation();
			KPath path = updateMsg.getStatus().getPath();
			// Failed responses are dropped without touching the cache; the warning is logged only
			// when buildFlag is set.
			if(false==updateMsg.isSucceed()) {
				if(DebugFlags.buildFlag)
					Logger.log("Received responce failed: oper="+operation+"; reason="+updateMsg.getStatus().getReason()+"; path="+path,Logger.LogLevel.WARNING,false);
				return;
			}

			// This branch and the ones below use clientCache without a null check, so updates
			// depend on command 5000 having created it; any exception is caught below.
			if(operation.equals(OperationType.BROWSE)) {
				// Browse update
				if (resource instanceof KFSListResource)
				{
					KFSListResource list = (KFSListResource) resource;
					clientCache.loadResources(list);
				}
				else if (resource instanceof Integer)
				{
					// End of search received
					if(DebugFlags.prefetchEnabled)
						Logger.debug(DebugFlags.configLocation,"<- Client receive end of search: "+((Integer)resource).intValue());
				}
				else
				{
					Logger.log("Invalid update data: " + resource,
						Logger.LogLevel.WARNING, false);
				}
			} else if(operation.equals(OperationType.DELETE)) {
				// A delete with a null path is ignored silently, and a non-virtual path only logs
				// a warning.
				if (null != path)
				{
					if (path instanceof VirtualPath2)
					{
						// Deletes pass no resource; the path alone identifies what to remove.
						clientCache.handleResource(operation, (VirtualPath2) path, null);
					}
					else
					{
						Logger.log("Invalid virtual path on client DS delet: " + path, Logger.LogLevel.WARNING, true);
					}
				}
			} else if(operation.equals(OperationType.CREATE) || operation.equals(OperationType.MODIFY)) {
				// Create and modify need both a KFSResource and a VirtualPath2; if either is
				// missing, nothing is applied.
				if (false == (resource instanceof KFSResource)
					|| false == (path instanceof VirtualPath2))
				{
					Logger.log("Invalid update resource:" + resource + " or path:" + path, 
						Logger.LogLevel.ERROR, false);
					return;
				}
				clientCache.handleResource(operation, (VirtualPath2) path, (KFSResource) resource);
			} else {
				Logger.log("Invalid update operation: " + operation,
					Logger.LogLevel.ERROR, false);
			}
		}
		catch (Throwable e)
		{
			// Every exception, including errors from the cache, is logged and swallowed, so the
			// caller of the command never sees it.
			Logger.log(e, Logger.LogLevel.ERROR);
		}
	}

	/**
	 * Pairs a persistent file with a destination path; getName returns the destination path, not
	 * the file's own name.
	 */
	class FileEntry
	{
		private PersistentFile file;
		private String destPath;

		public FileEntry(PersistentFile file, String destPath)
		{
			this.file = file;
			this.destPath = destPath;
		}
		public String getName()
		{
			return destPath;
		}
		public PersistentFile getFile()
		{
			return file;
		}
	}

	/** command handler facade class to hide imported commands */
	private class CommandHandler implements ClientCommand
	{
		/** executes command on the given object */
		public Object execute(int id, Object data)
		{
			// Only commands 5001 and 5003 return a value; every other id returns null.
			Object ret = null;
			switch(id)
			{
				case 0:
					{
						// send init packet
						KFSTransferData init = MessageFactory.createUserInfo();
						// Sent with a callback, unlike the other sends here, which use
						// sendListing.
						sender.sendTransferWithCallback(init, connection);
						if(DebugFlags.prefetchEnabled)
							Logger.debug(DebugFlags.configLocation,"-> Client send CMD_INIT");
						break;
					}
				case 1:
					{
						InitPacket init = MessageFactory.createOperation(1);
						sender.sendListing(init,connection);
					}
					break;
				case 2:
					// A non-path message only gets a warning in build mode; nothing is sent or
					// reported.
					if(data instanceof PathMessage) {
						PathMessage searchData = (PathMessage) data;
						checkPermission(searchData);
					} else {
						if(DebugFlags.buildFlag)
							Logger.log("Invalid parameter in permission check",Logger.LogLevel.WARNING,false);
					}
					break;
				case 5000:
					updatePermissions(data);
					break;
				case 5002:
					if(data instanceof StatusMessage) handleUpdate((StatusMessage)data);
					break;
				case 5001:
					FsoRequest fsoRequest = (FsoRequest) data;
					StatusMessage msgStatus = null;
					// Passes a null status holder and returns whatever checkPermission returns;
					// data must be an FsoRequest whose path is a VirtualPath2.
					return permissions.checkPermission(fsoRequest.getOperation(),
						(VirtualPath2) fsoRequest.getPath(), msgStatus);
				case 5003:
					return clientCache;
				case 5004:
					// data must be a Long, and the message is sent with a null connection.
					sender.sendListing(MessageFactory.createLongMessage(
						((Long)data).longValue()),
						null);
					break;
				case 5101:
					if(DebugFlags.buildFlag) {
						// The type check only logs when buildFlag is set; the cast below is
						// applied in every case.
						if(false==data instanceof ListMessage)
							Logger.log("Invalid command packet to send: " + data,Logger.LogLevel.ERROR,true);
					}
					sender.sendListing((ListMessage)data, connection);
					break;
				case 5102:
					if(data instanceof StatusMessage)
					{
						// Commands 5102 and 5002 both route to handleUpdate.
						handleUpdate((StatusMessage)data);
					}
					break;
				default:
					if(DebugFlags.buildFlag) {
						Logger.log("LogicCommands:executeCmd incorect command "+id,Logger.LogLevel.WARNING,false);
					}
					break;
			}
			return ret;
		}
	};
}
