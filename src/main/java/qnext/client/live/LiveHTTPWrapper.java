/*
 * Hosts an embedded browser as a live zone tab. setURL records the address and title, optionally
 * shows the zone, and retitles its tab. display either creates the zone and browser on first use
 * or reloads the existing browser when the target has changed. Navigation is intercepted so
 * HTTPCommandParser consumes qncmd command URLs, while other loads are tracked in loadedURL.
 */
package qnext.client.live;

import com.zalrelix.utility.Toolbox;
import com.melralix.IBrowserCanvas;
import com.melralix.event.BrowserAdapter;
import com.melralix.event.BrowserEvent;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.util.Hashtable;

import qnext.client.server.QNextServer;
import qnext.gui.ZoneTabbedPane;
import qnext.services.DefaultLiveZoneExtension;

public class LiveHTTPWrapper extends DefaultLiveZoneExtension {
	private final String IDENTIFIER = "QNLIVE.HTTP_WRAPPER";
	private IBrowserCanvas browserCanvas = null;
	private String fullURL = null;
	private String loadedURL = null;
	private String url = null;
	private String title = "";
	private String params = "";
	private HTTPCommandParser parser = null;
	private boolean firstLoad = true;
	
	
	/**
	 * Only the first parser is kept, so later calls, including every setURL after the first, leave
	 * it unchanged.
	 */
	public void setParser(HTTPCommandParser parser) {
		if(this.parser == null) {
			this.parser = parser;
		}
	}
	
	public String getName() {
		return title;
	}
	
	public String getTitle() {
		return title;
	}

	public String getIdentification() {
		return IDENTIFIER;
	}

	public String getURL() {
		return url;
	}
		
	public void initialize(boolean join, Hashtable params) {
		// join parameter ignored
		api.add(this);
	}
	
	
	public void close() {
		api.remove(this);
		panel.removeAll();
		if (browserCanvas != null) {
			browserCanvas.destroy();
			browserCanvas = null;
		}	
	}
	
	public void setParams(String params) {
		this.params = params;
	}
	
	public void setURL(final QNextServer server, String baseURL, String url, String title, boolean display) {
		setParser(new HTTPCommandParser(server));
		// params is appended here, so setParams must run before setURL to affect the loaded
		// address.
		this.fullURL = baseURL + params;
		this.url = url;
		this.title = title;
		if(display) display();
		
		// Now change the tab title
		ZoneTabbedPane tp = server.getZoneTabbedPane();
		int index;
		if((index=tp.indexOfComponent(getZonePanel())) >= 0) {
			tp.setTitleAt(index, getName());
			server.getLiveFrame().refresh(true);
		}
		
		// expand the client if it is collapsed, except on the first load
		if(!firstLoad) {
			if(server.qnextClient.isCollapsed()) {
				Toolbox.invokeAndWait(new Runnable() {
					public void run() {
						server.qnextClient.toggleCollapse();
					}
				});
			}
		}
		firstLoad = false;
	}
	
	private void createBrowser() {
		Toolbox.invokeAndWait(new Runnable() {
			public void run() {
				panel.setLayout(new BorderLayout());
				browserCanvas = api.getBrowserCanvas();
				// Command URLs are blocked from loading; any other URL is recorded so display can
				// tell whether fullURL is already showing.
				browserCanvas.addBrowserListener(new BrowserAdapter() {
					public void onLoadIntercept(BrowserEvent event) {
						String url = event.getURL();
						if( parser.processURL(url) ) {
							event.blockLoad();
						} else {
							loadedURL = event.getURL();
						}						
					}	
				});
				panel.add(BorderLayout.CENTER, (Canvas) browserCanvas);
				browserCanvas.loadURL(fullURL);
				loadedURL = fullURL;
				
			}
		});
	}
	
	public void display() {
		// No registered instance means the zone is new, so it is created, passing !firstLoad, and
		// the browser is built.
		if(api.getInstances(getIdentification()).length <= 0) {
			api.create(this,null, !firstLoad);
			createBrowser();
		} else {
			// Reloads only when the wanted address differs from the last one loaded, so asking for
			// the same URL again does not reload the page.
			if(loadedURL != null && !loadedURL.equals(fullURL)) {
				browserCanvas.loadURL(fullURL);
				loadedURL = fullURL;
			}
			api.activate(this);
			api.update();
		}		
	}
	
	
	

}
