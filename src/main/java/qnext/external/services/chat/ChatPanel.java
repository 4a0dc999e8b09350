/*
 * Builds one chat client view inside a host panel from the "PLCHTCLNT" skin template. The
 * constructor loads the template's skin extension only when no frame of that name exists yet, adds
 * a child copy of the template under a fresh numeric ID, then finds the entry field, user list,
 * transcript and options button by template name plus that ID. Last, it sets the scroll policies,
 * makes the transcript read-only and sets the focus rules in one block run through Toolbox.
 */
package qnext.external.services.chat;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinParser;
import com.zalrelix.utility.Toolbox;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

import qnext.services.api.SkinAPI;

public class ChatPanel implements ApplicationCallback {
	protected InstanceTextField inputField = null;
	protected InstanceTextPane transcript = null;
	protected InstanceScrollPane chatScroll = null;
	protected InstanceList userList = null;
	protected InstanceScrollPane userScroll = null;
	protected InstanceButton optionsButton = null;
	/**
	 * The component just before the entry field in the focus order (the transcript), so that
	 * handing focus on from it puts the focus into the entry field.
	 */
	protected JComponent focusTarget = null;
	protected static final String PACKAGE_PATH = "qnext/external/services/chat";
	/**
	 * Static, so every panel in the process draws its own ID from it, starting at 100; the ID
	 * keeps the component names of each copy of the template apart.
	 */
	private static int counter=100;

	public ChatPanel(SkinFrame skinFrame, final JPanel component, SkinAPI skinAPI) {
		SkinParser sp = null;
		if (skinAPI.getUtility().frameExists("PLCHTCLNT") == false) {
			sp = skinAPI.loadSkinExtension(this, PACKAGE_PATH + "/client.xml", PACKAGE_PATH);
			// A failed load ends the constructor early and leaves every field null.
			if (sp == null) return;
		}

		int clientID = counter++;
		skinAPI.getUtility().addChildTemplate(skinFrame, this, "PLCHTCLNT", component, clientID);
		skinFrame.getSkinContentPane().addLoader("PLCHTCLNT", sp);
		inputField = (InstanceTextField) skinFrame.getSkinContentPane().findComponent("PLCHTCLNT.entry." + clientID, InstanceTextField.class);
		userList = (InstanceList) skinFrame.getSkinContentPane().findComponent("PLCHTCLNT.users." + clientID, InstanceList.class);
		transcript = (InstanceTextPane) skinFrame.getSkinContentPane().findComponent("PLCHTCLNT.chat." + clientID, InstanceTextPane.class);
		optionsButton = (InstanceButton) skinFrame.getSkinContentPane().findComponent("PLCHTCLNT.options." + clientID, InstanceButton.class);
		focusTarget = transcript;
		try {
			// The list and the transcript each sit in a viewport inside their scroll pane, so the
			// pane is two parents up; if a cast fails, the exception is dropped and that scroll
			// field stays null.
			userScroll = (InstanceScrollPane) userList.getParent().getParent();
			chatScroll = (InstanceScrollPane) transcript.getParent().getParent();
		} catch (Exception e) { };

		//	Adjust alignment and scroll pane.
		Toolbox.invokeAndWait(new Runnable() {
			public void run() {
				// Only the transcript stays focusable, matching focusTarget, while the host panel,
				// the user list and its scroll pane are taken out of the focus order.
				component.setFocusable(false);

				chatScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
				chatScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
				transcript.setEditable(false);
				transcript.setFocusable(true);

				userScroll.setFocusable(false);
				userList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				userList.setFocusable(false);
			}
		});
	}

	public void parseAction(InstanceQuery query, String[] queryPort, int index) {
	}
}
