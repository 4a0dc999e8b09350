package com.melralix.osx;

/**
 * task to execute the given method
 * 
 */
class CallMethodTask extends ResultTask
{

  Object args[] = new Object[2];

  int messageId;

  public CallMethodTask(NativeBrowserCanvas mozilla, boolean queue, String methodName,
      int messageId)
  {
    super(mozilla, queue);
    args[0] = methodName;
    args[1] = result;
    this.messageId = messageId;
  }

  public boolean task()
  {
    if (mozilla.getHandle() == 0)
    {
      setResult(null);
      return false;
    }
    if (inEventQueue)
    {
      NativeMozillaLibrary.getReturnMethod(mozilla, messageId, args);
      if (!NativeMozillaLibrary.safariActive)
        return false;
    }
    mozilla.sendMessage(messageId, args);
    return false;
  }

}
