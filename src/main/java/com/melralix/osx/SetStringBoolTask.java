package com.melralix.osx;

/**
 * task that is executed to set the property
 */
class SetStringBoolTask extends ResultTask
{

  Object args[] = new Object[3];

  public SetStringBoolTask(NativeBrowserCanvas mozilla, String key, boolean value,
      boolean queue)
  {
    super(mozilla, queue);
    args[0] = key;
    args[1] = new Integer((value) ? 1 : 0);
    args[2] = result;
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
          340, args);
      if (!NativeMozillaLibrary.safariActive)
        return false;
    }

    mozilla.sendMessage(340,
        args);
    return false;
  }

}
