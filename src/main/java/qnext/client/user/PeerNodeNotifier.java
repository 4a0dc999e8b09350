/*
 * Tells connected peers a zone's uid and thread count by sending a PeerWrapper message over each
 * peer's thread. notifyNode sends one message per zone of the account to a single peer.
 * peerChanged sends one zone's values to every node in the account's peer tree.
 */
package qnext.client.user;

import java.util.ArrayList;

import qnext.client.server.PeerThread;
import qnext.client.server.PeerWrapper;
import qnext.client.server.parser.PeerData;

public class PeerNodeNotifier implements PeerListener
{
	private Account oAccount;

	public PeerNodeNotifier(Account oAccount)
	{
		this.oAccount = oAccount;
	}

	public void notifyPeer(PeerNodeClient oPeerNode) { notifyNode(oPeerNode); }

	public void notifyNode(PeerNodeClient oPeerNode)
	{
		// Each zone's thread count is read at this moment and sent as its own message.
		Object [] oZones = this.oAccount.getZoneList().getZones();
		for (int I = 0; I < oZones.length; I++)
		{
			Zone oZone = (Zone) oZones[I];
			int iThreadCount = oZone.getThreadCount();
			this.sendEvent(oPeerNode, oZone, iThreadCount);
		}
	}

	private void sendEvent(PeerNodeClient oPeerNode, Zone oZone, int iThreadCount)
	{
		// Peers that are not present or have no thread are skipped without any report. The payload
		// encodes the zone uid and then the thread count, and goes out on the thread's channel.
		if (oPeerNode.isPresent())
		{
			PeerThread oPeerThread = oPeerNode.presence.getThread();
			if (oPeerThread != null)
			{
				String sData = PeerData.encodeFields(new Object [] { new Integer(oZone.getUid()), new Integer(iThreadCount) });
				Object oObject = new PeerWrapper(34, sData, oPeerThread.channel);
				oPeerThread.sendObject(oObject);
			}
		}
	}

	public void peerChanged(Zone oZone, int iThreadCount)
	{
		Zone oCachedZone = this.oAccount.getZoneList().findZone(oZone.getUid());
		// This is an identity test, so a different Zone object with the same uid sends nothing.
		if (oCachedZone == oZone)
		{
			// Zone is the account's current one: notify all peer nodes
			ArrayList oNodeArray = this.oAccount.getPeerTree().collectNodesUnfiltered(true, true);
			for (int I = 0; I < oNodeArray.size(); I++)
			{
				this.sendEvent((PeerNodeClient) oNodeArray.get(I), oZone, iThreadCount);
			}
		}
	}
}
