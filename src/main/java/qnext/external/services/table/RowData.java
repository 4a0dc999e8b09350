package qnext.external.services.table;

import java.util.Vector;

/**
 * A row of a MultiTypeTableModel: its cells in column order, the id the model gave it (-1 until
 * then) and the label it was made with.
 */
public class RowData extends Vector
{
    private long id = -1;
    private final Object label;

    public RowData(Object label)
    {
        this.label = label;
    }

    public Object getLabel()
    {
        return label;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    /**
     * Sets the row's first cell, adding it when the row is still empty.
     */
    public void setCell(Object cell)
    {
        if (isEmpty())
            add(cell);
        else
            set(0, cell);
    }
}
