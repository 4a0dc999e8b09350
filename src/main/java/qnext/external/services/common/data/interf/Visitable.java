package qnext.external.services.common.data.interf;

/**
 * Marks a data item that the data layer's visitors walk.
 */
public interface Visitable
{
}
