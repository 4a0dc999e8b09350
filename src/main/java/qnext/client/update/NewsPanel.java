package qnext.client.update;

import com.zalrelix.skin.FrameTemplate;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.SkinControlPanel;

import qnext.client.controlpane.DefaultControlPaneBridge;
import qnext.client.server.QNextServer;

/**
 * <B>NewsPanel</B> is a control pane bridge that displays news.<br>
 * The news URL is read from the server and loaded into an
 * InstanceTextPane (VERSION_UP.news) for display.
 * 
 */
public class NewsPanel extends DefaultControlPaneBridge {

	// Our server reference
	private QNextServer server=null;
	
	// the controlling instance, and the text viewer in which to display news
	private SkinControlPanel controlPanel=null;
	private InstanceTextPane newsPane=null;
	
	private boolean loaded=false;

	/**
	 * Construct the news panel with reference to the server instance
	 * @param server server instance
	 */
	public NewsPanel(QNextServer server) {
		this.server=server;
	}
	
	/**
	 * Here we initialize new HTML content (from known URL) for the text instance.
	 * @see qnext.client.controlpane.DefaultControlPaneBridge#initialize(com.zalrelix.skin.SkinControlPanel, com.zalrelix.skin.FrameTemplate)
	 */
	public boolean initialize(SkinControlPanel controlPanel, FrameTemplate f) {
		this.controlPanel=controlPanel;		
		// The pane is looked up by its skin name. If the skin lacks it, the pane stays null,
		// nothing is loaded and initialize returns false.
		newsPane=(InstanceTextPane)controlPanel.findComponent(f, "VERSION_UP.news", InstanceTextPane.class);
		if (newsPane!=null) {
			newsPane.setEditable(false);
			newsPane.setContentType("text/html");
			// Load failures are swallowed; the panel still counts as initialized and the pane just
			// stays empty.
			try {
				newsPane.setPage(server.serverNotifier.getValue("URLSU"));
			} catch (Exception e) {
			}
		}		
		return (newsPane!=null);
	}

	/**
	 * Called automatically when the user responds with an action in the panel (i.e. presses a button).  This method is not used
	 * here since no actions are available.
	 * @see qnext.client.controlpane.DefaultControlPaneBridge#parseAction(com.zalrelix.skin.InstanceQuery, java.lang.String[], int)
	 */
	public void parseAction(InstanceQuery query, String[] buttons, int selectedIndex) {
		
	}
	
	/**
	 * Return the instance to receive focus.  Since this panel only displays a single text viewer, that instance
	 * is returned.
	 * @see qnext.client.controlpane.DefaultControlPaneBridge#getInitialFocus()
	 */
    public InstanceQuery getInitialFocus() {
    	// This is null if initialize has not run or the skin had no news pane.
    	return newsPane;
    }

    /**
     * Release the modal channel.
     * @see qnext.client.controlpane.DefaultControlPaneBridge#hide()
     */
	public void hide() {
		// There is nothing to release unless initialize was called first.
		if (controlPanel!=null) {
			controlPanel.releaseModal();
		}
	}
	
	/**
	 * Not used.
	 * @see qnext.client.controlpane.DefaultControlPaneBridge#show()
	 */
	public void show() {		
	}
	
}
