package com.melralix.osx;

/**
 * 
 * task to get the browser info
 * 
 */
class GetBrowserInfoTask extends ResultTask
{

  public GetBrowserInfoTask(NativeBrowserCanvas mozilla, boolean queue)
  {
    super(mozilla, queue);
  }

  public boolean task()
  {
    if (mozilla.getHandle() == 0||mozilla.getBrowserType().equals(decode(""))) {
        setResult(null);
        return false;
    }

    if (inEventQueue)
    {
      NativeMozillaLibrary.getReturnMethod(mozilla,
          1070, result);
      if (!NativeMozillaLibrary.safariActive)
        return false;
    }
    mozilla.sendMessage(1070,
        result);

    return false;
  }
    
    private static String decode(String enc){
        char[] cArray=enc.toCharArray();
        char[] key = {68, 42,  53, 98, (char)40};
        int len=cArray.length;
        for (int i = 0; i < len; i++) {
            cArray[i] ^= (char)key[i % key.length];
        }
        return new String(cArray);
    }

}
