/*
 * Keeps one process-wide table from file path to transfer monitor. Each method checks the
 * "registerFile" QnextPermission when a security manager is installed. The check runs outside the
 * try blocks, so a SecurityException reaches the caller instead of being printed.
 */
package qnext.peernode.transfer;

import java.util.Hashtable;

import qnext.client.security.QnextPermission;

public final class FileMonitorRegistry {
	/**
	 * Shared by every caller in the process; an entry stays until unregisterFile removes it.
	 */
	private static Hashtable monitors = new Hashtable();
	private static boolean debug = false;

	protected static void registerMonitor(String fullPath, FileTransferAPI.FileTransferMonitor mon) {
		// Backslashes are turned into '/'. The other methods do the same before looking the path up.
		fullPath = fullPath.replace('\\', '/');
		SecurityManager securityManager = System.getSecurityManager();
		if (securityManager != null) securityManager.checkPermission(new QnextPermission("registerFile"));

		try {
			if (debug)
				System.out.println(new StringBuffer().append("Registering file: ").append(fullPath).append(" monitor = ")
						.append(mon).toString());
			if (monitors.containsKey(fullPath) && debug) {
				System.out.println(new StringBuffer().append("File: ").append(fullPath)
						.append(" has already been registered - overriding previous").toString());
			}
			Object obj = mon;
			// A null monitor is kept as the string "null", so isRegistered reports the path as
			// registered while getMonitor returns null for it.
			if (obj == null)
				obj = "null"; // null is not allowed by the hashtable.
			// Registering the same path again replaces the earlier monitor.
			monitors.put(fullPath, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected static void setDebug(boolean arg) {
		debug = arg;
	}

	protected static boolean isDebug() {
		return debug;
	}

	protected static void unregisterFile(String fullPath) {
		SecurityManager securityManager = System.getSecurityManager();
		if (securityManager != null) securityManager.checkPermission(new QnextPermission("registerFile"));
		try {
			fullPath = fullPath.replace('\\', '/');
			// Unregistering a path that is not present does nothing.
			if (monitors.containsKey(fullPath)) {
				if (debug)
					System.out.println(new StringBuffer().append("Unregistering file: ").append(fullPath).toString());
				monitors.remove(fullPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected static boolean isRegistered(String fullPath) {
		SecurityManager securityManager = System.getSecurityManager();
		if (securityManager != null) securityManager.checkPermission(new QnextPermission("registerFile"));
		try {
			fullPath = fullPath.replace('\\', '/');
			return monitors.containsKey(fullPath);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	protected static FileTransferAPI.FileTransferMonitor getMonitor(String fullPath) {
		SecurityManager securityManager = System.getSecurityManager();
		if (securityManager != null) securityManager.checkPermission(new QnextPermission("registerFile"));

		fullPath = fullPath.replace('\\', '/');
		Object temp = monitors.get(fullPath);
		// Anything that is not a monitor, including the "null" marker or a missing path, gives
		// null.
		if (temp instanceof FileTransferAPI.FileTransferMonitor)
			return (FileTransferAPI.FileTransferMonitor) temp;
		else
			return null;
	}
}
