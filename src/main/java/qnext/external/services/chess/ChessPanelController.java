/*
 * Builds one chess board inside a panel. If the PLCHESSCLNT frame is not registered yet, it first
 * loads the chess skin frames from RESOURCE_PATH. It then registers a child template under a new
 * instance number, creates the ChessGame and attaches it to the panel. If loading the frames
 * fails, the constructor returns early and chessBoard stays null.
 */
package qnext.external.services.chess;

import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinParser;

import java.lang.ref.WeakReference;

import javax.swing.JPanel;

import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.SkinAPI;

/**
 * Controller for Chess Panel to provide separation between panel and chess objects.
 *
 */
public class ChessPanelController {

	protected static final String RESOURCE_PATH = "qnext/external/services/chess";

	public ChessGame chessBoard = null;
	BroadcastNode broadcastNode;
	/**
	 * Shared by all controllers, and each constructor takes the next value starting at 100. For
	 * example, a client board and a preview board get 100 and 101.
	 */
	private static int instanceCounter = 100;


	public ChessPanelController(final ClientAPI api, SkinFrame skinFr, JPanel panel, SkinAPI skinApi,
			BroadcastNode broadcastNode, String data, boolean isConfig) {
		SkinParser frames = null;
		this.broadcastNode = broadcastNode;
		int instance;
		if (!skinApi.getUtility().frameExists("PLCHESSCLNT")) {
			frames = skinApi.loadSkinExtension(this,
					RESOURCE_PATH + "/frameChess.xml", RESOURCE_PATH);
			if (frames == null) {
				return;
			} else {
				new WeakReference(frames);
			}
		}
		instance = instanceCounter++;
		skinApi.getUtility().addChildTemplate(skinFr, null, "PLCHESSCLNT", panel, instance);
		// frames is null here when the skin was already registered, and that null is passed as the
		// loader.
		skinFr.getSkinContentPane().addLoader("PLCHESSCLNT", frames);
		chessBoard = new ChessGame(api, skinApi, skinFr, instance, data, isConfig);
		new WeakReference(chessBoard);
		chessBoard.attach(panel, skinFr, instance, this.broadcastNode, isConfig);
	}
}
