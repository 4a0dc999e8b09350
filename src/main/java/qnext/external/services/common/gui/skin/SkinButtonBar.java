package qnext.external.services.common.gui.skin;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;

import com.zalrelix.skin.SkinFrame;

/**
 * The buttons of a skin frame that carry the given captions. Bit i of a mask enables the button
 * of caption i and a clear bit disables it.
 */
public class SkinButtonBar {

	protected SkinContext context;

	/** The captions of the buttons, in bit order. */
	protected String[] captions;

	public SkinButtonBar(SkinContext context, String[] captions) {
		this.context = context;
		this.captions = captions;
	}

	public void setEnabledMask(int mask) {
		SkinFrame frame = (null == context) ? null : context.getSkinFrame();
		if (null == frame || null == frame.getSkinContentPane()) {
			return;
		}
		for (int i = 0; i < captions.length; i++) {
			AbstractButton button = findButton(frame.getSkinContentPane(), captions[i]);
			if (null != button) {
				button.setEnabled(0 != (mask & (1 << i)));
			}
		}
	}

	private static AbstractButton findButton(Container container, String caption) {
		Component[] children = container.getComponents();
		for (int i = 0; i < children.length; i++) {
			if ((children[i] instanceof AbstractButton) && caption.equals(((AbstractButton) children[i]).getText())) {
				return (AbstractButton) children[i];
			}
			if (children[i] instanceof Container) {
				AbstractButton found = findButton((Container) children[i], caption);
				if (null != found) {
					return found;
				}
			}
		}
		return null;
	}
}
