/*
 * Hosts a native browser canvas in its own AWT frame and reacts to that browser's window and
 * browser callbacks. One constructor wraps a browser that already exists and builds the frame at
 * once. The other asks BrowserFactory to spawn a browser at the given position and queues a
 * CreatePopupFrameTask on the Swing event thread. Each instance registers itself as a listener on
 * its browser, so a popup opened from a popup makes a further instance, and resize events are
 * queued onto the event thread.
 */
package com.melralix.osx;

import com.melralix.IBrowserCanvas;
import com.melralix.event.BrowserEvent;
import com.melralix.event.BrowserListener;
import com.melralix.event.WindowEvent;
import com.melralix.event.WindowListener;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.SwingUtilities;

public class MozillaPopupOSX implements WindowListener,BrowserListener{
	Frame frame;
	MozillaBrowserCanvasOSX browser;
	IBrowserCanvas canvas;
	boolean active=true;

	MozillaPopupOSX(final NativeBrowserCanvas parent,final MozillaBrowserCanvasOSX in,final int width,final int height){
		canvas=parent;
		browser=in;
		frame=new Frame();
		frame.setSize(width,height+10);
		frame.setLayout(new BorderLayout());
		frame.add(unscramble(""),browser);
		frame.addWindowListener(new PopupCloseListener(this));
		browser.addWindowListener(this);
		browser.addBrowserListener(this);
		SwingUtilities.invokeLater(new PopupInitTask(this));
	}

	MozillaPopupOSX(final NativeBrowserCanvas canvas,final int x,final int y,final int width,final int height){
		this.canvas=canvas;
		browser=BrowserFactory.spawnMozillaPopupCustom(x,y,width,height);
		final int w=width,h=height;
		browser.addWindowListener(this);
		browser.addBrowserListener(this);
		SwingUtilities.invokeLater(new CreatePopupFrameTask(this,w,h));
	}

	@Override
	public void onNewWindow(final WindowEvent e){
		// The casts assume the event source is a NativeBrowserCanvas and the popup browser a
		// MozillaBrowserCanvasOSX, and throw ClassCastException otherwise.
		new MozillaPopupOSX((NativeBrowserCanvas)e.getSource(),(MozillaBrowserCanvasOSX)e.getPopupBrowser(),e.getWidth(),e.getHeight());
	}

	@Override
	public void onWindowDestroy(final WindowEvent e){}
	
	@Override
	public void onWindowResize(final WindowEvent e){
		final int width=e.getWidth();
		final int height=e.getHeight();
		SwingUtilities.invokeLater(new PopupResizeTask(this,width,height));
	}
	
	@Override
	public void onBeforeNavigate(final BrowserEvent e){}

	@Override
	public void onContextMenu(final BrowserEvent e){}
	
	@Override
	public void onLinkChange(final BrowserEvent e){}
	
	@Override
	public void onLoadIntercept(final BrowserEvent e){}
	
	@Override
	public void onNavigationCancelled(final BrowserEvent e){}
	
	@Override
	public void onTitleChange(final BrowserEvent e){
		// Concatenating with an empty string turns a null title into the text "null" instead of
		// passing null to setTitle.
		frame.setTitle(""+e.getTitle());
	}
	@Override
	public void onURLChange(final BrowserEvent e){}

	//decodes an obfuscated string literal
	private static String unscramble(final String s){
		final char[] chars=s.toCharArray();
		for(int i=0;i<chars.length;i++){
			int key;
			// The key repeats every five characters, so index 7 gives 7%5=2 and uses the case 2
			// key.
			switch(i%5){
				case 0:
					key=123;
					break;
				case 1:
					key=58;
					break;
				case 2:
					key=50;
					break;
				case 3:
					key=110;
					break;
				default:
					key=118;
					break;
			}
			chars[i]=(char)(chars[i]^key);
		}
		return new String(chars);
	}
	
}
