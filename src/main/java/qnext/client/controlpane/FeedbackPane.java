package qnext.client.controlpane;

import com.zalrelix.sax.Utility;
import com.zalrelix.skin.FrameItem;
import com.zalrelix.skin.FrameTemplate;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.SkinControlPanel;

import qnext.client.internal.QNextServerLayer;
import qnext.client.server.QNextServer;
import qnext.client.user.Account;

/** Manages the Help->Feedback page. */
public class FeedbackPane extends DefaultControlPaneBridge {
	private QNextServer client = null;
	private SkinControlPanel controlPanel = null;
	private InstanceComboBox feedbackType = null;
	private InstanceTextPane feedbackText = null;
	private InstanceQuery submitButton = null;
	
	/** Tracks the state where the feedback is submitting. When true,
	submit actions are ignored. */
	private volatile boolean submitting = false;
	
	// Component classes used to look up components in the skin.
	private static Class instanceComboBoxClass = InstanceComboBox.class;
	private static Class instanceTextPaneClass = InstanceTextPane.class;

	/** Constructs the feedback pane. */
	public FeedbackPane(QNextServer client) {
		// The server supplies the skin string table, the account and the layer that submits
		// feedback.
		this.client = client;
	}
	
	/** Locates components in the skin.
	@return true if components were successfully located in the skin; false
	otherwise. */
	public boolean initialize(SkinControlPanel controlPanel,
		FrameTemplate template) {
		// activate() treats a non-null controlPanel as the sign that initialize() has run.
		this.controlPanel = controlPanel;
		feedbackType = (InstanceComboBox)controlPanel.findComponent(
			template, "FEEDBACK.type", instanceComboBoxClass);
		feedbackText = (InstanceTextPane)controlPanel.findComponent(
			template, "FEEDBACK.text", instanceTextPaneClass);
		// The submit button is looked up by name only, with no class filter.
		submitButton = controlPanel.findComponent(
			template, "FEEDBACK.submit");
		
		// Default feedback type
		if (feedbackType != null)
			feedbackType.setFrameItemSelected(2);
		
		// Returns true only when all three components exist. The other methods use them without
		// null checks.
		return feedbackType != null && feedbackText != null
			&& submitButton != null;
	}

	/** Handles an action from the skin.
	@param query The Instance object that queried.
	@param parameters The parameters of the query.
	@param numParameters The number of parameters, including the name. */
	public void parseAction(InstanceQuery query, String[] parameters,
		int numParameters) {
		// parameters[2] holds the action name, so at least three entries are needed. Repeated
		// submits are ignored while one is in flight.
		if (numParameters > 2 && parameters[2].equalsIgnoreCase("submit")
			&& !submitting) {
			// Set before the worker starts, so a second submit that arrives before the thread runs
			// is already ignored.
			submitting = true;
			// Re-enabled in the finally block of FeedbackSubmitter on every exit path.
			submitButton.getBaseComponent().setEnabled(false);
			
			// Submit the feedback asynchronously.
			Thread t = new FeedbackSubmitter();
			// The server round trip runs off the caller's thread.
			t.start();
		}
	}
	
	/** Returns the initial query object to receive input focus. */
	public InstanceQuery getInitialFocus() {
		return feedbackText;
	}
	
	/** Called before the page is made visible. */
	public void activate() {
		// Nothing to do until the pane has been initialized
		if (controlPanel == null)
			return;

		// Clear the status
		controlPanel.getStatusControl().setStatus("");

		feedbackText.setText("");
		// Type 2 is the default, the same one set in initialize().
		feedbackType.setFrameItemSelected(2);
	}
	
	/** Called after the page is hidden. */
	public void hide() {
		// hide() may be called before initialize(), when there is no panel to release.
		if (controlPanel != null)
			controlPanel.releaseModal();
	}

	/** Called before the page is made visible. */
	public void show() {
		activate();
	}
	
	/** Appends a system property and its value to a buffer. */
	private String appendSystemProperty(String buffer, String propertyName) {
		// Any exception from reading the property only drops that entry, so the rest of the info
		// is still built.
		try {
			String propertyValue = System.getProperty(propertyName);
			
			// Unset properties are skipped rather than written as "null".
			if (propertyValue != null) {
				// Each entry is "name@value|", so os.name=Linux gives "os.name@Linux|". A
				// non-empty result always ends with "|".
				buffer += propertyName;
				buffer += "@";
				buffer += propertyValue;
				buffer += "|";
			}
		}
		catch (Exception e) {
		}
		
		return buffer;
	}
	
	/** Builds a string of the system info to send with the feedback. */
	private String getSystemInfo() {
		// Stays "" if none of the properties can be read.
		String info = "";
		
		info = appendSystemProperty(info, "os.name");
		info = appendSystemProperty(info, "os.version");
		info = appendSystemProperty(info, "os.arch");
		info = appendSystemProperty(info, "java.version");
		info = appendSystemProperty(info, "java.vendor");
		info = appendSystemProperty(info, "java.vm.name");
		info = appendSystemProperty(info, "java.vm.vendor");
		info = appendSystemProperty(info, "java.vm.version");
		info = appendSystemProperty(info, "java.class.version");
		
		return info;
	}

	/** Asynchronously sends a feedback. */
	private class FeedbackSubmitter extends Thread {
		/** Executes asynchronously. */
		public void run() {
			// The finally block restores the button and the flag on every exit, including the
			// empty-text return and exceptions.
			try {
				// Read the feedback text
				String feedback = feedbackText.getText().trim();
				// The text is trimmed first, so whitespace-only feedback counts as empty.
				if (feedback.length() == 0) {
					// Display error
					controlPanel.getStatusControl().setTimedStatus(
						2,
						client.skin.findStringTableEntry(
						"controlpanel.feedback.No_feedback_has_been"));
					
					return;
				}
				
				// Get feedback type value
				int type = ((FrameItem)feedbackType.getSelectedItem())
					.getValue();
				
				controlPanel.getStatusControl().setStatus(
					client.skin.findStringTableEntry(
					"controlpanel.feedback.Submitting_feedback_"));

				// Submit the feedback to the server
				Account account = client.getAccounts().getCurrentAccount();
				// The system info and the feedback text are XML-encoded. type is the selected
				// FrameItem's value, not its index.
				QNextServerLayer.ServerResponse response =
					client.serverLayer.submitFeedback(account.getUid(),
					account.getZoneSelection(), account.getPeerSelection(),
					Utility.xmlEncode(getSystemInfo()),
					Utility.xmlEncode(feedback), type);
				
				// Status 1 means success
				if (response.getStatus() == 1) {
					// Clear feedback field
					feedbackText.setText("");
					// The form is reset only on success, so after a failure the text stays for
					// another try.
					feedbackType.setFrameItemSelected(2);

					// Display success message
					controlPanel.getStatusControl().setStatus(
						client.skin.findStringTableEntry(
						"controlpanel.feedback.Thank_you_for_your"));
				}
				else
					controlPanel.getStatusControl().setTimedStatus(
						2, response.getMessage());
			}
			finally {
				submitButton.getBaseComponent().setEnabled(true);
				submitting = false;
			}
		}
	}
}
