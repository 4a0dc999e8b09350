/*
 * Daemon thread that runs one spell check on a document over two integer bounds, then sets
 * checkStarted to false on the given SpellCheckThread once check returns.
 */
package qnext.peernode.message;

public class BackgroundWorker extends Thread {
    private SpellCheckDocument worker;
    private SpellCheckThread flag;
    private int firstArg = 0;
    private int secondArg = 0;
    
    public BackgroundWorker(SpellCheckDocument worker, SpellCheckThread flag, int firstArg, int secondArg) {
        // A daemon thread never keeps the JVM alive, so an unfinished check does not block exit.
        setDaemon(true);
        this.worker = worker;
        this.flag = flag;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }
    
    public void run() {
        worker.check(true, false, firstArg, secondArg);
        flag.checkStarted = false;
    }
}
