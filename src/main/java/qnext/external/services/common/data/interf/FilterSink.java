package qnext.external.services.common.data.interf;

/**
 * The end of a filter chain that the nodes of a fetch request are handed to.
 */
public interface FilterSink extends Subscriber
{
}
