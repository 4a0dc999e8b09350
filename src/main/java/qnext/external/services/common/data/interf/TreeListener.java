package qnext.external.services.common.data.interf;

/**
 * Hears of the nodes of a data tree that a sender handles; the senders take the kind they need.
 */
public interface TreeListener
{
}
