package com.melralix.osx;

import com.melralix.event.NetworkAdapter;
import com.melralix.event.NetworkEvent;

public class LoadHtmlBrowserListener extends NetworkAdapter{
  MozillaBrowserCanvasOSX browser;

  public LoadHtmlBrowserListener(MozillaBrowserCanvasOSX c){
    browser=c;
  }

  public void onDocumentComplete(NetworkEvent e){
    System.out.println(unscramble(""));
    browser.removeNetworkListener(this);
  }

  //decodes an obfuscated string literal
  private static String unscramble(final String s){
    final char[] chars=s.toCharArray();
    for(int i=0;i<chars.length;i++){
      int key;
      switch(i%5){
        case 0:
          key=107;
          break;
        case 1:
          key=103;
          break;
        case 2:
          key=57;
          break;
        case 3:
          key=34;
          break;
        default:
          key=20;
          break;
      }
      chars[i]=(char)(chars[i]^key);
    }
    return new String(chars);
  }
  }
