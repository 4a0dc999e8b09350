package qnext.external.services.common.gui.panel.frame;

import com.zalrelix.skin.Wizard;

import javax.swing.JComponent;

import qnext.external.services.common.gui.panel.PanelContainer;

/**
 * Holds a service's configuration pages: in a {@link SkinFrame} of their own (the properties
 * window), or in the new-zone wizard's page, which belongs to the wizard and is not disposed here.
 */
public class FrameContainer implements PanelContainer {

	private SkinFrame frame;
	private Wizard wizard;

	public FrameContainer(SkinFrame frame) {
		this.frame = frame;
	}

	public FrameContainer(Wizard wizard) {
		this.wizard = wizard;
	}

	public SkinFrame getView() {
		return frame;
	}

	/** The new-zone wizard the pages live in; null in a window of their own. */
	public Wizard getWizard() {
		return wizard;
	}

	public JComponent getContentPane() {
		if (null != frame) {
			return frame.getContentPane();
		}
		return (null == wizard) ? null : wizard.getSkinFrame().getSkinContentPane();
	}

	public void show() {
		if (null != frame) {
			frame.setVisible(true);
		} else if (null != wizard) {
			wizard.show();
		}
	}

	public void close() {
		if (null != frame) {
			frame.setVisible(false);
		}
	}

	public void release() {
		if (null != frame) {
			frame.dispose();
		}
		frame = null;
		wizard = null;
	}
}
