/*
 * Writes timestamped log lines filtered by a per-logger bit-mask level, either straight to a
 * logger's own PrintStream or through one shared queue drained by a worker thread. The static
 * initializer reads a default level from a system property, builds the shared instance, and starts
 * the worker when a debug property is true. getLogger caches one logger per class name, each with
 * a level read from a per-class property. After start(), lines from every logger are queued and
 * printed by the shared instance's run() on that instance's stream, until stop() lets the worker
 * drain and exit.
 */
package com.bravirel.logging;

import java.io.PrintStream;
import java.util.Date;
import java.util.Hashtable;

public class Logger implements Runnable {
  
  private Hashtable labels;
  private PrintStream out = System.out;
  private int level = defaultLevel;
  
  private DateStamper dateStamper;
  
  /**
   * Shared by all loggers and null until start() creates it; logAt and run both lock on it.
   */
  private static MessageQueue queue;
 
  private static Thread worker;
  private static int defaultLevel = 0;
  /**
   * Initialized after defaultLevel in textual order, so it starts as "0".
   */
  private static String defaultLevelText = defaultLevel+"";
  private static Logger instance;
  private static boolean running = false;
  private static Hashtable loggers;

  public static final int NONE = 0;
  /**
   * Sum of the ten bits 1 through 512; logAt passes this code through without masking.
   */
  public static final int ALL = 1023;
  public static final int BIT1 = 1;
  public static final int BIT2 = 2;
  public static final int BIT4 = 4;
  public static final int BIT8 = 8;
  public static final int BIT16 = 16;
  public static final int BIT32 = 32;
  public static final int BIT64 = 64;
  public static final int BIT128 = 128;
  
	private static final String levelProperty = decodeString(xorChars(""));
  
	private static final String debugProperty = decodeString(xorChars(""));
  
  public static final String PROPERTY_SUFFIX = decodeString(xorChars(""));
  
	private static String[] messages = {
		decodeString(xorChars(""))
		, decodeString(xorChars(""))
		, decodeString(xorChars(""))
		, decodeString(xorChars(""))
		, decodeString(xorChars(""))
		, decodeString(xorChars(""))
		, decodeString(xorChars(""))
		, decodeString(xorChars(""))
		, decodeString(xorChars(""))
		, decodeString(xorChars(""))
		, decodeString(xorChars(""))
		, decodeString(xorChars(""))
		, decodeString(xorChars(""))
		, decodeString(xorChars(""))
		, decodeString(xorChars(""))
		, decodeString(xorChars(""))
		, decodeString(xorChars(""))
		, decodeString(xorChars(""))
		, decodeString(xorChars(""))
		, decodeString(xorChars(""))
		, decodeString(xorChars(""))
		, decodeString(xorChars(""))
	};
  
  static {

  	// If the property holds unparsable text, defaultLevelText keeps that text while defaultLevel
  	// stays 0, so readLevel later falls back to 0 as well.
  	try {
    	defaultLevelText = System.getProperty(levelProperty, defaultLevelText);
    	defaultLevel = Integer.parseInt(defaultLevelText);
  	} catch (Exception e) {
    	System.err.println(decodeString(xorChars("")));
    	System.err.println(decodeString(xorChars("")));
  	}
  	
    // Created only after the default level is read, so the shared instance uses the property's
    // level.
    instance = new Logger(defaultLevel);
    
    try {
      // Boolean.getBoolean is true only when the property's value equals "true", ignoring case.
      boolean doDebug = Boolean.getBoolean(debugProperty);
      if (doDebug) {
        start();
      }
    } catch (Exception e) {
      System.err.println(decodeString(xorChars("")));
    }
  }
  
  public Logger() {
    this(System.out, defaultLevel);
  }
  
  public Logger(int arg) {
    this(System.out, arg);
  }
  
  public Logger(PrintStream out, int level) {
    this.out = out;
    this.level = level;
    labels = new Hashtable();
    dateStamper = new DateStamper(messages[18]); 
  }
  
  /**
   * The loop continues while running or while lines remain, so lines queued before stop() are
   * still printed. It waits only when running and empty, and stop() clears running under the same
   * lock before notifying. The overrun flag is read once; when set, the loop ends after the first
   * printed line.
   */
  public void run() {
  	boolean overrun = Flags.done;
    // Logged while running, so this line is itself queued and then printed by the loop below.
    instance.logMessage(messages[12]);
    try {
      while (running || !queue.isEmpty()) {
        synchronized (queue) {
          if (running && queue.isEmpty())
            queue.wait();
        }
        String msg = (String) queue.poll();
      	if (msg == null)
      		continue;
        out.println(msg);
        if (overrun) 
        	break;
      }
      out.println(dateStamper.format(new Date()) + messages[15] + Thread.currentThread().getName() + messages[14]);
    } catch (InterruptedException e) {
      System.err.println(new Date() + " " + Thread.currentThread().getName() + messages[16]);
    } catch (Exception e) {
        System.err.println(new Date() + " " + Thread.currentThread().getName() + messages[13] + e);
    }
  }
  
  /**
   * The running check inside the synchronized method makes repeat calls no-ops. The worker is not
   * a daemon, so it holds the JVM open until stop() ends its loop.
   */
  public static synchronized void start() {
    if (running)
      return;
    
    queue = new MessageQueue(200);
    running = true;
    worker = new Thread(getInstance());
    worker.setDaemon(false);
    worker.setName(new StringBuffer().append(messages[21]).append(worker.getName()).toString());
    worker.start();
  }
  
  public static void stop() {
    if (!running)
      instance.logMessage(messages[0]);
    try {
      synchronized (queue) {
        running = false;
        queue.notify();
      }
    } catch (Exception ex) {}
  }

  /**
   * The key is the class name plus PROPERTY_SUFFIX. When parsing fails, the shared instance logs
   * the key at BIT1 and defaultLevel is returned.
   */
  public static int readLevel(Class arg) {
    if (arg == null)
      return NONE;
    int myLevel = defaultLevel;
    String key = arg.getName()+PROPERTY_SUFFIX;
    try {
    	String levelStr = System.getProperty(key,defaultLevelText);
      myLevel = Integer.parseInt(levelStr);
    } catch (Exception ex) {
      getInstance().logBit1(messages[20] + key + messages[19] + defaultLevel);
    }
    return myLevel;
  }
  
  public int getLevel(){
  	return level;
  }
  public void setLevel(int arg) {
    level = arg;
  }
  
  /**
   * Labels are read only in logAt's default branch, keyed by the requested level code.
   */
  public void setLabel(int i, String label) {
  	labels.put(new Integer(i), label);
  }
  
  public void setLevelCode(int arg) {
  	setLevel(arg);
  }
  
  public void logMessage(String arg) {
  	logAt(ALL, arg);
  }
  
  public void logObject(Object arg) {
  	// A null argument is replaced with the text at messages[17] before toString is called.
  	if (arg == null)
  		arg = messages[17];
  	logAt(ALL, arg.toString());
  }

  public void logObjectAt(int levelCode, Object arg) {
  	if (arg == null)
  		arg = messages[17];
  	logAt(levelCode, arg.toString());
  }
  public void logBit128(Object arg) {
  	logObjectAt(BIT128, arg);
  }
  public void logBit64(Object arg) {
  	logObjectAt(BIT64, arg);
  }
  public void logBit8(Object arg) {
  	logObjectAt(BIT2, arg);
  }
  
  public void logBit4(Object arg) {
  	logObjectAt(BIT4, arg);
  }

  public void logBit2(Object arg) {
  	logObjectAt(BIT2, arg);
  }

  public void logBit1(String arg) {
  	logAt(BIT1, arg);
  }
  
  public void logException(Exception arg) {
  	logObjectAt(BIT1, arg);
  }
  
  /**
   * Codes of zero or below are dropped. Except for ALL, the code is masked with this logger's
   * level. For example, level 6 with request 12 gives 4 and keyword messages[6]. Level 6 with
   * request 6 gives 6, which no case matches, so the default branch uses the label for 6 or
   * messages[5] followed by 6.
   */
  public void logAt(int levelCode, String msg) {
  	if (levelCode <= NONE)
  		return;
  	int code = levelCode;
    if (code != ALL) {
    	code = level & levelCode;
    	if (code == 0)
    		return;
    }
    
    String keyword;
    switch (code) {
		case BIT128:
	  	keyword = messages[11];
	  	break;
	  case BIT64:
	  	keyword = messages[1];
	  	break;
		case BIT32:
	  	keyword = messages[10];
	  	break;
	  case BIT16:
	  	keyword = messages[8];
	  	break;
		case BIT8:
	  	keyword = messages[2];
	  	break;
	  case BIT4:
	  	keyword = messages[6];
	  	break;
	  case BIT2:
	  	keyword = messages[4];
	  	break;
	  case BIT1:
	  	keyword = messages[9];
	  	break;
  	case ALL:
	  	keyword = messages[7];
	  	break;
	  default:
	  	// custom labels are looked up by the requested level code
	  	String label = (String) labels.get(new Integer(levelCode));
	  	if (label == null) {
	  		label = new StringBuffer().append(messages[5]).append(levelCode).toString();
	  	}
    	keyword = TextUtil.truncate(label,10);
	  	break;
    }
    
    String logString = new StringBuffer().append(dateStamper.format(new Date())).append(" ").append(keyword).append(" ").append(Thread.currentThread().getName()).append(messages[3]).append(msg).toString();
    
    // When the worker is not running, the line goes to this logger's own stream. Otherwise it is
    // queued and printed on the shared instance's stream.
    if (!running) {
      out.println(logString);
    } else {
      synchronized(queue) {
        queue.add(logString);
        queue.notify();
      }
    }
  }

  /**
   * Synchronized, so concurrent callers for one class get the same cached logger. The table is
   * created on first use, and a null class gets null.
   */
  public static synchronized Logger getLogger(Class arg) {
    if (arg == null)
      return null;
    if (loggers == null)
      loggers = new Hashtable();
    String key = arg.getName();
    Logger logger = (Logger)loggers.get(key);
    if (logger != null)
      return logger;
    int level = readLevel(arg);

    logger = new Logger(level);
    loggers.put(key,logger);
    return logger;    
  }

  public static Logger getInstance(){
    return instance;
  }
  
  private static char[] xorChars(String str) {
    char[] ca = str.toCharArray();
    // single-character strings carry an extra mask
    if (ca.length == 1)
        ca[0] = (char) (ca[0] ^ 0x7f);
    return ca;
}
	// Undoes the position-dependent XOR applied to the string constants.
	private static String decodeString(char[] ca) {
	  for (int i = 0; i < ca.length; i++) {
	      switch (i % 5) {
	      case 3:
	          ca[i] = (char) (ca[i] ^ 0x11);
	          break;
	      case 0:
	          ca[i] = (char) (ca[i] ^ 0x6f);
	          break;
	      case 2:
	          ca[i] = (char) (ca[i] ^ 0x20);
	          break;
	      case 1:
	          ca[i] = (char) (ca[i] ^ 0x50);
	          break;
	      default:
	          ca[i] = (char) (ca[i] ^ 0x7f);
	      }
	  }
	  // Interning makes equal decoded constants share one String instance.
	  return (new String(ca)).intern();
	}
}
