package qnext.external.services.irc.qnext.find.swing;

/**
 * A search in one kind of component: the text to find, the direction (0 forward, 1 backward) and
 * the position of the last match (-1 for none), which the next search starts from.
 */
public abstract class SearchStrategy {
	protected String findText = "";
	protected int direction;
	protected int position = -1;

	public void setFindText(String text) {
		if (!text.equals(findText)) {
			findText = text;
			position = -1;
		}
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	/** Starts again from the beginning (or the end, backward). */
	public void reset() {
		position = -1;
	}

	/** Selects the last match in the component. */
	public abstract void select();

	public abstract void clearSelection();

	/** Finds the next match of the text; false when there is none. */
	public abstract boolean find(boolean wholeWord, boolean matchCase);

	/** Finds the next match of the text as a regular expression. */
	public abstract boolean searchFromStart(boolean matchCase);
}
