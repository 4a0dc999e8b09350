package qnext.external.services.common.gui;

import qnext.external.services.common.gui.skin.SkinContext;

/**
 * A table cell editor that renames in place, with the skin's text field: the subclass gives the
 * text an edit starts from and commits the new name; a rename it refuses ends the edit unchanged.
 */
public abstract class InlineCellEditor extends TextCellEditor {

	public InlineCellEditor(SkinContext context) {
		super(context.getSkinApi().getUtility().createTemplateTextField());
	}

	/** Installs the editor's key and focus handling. */
	protected void initEditor() {
		addListeners();
	}

	/** The text an edit starts from. */
	protected abstract String getInitialText();

	/** Renames from the old to the new text; false refuses it. */
	protected abstract boolean commitRename(String oldText, String newText);

	/** Called when a rename was refused. */
	protected abstract void cancelEdit();

	@Override
	protected String currentValue() {
		return getInitialText();
	}

	@Override
	protected boolean validate(String originalValue, String newValue) {
		return commitRename(originalValue, newValue);
	}

	@Override
	protected void onRejected() {
		cancelEdit();
	}
}
