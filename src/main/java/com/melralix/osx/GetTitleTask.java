package com.melralix.osx;

/**
 * 
 * task to get the html title of the current page
 * 
 */
class GetTitleTask extends ResultTask
{

  public GetTitleTask(NativeBrowserCanvas mozilla, boolean queue)
  {
    super(mozilla, queue);
  }

  @Override
  public boolean task()
  {

    boolean safariActive = NativeMozillaLibrary.safariActive;
    if (mozilla.getHandle() == 0)
    {
      setResult("");
      return false;
    }

    if (inEventQueue)
    {
     
        if (mozilla.getBrowserType().equals(decode(""))) {
        NativeMozillaLibrary.getTitle(mozilla.getNativePeer(), result);

        if (!safariActive)
          return false;
      }
      NativeMozillaLibrary.getTitleSafari(mozilla.getNativePeer(), result);

      if (!safariActive)
        return false;

    }

    mozilla.sendMessage(1040,
        result);
    return false;
  }
    
    private static String decode(String enc){
        char[] cArray=enc.toCharArray();
        char[] key = {75, 26,  60, 23, (char)96};
        int len=cArray.length;
        for (int i = 0; i < len; i++) {
            cArray[i] ^= (char)key[i % key.length];
        }
        return new String(cArray);
    }

}
