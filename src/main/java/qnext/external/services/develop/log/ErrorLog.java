package qnext.external.services.develop.log;

import qnext.external.services.util.log.Logger;

/**
 * A logger of the photo service; its calls and levels are {@link Logger}'s.
 */
public class ErrorLog extends Logger {
}
