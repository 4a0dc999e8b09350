/*
 * Daemon thread in the server's utility group that repeatedly waits and then asks the connection
 * tasks to update the address, until stopRunning clears the flag.
 */
package qnext.client.server;

public class IPUpdater extends Thread {

    private QNextServer context;
    private volatile boolean running = true;

    public IPUpdater(QNextServer context) {
        super(context.utilityThreads, "IP Updater");
        this.context = context;
        setDaemon(true);

    }

    public void stopRunning() {
        running = false;
    }

    private QNextServer getContext() {
        return context;
    }

    @Override
    public synchronized void run() {

        // The first wait is 5400 milliseconds; a positive result from updateAddress becomes the
        // next interval, while zero or a negative result keeps the previous one. stopRunning does
        // not notify, so the loop ends only after the current wait runs out or the thread is
        // interrupted.
        int time_interval = 5400;

        while (running) {
            try {
                wait(time_interval);
            } catch (InterruptedException ex) {
            }
            if (running) {
                try {
                    int timeTillNextTry = getContext().getConnectionTasks().updateAddress(true) ;
                    if (timeTillNextTry>0)
                        time_interval = timeTillNextTry ;
                    
                } catch (Exception e) {
                    // A failed update is printed, and the loop carries on with the same interval.
                    e.printStackTrace();
                }
            }
        }

    }
}
