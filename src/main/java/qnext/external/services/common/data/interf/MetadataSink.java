package qnext.external.services.common.data.interf;

/**
 * The handler of the requests for one item's data (its regions, its metadata) that a loader sends
 * it as the loader's tree listener.
 */
public interface MetadataSink extends TreeListener
{
}
