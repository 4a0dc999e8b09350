/*
 * Runs capture-device detection from the control panel and lists the media formats it reports. The
 * "detect" command sets the detecting flag, disables the buttons and starts DetectThread. That
 * thread clears the output and registers itself with server.nodeListener as a
 * FormatDetector.DetectListener. onFormat then appends each format line, and onStatus posts a
 * message for the status code, re-enables the buttons and clears the flag, so a new detection can
 * only start after a status arrives.
 */
package qnext.client.controlpane;

import com.zalrelix.skin.FrameTemplate;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextEdit;
import com.zalrelix.skin.SkinControlPanel;

import qnext.client.server.FormatDetector;
import qnext.client.server.QNextServer;

public class HardwareBridge extends DefaultControlPaneBridge
{
    private QNextServer server = null;
    private SkinControlPanel panel = null;
    private InstanceQuery detectButton = null;
    private InstanceQuery cancelButton = null;
	private InstanceTextEdit outputArea = null;
	/**
	 * True from the start of a detection until onStatus is called.
	 */
	private boolean detecting = false;

    public HardwareBridge(QNextServer server)
    {
        this.server = server;
    }

	public boolean initialize(SkinControlPanel panel,
		FrameTemplate	template)
	{
		this.panel = panel;
		detectButton = panel.findComponent(template,
			"HARDWARE.detect");
		cancelButton = panel.findComponent(template,
			"HARDWARE.cancel");
		outputArea = (InstanceTextEdit) panel.findComponent(template,
			"HARDWARE.output", InstanceTextEdit.class);

		// Only the detect button is required. The cancel button and the output area are optional
		// and are null-checked wherever they are used.
		return (detectButton != null);
	}

    public void parseAction(InstanceQuery source, String args[], int start)
    {
        if (start <= 2)
            return;

		if (args[2].equalsIgnoreCase("detect")) {
			// A repeated "detect" while a run is pending is ignored.
			if (!detecting) {
				detecting = true;
				detectButton.getBaseComponent().setEnabled(false);
				if (cancelButton != null)
					cancelButton.getBaseComponent().setEnabled(false);
				// run only registers the listener and returns; results arrive later through
				// onFormat and onStatus.
				new DetectThread().start();
			}
		}
		else if (args[2].equalsIgnoreCase("cancel")) {
			if (server.getAccounts().isLoggedOn())
				panel.setVisible(false);
			else
				panel.activateRequest("LOGON");
		}
    }

    public InstanceQuery getInitialFocus()
    {
        return detectButton;
    }

    /**
     * @see qnext.client.controlpane.DefaultControlPaneBridge#activate()
     */
    public void activate()
    {
        panel.getStatusControl().setStatus("");
    }

    /**
     * @see qnext.client.controlpane.DefaultControlPaneBridge#hide()
     */
    public void hide()
    {
        if (panel != null)
            panel.releaseModal();
    }

    /**
     * @see qnext.client.controlpane.DefaultControlPaneBridge#show()
     */
    public void show()
    {
    }

	private class DetectThread extends Thread
		implements FormatDetector.DetectListener
	{
		public void onFormat(String mediaFormat)
		{
			if (outputArea != null)
				outputArea.append(mediaFormat + "\n");
		}

		public void onStatus(int status)
		{
			// Code 0 posts a status message and then calls applicationRestart. Codes 1 and 2 post
			// a timed message with a duration of 2. Any other code posts nothing but still
			// re-enables the buttons.
			switch (status) {
				case 0:
					panel.getStatusControl().setStatus(server.skin.findStringTableEntry(
						"controlpanel.hardware.Capture_device"));

					server.nodeListener.applicationRestart();
					break;

				case 1:
					panel.getStatusControl().setTimedStatus(
						2,
						server.skin.findStringTableEntry(
						"controlpanel.hardware.An_error_was"));
					break;

				case 2:
					panel.getStatusControl().setTimedStatus(
						2,
						server.skin.findStringTableEntry(
						"controlpanel.hardware.No_Java_Media"));
					break;
			}

			// The buttons come back and the flag clears for every status code.
			detectButton.getBaseComponent().setEnabled(true);
			if (cancelButton != null)
				cancelButton.getBaseComponent().setEnabled(true);
			detecting = false;
		}

		public void run()
		{
			panel.getStatusControl().setStatus(server.skin.
				findStringTableEntry("controlpanel.hardware.Detecting_capture1"));
			// Output from a previous run is cleared before the listener is registered.
			if (outputArea != null)
				outputArea.setText("");
			server.nodeListener.registerDetectListener(this);
		}
	}
}
