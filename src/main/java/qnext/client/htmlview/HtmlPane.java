/*
 * Shows HTML advertisement pages in a transparent, non-editable text pane and opens activated
 * links in the client's browser launcher. onAdvertisement falls back to the default URL when given
 * none and loads the page on a separate thread.
 */
package qnext.client.htmlview;

import java.awt.Cursor;
import java.awt.Insets;

import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import qnext.client.internal.QNextServerLayer.AdvertisementCallback;
import qnext.client.server.QNextServer;

public class HtmlPane extends JTextPane implements AdvertisementCallback
{
	private String defaultUrl;
	private QNextServer client;
	
	public HtmlPane( QNextServer client, String defurl, String defmsg )
	{
		defaultUrl = defurl;
		this.client = client;
		
		this.setContentType("text/html");
		this.setMargin( new Insets(0,0,0,0) );
		this.setOpaque(false);
		this.setBorder(null);
		this.setEditable(false);
		this.setFocusable(false);
		this.setCursor( Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) );
		
		addHyperlinkListener( new HyperlinkListener()
		{
			public void hyperlinkUpdate( HyperlinkEvent e )
			{
				if( e.getEventType() == HyperlinkEvent.EventType.ACTIVATED ) {
					// Only ACTIVATED events open the browser; hover enter and exit events are
					// ignored.
					HtmlPane.this.client.browserLauncher.activateBrowser( e.getURL().toExternalForm() );
				}
			}
		} );
	}
	
	/**
	 * Loads the page off the caller's thread. Any Throwable is swallowed, so a failed load leaves
	 * the current content shown.
	 */
	private class PageLoadThread extends Thread
	{
		private String url;
		
		public PageLoadThread( String url )
		{
			this.url = url;
		}
		
		public void run()
		{
			try {
				HtmlPane.this.setPage(url);
			}
			catch( Throwable e ) {} // ignore
		}
	}
	
	/* AdvertisementCallback */
	public void onAdvertisement( String url, String text )
	{
		// A null url falls back to the default; when that is null too, nothing is loaded.
		if( url == null ) {
			url = defaultUrl;
		}
		
		if( url == null ) {
			return;
		}
		
		PageLoadThread loader = new PageLoadThread(url);
		loader.start();
	}
}
