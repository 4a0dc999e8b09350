package qnext.external.services.table;

/**
 * Thrown when a cell value is not of its column's class.
 */
public class TypeMismatchException extends Exception
{
    public TypeMismatchException(String expectedType, int row, int column)
    {
        super("Cell at row " + row + ", column " + column + " must be a " + expectedType);
    }
}
