/*
 * Stands in for the remote seat. Calls that the local game makes on its opponent are encoded with
 * ObjectCodec, encrypted by the BroadcastNode and broadcast. Relay methods such as tryPlaceStone,
 * sendMove, applyProfile, requestUndo and startTurn pass straight to the local opponent's matching
 * method. setNode must be called before anything is sent.
 */
package qnext.external.services.games.go.game;

import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.data.MessageKind;
import qnext.external.services.lib.serial.codec.ObjectCodec;
import qnext.services.api.BroadcastNode;

/**
 * The Class NetworkPlayer.
 */
public class NetworkPlayer extends Player {

	/** The node. */
	protected BroadcastNode					node;

	/**
	 * Send object.
	 *
	 * @param object the object
	 * @return true, if successful
	 */
	protected boolean sendObject(Object object) {

		// Encoding happens outside the try, so a codec exception reaches the caller. Encryption or
		// broadcast failures only return false, and the callers shown ignore that result.
		byte[] buffer = ObjectCodec.encode(object);
		boolean sent = false;

		try {

			byte[] message = encrypt(buffer);
			sent = node.broadcast(message);

		} catch (Exception ex) {

			sent = false;
		}

		return sent;
	}

	/**
	 * Encrypt.
	 *
	 * @param b the b
	 * @return the byte[]
	 * @throws Exception the exception
	 */
	private byte[] encrypt(byte[] b) throws Exception {

		return node.encryptToBytes(b);
	}

	@Override
	public int tryPlaceStone(int x, int y) {

		return opponent.placeStone(x, y);
	}
	
	public int tryPlaceStoneWithCheck(int x, int y, boolean allowSui) {
		
		return opponent.placeStoneWithCheck(x, y, allowSui);
	}

	@Override
	public int placeStone(int x, int y) {

		sendObject(MessageKind.placeStone(x, y));
		// Returns 0 whether or not the message was delivered.
		return 0;
	}

	@Override
	public void endTurn() {

		sendObject(MessageKind.END_TURN);
	}
	
	@Override
	public void sendMove(String by) {

		opponent.receiveMove(by);
	}

	@Override
	public void receiveMove(String by) {

		// The message carries the local opponent's name rather than by.
		sendObject(MessageKind.move(opponent.getName()));
	}

	@Override
	public void applyProfile(Profile profile) {

		opponent.setProfile(profile);
	}

	@Override
	public void setProfile(Profile profile) {

		sendObject(profile);
	}

	@Override
	public void reloadProfile() {

		opponent.syncProfile();
	}

	@Override
	public void syncProfile() {

		sendObject(MessageKind.SYNC_PROFILE);
	}

	@Override
	public void answerUndo() {

		opponent.pass();
	}

	@Override
	public void pass() {

		sendObject(MessageKind.PASS);
	}

	@Override
	public void stop() {

		opponent.forfeit();
	}

	@Override
	public void forfeit() {

		sendObject(MessageKind.FORFEIT);
	}

	@Override
	public void propagateMove(int x, int y) {

		opponent.setStone(x, y);
	}

	@Override
	public void setStone(int x, int y) {

		sendObject(MessageKind.stone(x, y));
	}

	@Override
	public void undoMove() {

		sendObject(MessageKind.UNDO_MOVE);
	}

	@Override
	public void requestUndo() {

		opponent.undoMove();
	}

	@Override
	public void announceWinner() {

		sendObject(MessageKind.ANNOUNCE_WINNER);
	}
	
	@Override
	public void validateProfile(Profile p) {
		
		sendObject(p);
	}
	
	@Override
	public void updateProfile(Profile profile) {
		
		opponent.validateProfile(profile);
	}

	@Override
	public void endGame() {

		opponent.announceWinner();
	}
	
	@Override
	public void startTurn() {
		
		opponent.endTurn();
	}

	@Override
	public void reset() {

		opponent = null;
	}

	/**
	 * Sets the node.
	 *
	 * @param node the new node
	 */
	public void setNode(BroadcastNode node) {

		this.node = node;
	}
}
