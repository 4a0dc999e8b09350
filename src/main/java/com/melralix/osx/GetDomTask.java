package com.melralix.osx;

/**
 * task to get the dom from native mozilla code
 * 
 */
class GetDomTask extends ResultTask
{

  public GetDomTask(NativeBrowserCanvas mozilla, boolean queue)
  {
    super(mozilla, queue);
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
      NativeMozillaLibrary.getDomMethod(mozilla,
          10000, result);
      if (!NativeMozillaLibrary.safariActive)
        return false;
    }
    mozilla.sendMessage(10000,
        result);

    return false;
  }

}
