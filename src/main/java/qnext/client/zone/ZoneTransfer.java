package qnext.client.zone;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;

import qnext.client.server.PeerThread;
import qnext.client.server.PeerWrapper;
import qnext.client.server.QNextServer;
import qnext.client.user.Zone;

/**
 * The host of a zone sends one to a connection it has taken into the zone. The static part sends
 * a zone's description to a peer that asks for it.
 */
public class ZoneTransfer implements Serializable
{
	/**
	 * Sends the description (the zone XML) of the local zone with that uid to the peer of the
	 * thread, in a message with the given id. A zone that is not shared with the peer goes out
	 * as an empty description. With secure set the data is encrypted with the thread's session.
	 */
	public static boolean startTransfer(QNextServer server, PeerThread thread, int zoneUid, boolean secure, int messageId)
	{
		String description = "";
		Zone zone = server.getAccounts().getActiveAccount().findPeer(thread.getNodeId(), zoneUid);
		if (zone != null)
		{
			try
			{
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				OutputStreamWriter writer = new OutputStreamWriter(bytes, "UTF-8");
				zone.writeXml(server, writer, 0);
				writer.flush();
				description = bytes.toString("UTF-8");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (server.isDebugToken("zone"))
			System.out.println("Zone " + zoneUid + " is not shared with " + thread.getNodeId());
		return thread.sendObject(new PeerWrapper(messageId, description, secure ? thread.channel : null));
	}
}
