package qnext.external.services.common.gui.wizard;

/**
 * Interface defining wizard button states and the callbacks used by
 * configuration panels to set the button state and messages of the wizard.
 *
 */
public interface WizardConstants {
	// BEGIN Wizard Button States
	//
	public static final int STATE_NONE = 0;
	/**
	 * States form the contiguous range 0 to 7. ConfigurationWizardPanel.updateButtons chooses
	 * among them, but a panel's abort result is passed to setState unchanged, so any int can reach
	 * it.
	 */
	public static final int STATE_FIRST = 1;
	public static final int STATE_LAST_FINISH = 2;
	public static final int STATE_LAST = 3;
	public static final int STATE_MIDDLE = 4;
	public static final int STATE_BACK_FINISH = 5;
	public static final int STATE_CANCEL_BACK = 6;
	public static final int STATE_SINGLE = 7;
	//
	// END Wizard Button States

	//
	// BEGIN Table for Enabled buttons in Different States for the Wizard.
	//
	public static final boolean ENABLED_TABLE[][] = {
			{ true, false, false, false }, { true, false, true, false },
			{ true, true, false, true }, { true, true, true, false },
			{ true, true, true, false }, {false, true, false, true},
			{true, true, false, false}
	};

	//
	// BEGIN Table for Visibility of buttons in Different States for the Wizard.
	//
	public static final boolean VISIBLE_TABLE[][] = {
			{ true, false, false, true, true }
	};

	/**
	 * Set requested state for button bar.
	 * @param state new state of the button bar to set
	 */
	public void setState(int state);

	/**
	 * Set message to display.
	 * @param message message to display
	 */
	public void setMessage(String message);
	
	/**
	 * Set title to display.
	 * @param title title to display
	 */	
	public void setTitle(String title);
	  
	/**
	 * Get button bar state.
	 * @return current state of button bar
	 */
	public int getState();
}
