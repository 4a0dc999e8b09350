package qnext.external.services.develop.debug;

import qnext.external.services.util.log.Logger;

/**
 * The shared data layer's debug log; its calls and levels are {@link Logger}'s.
 */
public class Debug extends Logger {
}
