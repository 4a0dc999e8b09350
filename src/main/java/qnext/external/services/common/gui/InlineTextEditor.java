package qnext.external.services.common.gui;

import qnext.external.services.common.gui.skin.SkinContext;

/**
 * A table cell editor for names, with the skin's text field: the subclass gives the text an edit
 * starts from and says which names are valid. A name it rejects ends the edit unchanged.
 */
public abstract class InlineTextEditor extends TextCellEditor {

	public InlineTextEditor(SkinContext context) {
		super(context.getSkinApi().getUtility().createTemplateTextField());
	}

	/** Installs the editor's key and focus handling. */
	protected void initEditor() {
		addListeners();
	}

	protected abstract String currentText();

	protected abstract boolean isValidName(String oldName, String name);

	/** Called when an edit starts. */
	protected abstract void onEditStart();

	@Override
	protected String currentValue() {
		onEditStart();
		return currentText();
	}

	@Override
	protected boolean validate(String originalValue, String newValue) {
		return isValidName(originalValue, newValue);
	}

	@Override
	protected void onRejected() {
	}
}
