/*
 * Skinned preferences page for message logging, with a master checkbox, three option boxes A, B
 * and C that together encode a LoggingModes value, and two flag boxes L and K. refreshControls
 * paints the controls from a LoggingSettings object. Commit reads the controls back, tells each
 * LoggingListener only about values that differ from the stored settings, and then stores them.
 * Controls are touched only after initialize, guarded by the ready flag.
 */
package qnext.external.services.irc.qnext.gui.qnext.logging;

import com.zalrelix.skin.InstanceCheckBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;

import qnext.external.services.util.logging.ErrorLogger;
import qnext.external.services.irc.qnext.gui.qnext.config.BaseGui;
import qnext.external.services.irc.qnext.core.server.ServerRegistry;
import qnext.external.services.irc.qnext.gui.qnext.ignore2.LoggingPanel;
import qnext.services.api.SkinAPI;

public class LoggingGui extends BaseGui implements LoggingModes {
	
	private LinkedList listeners;
	/**
	 * False until initialize; before that, setSettings only stores the object and reload does
	 * nothing, and initialize then paints the controls.
	 */
	private boolean ready = false;
	
	private LoggingSettings settings;
	private ServerRegistry logTarget;
	
	public LoggingGui(SkinAPI context) {
		super(context);
		try {
			panel = new LoggingPanel();
			skin = panel.getSkin();
			skin.setApi(context);
			listeners = new LinkedList();
			// Defaults are logging off, L cleared and K set.
			settings = LoggingSettings.defaults();
		}
		catch (Exception e) {
			ErrorLogger.log("KIRCLoggingGui not initialized", ErrorLogger.LogLevel.CRITICAL, true);
			ErrorLogger.log(e, ErrorLogger.LogLevel.CRITICAL);
		}
	}

	@Override
	public void initialize() throws Exception {
		super.initialize();
		ready = true;
		refreshControls();
		// the master box lets the user choose what is logged
		masterCheckBox().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Ticking or clearing the master box enables or disables the other five boxes at
				// once, before any commit.
				enableOptions(isLoggingEnabled());
			}
		});
	}
	
	/**
	 * Only listeners added after this call receive the new target; existing ones keep the one
	 * bound when they were added.
	 */
	public void setLogTarget(ServerRegistry logTarget) {
		this.logTarget = logTarget; 
	}

	public void addListener(LoggingListener l) {
		if (l != null) {
			listeners.add(l);
			l.bindLogTarget(logTarget);
		}
	}
	
	public void removeListener(LoggingListener l) {
		if (l != null) {
			listeners.remove(l);
		}
	}
	
	@Override
	public void commit() throws IllegalStateException {
		super.commit();
		for (Iterator it = listeners.iterator(); it.hasNext();) {
			final LoggingListener listener = (LoggingListener)it.next();

			// update logging mode
			final int mode = isLoggingEnabled() ? computeLoggingMode() : MODE_OFF;
			// Each setter is called only on change, so a commit with nothing edited calls no
			// listener.
			if (settings.loggingMode != mode) {
				listener.setLoggingMode(mode);
			}
			// set new L flag
			if (settings.flagL != isFlagL()) {
				listener.setFlagL(isFlagL());
			}
			// set new K flag
			if (settings.flagK != isFlagK()) {
				listener.setFlagK(isFlagK());
			}
		}
		// Stored even when there are no listeners, so the next commit compares against these
		// values.
		settings.loggingMode = isLoggingEnabled() ? computeLoggingMode() : MODE_OFF;
		settings.flagL = isFlagL();
		settings.flagK = isFlagK();
	}
	
	@Override
	public void reload() {
		// Repaints the controls from the stored settings, discarding uncommitted edits.
		refreshControls();
	}
	
	public void setSettings(LoggingSettings settings) {
		// The object is kept, not copied, so commit writes into the caller's instance.
		this.settings = settings;
		refreshControls();
	}

	private void refreshControls() {
		if (ready) {
			applyLoggingMode();
			applyFlagL();
			applyFlagK();
		}
	}

	private void applyFlagK() {
		checkBoxK().setSelected(settings.flagK);
	}

	private void applyFlagL() {
		checkBoxL().setSelected(settings.flagL);
	}

	private void applyLoggingMode() {
		// Master ticked with no option box gives MODE_OFF on commit, so the next refresh clears
		// the master box again.
		final boolean active = settings.loggingMode != MODE_OFF;
		// main
		masterCheckBox().setSelected(active);
		// With logging off, A, B and C keep their old ticks but are disabled.
		enableOptions(active);
		// depended
		if (active) {
			// Box A stands for private, B for channel and C for status; for example,
			// MODE_CHANNEL_STATUS (5) ticks B and C.
			switch (settings.loggingMode) {
			case MODE_CHANNEL:
				checkBoxA().setSelected(false);
				checkBoxB().setSelected(true);
				checkBoxC().setSelected(false);
				break;
			case MODE_PRIVATE:
				checkBoxA().setSelected(true);
				checkBoxB().setSelected(false);
				checkBoxC().setSelected(false);
				break;
			case MODE_STATUS:
				checkBoxA().setSelected(false);
				checkBoxB().setSelected(false);
				checkBoxC().setSelected(true);
				break;
			case MODE_PRIVATE_CHANNEL:
				checkBoxA().setSelected(true);
				checkBoxB().setSelected(true);
				checkBoxC().setSelected(false);
				break;
			case MODE_CHANNEL_STATUS:
				checkBoxA().setSelected(false);
				checkBoxB().setSelected(true);
				checkBoxC().setSelected(true);
				break;
			case MODE_PRIVATE_STATUS:
				checkBoxA().setSelected(true);
				checkBoxB().setSelected(false);
				checkBoxC().setSelected(true);
				break;
			case MODE_ALL:
				checkBoxA().setSelected(true);
				checkBoxB().setSelected(true);
				checkBoxC().setSelected(true);
				break;
			// An unknown code is logged and leaves A, B and C as they were.
			default:
				ErrorLogger.log("KIRCLoggingGui.loggingSettings.loggingMode is not valid", ErrorLogger.LogLevel.ERROR, true);
			}
		}
	}
	
	/**
	 * L and K follow the master box too, so the flags can only be edited while logging is on.
	 */
	private void enableOptions(boolean active) {
		// depending
		checkBoxA().setEnabled(active);
		checkBoxB().setEnabled(active);		
		checkBoxC().setEnabled(active);
		checkBoxL().setEnabled(active);
		checkBoxK().setEnabled(active);
	}

	/**
	 * Computes settings integer value from current GUI settings.
	 */
	private int computeLoggingMode() {
		// Tests run from three boxes to pairs to single boxes; each later test is a subset of an
		// earlier one, so reordering changes the result. Example: A and C ticked gives MODE_PRIVATE_STATUS
		// (6). Master ticked with no A/B/C gives MODE_OFF.
		if (isLoggingEnabled()) {
			if (isOptionA() && isOptionB() && isOptionC()) {
				return MODE_ALL;
			}
			else if (isOptionA() && isOptionB()) {
				return MODE_PRIVATE_CHANNEL;
			}
			else if (isOptionA() && isOptionC()) {
				return MODE_PRIVATE_STATUS;
			}
			else if (isOptionB() && isOptionC()) {
				return MODE_CHANNEL_STATUS;
			}
			else if (isOptionA()) {
				return MODE_PRIVATE;
			}
			else if (isOptionB()) {
				return MODE_CHANNEL;
			}
			else if (isOptionC()) {
				return MODE_STATUS;
			}
		}
		return MODE_OFF;
	}
	
	private boolean isLoggingEnabled() {
		return masterCheckBox().isSelected();
	}
	
	private boolean isOptionA() {
		return checkBoxA().isSelected();
	}
	
	private boolean isOptionB() {
		return checkBoxB().isSelected();
	}
	
	private boolean isOptionC() {
		return checkBoxC().isSelected();
	}
	
	private boolean isFlagL() {
		return checkBoxL().isSelected();
	}
	
	private boolean isFlagK() {
		return checkBoxK().isSelected();
	}
	
	private InstanceCheckBox masterCheckBox() {
		return ((LoggingPanel)panel).getLoggingCheckBox();
	}
	
	private InstanceCheckBox checkBoxA() {
		return ((LoggingPanel)panel).getCheckBoxA();
	}
	
	private InstanceCheckBox checkBoxB() {
		return ((LoggingPanel)panel).getCheckBoxB();
	}

	private InstanceCheckBox checkBoxC() {
		return ((LoggingPanel)panel).getCheckBoxC();
	}
	
	private InstanceCheckBox checkBoxL() {
		return ((LoggingPanel)panel).getCheckBoxL();
	}
	
	private InstanceCheckBox checkBoxK() {
		return ((LoggingPanel)panel).getCheckBoxK();
	}
}
