package qnext.external.services.common.gui.skin;

/**
 * A skinned component that answers its dialog buttons; each answer does nothing unless the
 * component has it. It receives its skin's actions (a SkinCallback).
 */
public interface SkinComponent extends SkinCallback {

	default void onOk() {
	}

	default void onCancel() {
	}

	default void onConfirm() {
	}
}
