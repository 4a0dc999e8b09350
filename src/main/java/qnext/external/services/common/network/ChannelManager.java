/*
 * Keeps one EncryptedChannel per BroadcastNode in a Hashtable and hands channels out by node or by
 * numeric id. A channel is created the first time its node is asked for, and its id is the table
 * size at that moment, so the first channel gets id 0. Sends and thread creation by id go through
 * findChannel, which scans the stored channels. After destroy the table is null, so lookups return
 * null, the count is 0 and sends and thread creation return false.
 */
package qnext.external.services.common.network;

import java.util.Enumeration;
import java.util.Hashtable;

import qnext.external.services.develop.diagnostics.DebugLog;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.dispose.Disposer;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;

public class ChannelManager implements Destroyable {
	public static boolean enabled = true;
	protected Hashtable channels;
	
	public ChannelManager() {
		channels = new Hashtable();
	}
	
	public synchronized  EncryptedChannel getOrCreateChannel(boolean enc, BroadcastNode node) {
		EncryptedChannel chan = null;
		if (channels != null) {
			chan = (EncryptedChannel) channels.get(node);
			if (chan == null) {
				// The id is the count before insertion: with two channels already stored, the new
				// one gets id 2.
				chan = new EncryptedChannel(enc, node, channels.size());
				channels.put(node, chan);
			}
		}
		return chan;
	}
	
	/**
	 * Opens a thread on the node of channel id 0. Returns false when no channel has id 0.
	 */
	public synchronized boolean createThreadOnFirst(ClientAPI services, Object o) {
		boolean b = false;
		if (channelCount() > 0) {
			EncryptedChannel c = findChannel(0);
			if (c != null) {
				b = services.createThread(c.getNode(), o);
			}
		}
		return b;
	}
	
	public EncryptedChannel getChannel(BroadcastNode node) {
		EncryptedChannel chan = null;
		if (channels != null) {
			 chan = (EncryptedChannel) channels.get(node);
		}
		return chan;
	}
	
	public EncryptedChannel removeChannel(BroadcastNode node) {
		EncryptedChannel chan = null;
		if (channels != null) {
			 chan = (EncryptedChannel) channels.remove(node);
		}
		return chan;
	}
	
	/**
	 * Linear scan over the stored channels that stops at the first id match; returns null when
	 * none matches or the table is gone.
	 */
	public synchronized  EncryptedChannel findChannel(int id) {
		EncryptedChannel chan = null;
		EncryptedChannel testChan;
		Enumeration it;
		if (channels != null) {
			it = channels.elements();
			if (it != null) {
				while (it.hasMoreElements()) {
					testChan = (EncryptedChannel) it.nextElement();
					if (testChan.getChannelId() == id) {
						chan = testChan;
						break;
					}
				}
			}
		}
		return chan;
	}

	public int channelCount() {
		return (channels != null) ? channels.size() : 0;
	}
	
	/**
	 * Sends through the channel's send, so whether msg is encrypted follows that channel's own
	 * flag. Returns false, with a log line, when no channel has the id or the send reports
	 * failure.
	 */
	public boolean broadcastOnChannel(int id, Object msg) {
		boolean b = false;
		if (channels != null) {
			EncryptedChannel chan = findChannel(id);
			if (chan != null) {
                b = chan.send(msg);
                if (false == b)
                {
                    DebugLog.log("Broadcast returns false", DebugLog.ErrorLevel.DEBUG, false);
                }
            }
            else {
    			DebugLog.log("connection is null in broadcastOnChannel", DebugLog.ErrorLevel.INFO, false);
            }
		}
		return b;
	}
	
	public synchronized void setEncryptionForAll(
				boolean enable) {
		if (channels != null) {
			EncryptedChannel testChan;
			Enumeration it;
			it = channels.elements();
			if (it != null) {
				while (it.hasMoreElements()) {
					testChan = (EncryptedChannel) it.nextElement();
					testChan.setEncrypted(enable);
				}
			}
		}
	}

    /**
     * Hands the table to Disposer and then drops it; the null table is what turns every later call
     * into a no-op.
     */
    @Override
    public synchronized void destroy()
    {
        Disposer.dispose(channels);
        channels = null;
    }
}
