/*
 * Builds one checkers board inside a given panel. It loads the checkers skin extension if its
 * frame is missing, adds a child template under a fresh id, then creates the CheckersView and
 * attaches the panel to it. game stays null when the extension cannot be loaded.
 */
package qnext.external.services.checkers;

import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinParser;

import java.lang.ref.WeakReference;

import javax.swing.JPanel;

import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.SkinAPI;

public class CheckersPanel
{
	protected final static String SKIN_PATH = "qnext/external/services/checkers";
	public CheckersView game = null;
	BroadcastNode node;
	/**
	 * Shared by every instance, so each panel gets its own template id: the first is 100, the next
	 * 101, and so on.
	 */
	private static int nextTemplateId = 100;
	public CheckersPanel ( ClientAPI clientQnext, SkinFrame frame, JPanel panel, 
		SkinAPI skin, BroadcastNode broadcastNode, String dataString, boolean internal )
	{
		// First, make sure the skin frame is loaded.  If not, do that.
		SkinParser parser = null;
		WeakReference temp_ref;
		node = broadcastNode;
		
		if ( !skin.getUtility().frameExists ( "PLCHECKCLNT" ) )
		{	// We want to load in our extension
			parser = skin.loadSkinExtension ( this, 
				SKIN_PATH + "/frameCheckers.xml", 
				SKIN_PATH );
			if ( parser == null )
			{
				return;
			}
			temp_ref = new WeakReference(parser);
		}
		int templateID = nextTemplateId++;
		skin.getUtility().addChildTemplate ( frame, null, "PLCHECKCLNT", 
			panel, templateID );
		// parser is still null when the frame already existed, so in that case the loader is
		// registered with null.
		frame.getSkinContentPane().addLoader("PLCHECKCLNT", parser);
		
		// Now, parse it
		game = new CheckersView(clientQnext, skin, frame, templateID, dataString, internal);
		temp_ref = new WeakReference(game);
		// Find the panel
		game.attachPanel ( panel, frame, templateID, node, internal );
	}
}
