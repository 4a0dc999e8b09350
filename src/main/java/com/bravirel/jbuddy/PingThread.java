package com.bravirel.jbuddy;

class PingThread extends Thread {
    volatile boolean running;
    private final Scheduler target;

    PingThread(Scheduler target) {
        this.target = target;
        running = true;
        this.setDaemon(true);
    }

    public void run() {
        int debug = ProtocolConnection.debugFlag;

        while(true) {
            if (!this.running) {
                break;
            }

            try {
                this.sleep(this.target.getPingInterval());
            } catch(InterruptedException e) {
                break;
            }
            this.target.sendPing();
            if(debug != 0) break;
        }
    }
}
