/*
 * Writes service events to a dedicated file logger. Callers pass a MSG_ id, which indexes
 * MESSAGES, plus optional string arguments that are substituted with MessageFormat. The logger and
 * its file handler are set up once in the static initializer. Every helper ends in writeLog, which
 * also echoes the text to MyPCTrace when auth tracing is on.
 */
package qnext.external.services.qnextmypc.util.log;

import java.io.File;
import java.text.MessageFormat;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import qnext.external.services.debug.Debug;
import qnext.external.services.qnextmypc.MyPCTrace;
import qnext.external.services.qnextmypc.messages.ClientSession;
import qnext.external.services.qnextmypc.messages.RemoteServiceException;

public class ServiceLog
{
  private static final boolean VERBOSE = false;

  /**
   * Each id is an index into MESSAGES, so the ids and the array order must stay in step;
   * MESSAGE_COUNT equals the array length.
   */
  public static final int MSG_SERVICE_INITIALIZED = 0;
  public static final int MSG_SERVICE_DESTROYED = 1; 
  public static final int MSG_NATIVE_LOADED = 2; 
  public static final int MSG_NATIVE_RELEASED = 3; 
  public static final int MSG_SERVICE_ENABLED  = 4; 
  public static final int MSG_SERVICE_DISABLED = 5;   
  public static final int MSG_RS_AUTH = 6; 
  public static final int MSG_HTTP_AUTH = 7; 
  public static final int MSG_TCP_AUTH = 8; 
  public static final int MSG_HTTP_RESPONSE_SENT = 9; 
  public static final int MSG_HTTP_RESPONSE_REJECTED = 10; 
  public static final int MSG_TCP_SOCKET_CREATED = 11;   
  public static final int MSG_TCP_SOCKET_CLOSED = 12;   
  public static final int MSG_CLIENT_CONNECTED = 13;   
  public static final int MSG_CLIENT_DISCONNECTED = 14;   
  public static final int MSG_ENABLE_FAILED = 15;   
  public static final int MSG_SSL_VALIDATION_FAILED = 16;   
  
  public static final int MSG_INIT_INTERNAL_ERROR = 17;   
  public static final int MSG_RS_INTERNAL_ERROR = 18;   
  public static final int MSG_HTTP_INTERNAL_ERROR = 19;   
  public static final int MSG_TCP_INTERNAL_ERROR = 20;   
  
  private static final int MESSAGE_COUNT = 21;

  private static final String MESSAGES[] = {
    "Service is initialized",
    "Service is destroyed", 
    "Native libraries is loaded",
    "Native libraries is released", 
    "Service is enabled", 
    "Service is disabled",
    "RS authentication for account \"{0}\", session: {1}",
    "HTTP authentication for {0}",
    "TCP authentication for {0}",
    "Send normal HTTP response to {0}",
    "Send rejected HTTP response. Message: {0}",
    "Create TCP socket on address {0}",
    "Close TCP socket on address {0}",
    "Connect client with {0}",
    "Disconnect client with {0}",
    "Cannot enable service. Error: {0}",
    "Cannot validate SSL security {0}",
    "Internal error in initialization of service: {0}",
    "Internal error in RS authentication: {0}",
    "Internal error in HTTP authentication: {0}",
    "Internal error in TCP authentication: {0}"
  };

  /**
   * Log file named qnextmypc.log in the directory given by Debug.getTag().
   */
  private static final File logFile = new File(Debug.getTag(), "qnextmypc.log");

  private static final String loggerName = "MyPCLogger";
  /**
   * 10240 bytes; with a count of 1, the FileHandler keeps a single file and starts it over once
   * the limit is reached.
   */
  private static final int LOG_FILE_LIMIT = 1024 * 10;
  private static Logger logger = null;
  
  static {
  	
    if(MESSAGE_COUNT != MESSAGES.length) {
    }

    logger = Logger.getLogger(loggerName);
    
    try {
      // If the handler can't be created, the error is only logged and setUseParentHandlers is
      // skipped, so records go to the parent handlers instead of a file.
      Handler fileLog = new FileHandler(logFile.getPath(), LOG_FILE_LIMIT, 1);
      
      fileLog.setFormatter(new LogFormatter());
      logger.addHandler(fileLog);
      logger.setUseParentHandlers(false);
    }catch(Throwable err) {
      Debug.logExceptionAt(err, Debug.ErrorLevel.WARN);
    }
  }
      
  /**
   * The exception message is logged as is, without MessageFormat, since no arguments are passed.
   */
  public static void logWarning(RemoteServiceException rEx) {
    writeLog(Level.WARNING, rEx.getMessage(), null);
  }

  public static void logInfo(int msgId) {
    logMessageArrayAt(Level.INFO, msgId, null);
  }
  
  public static void logMessageText(int msgId, String text) {
    String[] args = new String[1];

    args[0] = text;    
    logMessageArgs(msgId, args);
  }

  public static void logMessageTexts(int msgId, String text1, String text2) {
    String[] args = new String[2];

    args[0] = text1;
    args[1] = text2;
    
    logMessageArgs(msgId, args);
  }
  
  public static void logMessageArgs(int msgId, String[] args) {
    logMessageArrayAt(Level.INFO, msgId, args);
  }    

  public static void logMessageAt(Level level, int msgId, String param) {
    String[] args = new String[1];

    args[0] = param;    
    logMessageArrayAt(level, msgId, args);
  }

  /**
   * A null exception message is formatted into the text as "null".
   */
  public static void logError(int id, Throwable err) {
    String message = err.getMessage();
    
    logMessageAt(Level.WARNING, id, message);
  }

  /**
   * The session data goes in as the single {0} argument, so MSG_CLIENT_CONNECTED yields "Connect
   * client with  account: A (id=N, address=IP)". A null session is only logged as invalid.
   */
  public static void logClientEvent(int msgId, ClientSession session) {
    if(null == session) {
      String message = "Invalid client: " + session;
      Debug.log(message, Debug.ErrorLevel.WARN, true);
      return;
    }
    
    String message = " account: " + session.getAccount() + " (id=" + session.getRedirectSession().getId() +
                     ", address=" + session.getProperties().getIp() + ")";
    
    logMessageText(msgId, message);
  }
  
  private static void logMessageArrayAt(Level level, int msgId, String[] args) {
    String message = messageText(msgId);

    writeLog(level, message, args);
  }

  /**
   * An out-of-range id logs an INFO note and gives the text "Unknown" instead of throwing.
   */
  private static String messageText(int msgId) {
    String message = "Unknown";

    if(msgId >= MESSAGES.length || msgId < 0) {
      Debug.log("Invalid message id: " + msgId, Debug.ErrorLevel.INFO, true);
    }
    else {
      message = MESSAGES[msgId];
    }

    return message;
  }  
  
  /**
   * Formatting happens only when arguments are present, so texts logged without arguments keep any
   * braces verbatim. For example, MSG_RS_AUTH with "acct" and "7" gives RS authentication for
   * account "acct", session: 7. A RuntimeException from formatting or logging, such as a bad
   * pattern, is caught and logged at INFO, so callers never see it.
   */
  private static void writeLog(Level level, String message, Object[] args) {
    try {
      if(null != args && args.length > 0) {
        message = MessageFormat.format(message, args);
      }

      if(null != logger) {
        logger.log(level, message);          
      }

      if(true == MyPCTrace.traceAuth) {
        MyPCTrace.trace(message);
      }
    }
    catch(RuntimeException x) {
      Debug.logExceptionAt(x, Debug.ErrorLevel.INFO);
    }
  } 

  public static void noOp(String[] args) {
  }
}
