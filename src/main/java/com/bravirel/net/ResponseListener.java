package com.bravirel.net;

import java.io.IOException;

/**
 * Receiving session responses asynchronously.
 *
 */

public interface ResponseListener
{
    void opened(ClientSession session);
        
    void infoReceived(ClientSession session, ResponseInfo info);
    
    void parentEntered(ClientSession session, String parent);
        
    void parentCreated(ClientSession session, String parent);
    
    void responseReceived(ClientSession session, String response, ResponseInfo info);

    void parentRemoved(ClientSession session, String parent);

    void lineReceived(ClientSession session, String line, ResponseInfo info);

    void codeReceived(ClientSession session, int responseCode);

    void codeRejected(ClientSession session, int responseCode);

    void codeWithInfo(ClientSession session, int responseCode, ResponseInfo info);

    void nameReceived(ClientSession session, String name);

    void nameWithInfo(ClientSession session, String name, ResponseInfo info);

    void failed(ClientSession session, IOException ioe);

    void closed(ClientSession session);
}
