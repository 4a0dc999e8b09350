/*
 * Asks the user before opening a resource unless an answer for it was saved earlier. The
 * constructor loads the saved answers from the peer menu's instance data. showOrActivate then
 * either activates the resource at once or shows the skin dialog. parseAction handles the dialog's
 * open and reset actions and writes the answers back.
 */
package qnext.peernode.transfer;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;

import java.util.Hashtable;

import javax.swing.JFrame;

import qnext.services.api.PeerMenuAPI;

public class ConfirmViewDialog implements ApplicationCallback {
	
	private static final String instanceDataKey = "ConfirmViewList";
	
	private SkinDialog dialog;
	
	private String resourcePath;
	
	private InstanceCheckBox askCheckBox = null;
	
	private Hashtable confirmViews;
	
	private String resourceName;
	
	private PeerMenuAPI peerMenu;
	
	public ConfirmViewDialog(PeerMenuAPI peerMenu, JFrame f, String resPath) {
		
		this.resourcePath = resPath;
		
		this.peerMenu = peerMenu;
		
		// The key is the text after the last dot, so "a.b.Viewer" gives "Viewer"; with no dot the
		// whole path is used.
		resourceName = resPath.substring(resPath.lastIndexOf(".") + 1);
		
		confirmViews = (Hashtable) peerMenu.getInstanceData(instanceDataKey);
		
		if(confirmViews == null)
			confirmViews = new Hashtable();
		
		// A failure here is only printed and leaves dialog null, which is why the show, hide and
		// dispose methods check for null.
		try {
			createDialog(f);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void showOrActivate(){
		String askPref = (String) confirmViews.get(resourceName);
		
		if(askPref != null && askPref.equals("open")) {
			peerMenu.activateResource(resourcePath);
		} else {
			if(dialog != null) {
				dialog.show();
			}
		}
	}
	
	public void hideDialog(){
		if(dialog != null) {
			dialog.hide();
		}
	}
	public void disposeDialog(){
		if(dialog != null) {
			dialog.dispose();
		}
	}
	
	/**
	 * Creates the confirm-view dialog
	 */
	void createDialog(JFrame frame) throws Exception{
		dialog = peerMenu.skin.getUtility().createSkinDialog(this, frame, "CONFIRM_VIEW", 
													true, null);
		
		askCheckBox = (InstanceCheckBox) dialog.getSkinContentPane().findComponent("CONFIRM_VIEW.ask", 
																		InstanceCheckBox.class, 
																		true);
		askCheckBox.setSelected(true);
	}
	
	public void parseAction(InstanceQuery query, String[] values, int position) {
		// values[2] holds the action name, so shorter arrays are ignored.
		if(position > 2) {
			
			if(values[2].equalsIgnoreCase("open")) {
				
				// Unticking the ask box saves "open" for this resource, so later showOrActivate
				// calls skip the dialog; an empty key is never saved.
				if(!askCheckBox.isSelected()) {
					if(resourceName.length() > 0) {
						confirmViews.put(resourceName, "open");
						peerMenu.setInstanceData(instanceDataKey, confirmViews, false);
						peerMenu.saveInstanceData();
					}
				}
				
				peerMenu.activateResource(resourcePath);
				hideDialog();
			}
			else if(values[2].equalsIgnoreCase("reset")) {
				//resets the saved views...
				askCheckBox.setSelected(true);
				
				// Clears the saved answers for every resource, not only this one, and persists the
				// empty table.
				confirmViews = new Hashtable();
				peerMenu.setInstanceData(instanceDataKey, confirmViews, false);
				peerMenu.saveInstanceData();
				
			} 
		}
	}
}
