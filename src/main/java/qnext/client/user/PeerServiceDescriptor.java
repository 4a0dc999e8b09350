/*
 * Holds the values that a service client is started with, in plain fields with getters and
 * setters; nothing is checked or derived, so each field keeps the last value set, null or 0 until
 * then.
 */
package qnext.client.user;

import java.awt.Rectangle;

/**
 * What a service client is started with: the service's names and versions, its connection data
 * and its place in the zone, as copied from the zone's ServiceConnection.
 */
public class PeerServiceDescriptor
{
	private String name;
	private String clientName;
	private String clientVersion;
	private String jarVersion;
	private String data;
	private String serverData;
	private int localID;
	/**
	 * setAnchor stores the Rectangle it is given, not a copy, so later changes to that Rectangle
	 * show here too.
	 */
	private Rectangle anchor;
	/**
	 * These four are kept apart from anchor: setting them leaves anchor unchanged, and setAnchor
	 * leaves them unchanged.
	 */
	private int top;
	private int left;
	private int width;
	private int height;

	public void setName(String name) { this.name = name; }
	public String getClientName() { return clientName; }
	public void setClientName(String clientName) { this.clientName = clientName; }
	public String getClientVersion() { return clientVersion; }
	public void setClientVersion(String clientVersion) { this.clientVersion = clientVersion; }
	public void setJarVersion(String jarVersion) { this.jarVersion = jarVersion; }
	public String getData() { return data; }
	public void setData(String data) { this.data = data; }
	public String getServerData() { return serverData; }
	public void setServerData(String serverData) { this.serverData = serverData; }
	public int getLocalID() { return localID; }
	public void setLocalID(int localID) { this.localID = localID; }
	public void setAnchor(Rectangle anchor) { this.anchor = anchor; }
	public void setTop(int top) { this.top = top; }
	public void setLeft(int left) { this.left = left; }
	public void setWidth(int width) { this.width = width; }
	public void setHeight(int height) { this.height = height; }
}
