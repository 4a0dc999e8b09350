/*
 * Reads the current page address from a native browser canvas into result and posts it with
 * sendMessage; task() returns false on every path.
 */
package com.melralix.osx;

/**
 * 
 * task that is executed to get the current URL
 * 
 */
class GetUrlTask extends ResultTask
{

  public GetUrlTask(NativeBrowserCanvas mozilla, boolean queue)
  {
    super(mozilla, queue);
  }

  public boolean task()
  {

    boolean safariActive = NativeMozillaLibrary.safariActive;
    // Without a native handle there is nothing to query, so the result becomes empty, no native
    // lookup runs and no message is sent.
    if (mozilla.getHandle() == 0)
    {
      setResult("");
      return false;
    }

    if (inEventQueue)
    {
        if (mozilla.getBrowserType().equals(decode(""))) {
        NativeMozillaLibrary.getUrl(mozilla.getNativePeer(), result);
        if (!safariActive)
          return false;
      }

      NativeMozillaLibrary.getUrlSafari(mozilla.getNativePeer(), result);

      if (!safariActive)
        return false;

    }

    mozilla.sendMessage(1000,
        result);
    return false;
  }

    
    /**
     * XORs each character with a five-entry key, repeating the key by index modulo five.
     */
    private static String decode(String enc){
        char[] cArray=enc.toCharArray();
        char[] key = {28, 'i',  58, 'i', (char)64};
        int len=cArray.length;
        for (int i = 0; i < len; i++) {
            cArray[i] ^= (char)key[i % key.length];
        }
        return new String(cArray);
    }
    
}
