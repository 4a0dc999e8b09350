package qnext.client.properties;

import com.zalrelix.utility.BitStream;
import com.zalrelix.utility.Toolbox;

import qnext.common.AccountInfo;
import qnext.common.SearchCriteria;
import qnext.client.internal.QNextServerLayer;

/**
 * performs load operations.
 * 
 */
public class PeerPropertyLoader extends Thread
{

    private int peerId;
    private PeerPropertiesDialog owner;
    private boolean forceRefresh;

    /**
     * Construct and start a new loader.
     * 
     * @param owner the dialog that receives the loaded data.
     * @param uid unique id for peer (account, service or peer).
     * @param forceRefresh skip the cache and query the server.
     */
    protected PeerPropertyLoader(PeerPropertiesDialog owner, int uid, boolean forceRefresh)
    {
        this.owner = owner;
        this.peerId = uid;
        this.forceRefresh = forceRefresh;

        // Daemon, so a pending server query never keeps the application from exiting.
        setDaemon(true);
        // The thread starts inside the constructor, so every field must be assigned above this
        // call.
        start();
    }

    /**
     * return string cache for given id.
     * 
     * @param id the id to use in cache.
     * @return a string containing the cache reference.
     */
    private String cacheKey(int id)
    {
        // The cache read and write share this key. For example, id 42 gives
        // "QNextClient:PeerProperty:42".
        return new StringBuffer().append("QNextClient:PeerProperty:").append(id).toString();
    }

    /**
     * called when the thread is started.
     */
    public synchronized void run()
    {
        PropertyData data = new PropertyData(this.owner, this.peerId);

        try
        {
            // A forced refresh skips only this read. The server result is still written back
            // below.
            byte[] cacheData = forceRefresh ? null : this.owner.getClient().cacheManager.getAsset(cacheKey(peerId));
            if (cacheData != null)
            {
                // A cached value of another type throws here. The catch logs it, and the dialog
                // still receives the empty data.
                AccountInfo ai = (AccountInfo) BitStream.bytesToObject(cacheData);
                if (ai != null)
                {
                    // set it into data profile
                    data.setFoundItem(ai);

                    this.owner.setStatus(this.owner.getClient().skin.findStringTableEntry("prop.data.retrieved.from"));
                    return;
                }
            }

            String queryFmt = this.owner.getClient().skin.findStringTableEntry("prop.retrieving.data.from");
            String queryText = Toolbox.replaceAll(queryFmt, "%1", Integer.toString(this.peerId));

            this.owner.setStatus(queryText);

            AccountInfo[] found = null;
            SearchCriteria[] sc = new SearchCriteria[1];
            sc[0] = new SearchCriteria(Integer.toString(this.peerId), 1, 1, 1);
            
            QNextServerLayer.ServerResponse serverResponse = this.owner.getClient().serverLayer.userSearch(sc);
            if (serverResponse.getStatus() == 1)
            {
                found = (AccountInfo[]) serverResponse.getData();
            }

            if (found == null)
            {
                // no result from the server
                this.owner.setStatus(this.owner.getClient().skin.findStringTableEntry("prop.error.retrieving.data"));
                return;
            }
            // Zero matches or several matches count as a failure, and nothing is cached.
            if (found.length != 1)
            {
                // exactly one account is expected
                this.owner.setStatus(this.owner.getClient().skin.findStringTableEntry("prop.error.retrieving.data"));
                return;
            }
            
            this.owner.setStatus(this.owner.getClient().skin.findStringTableEntry("prop.data.retrieved"));
            data.setFoundItem(found[0]);
            
            byte[] bits = data.getCacheData();
            if (bits != null)
            {
                this.owner.getClient().cacheManager.putAsset(cacheKey(peerId), bits, -1L);
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        finally
        {
            // This runs on every exit, including the early returns and failures, so the dialog
            // always clears its loading flag and re-enables the update button. forceRefresh
            // doubles as updateUser, so only a forced load makes the server user name official.
            this.owner.applyData(data, forceRefresh, true);
        }
    }
}
