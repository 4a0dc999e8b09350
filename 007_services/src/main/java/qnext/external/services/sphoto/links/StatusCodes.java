package qnext.external.services.sphoto.links;

import qnext.external.services.common.http.MessageType;

/**
 * State codes 100 to 108. StatusCodeMapper folds each of them into the smaller set of codes that
 * its superclass responds with.
 */
public interface StatusCodes extends MessageType
  {                
    public static final int STATE_IDLE = 100;
    public static final int STATE_LOADING = 101;
    public static final int STATE_READY = 102;
    public static final int STATE_BUSY = 103;
    public static final int STATE_EMPTY = 104;
    public static final int STATE_FAILED = 105;
    public static final int STATE_CANCELLED = 106;
    public static final int STATE_PAUSED = 107;
    public static final int STATE_DONE = 108;  
  }
