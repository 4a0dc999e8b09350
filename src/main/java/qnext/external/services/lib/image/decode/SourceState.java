package qnext.external.services.lib.image.decode;

/**
 * Only STATE_FAILED blocks further use; load and ensureReady check for it.
 */
public interface SourceState {

    int STATE_NEW    = 0;
    int STATE_OPENED = 1; // initial state of a source
    int STATE_READY  = 2; // source rendering in progress
    int STATE_DONE   = 3; // source rendering complete.
    int STATE_FAILED = 4; // unrecoverable failure, do not process any more frames
}
