package qnext.external.services.common.gui.skin;

/**
 * A row of skin buttons, found by their keys through the skin component of a skin context (a
 * ComponentGroup of that component, which finds a numbered copy's buttons by their numbered ids).
 * Bit i of a state enables the button of key i and a clear bit disables it.
 */
public class SkinMenuBase extends ComponentGroup {

	public SkinMenuBase(SkinContext context, String[] itemKeys) {
		super(context.getLayout(), itemKeys, false);
		addAll();
	}

	public void applyState(int state) {
		setEnabledMask(state);
	}
}
