package com.melralix.osx;

/**
 * task that is executed to set the property
 */
class SetBoolTask extends ResultTask
{

  Object args[] = new Object[2];

  public SetBoolTask(NativeBrowserCanvas mozilla, boolean value, boolean queue)
  {
    super(mozilla, queue);
    args[0] = new Integer((value) ? 1 : 0);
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
          400, args);
      if (!NativeMozillaLibrary.safariActive)
        return false;
    }

    mozilla.sendMessage(400,
        args);
    return false;
  }

}
