/*
 * java.util.logging formatter that produces one line per record: the record time as yyyy.MM.dd
 * HH:mm:ss, a space, the localized level name, a colon and space, the formatted message, and the
 * application line separator.
 */
package qnext.external.services.qnextmypc.util.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import qnext.external.services.core.system.util.ApplicationState;

public class LogFormatter extends Formatter 
{
  Date timestamp = new Date();  
  private static final String DATE_PATTERN = "yyyy.MM.dd HH:mm:ss";
  private SimpleDateFormat dateFormat;
  private Object args[] = new Object[1];

  public LogFormatter() {
    super();
  }
  
  /**
   * Synchronized because the shared Date and the lazily created SimpleDateFormat are reused across
   * calls, and SimpleDateFormat is not thread-safe.
   */
  public synchronized String format(LogRecord record) 
  {
    StringBuffer sb = new StringBuffer();
    
    timestamp.setTime(record.getMillis());
    args[0] = timestamp;
    
    if(dateFormat == null) {
      dateFormat = new SimpleDateFormat(DATE_PATTERN);
    }
    
    sb.append(dateFormat.format(timestamp));    
    sb.append(" ");
    
    // formatMessage is the Formatter helper that localizes the record's message and fills in its
    // parameters.
    String message = formatMessage(record);
    Level level = record.getLevel();
    String levelName = level.getLocalizedName();

    sb.append(levelName);
    sb.append(": ");
    sb.append(message);
    sb.append(ApplicationState.LINE_SEPARATOR);
    
    return sb.toString();
  }  
}
