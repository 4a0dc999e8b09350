package qnext.external.services.common.data.interf;

/**
 * Called back by the data layer with the data that was asked for; its sub-interfaces say how.
 */
public interface DataCallback
{
}
