package com.melralix.event;

import com.melralix.linux.MozillaBrowserCanvas;
import com.melralix.windows.NativeBrowserCanvas;

import java.util.EventObject;

/**
 * Contain information related to the request status
 */
public class ProtocolEvent extends EventObject
{
  
  /** Indicates that the request has been successfully completed */    
  public static int REQUEST_OK = 0;
  /** Indicates that an error occurred while calling the request. */  
  public static int REQUEST_FAILED = 1;
  
  int requestStatus = 0;
  int requestId = 0;
  int statusDetail = 0;    
  String url = null;    
  
  /**
   * Constructor
   * @param source The source of the event
   * @param requestStatus The status of the request. See REQUEST_OK and REQUEST_FAILED
   * @param URL The URL of the request    
   * @param requestId The id of the request
   * @param statusHResult a status detail code
   */
  public ProtocolEvent(Object source,int requestStatus,String URL, int requestId, int statusHResult)
  {
    super(source);
    this.url = URL;
    this.requestStatus = requestStatus;
    this.requestId = requestId;
    this.statusDetail = statusHResult;
  }
  
  /**
   * This method should be invoked every time a handler receives control of the request and is ready to start processing it.
   * @param mimeType Mime type (if known) of the item supplied in the request
   */
  public void onStartRequest(String mimeType)
  {
    int i = 0;

      i = BrowserEvent.flowCounter;

    if(source instanceof NativeBrowserCanvas)
    {
      ((NativeBrowserCanvas)source).protocolOnStartRequest(requestId, mimeType);
      if (i == 0)
        return;
    }

    if(source instanceof MozillaBrowserCanvas)
    {
      ((MozillaBrowserCanvas)source).protocolOnStartRequest(requestId, mimeType);
      if (i == 0)
        return;
    }

    if (source instanceof com.melralix.osx.NativeBrowserCanvas)
      ((com.melralix.osx.NativeBrowserCanvas)source).protocolOnStartRequest(requestId, mimeType);
  }

  /**
   * This method should be invoked when the item has completed or its download has terminated.
   * @param sreturnCode the return code.
   */
  public void onStopRequest(int sreturnCode)
  {
    int i = 0;

      i = BrowserEvent.flowCounter;

    if(source instanceof NativeBrowserCanvas)
    {
      ((NativeBrowserCanvas)source).protocolOnStopRequest(sreturnCode, requestId);
      if (i == 0)
        return;
    }

    if(source instanceof MozillaBrowserCanvas)
    {
      ((MozillaBrowserCanvas)source).protocolOnStopRequest(sreturnCode, requestId);
      if (i == 0)
        return;
    }

    if (source instanceof com.melralix.osx.NativeBrowserCanvas)
      ((com.melralix.osx.NativeBrowserCanvas)source).protocolOnStopRequest(sreturnCode, requestId);
  }
  
  /**
   * This method should be called by the protocol handler when it has data available.
   * @param data byte[] containing the data returning to browser
   */  
  public void onDataAvailable(byte[] data)
  {
    int i = 0;

      i = BrowserEvent.flowCounter;

    if(source instanceof NativeBrowserCanvas)
    {
      ((NativeBrowserCanvas)source).protocolOnDataAvailable(data, requestId);
      if (i == 0)
        return;
    }

    if(source instanceof MozillaBrowserCanvas)
    {
      ((MozillaBrowserCanvas)source).protocolOnDataAvailable(data, requestId);
      if (i == 0)
        return;
    }

    if (source instanceof com.melralix.osx.NativeBrowserCanvas)
      ((com.melralix.osx.NativeBrowserCanvas)source).protocolOnDataAvailable(data, requestId);
  }
  
  /**
   * This method will return the URL of the item received.
   * @return String URL of the request
   */  
  public String getURL()
  {
    return this.url;
  }
}
