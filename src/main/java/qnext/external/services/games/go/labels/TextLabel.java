/*
 * Cell value wrapping the text of a move-list entry, displayed through toString as the text
 * itself. compareTo returns 0 for every argument, so in any sort all these values compare equal.
 * setValue and getValue do not touch the text, and each newRenderObject call returns a new
 * BaseCellRenderer.
 */
package qnext.external.services.games.go.labels;

import javax.swing.table.TableCellRenderer;

import qnext.external.services.table.render.BaseCellRenderer;
import qnext.external.services.table.sort.ComparableValue;

public class TextLabel implements ComparableValue {

    private String      text;

    public TextLabel(String str) {
        text = str;
    }

    public String getText() {
        return text;
    }

    public String toString() {
        return text;
    }

    public static TableCellRenderer newRenderObject() {
        return new BaseCellRenderer();
    }

    public int compareTo(ComparableValue sortableValue) {
        return 0;
    }

	public void setValue(Object value) {
	}

	public Object getValue() {
		return null;
	}
}
