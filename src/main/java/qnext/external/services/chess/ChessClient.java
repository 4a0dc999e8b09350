/*
 * Connects the chess game to the client host. initializeClient builds a ChessPanelController from
 * the peer descriptor's data, and that controller builds the ChessGame. parseData passes each
 * incoming packet on to that game as text. closeClient stops the game's timers, saves state and
 * removes the board from skin frame 1. Both parseData and closeClient use controller, so they need
 * a successful initializeClient first.
 */
package qnext.external.services.chess;

import com.zalrelix.skin.InstanceMenuItem;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

import javax.swing.JComponent;
import javax.swing.JPanel;

import qnext.client.user.PeerServiceDescriptor;
import qnext.services.DefaultClient;
import qnext.services.api.BroadcastNode;

/**
 * Client part of chess service.
 *
 */
public class ChessClient extends DefaultClient implements ActionListener {

	/**
	 * Set only by initializeClient when it has a peer descriptor, otherwise it stays null.
	 */
	ChessPanelController controller = null;

	public String getName() {
		return "Examplesoft Chess Client";
	}

	public String getIdentification() {
		return "PLCHESSCLNT";
	}

	public String getVersion() {
		return "02.03.00.12";
	}

	public Dimension getMinimumSize() {
		return new Dimension(500, 380);
	}

	/**
	 * Returns true only when a descriptor exists and building the controller throws nothing; the
	 * superclass is initialised even when false is returned.
	 */
	public boolean initializeClient(BroadcastNode broadcastNode, JPanel content, PeerServiceDescriptor peerDescriptor) {
		super.initializeClient(broadcastNode, content, peerDescriptor);
		if (peerDescriptor != null) {
			try {
				// The final false makes this a live game board rather than a configuration
				// preview.
				controller = new ChessPanelController(api, api.skin.getSkinFrame(1), content,
						api.skin, broadcastNode, peerDescriptor.getData(), false);
				new WeakReference(controller);
				return true;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}
		return false;
	}

	public void closeClient() {
		super.closeClient();
		controller.chessBoard.clockTimer.stop();
		controller.chessBoard.gameTimer.stop();
		controller.chessBoard.messageTimer.stop();
		// The nested controller is checked for null, so score updates and clearing pending offers
		// run only when the game holds one.
		if (controller.chessBoard.controller != null)
			controller.chessBoard.controller.updateMoveScores(true);
		controller.chessBoard.profiles.save();
		if (controller.chessBoard.controller != null)
			controller.chessBoard.controller.clearPendingOffers();
		api.skin.getUtility().removeChildTemplate(api.skin.getSkinFrame(1), component);
	}

	public boolean parseData(BroadcastNode broadcastNode, Object data) {
		// Any payload is converted with toString and forwarded, and true is returned whatever it
		// contains.
		controller.chessBoard.forwardMessage(data.toString());
		return true;
	}

	public void actionPerformed(ActionEvent ae) {
		InstanceMenuItem item = (InstanceMenuItem) ae.getSource();
		System.err.println("Menu item: " + api.skin.getSkin().skinMenu.getMenuItemID(item));
	}

	private InstanceMenuItem createMenuItem(JComponent parent, String name, int slot) {
		// Builds a menu item with this client as its action listener, so its events reach
		// actionPerformed.
		return api.skin.getSkin().skinMenu.constructMenuItem(name, "???", this, parent, slot);
	}

}
