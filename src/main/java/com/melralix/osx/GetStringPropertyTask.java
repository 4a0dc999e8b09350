package com.melralix.osx;

/**
 * 
 * task to get the property value from native NativeMozillaLibrary
 * 
 */
class GetStringPropertyTask extends ResultTask
{

  Object args[] = new Object[2];

  public GetStringPropertyTask(NativeBrowserCanvas mozilla, boolean queue, String methodName)
  {
    super(mozilla, queue);
    args[0] = methodName;
    args[1] = result;
  }

  public boolean task()
  {
    if (mozilla.getHandle() == 0)
    {
      setResult("");
      return false;
    }

    if (inEventQueue)
    {
      NativeMozillaLibrary.getReturnMethod(mozilla,
          1060,
          args);
      if (!NativeMozillaLibrary.safariActive)
        return false;

    }

    mozilla.sendMessage(
        1060, args);
    return false;
  }

}
