package qnext.external.services.common.data.interf;

import java.util.EventListener;

/**
 * Common root of the data layer's listener interfaces.
 */
public interface BaseListener extends EventListener
{
}
