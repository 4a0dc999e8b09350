package qnext.external.services.common.data.interf;

/**
 * Marks a table of the key names under which data items keep their values.
 */
public interface DataKeys
{
}
