/*
 * Shows a read-only HTML news page loaded from a URL that the server notifier supplies under the
 * key "URLSU". The pane handles no actions and only clears the status line when activated.
 */
package qnext.client.controlpane;

import com.zalrelix.skin.FrameTemplate;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.SkinControlPanel;

import qnext.client.server.QNextServer;

public class NewsControlPane extends DefaultControlPaneBridge
{
	private QNextServer context = null;

	private SkinControlPanel controlPanel = null;
	
	private InstanceTextPane newsPane = null;

	private InstanceQuery closeButton = null;
	
	private boolean loaded = false;

	public NewsControlPane(QNextServer context)
	{
		this.context = context;
	}

	public boolean initialize(SkinControlPanel panel, FrameTemplate base)
    {
		this.controlPanel = panel;
		this.newsPane = (InstanceTextPane) panel.findComponent(base, "NEWS.text", com.zalrelix.skin.InstanceTextPane.class);
		this.closeButton = panel.findComponent(base, "NEWS.close");
		if(this.newsPane != null)
		{
			this.newsPane.setEditable(false);
			this.newsPane.setContentType("text/html");
			// Any failure while loading the page is ignored, which leaves the pane empty but still
			// lets initialization succeed.
			try { this.newsPane.setPage(this.context.serverNotifier.getUrl("URLSU")); } catch (Exception ignore) {}
		}
		// Success depends only on the text pane; a missing close button just leaves no initial
		// focus.
		return(this.newsPane != null);
    }

	public void parseAction(InstanceQuery targetComponent, String[] idTokens, int idTokenCount)
    {
		// nothing to do
    }

	public InstanceQuery getInitialFocus()
    {
		return(this.closeButton);
    }
    
	public void activate()
    {
		this.controlPanel.getStatusControl().setStatus("");
    }

	public void hide()
    {
		if(this.controlPanel != null)
			this.controlPanel.releaseModal();    
    }

	public void show()
    {
    }

}
