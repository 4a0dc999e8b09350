/*
 * Cell value holding a move number, displayed as the number followed by a period, so 12 shows as
 * "12.". compareTo returns 0 for every argument, so in any sort all these values compare equal.
 * setValue and getValue do not touch the number.
 */
package qnext.external.services.games.go.labels;

import javax.swing.table.TableCellRenderer;

import qnext.external.services.table.render.BaseCellRenderer;
import qnext.external.services.table.sort.ComparableValue;

public class NumberLabel
        implements ComparableValue {

    private int        number;

    public NumberLabel(int num) {
        number = num;
    }

    public int getNumber() {
        return number;
    }

    public String toString() {
        return "" + number + '.';
    }

    public int compareTo(ComparableValue sortableValue) {
        return 0;
    }

    /**
     * Each call returns a new BaseCellRenderer.
     */
    public static TableCellRenderer newRenderObject() {
        return new BaseCellRenderer();
    }

	public void setValue(Object value) {
	}

	public Object getValue() {
		return null;
	}
}
