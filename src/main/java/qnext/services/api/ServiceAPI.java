/*
 * Lets a service send data to, and look up, the peer threads held by one ServiceConnection. All
 * send overloads route the same way. A positive key sends only to the thread with that node id and
 * returns that send's result. Zero or a negative key, such as BROADCAST_ALL, sends to every thread
 * whose node id differs from exception and returns true whatever the sends did. Every public
 * method is synchronized on this object, so a long send such as a file broadcast holds off lookups
 * and other sends.
 */
package qnext.services.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import qnext.client.server.PeerThread;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.ServiceConnection;
import qnext.client.zone.ThreadController;

/*
    Proxy API for service applications.
*/
public final class ServiceAPI extends CommonAPI
{
	/**
	 * -1 is not a positive key, so passing it as the key takes the send-to-all path.
	 */
	public static final int BROADCAST_ALL                  = -1;
	/**
	 * Passed as exception, it skips only threads whose node id is -1.
	 */
	public static final int NO_EXCEPTION                   = -1;
	/**
	 * The value the lookup methods return when no thread matches.
	 */
	public static final int INVALID_THREAD                 = -1;
	
	/**
	 * The connection whose thread list every method reads; it is set once in the constructor.
	 */
	private ServiceConnection threads                      = null;
	
	public ServiceAPI(ServiceConnection threads)
	{
		super();
		this.threads                                 = threads;
	}

	/**
	 * Returns -1 when the broadcast node has no thread, otherwise that thread's node id.
	 */
	public synchronized int getActiveThreadID(BroadcastNode broadcastNode)
	{
		if (broadcastNode.thread == null)
		{
			return -1;
		}
		
		return broadcastNode.thread.getNodeId();
	}
	/**
	 * Forwards to getClientThreadID inherited from CommonAPI.
	 */
	public synchronized int getServerThreadID()
	{
		return this.getClientThreadID();
	}
	public synchronized boolean broadcast(byte[] bytes, int offset, int length, int key, int exception)
	{
		boolean success                                      = false;
		
		PeerThread node                                      = null;
		
		// Example: key 7 sends only to the thread with id 7 and returns false if there is no such
		// thread. Key -1 with exception 7 sends to every thread except id 7.
		if (key > 0)
		{
			node                                             = threads.getThreadById(key);
			
			if (node != null)
			{
				success                                      = node.sendBytesDefault(bytes, offset, length);
			}
			
			return success;
		}

		for (int i = 0; i < this.threads.getThreadCount(); i++)
		{
			node                                             = this.threads.getThreadAt(i);
			
			if (node.getNodeId() != exception)
			{
				// Per-thread results are ignored here, so the all-threads path reports true even
				// if some sends fail.
				node.sendBytesDefault(bytes, offset, length);	
			}
		}
		
		return true;
	}
	public synchronized boolean broadcast(Object value, int key, int exception)
	{
		boolean success                                      = false;

		PeerThread node                                      = null;

		if (key > 0)
		{
			node                                             = threads.getThreadById(key);

			if (node != null)
			{
				// Objects go out through sendObject; the routing is the same as in the byte
				// overload.
				success                                      = node.sendObject(value);
			}

			return success;
		}

		for (int i = 0; i < this.threads.getThreadCount(); i++)
		{
			node                                             = this.threads.getThreadAt(i);

			if (node.getNodeId() != exception)
			{
				node.sendObject(value);
			}
		}

		return true;
	}
	public synchronized boolean broadcast(String value, int key, int exception)
	{
		boolean success                                      = false;
		
		PeerThread node                                      = null;
		
		if (key > 0)
		{
			node                                             = threads.getThreadById(key);
			
			if (node != null)
			{
				// Text goes out through sendTextDefault; the routing is the same as in the byte
				// overload.
				success                                      = node.sendTextDefault(value);
			}
			
			return success;
		}

		for (int i = 0; i < this.threads.getThreadCount(); i++)
		{
			node                                             = this.threads.getThreadAt(i);
			
			if (node.getNodeId() != exception)
			{
				node.sendTextDefault(value);
			}
		}
		
		return true;
	}
	/**
	 * Sends the file in chunks of at most bufferSize bytes, using the key and exception rules
	 * above, and bufferSize must be positive. Example: a 10,000-byte file with bufferSize 4096
	 * goes out as 4096, 4096 and 1808 bytes. The lock on this API is held until the whole file is
	 * sent, so other calls wait. Returns false on open or read errors, or when a chunk for a
	 * positive key is not sent.
	 */
	public synchronized boolean broadcast(File file, int bufferSize, int key, int exception)
	{
		int bytesRead                                        = 0;
		
		byte[] buffer                                        = null;
		
		FileInputStream fileStream                           = null;
		
		try
		{
			buffer                                           = new byte[bufferSize];
			
			fileStream                                       = new FileInputStream(file);
			
			do
			{
				bytesRead                                    = fileStream.read(buffer);
				
				if (bytesRead < 0)
				{
					break;	
				}
				
				// Each chunk goes through the byte overload with offset 0 and length bytesRead, so
				// only the filled part of the buffer is sent, including on the final short read.
				// Calling another synchronized method of this object is allowed because Java
				// monitors are reentrant.
				if (!broadcast(buffer, 0, bytesRead, key, exception))
				{
					fileStream.close();
					
					return false;
				}
			}
			while (true);
			
			fileStream.close();
		}
		catch (FileNotFoundException e)
		{	
			return false;
		}
		catch (IOException e)
		{
			if (fileStream != null)
			{
				try
				{
					fileStream.close();
				}
				catch (IOException closeError)
				{
				}
			}
			
			return false;
		}
		
		return true;
	}
	/**
	 * The key serves both as the thread id and as the tree node id, and the tree is reached
	 * through that thread's app context. Returns the node's key string, or null if either lookup
	 * fails.
	 */
	public synchronized String getUser(int key)
	{
		PeerThread thread                                    = null;
		ClientTreeNode node                                  = null;
		
		thread                                               = threads.getThreadById(key);
		
		if (thread != null)
		{
			node = thread.getAppContext().getAccounts().getCurrentAccount().getNodeTree().findNode(key);
			
			if (node != null)
			{
				return node.getKey();
			}			
		}
		
		return null;
	}
	/**
	 * Compares node keys ignoring case and returns the node id of the first matching thread.
	 * Returns -1 when none match.
	 */
	public synchronized int findUser(String key)
	{
		PeerThread thread                                    = null;
		
		ClientTreeNode node                                  = null;
		
		for (int i = 0; i < threads.getThreadCount(); i++)
		{
			thread                                           = this.threads.getThreadAt(i);

			if (thread != null)
			{
				node = thread.getAppContext().getAccounts().getCurrentAccount().getNodeTree().findNode(thread.getNodeId());
				
				if (node != null)
				{
					if (node.getKey().compareToIgnoreCase(key) == 0)
					{
						return thread.getNodeId();
					}
				}
			}
		}
		
		return -1;
	}
	/**
	 * Turns an index in the thread list into that thread's node id. An out-of-range index or a
	 * null thread gives -1.
	 */
	public synchronized int getThread(int index)
	{
		PeerThread thread                                    = null;
		
		if (index < this.threads.getThreadCount() && index >= 0)
		{
			thread                                           = this.threads.getThreadAt(index);
			
			if (thread != null)
			{
				return thread.getNodeId();
			}
			else
			{
				return -1;	
			}
		}
		else
		{
			return -1;
		}
	}
	/**
	 * The array is sized by every thread with this id, but only threads with a ThreadController
	 * fill a slot, so trailing slots can stay null.
	 */
	public synchronized BroadcastNode[] getThreads(int key)
	{
		int count                                            = 0;
		PeerThread node                                      = null;
		
		BroadcastNode[] nodeArray                            = null;
		
		for (int i = 0; i < this.threads.getThreadCount(); i++)
		{
			node                                             = this.threads.getThreadAt(i);
			
			if (node != null)
			{
				if (node.getNodeId() == key)
				{
					count++;	
				}	
			}
		}
		
		nodeArray                                            = new BroadcastNode[count];
		
		// v advances only for threads that have a ThreadController, which is why the filled slots
		// sit at the front of the array.
		for (int i = 0, v = 0; i < this.threads.getThreadCount(); i++)
		{
			node                                             = this.threads.getThreadAt(i);
			
			if (node != null)
			{
				if (node.getNodeId() == key)
				{
					if (node.getParser() instanceof ThreadController)
					{
						ThreadController parser        = (ThreadController)node.getParser();
						nodeArray[v++]           = parser.getBroadcastNode();
					}                
				}	
			}
		}
		
		return nodeArray;
	}
	/**
	 * Slots line up with thread indexes. A null thread, or one without a ThreadController, leaves
	 * its slot null.
	 */
	public synchronized BroadcastNode[] getThreads()
	{
		PeerThread node                                      = null;
		
		BroadcastNode[] nodeArray                            = null;
		
		nodeArray                                            = new BroadcastNode[this.threads.getThreadCount()];
		
		for (int v = 0; v < this.threads.getThreadCount(); v++)
		{
			node                                             = this.threads.getThreadAt(v);
			
			if (node != null)
			{
				if (node.getParser() instanceof ThreadController)
				{
					ThreadController parser            = (ThreadController)node.getParser();
					nodeArray[v]                 = parser.getBroadcastNode();
				}
			}
		}
		
		return nodeArray;
	}
	/**
	 * The count includes threads that are null or lack a ThreadController, so it matches the array
	 * size from getThreads().
	 */
	public synchronized int threadCount()
	{
		return this.threads.getThreadCount();
	}
}
