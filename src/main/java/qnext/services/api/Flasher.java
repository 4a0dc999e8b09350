package qnext.services.api;

import com.zalrelix.dependent.NativeLink;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Used by service classes to flash a window repeatedly on a timer.
 *
 *
 */
public final class Flasher implements ActionListener {
    private int windowHandle;
    private long interval;
    private Timer timer;
    private NativeLink nativeLink;
    private boolean flashing = false;
    private boolean active = true;

    /**
     * Constructor.
     *
     * @param nativeLink The nativeLink instance for the native framewindows.
     * @param handle     The handle of interest.
     * @param interval   Delay between flashes in milliseconds.
     */
    public Flasher(NativeLink nativeLink, int handle, int interval) {
        windowHandle = handle;
        this.interval = interval;
        this.nativeLink = nativeLink;
        // The timer starts in the constructor. Coalescing merges queued ticks into one, so a busy
        // event thread gets no burst of toggles. With interval 500 a full on and off cycle takes
        // 1000 ms.
        timer = new Timer(interval, this);
        timer.setCoalesce(true);
        timer.start();
    }

    /**
     * This should be called to end the flash event.
     */
    public void end() {
        active = false;
        timer.stop();
        // one last toggle restores the window if it is still flashed
        if (flashing) {
            flash();
        }
    }

    public void actionPerformed(ActionEvent event) {
        flash();
    }

    private void flash() {
        // After end(), only the toggle that clears flashing passes; later queued ticks stop here.
        if (!flashing && !active) {
            return;
        }
        flashing = !flashing;
        if (nativeLink != null) {
            nativeLink.flashWindow(windowHandle, true);
        }
    }
}
