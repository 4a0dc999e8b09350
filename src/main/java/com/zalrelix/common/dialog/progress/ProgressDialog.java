package com.zalrelix.common.dialog.progress;

import com.zalrelix.common.dialog.base.AbstractShowable;
import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.common.dialog.util.GuiUtils;
import com.zalrelix.common.dialog.util.StringUtils;
import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinWindow;
import com.zalrelix.utility.Toolbox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import qnext.services.api.SkinAPI;

/**
 * An utility to display a progress window. Having this class denotes the intent
 * of having a progress bar. Thus, it has a progress bar, estimated time and a
 * title.
 */
public class ProgressDialog extends AbstractShowable {
    /**
     * Skin file loaded as an extension the first time a progress dialog is built in a skin that
     * lacks DIALOG_FRAME_ID.
     */
    private static final String SKIN_FILE = "progress_dialog.xml";
	private static final String DIALOG_FRAME_ID = "IDF_PROGRESS_DIALOG";
	private final SkinDialog skinDialog;
	private final Component parent;
    private final InstanceButton cancelButton;
    private final InstanceLabel estimationLabel;
    /**
     * The bar always runs from 0 to PROGRESS_SCALE; caller values between minimum and maximum are
     * scaled onto it by ProgressUpdater.
     */
    private final JProgressBar progressBar = new JProgressBar(0, 0,
            ProgressDialog.PROGRESS_SCALE);
	private final String estimatingText;
	private final String secondsText, minutesText, hoursText;
	private static final int PROGRESS_SCALE = 1000;
	private long startTime;
	private List closeListeners;
	private final ProgressUpdater updater = new ProgressUpdater();
	/**
	 * Caller's progress range. Keep maximum above minimum, because ProgressUpdater.run divides by
	 * their difference.
	 */
	private long minimum = 0, maximum = 100;

	/**
	 * Constructs a progress dialog.
	 * 
	 * @param parent
	 *            the owner dialog
	 * @param text
	 *            a message written in a label
	 * @param pictoIcon
	 *            an icon written instead of the default information icon (may
	 *            be null)
	 */
	public ProgressDialog(SkinAPI skinApplication, String text,
            ImageIcon pictoIcon, JFrame parent) {
	    this(skinApplication, text, pictoIcon, (Component) parent);
	}

	/**
	 * Constructs a progress dialog.
	 * 
	 * @param parent
	 *            the owner dialog
	 * @param text
	 *            a message written in a label
	 * @param pictoIcon
	 *            an icon written instead of the default information icon (may
	 *            be null)
	 * @param modal
	 *            this argument is ignored.
	 */
	public ProgressDialog(SkinAPI skinApplication, String text,
            ImageIcon pictoIcon, JFrame parent, boolean modal) {
	    this(skinApplication, text, pictoIcon, (Component) parent);
	}

    /**
     * Constructs a progress dialog. This is the up-call for all the other
     * constructors.
     * 
     * @param parent
     *            the owner dialog
     * @param text
     *            a message written in a label
     * @param pictoIcon
     *            an icon written instead of the default information icon (may
     *            be null)
     */
    public ProgressDialog(final SkinAPI skinApplication, String text,
            ImageIcon pictoIcon, Component parent) {
		this.parent = parent;

        SkinDialog dialog;
        // Load the skin extension only when its frame is not yet defined, so later dialogs reuse
        // it.
        if (!skinApplication.getSkin().frameExists(DIALOG_FRAME_ID)) {
            CommonResourceLoader.loadSkinExtension(skinApplication, this,
                    SKIN_FILE);
        }
        dialog = GuiUtils.createSkinDialog(skinApplication,
                new ApplicationCallback() {
                    public void parseAction(InstanceQuery instanceQuery,
                            String[] parms, int section) {
                    }
                }, parent, DIALOG_FRAME_ID, false, null);
		skinDialog = dialog;

		estimatingText = CommonResourceLoader.getString(skinApplication,
                CommonResourceLoader.IDS_ESTIMATING);
		secondsText = CommonResourceLoader.getString(skinApplication,
                CommonResourceLoader.IDS_SECONDS);
		minutesText = CommonResourceLoader.getString(skinApplication,
                CommonResourceLoader.IDS_MINUTES);
		hoursText = CommonResourceLoader.getString(skinApplication,
                CommonResourceLoader.IDS_HOURS);

		// Each lookup below casts to a fixed skin component type, so the skin file must define
		// these ids with those types.
		SkinWindow frame = skinDialog.getSkinContentPane();

		InstancePanel progressPanel = (InstancePanel) frame
				.findComponent(DIALOG_FRAME_ID + ".Panel.Progress");
		progressPanel.setLayout(new BorderLayout());
        progressPanel.add(progressBar, BorderLayout.CENTER);

		cancelButton = (InstanceButton) frame
				.findComponent(DIALOG_FRAME_ID + ".Button.Cancel");

		InstanceImage iconLabel = (InstanceImage) frame
				.findComponent(DIALOG_FRAME_ID + ".Image.Icon");
		if (pictoIcon != null) {
			iconLabel.setIcon(pictoIcon);
		}

		estimationLabel = (InstanceLabel) frame
				.findComponent(DIALOG_FRAME_ID + ".Label.Estimation");

		InstanceLabel textLabel = (InstanceLabel) frame
				.findComponent(DIALOG_FRAME_ID + ".Label.Message");
		if (text != null) {
			textLabel.setText(text);
		}

		// Update component layout so that we can obtain correct positions next
		// time.
		frame.resizeComponents();

		if (iconLabel.getHeight() > textLabel.getHeight()) {
			// Lower progress panel to prevent it from overlapping picto icon.
            String y = progressPanel.getComponentBounds().getY();
			progressPanel.getComponentBounds().setY(
                    y + " + tag{Image.Icon}.y2 - tag{Label.Message}.y2");

			// Update component layout so that the dialog has correct size.
			frame.resizeComponents();
		}

		Dimension dialogSize = skinDialog.getSize();

		int offsetY = CommonResourceLoader.getIntProperty(skinApplication,
                CommonResourceLoader.IDP_DLG_OFFSET_BOTTOM, 0);
		// Update height to add cancel button height
		dialogSize.height += cancelButton.getY() + cancelButton.getHeight()
				+ offsetY - 100;
		skinDialog.setSize(dialogSize);

		// Close listeners fire on every hide, including hide() and dispose(). They get a null
		// event, so they must not read it.
		ComponentAdapter closePropertyListener = new ComponentAdapter() {
			@Override
            public void componentHidden(ComponentEvent event) {
                if (null == ProgressDialog.this.closeListeners) {
                    return;
                }
                for (Iterator iter = ProgressDialog.this.closeListeners.iterator(); iter
                        .hasNext();) {
                    ((ActionListener) iter.next()).actionPerformed(null);
                }
            }
		};
		skinDialog.addComponentListener(closePropertyListener);

		// Start in the "estimating" state with the timing clock unset.
		this.reset();
	}

	/**
	 * Hides the dialog and disposes it later on the GUI thread.
	 */
	public void dispose() {
		// Hide now but dispose later on the event thread, so already queued GUI work still finds
		// the dialog.
		this.hide();
		SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ProgressDialog.this.skinDialog.dispose();
            }
        });
	}

	public void setTitle(String title) {
		SkinWindow window = skinDialog.getSkinContentPane();
		// A null title is shown as an empty title.
		window.setTitle(title == null ? "" : title);
	}

	public void setCancelButtonText(String text) {
		cancelButton.setText(text);
        String[] textStrings = { text
        };
        // The mnemonic is the first char chosen by StringUtils.getMnemonics for this single label.
        char[] tmp = StringUtils.getMnemonics(textStrings);
        cancelButton.setMnemonic((int) tmp[0]);
	}

	/**
	 * Adds a listener to the window closure, that includes the cancel button.
	 * 
	 * @param listener
	 *            the listener that receives the event
	 */
	public void addCloseActionListener(ActionListener listener) {
		// Created on first use. The same listener added twice is called twice.
		if (null == closeListeners) {
			closeListeners = new LinkedList();
		}
		closeListeners.add(listener);
	}

	/**
	 * Adds a listener to the cancel button.
	 * 
	 * @param listener
	 *            the listener that receives the event
	 */
	public void addCancelActionListener(ActionListener listener) {
		cancelButton.addActionListener(listener);
	}

	public void setVisible(boolean visible) {
		skinDialog.setVisible(visible);
	}

	public void setLocation(int x, int y) {
		skinDialog.setLocation(x, y);
	}

	public void setMinimum(long minimum) {
		this.minimum = minimum;
	}

	public void setMaximum(long maximum) {
		this.maximum = maximum;
	}

	/**
	 * Any thread may call this. Values that arrive faster than the GUI runs are coalesced, and
	 * only the latest is shown.
	 */
	public void setProgress(long n) {
		updater.postValue(n);
	}

	public final void reset() {
		estimationLabel.setText(estimatingText);
        progressBar.setValue(progressBar.getMinimum());
		// -1 means "not started". The next update below maximum starts the clock.
		startTime = -1;
	}

	/* (non-Javadoc)
     * @see com.zalrelix.common.dialog.base.AbstractShowable#prepareShowable()
     */
    @Override
    protected SkinDialog prepareShowable() {
        return skinDialog;
    }

	/* (non-Javadoc)
     * @see com.zalrelix.common.dialog.base.AbstractShowable#getParent()
     */
    @Override
    protected Component getParent() {
        return parent;
    }

	// Wrapper for GUI update that may come from non-GUI thread
	private class ProgressUpdater implements Runnable {
		/**
		 * Written by posting threads and read by run(), always under this object's lock.
		 */
		private long pendingValue;

		private boolean scheduled;

		public void postValue(long value) {
			synchronized (this) {
				pendingValue = value;
				// A run is already queued and will pick up the new value.
				if (scheduled) {
					return;
				}
				scheduled = true;
			}
			Toolbox.invokeLater(this);
		}

		public void run() {
			long value;
			synchronized (this) {
				value = pendingValue;
				// Cleared before the bar is updated, so a value posted while this runs queues
				// another run.
				scheduled = false;
			}

            // Limit bounds
            if (value < minimum) {
                value = minimum;
            } else if (value > maximum) {
                value = maximum;
            }
            // Computed in long before the int cast. With range 0..100 and value 25: 0 + 25 * 1000
            // / 100 = 250.
            progressBar.setValue((int) (progressBar.getMinimum() + (value - minimum)
                    * (progressBar.getMaximum() - progressBar.getMinimum())
                    / (maximum - minimum)));

			// The first update below maximum only starts the clock; no estimate exists yet.
			if (startTime == -1 && value != maximum) {
				startTime = System.currentTimeMillis();
				return;
			}

			// No progress since minimum means nothing to extrapolate from, and estimatedValue
			// below would be zero.
			if (value == minimum) {
				return;
			}
			long currentTime = System.currentTimeMillis();
			long totalDuration = currentTime - startTime;
			// Wait for at least one second of timing before estimating, except at completion.
			if (totalDuration < 1000 && value != maximum) {
				return;
			}

			// Remaining seconds = remaining units * elapsed ms / (done units * 1000), rounded by
			// adding half the divisor. With range 0..100, value 25 and 10000 ms elapsed: (75 *
			// 10000 + 12500) / 25000 = 30.
			long estimatedValue = PROGRESS_SCALE * (value - minimum);
			long estimatedDuration = ((maximum - value) * totalDuration + (estimatedValue >> 1))
					/ estimatedValue;
			long hours = 0, minutes = 0;
			StringBuffer estimationText = new StringBuffer(32);
			// 3725 s reads "1 <hours> 2 <minutes> 5 <seconds>". Seconds are shown when nonzero, or
			// when nothing else is, so completion reads "0 <seconds>".
			if (estimatedDuration >= 3600) {
				hours = (estimatedDuration / 3600);
				estimationText.append(hours);
				estimationText.append(' ');
				estimationText.append(hoursText);
				estimationText.append(' ');
				estimatedDuration %= 3600;
			}
			if (estimatedDuration >= 60) {
				minutes = (estimatedDuration / 60);
				estimationText.append(minutes);
				estimationText.append(' ');
				estimationText.append(minutesText);
				estimationText.append(' ');
				estimatedDuration %= 60;
			}
			if (estimatedDuration > 0 || (hours == 0 && minutes == 0)) {
				estimationText.append(estimatedDuration);
				estimationText.append(' ');
				estimationText.append(secondsText);
            }

            estimationLabel.setText(estimationText.toString());
		}
	}
}
