package qnext.external.services.table.sort;

/**
 * A cell value that MultiTypeTableModel sorts through compareTo rather than by its own type.
 */
public interface ComparableValue
{
    /** Negative, zero or positive as this value sorts before, with or after the other. */
    int compareTo(ComparableValue other);

    void setValue(Object value);

    Object getValue();
}
