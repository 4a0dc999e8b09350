package com.bravirel.net;

import java.io.IOException;

/**
 * Event listener.
 *
 */

public interface EventListener
{
    void resultsAvailable(com.bravirel.logging.ResultMap m);
    
    void redirectRequested(ServiceClient client, String host, int port, byte[] code);
    
    void packReceived(ServiceClient session, DataPack pack);
    
    void entryChanged(ServiceClient session, FolderEntry message, EntryFlags profileFlags);
    
    void folderChanged(ServiceClient session, SubFolder folder, EntryFlags flags);
        
    void profileFromOrigin(ServiceClient session, Origin origin, ProfileInfo profile, PropertySet props);
    
    void profileWithPack(ServiceClient session, String origin, ProfileInfo profile, PropertySet props, DataPack pack);

    void profileFromUser(ServiceClient session, String user, ProfileInfo profile, PropertySet props);

    void eventReceived(ServiceClient session, String text, SessionEvent event);

    void messageFromOrigin(ServiceClient session, Origin origin, TextMessage message, PropertySet props);
    
    void messageWithPack(ServiceClient session, String topic, TextMessage message, PropertySet props, DataPack pack);

    void messageFromUser(ServiceClient session, String user, TextMessage message, PropertySet props);

    void folderAdded(ServiceClient session, Origin origin, FolderInfo folder);

    void profilesReceived(ServiceClient session, Origin origin, ProfileEntry profile[]);

    void folderRemoved(ServiceClient session, Origin origin, FolderInfo folder);

    void textWithPack(ServiceClient session, String text, DataPack pack);

    void errorOccurred(ServiceClient session, IOException ioe);

    void sessionClosed(ServiceClient session);

    void statusNoticeReceived(ServiceClient session, StatusNotice msg);

    void alertNoticeReceived(ServiceClient session, AlertNotice msg);

    void originStateChanged(ServiceClient session, Origin origin, boolean session1);

    void callCompleted(int returnCode, CallResult result);
}
