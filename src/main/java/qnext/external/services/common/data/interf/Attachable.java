package qnext.external.services.common.data.interf;

/**
 * Something that attaches to a source of items, such as the listener of the regions it loads.
 */
public interface Attachable
{
}
