package qnext.external.services.ui;

import java.awt.Container;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Map;

import qnext.external.services.debug.Debug;
import qnext.external.services.units.Units;

/**
 * Utility method holder which calls dispose methods on collections and the like.
 */
public class MemoryUtils {

  /** Shortest interval for memory step */
  static final double MIN_HEAP_MB = 5;   // 5MB

  /**
   * Calls dispose method on passed obj, if it is not null.
   */
  public static void dispose(Object obj) {
    // The checks are not exclusive: an object that is both a Map and Disposable gets both
    // treatments. dispose runs last, after the contents are cleared. Nested maps and collections
    // are disposed recursively. Null is ignored.
    if (null != obj) {
      //  maps, containers are processed.
      if (obj instanceof Map) {
        disposeMap((Map) obj);
      }
      if (obj instanceof Collection) {
        disposeCollection((Collection) obj);
      }
      if (obj instanceof Container) {
        ((Container) obj).removeAll();
      }

      if (obj instanceof Disposable) {
        // call the destruction interface
        ((Disposable) obj).dispose();
      }
    }
  }

  /**
   * Calls dispose on each element of an Object[] array.
   */
  public static void disposeAll(Object[] objects) {
    // objects must not be null, unlike in clearArray. Null elements are skipped.
    for (int i = 0; i < objects.length; i++) {
      dispose(objects[i]);
    }
  }

  /**
   * Clears (only) the elements of an array (leaving the array intact)
   */
  public static void clearArray(Object[] objectArray) {
    if (null != objectArray) {
      for (int i = 0; i < objectArray.length; i++) {
        objectArray[i] = null;
      }
    }
  }

  /**
   * Disposes a Map of objects, then clears the map.  No change to null map.
   */
  public static void disposeMap(Map theMap) {
    if (null != theMap) {
      //  disposes map als must exec safely therefore fully enumerate first
      //  and not from values
      Object[] keys = theMap.keySet().toArray();
      for (int i = 0; i < keys.length; i++) {
        Object nextkey = keys[i];

        //  Destroy values held in map
        Object val = theMap.get(nextkey);
        // The value is looked up before the key is disposed. Disposing a key that is a Map or
        // Collection empties it and changes its hashCode, so a later get would miss.
        dispose(val);

        //  Destroy the keys held in map.
        dispose(nextkey);
      }

      theMap.clear();
    }
  }

  /**
   * Calls dispose obj on each item in collect list, then clears it.
   */
  public static void disposeCollection(Collection collectList) {
    if (null != collectList) {
      // This snapshot keeps iteration intact when disposing an element alters this collection.
      Object[] items = collectList.toArray();
      for (int i = 0; i < items.length; i++) {
        Object nextobj = items[i];
        dispose(nextobj);
      }

      collectList.clear();
    }
  }

  /**
   * Converts bytes to MB of 1,048,576 bytes, rounded to two decimals. Example: 1,000,000 bytes
   * gives 0.9537, round(95.37) = 95, so 0.95.
   */
  private static final float toMegabytes(double _value) {
    // limit precision to 2 decimal places
    float factor = (float) Math.round(100 * (_value / Units.MEGABYTE));
    return (factor / 100);
  }
  //
  // Mem Access
  public static float freeMemoryMB() {
    return toMegabytes(Runtime.getRuntime().freeMemory());
  }

  public static float totalMemoryMB() {
    return toMegabytes(Runtime.getRuntime().totalMemory());
  }

  public static float usedMemoryMB() {
    return toMegabytes(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
  }

  public static float maxMemoryMB() {
    return toMegabytes(Runtime.getRuntime().maxMemory());
  }

  public static double maxMemoryStepMB() {
    // Returns 5% of the max heap in MB, never below MIN_HEAP_MB. Example: a 512 MB max gives 25.6;
    // a 64 MB max gives 3.2, which is raised to 5.
    return (Math.max((Runtime.getRuntime().maxMemory() * .05) / Units.MEGABYTE, MIN_HEAP_MB));
  }


  public static final String memoryReport() {
    return new StringBuffer().append("Memory: Max=").append(maxMemoryMB())
            .append(" Total=").append(totalMemoryMB()).append(" Free=").append(freeMemoryMB())
            .toString();
  }

  //
  // JVM shortcut keys
  //
  /** JVM flag installed*/
  private static final String SHORT_KEYS_FLAG = "KJVMShortKeysProcessorAdded";

  /**
   * Installs handler for JVM shortcuts.  Only used internally!
   */
  public static final synchronized void installShortKeys() {
    // This is opt-in: nothing is installed unless the JVMShortKeys debug property is true.
    if (false == Debug.getBooleanProperty("JVMShortKeys", false)) {
      return;        // just bail early
    }

    try {
      // The flag is a JVM-wide system property, so the processor is added once even if this class
      // is loaded by more than one class loader; synchronized covers only one loaded copy. The
      // flag is set before the add, so a failed add is not retried.
      if (null == System.getProperty(SHORT_KEYS_FLAG)) {
        // flag as added (via system properties, so it is installed once)
        System.setProperty(SHORT_KEYS_FLAG, "true");

        //  Add our processor to FocusManager
        ShortKeyProcessor skp = new ShortKeyProcessor();
        KeyboardFocusManager.getCurrentKeyboardFocusManager()
                .addKeyEventPostProcessor(skp);
      }
    } catch (Exception ex) {
      Debug.logExceptionAt(ex, Debug.ErrorLevel.TRACE);
    }
  }

  /**
   * KeyEventPostProcessor support for trapping global hotkeys.
   */
  private static class ShortKeyProcessor implements KeyEventPostProcessor, Comparable {

    /**
     * Expects KeyEvent to use ALT-CTRL plus a single key;  If a single key
     * is pressed with CTRL-ALT then it performs a JVM function:
     * g : VM::System.gc()
     * m : VM.Runtime.freeMemory / totalMemory (MemoryReport)
     * s (or Cancel) : VM.Thread stack dump
     * i : system properties dump
     */
    public boolean postProcessKeyEvent(KeyEvent kevent) {
      // Only KEY_PRESSED events with both Ctrl and Alt held are acted on.
      try {
        //  only key presses are handled
        if (kevent.getID() == KeyEvent.KEY_PRESSED) {
          if (true == kevent.isAltDown() && true == kevent.isControlDown()) {
            //  fire on KeyCode = unique!
            int kCode = kevent.getKeyCode();
            if (KeyEvent.VK_G == kCode) {
              Debug.print(">>> Before GC: " + memoryReport());
              System.gc();
              Debug.print("<<< After GC: " + memoryReport());
              // Returning true tells the KeyboardFocusManager to take no further action on the
              // event. The other keys return false, so the event goes on as usual.
              return true;
            }
            if (KeyEvent.VK_M == kCode) {
              Debug.print(MemoryUtils.memoryReport());
              return false;
            }
            if (KeyEvent.VK_CANCEL == kCode || KeyEvent.VK_S == kCode) {
              Debug.dumpThreads();
              return false;
            }
            if (KeyEvent.VK_I == kCode) {
              //  I = info (sysprops / etc)
              Debug.print(Debug.getSystemPropertiesDump());
              return false;
            }
          }
        }
      } catch (Throwable thr) {
        // Throwable is caught so that a failing debug action never escapes into AWT event
        // dispatch.
        Debug.logExceptionAt(thr, Debug.ErrorLevel.INFO);
      }
      return false;
    }

    public int compareTo(Object obj) {
      return 0;
    }
  }

}
