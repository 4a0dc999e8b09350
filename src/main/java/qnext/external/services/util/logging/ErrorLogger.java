package qnext.external.services.util.logging;

import qnext.external.services.util.log.Logger;

/**
 * The logger the IRC service reports its failures through; its calls and levels are {@link Logger}'s.
 */
public class ErrorLogger extends Logger {
}
