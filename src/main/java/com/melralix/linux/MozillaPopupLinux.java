/*
 * A browser canvas shown in its own AWT Frame. An owned popup keeps its owning canvas and defers
 * window setup to the Swing event thread through PopupInitRunnable. A standalone one has no owner,
 * reports itself as a dialog and is skipped by close and by the resizing in fitToContent.
 * createBrowser spawns the native browser and keeps its handle, while showWindow and fitToContent
 * size the frame from the shared width and height.
 */
package com.melralix.linux;

import com.melralix.IBrowserCanvas;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.SwingUtilities;

//**************************************************************
//* NOTES: Browser canvas that is shown in its own popup window.
//**************************************************************
public class MozillaPopupLinux extends MozillaBrowserCanvas implements IPopup {
    private boolean ready;
    
    private boolean listening;
    
    private boolean standalone;
    
    boolean finalizing;
    
    public boolean dontClose;
    
    private MozillaBrowserCanvas owner;
    
    private String title;
    
    private int width = 600;
    
    private int height = 400;
    
    protected Frame window;
    
    public static boolean debugMode; 
    public static boolean branchGuard;
    
    /** Creates a new instance of MozillaPopupLinux */
    MozillaPopupLinux(ControlQueue controls, int dammit) {
        // The int argument is never read. This constructor only marks the popup standalone and
        // leaves owner null.
        super(controls);
        standalone = true;
        finalizing = false;
        dontClose = false;
        
    }
    
    MozillaPopupLinux(ControlQueue controls, MozillaBrowserCanvas parent) {
        super(controls);
        this.owner = parent;
        standalone = false;
        ready = false;
        finalizing = false;
        dontClose = false;
        listening = false;
        // The frame is not built here, so window may still be null when this constructor returns.
        SwingUtilities.invokeLater(new PopupInitRunnable(this));
    }
    
    void initWindow() {
        this.window = new Frame();
        window.setLayout(new BorderLayout());
        window.addWindowListener(new PopupCloseListener(this));
        listening = false;
        addBrowserListener(new PopupBrowserListener(this));
    }
    
    void createBrowser() {
        firstTime = false;
        
        // task(null) runs the spawn on the calling thread, and the Integer it returns becomes the
        // native handle in mozptr.
        SpawnBrowserTask spawnTask = new SpawnBrowserTask(this, true, true);
        spawnTask.task(null);
        mozptr = (Integer) (spawnTask.getResult());
        
        firstTime = false;
    }
    
    public void close() {
        // Standalone popups skip this branch, so close does nothing for them.
        if (!standalone) {
            try {
                // finalize is skipped when finalizing is already set, and anything it throws is
                // ignored so the frame is still hidden and disposed.
                if (!finalizing)
                    finalize();
            } catch (Throwable t) {
            }
            
            window.setVisible(false);
            window.dispose();
        }
    }
    
    public boolean isPopup() {
        return true;
    }
    
    /** A standalone popup, which the engine opens with no owning canvas, is a dialog. */
    public boolean isDialog() {
        return standalone;
    }
    
    void showWindow() {
        // Uses the last fitted size, or 600 by 400 if fitToContent has not run.
        window.setSize(width, height);
        window.add(decodeString2(""), this);
        window.show();
    }
    
    void fitToContent(int cWidth, int cHeight) {
        // Pads the content by 16 horizontally and 24 vertically. For example, 584 by 376 content
        // gives 600 by 400.
        width = cWidth + 16;
        height = cHeight + 24;
        // A standalone popup only records the size.
        if (!standalone) {
            this.setSize(width, height);
            window.setSize(width, height);
            window.setSize(width, height);
        }
    }
    
    public IBrowserCanvas getOwningBrowser() {
        return owner;
    }
    
    static void setPopupTitle(MozillaPopupLinux popup, String title) {
        popup.title = title;
    }
    
    private static String decodeString2(final String decode) {
        final char[] encode = decode.toCharArray();
        for (int i = 0, length = encode.length; i < length; i++) {
            // XORs each character with the key entry at its index modulo 5, so applying the method
            // twice returns the input.
            encode[i] ^= ((new int[] { 116, 86, 100, 20, 48 })[i % 5]);
        }
        return new String(encode);
    }
}
