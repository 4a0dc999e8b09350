/*
 * Attaches one backgammon board to a skin frame and creates the controller that drives it. The
 * constructor loads the board skin extension if its frame is missing, adds a child template under
 * a fresh instance number, then builds the controller and initializes its board.
 */
package qnext.external.services.backgammon;

import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinParser;

import java.lang.ref.WeakReference;

import javax.swing.JPanel;

import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.SkinAPI;

public class GameView
{
	protected static final String skinPackage = "qnext/external/services/backgammon";
	public BackgammonPanel controller = null;
	BroadcastNode node;
	/**
	 * Shared by every view: the first view gets 100, the next 101, and so on, so each template and
	 * controller pair has its own number.
	 */
	private static int nextInstanceId = 100;

	public GameView(ClientAPI api, SkinFrame frame, final JPanel canvas, final SkinAPI skin, BroadcastNode node, String gameInfo, boolean previewOnly)
	{
		SkinParser p = null;
		int instance;

		this.node = node;

		if (!skin.getUtility().frameExists("PLBACKGAMMONCLNT"))
		{
			p = skin.loadSkinExtension(this, "qnext/external/services/backgammon/frameBackgammon.xml", skinPackage);
			// A failed load returns early and leaves controller null.
			if (p == null)
				return;
			@SuppressWarnings("unused")
			WeakReference<SkinParser> pRef = new WeakReference<SkinParser>(p);
		}

		instance = nextInstanceId++;
		skin.getUtility().addChildTemplate(frame, null, "PLBACKGAMMONCLNT", canvas, instance);
		frame.getSkinContentPane().addLoader("PLBACKGAMMONCLNT", p);
		controller = new BackgammonPanel(api, skin, frame, instance, gameInfo, previewOnly);
		@SuppressWarnings("unused")
		WeakReference<BackgammonPanel> ctlRef = new WeakReference<BackgammonPanel>(controller);

		controller.initBoard(canvas, frame, instance, this.node, previewOnly);
	}
}
