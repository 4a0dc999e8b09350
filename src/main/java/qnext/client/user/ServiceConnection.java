/*
 * Holds the settings of one service placed in a zone (name, window geometry, anchor rectangle,
 * data strings, client and jar versions) together with its PeerService and the peer threads bound
 * to it. attachThread routes a thread's data into the service through a ThreadController,
 * registers this object as the thread's shutdown callback, and reports the node to the service.
 * threadShutDownCallback reverses that. startService and stopService forward to ServiceNames.
 * Every ServiceNames call prints any Exception or Error instead of throwing it. getDescriptor and
 * writeXml export the settings.
 */
package qnext.client.user;

import com.zalrelix.sax.Utility;
import com.zalrelix.utility.Toolbox;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.client.implement.PeerService;
import qnext.client.internal.PeerDataParser;
import qnext.client.server.PeerThread;
import qnext.client.server.QNextServer;
import qnext.client.zone.ThreadController;
import qnext.services.util.ServiceNames;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ServiceAPI;

public class ServiceConnection
    implements qnext.client.server.PeerThread.ShutdownCallback
{

    private String name;
    private int width;
    private int height;
    private int top;
    private int left;
    private Rectangle anchor;
    private String data;
    private String serverData;
    private String clientName;
    private String clientVersion;
    private PeerService service;
    private String appVersion;
    private String extraData;
    private int localId;
    /**
     * Threads that attachThread bound to the service. It is a synchronized list because shutdown
     * callbacks remove entries while lookups scan it.
     */
    private List threads;
    /**
     * One API object, bound to this connection's zone and server, shared with every
     * ThreadController created here.
     */
    private ServiceAPI serviceApi;
    private Zone parent;
    private String jarVersion;
    private QNextServer server;

    public ServiceConnection(QNextServer server, Zone parent)
    {
        name = "";
        width = 0;
        height = 0;
        top = 0;
        left = 0;
        anchor = new Rectangle(0, 0, 100, 100);
        data = "";
        serverData = "";
        clientName = "";
        clientVersion = "";
        service = null;
        appVersion = "";
        extraData = "";
        localId = 0;
        threads = Collections.synchronizedList(new ArrayList());
        serviceApi = new ServiceAPI(this);
        jarVersion = "0.0.0.0";
        this.parent = parent;
        this.server = server;
        serviceApi.setParent(parent);
        serviceApi.setServer(server);
    }

    public String getServiceName() { return getName(); }
    public PeerServiceDescriptor getSettings() { return getDescriptor(); }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getClientName()
    {
        return clientName;
    }

    public void setClientName(String clientName)
    {
        this.clientName = clientName;
    }

    public String getClientVersion()
    {
        return clientVersion;
    }

    public String getJarVersion()
    {
        return jarVersion;
    }

    public void setClientVersion(String clientVersion)
    {
        this.clientVersion = clientVersion;
    }

    public void setJarVersion(String jarVersion)
    {
        this.jarVersion = jarVersion;
    }

    public String getAppVersion()
    {
        return appVersion;
    }

    public void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }

    public String getExtraData()
    {
        return extraData;
    }

    public void setExtraData(String extraData)
    {
        this.extraData = extraData;
    }

    public Rectangle getAnchor()
    {
        return anchor;
    }

    public void setAnchor(Rectangle anchor)
    {
        this.anchor = anchor;
    }

    public String getData()
    {
        return data;
    }

    public void setData(String data)
    {
        this.data = data;
    }

    public String getServerData()
    {
        return serverData;
    }

    public void setServerData(String serverData)
    {
        this.serverData = serverData;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public int getTop()
    {
        return top;
    }

    public void setTop(int top)
    {
        this.top = top;
    }

    public int getLeft()
    {
        return left;
    }

    public void setLeft(int left)
    {
        this.left = left;
    }

    public int getLocalId()
    {
        return localId;
    }

    public void setLocalId(int localID)
    {
        localId = localID;
    }

    /**
     * Builds a new descriptor on each call. appVersion and extraData are not copied into it.
     */
    public PeerServiceDescriptor getDescriptor()
    {
        PeerServiceDescriptor d = new PeerServiceDescriptor();
        d.setAnchor(anchor);
        d.setClientName(clientName);
        d.setClientVersion(clientVersion);
        d.setJarVersion(jarVersion);
        d.setData(data);
        d.setServerData(serverData);
        d.setHeight(height);
        d.setLocalID(localId);
        d.setName(name);
        d.setWidth(width);
        d.setTop(top);
        d.setLeft(left);
        return d;
    }

    public PeerService getService()
    {
        return service;
    }

    public void setService(PeerService service)
    {
        this.service = service;
    }

    /**
     * Does nothing when no service is set. Errors are caught as well as Exceptions, so a failing
     * service never throws into the caller.
     */
    public void stopService()
    {
        try
        {
            if(service != null)
                ServiceNames.stop(service);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        catch(Error e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The API is installed before start, so the service already has it when start receives data
     * and serverData.
     */
    public void startService()
    {
        if(service != null)
            try
            {
                ServiceNames.setApi(service, serviceApi);
                ServiceNames.start(service, data, serverData);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            catch(Error e)
            {
                e.printStackTrace();
            }
    }

    /**
     * Only threads that attachThread registered are handled. The broadcast node comes from the
     * thread's parser when that is a ThreadController, and otherwise null is passed. The thread
     * leaves the list even when the service throws.
     */
    public void threadShutDownCallback(PeerThread thread)
    {
        if(threads.contains(thread))
        {
            BroadcastNode node = null;
            if(thread.getParser() instanceof ThreadController)
                node = ((ThreadController)thread.getParser()).getBroadcastNode();
            try
            {
                ServiceNames.nodeDisconnected(service, node, thread.getNodeId());
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            catch(Error e)
            {
                e.printStackTrace();
            }
            threads.remove(thread);
        }
    }

    /**
     * Returns false and leaves the thread untouched when no service is set. The name template gets
     * %1 = node id, %2 = parent's getName(), %3 = service name.
     */
    public boolean attachThread(PeerThread thread)
    {
        if(service == null)
            return false;
        thread.setName(Toolbox.replaceAll(Toolbox.replaceAll(Toolbox.replaceAll(server.skin.findStringTableEntry("status.server.connection"), "%1", Integer.toString(thread.getNodeId())), "%2", parent.getName()), "%3", service.getName()));
        ThreadController controller = new ThreadController(service);
        controller.setParent(thread);
        controller.setServiceApi(serviceApi);
        // The thread loads classes with the loader that loaded the service class.
        thread.setClassLoader(service.getClass().getClassLoader());
        thread.setParser((PeerDataParser)controller);
        thread.addShutdownCallback(this);
        // The thread is listed before nodeConnected runs, so lookups made during that call can
        // find it.
        threads.add(thread);
        try
        {
            ServiceNames.nodeConnected(service, controller.getBroadcastNode(), thread.getNodeId());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        catch(Error e)
        {
            e.printStackTrace();
        }
        return true;
    }

    public int getThreadCount()
    {
        return threads.size();
    }

    /**
     * Holds the list lock for the whole scan, so a concurrent removal cannot shift indexes
     * mid-loop. Returns the first thread with the id, or null.
     */
    public PeerThread getThreadById(int id)
    {
        synchronized(threads)
        {
            for(int i = 0; i < threads.size(); i++)
            {
                PeerThread thread = (PeerThread)threads.get(i);
                if(thread.getNodeId() == id)
                    return thread;
            }

        }
        return null;
    }

    /**
     * Not bounds-checked: a bad index throws IndexOutOfBoundsException.
     */
    public PeerThread getThreadAt(int index)
    {
        return (PeerThread)threads.get(index);
    }

    /**
     * Each opening tag raises the indent level and each closing tag lowers it first, so a call
     * starting at level L writes service at L, anchor at L+1 and x, y, w, h at L+2. The uid
     * element takes cid, not localId. Text fields are XML-encoded. data and sdata are left out
     * when empty.
     */
    public void writeXml(QNextServer x, OutputStreamWriter out, int level, int cid)
        throws IOException
    {
        x.writeLine(out, level++, "<service>");
        x.writeLine(out, level++, "<anchor>");
        x.writeLine(out, level, (new StringBuffer()).append("<x>").append(getAnchor().x).append("</x>").toString());
        x.writeLine(out, level, (new StringBuffer()).append("<y>").append(getAnchor().y).append("</y>").toString());
        x.writeLine(out, level, (new StringBuffer()).append("<w>").append(getAnchor().width).append("</w>").toString());
        x.writeLine(out, level, (new StringBuffer()).append("<h>").append(getAnchor().height).append("</h>").toString());
        x.writeLine(out, --level, "</anchor>");
        x.writeLine(out, level, (new StringBuffer()).append("<left>").append(getLeft()).append("</left>").toString());
        x.writeLine(out, level, (new StringBuffer()).append("<top>").append(getTop()).append("</top>").toString());
        x.writeLine(out, level, (new StringBuffer()).append("<width>").append(getWidth()).append("</width>").toString());
        x.writeLine(out, level, (new StringBuffer()).append("<height>").append(getHeight()).append("</height>").toString());
        x.writeLine(out, level, (new StringBuffer()).append("<name>").append(Utility.xmlEncode(getName())).append("</name>").toString());
        x.writeLine(out, level, (new StringBuffer()).append("<uid>").append(cid).append("</uid>").toString());
        x.writeLine(out, level, "<client><name>" + Utility.xmlEncode(getClientName()) + "</name><version>" + Utility.xmlEncode(getClientVersion()) + "</version></client>");
        if(getData().length() > 0)
            x.writeLine(out, level, (new StringBuffer()).append("<data>").append(Utility.xmlEncode(getData())).append("</data>").toString());
        if(getServerData().length() > 0)
            x.writeLine(out, level, (new StringBuffer()).append("<sdata>").append(Utility.xmlEncode(getServerData())).append("</sdata>").toString());
        x.writeLine(out, --level, "</service>");
    }
}
