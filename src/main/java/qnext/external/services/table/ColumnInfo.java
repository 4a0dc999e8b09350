package qnext.external.services.table;

/**
 * A column of a MultiTypeTableModel: its name and the class its cells must be instances of.
 */
public class ColumnInfo
{
    private final String name;
    private final Class type;

    public ColumnInfo(String name, Class type)
    {
        this.name = name;
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public Class getType()
    {
        return type;
    }
}
