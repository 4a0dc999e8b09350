package qnext.external.services.common.gui.skin;

/**
 * A row of skin buttons, found in the frame of a skin context by their keys (a ComponentGroup of
 * the frame). Bit i of a state enables the button of key i and a clear bit disables it.
 */
public class SkinMenuBase extends ComponentGroup {

	public SkinMenuBase(SkinContext context, String[] itemKeys) {
		super(context.getSkinFrame(), itemKeys);
		addAll();
	}

	public void applyState(int state) {
		setEnabledMask(state);
	}
}
