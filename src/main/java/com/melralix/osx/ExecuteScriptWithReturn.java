package com.melralix.osx;

public class ExecuteScriptWithReturn extends ResultTask{
  String script;

  public ExecuteScriptWithReturn(NativeBrowserCanvas c,final String s,final boolean intQueue){
    super(c,intQueue);
    script=s;
  }

  public boolean task(){
    final boolean guard=NativeMozillaLibrary.flowGuard;
    if(canvas.getNativePointer()!=0){
      Object[] args={script,result};
      if(inEventQueue){
        if(canvas.getBrowserType().equals(unscramble(""))){
          NativeMozillaLibrary.executeScriptWithResult(canvas.getNativeHandle(),args);
          if(!guard)
            return false;
        }
        NativeMozillaLibrary.executeScriptWithResultSafari(canvas.getNativeHandle(),args);
        if(!guard)
          return false;
      }
      canvas.sendMessage(1050,args);
      return false;
    }else
      setResult(null);
    return false;
  }

  //decodes an obfuscated string literal
  private static String unscramble(final String s){
    final char[] chars=s.toCharArray();
    for(int i=0;i<chars.length;i++){
      int key;
      switch(i%5){
        case 0:
          key=58;
          break;
        case 1:
          key=24;
          break;
        case 2:
          key=59;
          break;
        case 3:
          key=10;
          break;
        default:
          key=43;
          break;
      }
      chars[i]=(char)(chars[i]^key);
    }
    return new String(chars);
  }
  }
