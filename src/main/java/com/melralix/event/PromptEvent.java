package com.melralix.event;

import java.util.EventObject;

public class PromptEvent extends EventObject
{
  public static final int AllowAlert = 0;
  public static final int AlertCheck = 1;
  public static final int AllowConfirm = 2;
  public static final int AllowConfirmCheck = 3;
  public static final int AllowConfirmEx = 4;
  public static final int AllowPromptPassword = 5;
  public static final int AllowPromptUsernameAndPassword = 6;
  public static final int AllowPrompt = 7;
  public static final int AllowUnknownFileType = 8;


  public static final int BUTTON_OK = 1;  // use to set buttonResult property of event  if blocking
  public static final int BUTTON_CANCEL = 2;
  public static final int BUTTON_YES = 3;
  public static final int BUTTON_NO = 4;


  protected int DialogType = 0;
  protected boolean result = false;

  protected String userName, password;
  protected String strDialogTitle;
  protected String strDialogText;
  protected int iResult = 0;
  protected boolean bCheckValue = false;

  public PromptEvent(Object source, int DialogType)
  {
    super(source);
    this.DialogType = DialogType;
  }

  public PromptEvent(Object source, int DialogType, String sTitle, String sText)
  {
    this(source, DialogType);
    this.strDialogTitle = sTitle;
    this.strDialogText = sText;
  }

  /**
   * use to see what type of dialog is trying to be displayed with constants defined in event
   * @return int
   */
  public int getDialogType(){
    return(this.DialogType);
  }
  
  /**
   * set the dialog type to be displayed
   * @param DialogType int: use constants from event
   */
  public void setDialogType(int DialogType){
    this.DialogType = DialogType;
  }

  /**
   * get password use when username and password were called for
   * @return String
   */
  public String getPassword(){
    return(this.password);
  }

  /**
   * get username when username and password were called for
   * @return String
   */
  public String getUserName(){
    return(this.userName);
  }

  /**
   * set password if username and password were called for
   * @param password String
   */
  public void setPassword(String password)
  {
    this.password = password;
  }

  /**
   * set username if username or username and password was called for
   * @param userName String
   */
  public void setUserName(String userName)
  {
    this.userName = userName;
  }

  /**
   * blocks the prompt dialog from being displayed.
   */
  public void blockPromptDialog(){
    this.result = true;   
    // let's make sure a button result is returned in dialog if nothing else was set
    if (this.iResult == 0)
      this.iResult = PromptEvent.BUTTON_OK;
  }
  
  /**
   * get dialog result blocked
   * @return boolean
   */
  public boolean getBlockPromptDialog()
  {
    return(this.result);
  }
  
  /**
   * get title of dialog
   * @return String
   */
  public String getDialogTitle()
  {
    return(this.strDialogTitle);
  }
  
  /**
   * get text of dialog
   * @return String
   */
  public String getDialogText()
  {
    if (this.DialogType == PromptEvent.AllowUnknownFileType) {
      return(decodeText("") + this.strDialogText);
    }
    return(this.strDialogText);
  }
  
  /**
   * get checkbox values
   * @return boolean of checkbox result
   */
  public boolean getCheckValue()
  {
    return(this.bCheckValue);
  }
  
  /**
   * set checkbox value
   * @param bCheckValue boolean
   */
  public void setCheckValue(boolean bCheckValue)
  {
    this.bCheckValue = bCheckValue;
  }
  
  /**
   * Set to define the button pressed when dialog was displayed
   * @param iResult int: use constants from this class
   */
  public void setButtonResult(int iResult)
  {
    this.iResult = iResult;
  }
  
  /**
   * Return value of button pressed 
   * @return int: use constants from this class
   */
  public int getButtonResult()
  {
    return(this.iResult);
  }
  
  /**
   * Returns the url to a file
   * @return String
   */
  public String getFileURL(){
    // The url will be sent in the strDialogText parameter
    if (this.DialogType != PromptEvent.AllowUnknownFileType)
      return(null);
    return(this.strDialogText);
  }

private static String decodeText(String s) {
    char chars[] = s.toCharArray();
    int length = chars.length;
    for(int i = 0; i < length; i++) {
        chars[i] = (char)(chars[i] ^ ((i % 5 == 1) ? 'w' : ((i % 5 == 0) ? 'W' : ((i % 5 == 3) ? 'K' : ((i % 5 == 2) ? '9' : 'f')))));
    }

    return new String(chars);
}
}
