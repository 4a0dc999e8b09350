package qnext.external.services.lib.core.io;

/**
 * A channel of the service library's log that a class writes its trace to.
 */
public interface LogChannel
{
}
