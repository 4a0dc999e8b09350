package com.bravirel.net;

import com.bravirel.logging.ListenerMulticaster;

import java.util.Timer;

/**
 * Base class for services.
 *
 */

public abstract class BaseService
{
    protected final ServiceContext context;
    
    protected final ServiceListener store;
    protected final WorkerPool pool;

    protected final Timer timer = new Timer(true);
    
    static Class classRef;
    private static String className;
    private ListenerMulticaster bus;

    public BaseService(ServiceContext theContext)
    {
        context = theContext;
        pool = context.getPool();

        if( classRef == null)
            classRef = loadClass(className);
        
        bus = new ListenerMulticaster(classRef);
        store = (ServiceListener)bus.getProxy();
    }
    
    public void addListener(ServiceListener listener)
    {
        bus.add(listener);
    }
    
    public void removeListener(ServiceListener listener)
    {
        bus.remove(listener);
    }
    
    public ServiceContext getContext()
    {
        return context;
    }
    
    static Class loadClass( String className )
    {
        try
        {
            return Class.forName( className );
        }
        catch( ClassNotFoundException e )
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static 
    {
        // XOR-decode the stored class name
        char[] asc_array = "".toCharArray();
        int ch_pos = 0;
        do
        {
            asc_array[ch_pos] ^=
              (ch_pos % 5 == 3 ? 86 : ch_pos % 5 == 2 ? 61 :
              ch_pos % 5 == 0 ? 87 : ch_pos % 5 == 1 ? 82 : 93);
            ch_pos ++;
        }
        while (ch_pos < asc_array.length);
        className = new String(asc_array).intern();
    }
}
