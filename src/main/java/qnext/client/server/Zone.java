/*
 * Represents one numbered, named zone inside a PeerRegistry, owning a Swing tree node that wraps
 * it and a ThreadManager that holds its peer threads. connect starts a thread for a socket through
 * that manager and attachThread adds an existing one. removeZone stops every thread before
 * removing the zone from its parent.
 */
package qnext.client.server;

import java.net.Socket;
import java.util.Arrays;

import javax.swing.tree.DefaultMutableTreeNode;

public class Zone
{
	private PeerRegistry					parent = null;
												
	private String								name = null;
	private int									index;
												
	/**
	 * The tree node's user object is this zone, so its text comes from toString. For example,
	 * index 3 with name Lobby shows as "Zone [3]: Lobby".
	 */
	private DefaultMutableTreeNode	treeNode = new DefaultMutableTreeNode(this);
	private ThreadManager					zoneState = new ThreadManager(this);
												
	public Zone(PeerRegistry parent, String zoneName, int zoneSub)
	{
		this.parent = parent;
		this.name = zoneName;
		this.index = zoneSub;
	}
												
	public QNextServer getApp()
	{
		return this.parent.getServer();
	}
												
	public PeerRegistry getParent()
	{
		return this.parent;
	}

	/**
	 * Returns the same registry as getParent. getZoneId likewise returns the same value as
	 * getIndex.
	 */
	public PeerRegistry getMembership() { return parent; }

	public int getZoneId() { return index; }
												
	public String getName()
	{
		return this.name;
	}
												
	public int getIndex()
	{
		return this.index;
	}
												
	public DefaultMutableTreeNode getTreeNode()
	{
		return treeNode;
	}
	
	public String toString()
	{
		StringBuffer              buff = new StringBuffer("Zone [");
		
		buff.append(index);
		buff.append("]: ");
		buff.append(name);
												
		return buff.toString();
	}
												
	public Object[] getChildren()
	{
		return zoneState.getThreads();
	}
												
	public void removeZone()
	{
		// Threads are stopped before the zone leaves its registry.
		zoneState.stopAll();
												
		parent.removePeer(this);
	}
												
	public void attachThread(PeerThread thread)
	{
		zoneState.addThread(thread);
	}
												
	public boolean isThreadAttached(PeerThread thread)
	{
		// A linear search over the array returned by getThreads.
		return Arrays.asList(zoneState.getThreads()).contains(thread);
	}
	
	public boolean connect(Socket socket, boolean connectionWindows, int protocolType, boolean isImmediate, int messageType)
	{
		// Returns whatever the thread manager reports from starting the thread.
		return zoneState.startThread(socket, connectionWindows, protocolType, isImmediate, messageType);
	}
}
