/*
 * STAND-IN for loading QnextMyPCServerDll, the native remote-desktop server that MyPCNativeLibrary
 * loads (a Windows library that is not in the tree). The server it stands for, JavaMyPCServer, is
 * Java, so there is nothing to load: load only marks the server usable, and unload marks it not.
 */
package qnext.external.services.qnextmypc.jni;

public class JavaMyPCLibrary
{
    private boolean loaded = false;

    public synchronized boolean load()
    {
        loaded = true;
        return true;
    }

    public synchronized boolean isLoaded()
    {
        return loaded;
    }

    public synchronized void unload()
    {
        loaded = false;
    }
}
