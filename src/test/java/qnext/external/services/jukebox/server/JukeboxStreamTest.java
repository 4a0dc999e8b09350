/*
 * Exercises the server side of a client connection with no network. A Peer receives the server's
 * packet bytes through getState and takes the server's listener through setState. The first test
 * builds a zone from XML naming one folder and wires a SendTask with a ZoneTreeFilter into a
 * JukeboxSendFilter, which it connects and starts. It then sends a request for the root pair and
 * decodes the replies with a ClientRegistry until a TreeNodesPacket appears. The second test
 * checks that VersionTracker announces a node's new version once, even when the same update
 * arrives twice.
 */
package qnext.external.services.jukebox.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

import qnext.external.services.common.data.DuidVersionPair;
import qnext.external.services.common.data.interf.ObjectListener;
import qnext.external.services.common.data.interf.PacketIdListener;
import qnext.external.services.common.data.interf.StateProvider;
import qnext.external.services.common.data.packet.PacketBase;
import qnext.external.services.common.data.packet.TreeNodesPacket;
import qnext.external.services.common.data.packet.TypedEmptyPacket;
import qnext.external.services.common.data.presenter.ClientRegistry;
import qnext.external.services.common.data.send.SendTask;
import qnext.external.services.common.data.send.VersionTracker;
import qnext.external.services.common.data.treemodel.DataTreeNode;
import qnext.external.services.common.data.treemodel.NodeContainer;
import qnext.external.services.common.data.treemodel.RootNode;
import qnext.external.services.jukebox.audio.chunk.ZoneTreeFilter;
import qnext.external.services.jukebox.common.media.TreeNodeRegistry;
import qnext.external.services.jukebox.configurator.data.KJBZoneConfiguration;
import qnext.external.services.lib.framework.filter.FilterEvent;
import qnext.external.services.lib.framework.filter.FilterState;

/**
 * The jukebox server's side of a client's connection: the send filter of the client starts, and a
 * request for the root of the zone's tree is answered with the root node and its categories.
 */
public class JukeboxStreamTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The client's end: what the server sends, and the listener of what the client sends. */
	public static class Peer implements StateProvider
	{
		/**
		 * Synchronized because the server's threads add to it while the test copies it to read.
		 */
		final List sent = Collections.synchronizedList(new ArrayList());
		/**
		 * Set by the filter through setState; the test calls its onObject to send bytes to the
		 * server.
		 */
		ObjectListener server;

		public ObjectListener getState()
		{
			// Each call hands out a new listener, and every such listener appends to sent.
			return new ObjectListener()
			{
				public void onObject(Object data)
				{
					sent.add(data);
				}
			};
		}

		public void setState(ObjectListener server)
		{
			this.server = server;
		}
	}

	@Test
	public void aRequestForTheRootIsAnsweredWithTheRootAndItsCategories() throws Exception
	{
		File music = folder.newFolder("music");
		KJBZoneConfiguration zone = new KJBZoneConfiguration();
		// The smallest configuration this test needs: one FolderSelection holding the empty
		// temporary folder.
		zone.readFrom(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
			"<JBConfiguration><FolderSelection><Folder path=\"" + music.getPath() + "\"/></FolderSelection></JBConfiguration>")))
			.getDocumentElement());
		new TreeNodeRegistry();
		SendTask nodes = new SendTask(null);
		nodes.initialize();
		ZoneTreeFilter tree = new ZoneTreeFilter();
		tree.setZoneConfiguration(zone);
		nodes.setListener(tree);
		Peer peer = new Peer();
		// Peer.class is the type under which the filter finds the client's end; the peer is put
		// into the remote environment by class before connect.
		JukeboxSendFilter filter = new JukeboxSendFilter(Peer.class);
		filter.setNodeSource(nodes);
		filter.getRemoteEnvironment().putByClass(peer);
		filter.getRemoteEnvironment().putByClass(nodes);
		// peer.server must be set by the time connect and start return, or the onObject call below
		// throws NullPointerException.
		assertEquals(FilterState.CONNECTED, filter.connect());
		assertEquals(FilterState.STARTED, filter.start());

		TypedEmptyPacket request = new TypedEmptyPacket();
		request.setTypeData(RootNode.ROOT_PAIR);
		List requests = new ArrayList();
		requests.add(request);
		// Requests travel as one byte array of packets, the same form the server sends back into
		// sent.
		peer.server.onObject(PacketBase.packetsToByteArray(requests));

		// A client-side registry, used only to decode the server's packets.
		ClientRegistry client = new ClientRegistry(null);
		client.initialize();
		DataTreeNode root = null;
		// Polls up to 600 times at 100 ms, about a minute, and copies sent on each pass because
		// the server may still be adding to it.
		for (int i = 0; i < 600 && null == root; i++)
		{
			Thread.sleep(100);
			for (Object data : new ArrayList(peer.sent))
				for (Object packet : PacketBase.packetsFromByteArray((byte[]) data, client))
					if (packet instanceof TreeNodesPacket)
						root = ((TreeNodesPacket) packet).getNodes()[0];
		}
		assertTrue(root instanceof RootNode);
		// The root is expected to carry three child categories.
		assertEquals(3, ((NodeContainer) root).getChildren().size());
		filter.stop();
	}

	@Test
	public void aNodeUpdatedTwiceToOneNewVersionIsAnnouncedOnce() throws Exception
	{
		SendTask nodes = new SendTask(null);
		nodes.initialize();
		nodes.setListener(new ZoneTreeFilter());
		// A default root gives a node with a known DuidVersionPair to track.
		RootNode root = nodes.createDefaultRoot();
		VersionTracker tracker = new VersionTracker();
		tracker.setSendTask(nodes);
		final List announced = new ArrayList();
		tracker.setVersionListener(new PacketIdListener()
		{
			public void onPacketId(DuidVersionPair pair)
			{
				announced.add(pair);
			}
		});
		// Records the current version before it is bumped, so both updates below carry version +
		// 1.
		tracker.setNodeVersion(root.getDuidVersionPair(), true);
		root.setVersion(root.getVersion().plus(1));
		tracker.getNodeListener().onNodeUpdate(new FilterEvent.FilterMessage(root));
		tracker.getNodeListener().onNodeUpdate(new FilterEvent.FilterMessage(root));
		// Only the first update to the new version is announced; the second repeats it.
		assertEquals(1, announced.size());
	}
}
