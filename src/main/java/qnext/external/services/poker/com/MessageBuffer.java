/*
 * Keeps up to 50 messages in a fixed array, where a null slot means empty. add appends after the
 * highest filled slot, firstIndex and lastIndex scan for the first and last filled slots and
 * return -1 when all are null, and clear or clearAt empty slots again.
 */
package qnext.external.services.poker.com;

import java.lang.ref.WeakReference;

public class MessageBuffer {

  //~ Static fields/initializers.............................................................

  public static final int MAX_MESSAGES = 50;

  //~ Instance/static variables..............................................................

  String[] messages;

  //~ Constructors...........................................................................

  public MessageBuffer() {
    new WeakReference<>(messages = new String[MAX_MESSAGES]);
  }

  //~ Methods................................................................................

  public void clear() {
    for (int i = 0; i < MAX_MESSAGES; i++) {
      messages[i] = null;
    }
  }

  public void clearAt(int index) {
    messages[index] = null;
  }

  public String get(int index) {
    return messages[index];
  }

  public int firstIndex() {
    for (int i = 0; i < MAX_MESSAGES; i++) {
      if (messages[i] != null) {
        return i;
      }
    }

    return -1;
  }

  public int lastIndex() {
    for (int i = MAX_MESSAGES - 1; i >= 0; i--) {
      if (messages[i] != null) {
        return i;
      }
    }

    return -1;
  }

  /**
   * The new message goes in the slot right after lastIndex, so slots cleared below the last filled
   * one are not refilled. Example: slots 0 to 3 filled gives lastIndex 3, so the message lands in
   * slot 4. When slot 49 is filled, the message is dropped with a line on standard error.
   */
  public void add(String msg) {
    int lastMessage = lastIndex();
    if (lastMessage >= MAX_MESSAGES - 1) {
      System.err.println("Error Message count: ");
      return;
    }
    // lastIndex returns -1 when the buffer is empty, so the first message goes into slot 0.
    if (lastMessage < 0) {
      messages[0] = msg;
    }
    else {
      messages[lastMessage + 1] = msg;
    }
  }
}
