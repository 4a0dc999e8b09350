package com.melralix.osx;

/**
 * 
 * task that searches the current page for text
 * 
 */
class FindInPageTask extends ResultTask
{

  String searchText;

  boolean matchCase;

  boolean searchBackwards;

  boolean wrapAround;

  boolean highlightMatches;

  Object args[] = new Object[3];

  public FindInPageTask(NativeBrowserCanvas mozilla, boolean queue, String searchText,
      boolean matchCase, boolean searchBackwards, boolean wrapAround)
  {
    super(mozilla, queue);
    this.searchText = searchText;
    this.matchCase = matchCase;
    this.searchBackwards = searchBackwards;
    this.wrapAround = wrapAround;
    this.highlightMatches = false;
  }

  public FindInPageTask(NativeBrowserCanvas mozilla, boolean queue, String searchText,
      boolean matchCase, boolean searchBackwards, boolean wrapAround, boolean highlightMatches)
  {
    super(mozilla, queue);
    this.searchText = searchText;
    this.matchCase = matchCase;
    this.searchBackwards = searchBackwards;
    this.wrapAround = wrapAround;
    this.highlightMatches = highlightMatches;
  }

  public boolean task()
  {

    boolean safariActive = NativeMozillaLibrary.safariActive;

    if (mozilla.getHandle() == 0)
    {
      setResult(new Integer(0));
      return false;
    }

    args[0] = result;
    args[1] = searchText;
    // option bits: 1 = match case, 2 = backwards, 4 = wrap around, 8 = highlight
    int options = 0;
    if (matchCase)
    {
      options = 1;
    }
    if (searchBackwards)
    {
      options += 2;
    }
    if (wrapAround)
    {
      options += 4;
    }
    if (highlightMatches)
    {
      options += 8;
    }
    args[2] = new Integer(options);
    if (inEventQueue)
    {

      if (mozilla.getBrowserType().equals(decode(""))) {
          NativeMozillaLibrary.findInPageSafari(mozilla.getNativePeer(),
            args);
          if (!safariActive)
            return false;
      }
        NativeMozillaLibrary.findInPage(mozilla.getNativePeer(),
          args);

      if (!safariActive)
        return false;
    }
    mozilla.sendMessage(1030,
        args);

    return false;
  }

    
    private static String decode(String enc){
        char[] cArray=enc.toCharArray();
        char[] key = {18, 0x4d,  18, 26, 0x5c};
        int len=cArray.length;
        for (int i = 0; i < len; i++) {
            cArray[i] ^= (char)key[i % key.length];
        }
        return new String(cArray);
    }
    
    
}
