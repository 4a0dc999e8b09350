/*
 * Builds one poker table inside a parent skin frame. It loads the poker skin extension only when
 * the PLPOKERCLNT frame template does not exist yet, adds a child template under a new id, and
 * registers the loader with the frame's content pane. It then creates a PokerPanel and sets it up
 * under that same id. Ids come from a static counter that starts at 100 and is shared by all
 * instances.
 */
package qnext.external.services.poker;

import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinParser;

import java.lang.ref.WeakReference;

import javax.swing.JPanel;

import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.SkinAPI;

public class PokerWindow
{
	protected static final String packagePath = "qnext/external/services/poker";

	public PokerPanel pokerTable = null;

	BroadcastNode broadcast;

	private static int instanceCount = 100;

	public PokerWindow(ClientAPI clientAPI, SkinFrame parentSkinFrame,
			JPanel parentSkinPanel, SkinAPI skinAPI, BroadcastNode broadcast,
			String skin, boolean canBet)
	{
		this.broadcast = broadcast;

		SkinParser loader = null;

		if(!skinAPI.getUtility().frameExists("PLPOKERCLNT"))
		{
			loader = skinAPI.loadSkinExtension(this, packagePath
					+ "/framePoker.xml", "qnext/external/services/poker");
			// On a failed load the constructor returns early and pokerTable stays null, so callers
			// must check it.
			if(loader == null)
				return;
			new WeakReference(loader);
		}

		// The same id links the child template to the PokerPanel and its setup call.
		int id = instanceCount++;

		skinAPI.getUtility().addChildTemplate(
				parentSkinFrame, null, "PLPOKERCLNT", parentSkinPanel, id);

		parentSkinFrame.getSkinContentPane().addLoader("PLPOKERCLNT", loader);

		pokerTable = new PokerPanel(clientAPI, skinAPI, parentSkinFrame, id, skin);
		new WeakReference(pokerTable);

		pokerTable.setup(parentSkinPanel, parentSkinFrame, id, broadcast,
				canBet);
	}
}
